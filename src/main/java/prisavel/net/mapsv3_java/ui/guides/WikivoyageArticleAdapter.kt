/*
 * Shows Wikivoyage listings as RecyclerView rows; lists handed to ListAdapter's submitList are
 * diffed with WikivoyageArticleComparator, so only changed rows are rebound. Each bind builds a
 * GeoPoint from the listing's nullable coordinates and shows the navigation and pin buttons only
 * when that point lies inside the bounding box given at construction. Taps on the row and on
 * either button are passed to the OnArticleClickListener, which the host implements.
 */
package prisavel.net.mapsv3_java.ui.guides

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import prisavel.net.mapsv3_java.R
import prisavel.net.mapsv3_java.poidatabase.WikivoyageArticleEn

import org.oscim.core.BoundingBox
import org.oscim.core.GeoPoint

/**
 * The bounding box is fixed for the adapter's life, and a null box hides both buttons on every
 * row.
 */
class WikivoyageArticleAdapter(
    private val onArticleClickListener: OnArticleClickListener,
    private val boundingBox: BoundingBox?
) : ListAdapter<WikivoyageArticleEn, WikivoyageArticleAdapter.WikivoyageArticleViewHolder>(WikivoyageArticleComparator()) {

    /**
     * Views are looked up once per inflated row and reused each time RecyclerView recycles the
     * holder for another item.
     */
    class WikivoyageArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textViewTitle: TextView = itemView.findViewById(R.id.textViewTitle)
        private val textViewArticleDetails: TextView = itemView.findViewById(R.id.textViewArticleDetails)
        val imageButtonNavigation: ImageButton = itemView.findViewById(R.id.imageButtonNavigation)
        val imageButtonPinDrop: ImageButton = itemView.findViewById(R.id.imageButtonPinDrop)

        fun bind(title: String?, articleDetails: String, showNavButton: Boolean = false, geoPoint: GeoPoint?) {
           textViewTitle.text = title
           textViewArticleDetails.text = articleDetails
           imageButtonNavigation.visibility = if (showNavButton) View.VISIBLE else View.GONE // Set visibility based on showNavButton

            // Both buttons follow the same flag and are set on every bind, because a recycled
            // holder keeps the visibility left by its previous row.
            imageButtonPinDrop.visibility = if (showNavButton) View.VISIBLE else View.GONE
        }

        companion object {
            fun create(parent: ViewGroup): WikivoyageArticleViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.wikivoyage_article_list_row, parent, false)
                return WikivoyageArticleViewHolder(view)
            }
        }
    }

    class WikivoyageArticleComparator : DiffUtil.ItemCallback<WikivoyageArticleEn>() {
        override fun areItemsTheSame(oldItem: WikivoyageArticleEn, newItem: WikivoyageArticleEn): Boolean {
            // A listing is known by its title, the table's key, so a reloaded list of equal rows
            // keeps its items.
            return oldItem.title == newItem.title
        }

        /**
         * Compares the two fields the row displays, title and type, plus article, so a change in
         * any of them rebinds the row.
         */
        override fun areContentsTheSame(oldItem: WikivoyageArticleEn, newItem: WikivoyageArticleEn): Boolean {
            return oldItem.article == newItem.article && oldItem.type == newItem.type && oldItem.title == newItem.title
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WikivoyageArticleViewHolder {
        return WikivoyageArticleViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: WikivoyageArticleViewHolder, position: Int) {
        val article = getItem(position)
        // Both coordinates must be present; if either is null the row gets no point, and its
        // buttons stay hidden and ignore taps.
        val geoPoint = if (article.latitude != null && article.longitude != null) {
            GeoPoint(article.latitude, article.longitude)
        } else {
            null
        }

        // For example, with a non-null box, a listing with both coordinates inside it shows the
        // buttons; one outside the box, or with no point, hides them.
        val showNavButton = boundingBox != null && geoPoint != null && boundingBox.contains(geoPoint)

        // The listing's type fills the details line under the title.
        holder.bind(article.title, article.type, showNavButton, geoPoint)

        // Reads the position at click time, because the bound position goes stale once items are
        // inserted or removed above this row; a row that is being removed has none and ignores taps.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                onArticleClickListener.onClickArticle(getItem(holder.adapterPosition))
        }

        // The point is the one computed for this bind; each rebind installs a new listener, so a
        // recycled row never acts on an older item's location.
        holder.imageButtonNavigation.setOnClickListener {
            if (geoPoint != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
                onArticleClickListener.onNavigate(holder.adapterPosition, getItem(holder.adapterPosition), geoPoint)
            }
        }

        holder.imageButtonPinDrop.setOnClickListener {
            if (geoPoint != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
                onArticleClickListener.onPinDrop(holder.adapterPosition, getItem(holder.adapterPosition), geoPoint)
            }
        }
    }

    /**
     * The row tap receives only the item, while the two button callbacks also get the adapter
     * position and the point already built.
     */
    interface OnArticleClickListener {
        fun onClickArticle(article: WikivoyageArticleEn)
        fun onNavigate(position: Int, item: WikivoyageArticleEn, geoPoint: GeoPoint)
        fun onPinDrop(position: Int, item: WikivoyageArticleEn, geoPoint: GeoPoint)
    }
}
