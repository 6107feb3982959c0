/*
 * Lists parent Wikivoyage articles by name, one row per item, showing only the item's article
 * field. A tap on a row hands its item to the OnParentArticleClickListener. The diff callback uses
 * that same article field for both identity and content, so two rows with equal names count as the
 * same unchanged item.
 */
package prisavel.net.mapsv3_java.ui.guides

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import prisavel.net.mapsv3_java.R
import prisavel.net.mapsv3_java.poidatabase.WikivoyageArticleEn

class WikivoyageParentArticleAdapter(
    private val onParentArticleClickListener: OnParentArticleClickListener
) : ListAdapter<WikivoyageArticleEn, WikivoyageParentArticleAdapter.WikivoyageArticleViewHolder>(WikivoyageArticleComparator()) {

    /**
     * The holder keeps one TextView, found once when the row is inflated.
     */
    class WikivoyageArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textViewTitle: TextView = itemView.findViewById(R.id.textViewTitle)

        /**
         * A null name leaves the row's text empty.
         */
        fun bind(text: String?) {
            textViewTitle.text = text
        }

        companion object {
            fun create(parent: ViewGroup): WikivoyageArticleViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.wikivoyage_parent_article_list_row, parent, false)
                return WikivoyageArticleViewHolder(view)
            }
        }
    }

    class WikivoyageArticleComparator : DiffUtil.ItemCallback<WikivoyageArticleEn>() {
        override fun areItemsTheSame(oldItem: WikivoyageArticleEn, newItem: WikivoyageArticleEn): Boolean {
            // A parent article is known by its name, so equal rows from a fresh query stay the same
            // items.
            return oldItem.article == newItem.article
        }

        /**
         * Contents match exactly when identity matches, because the name is the only value the row
         * shows; an item kept across a new list is therefore never rebound.
         */
        override fun areContentsTheSame(oldItem: WikivoyageArticleEn, newItem: WikivoyageArticleEn): Boolean {
            return oldItem.article == newItem.article
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WikivoyageArticleViewHolder {
        return WikivoyageArticleViewHolder.create(parent)
    }

    /**
     * The listener is set again on every bind and captures the holder rather than the position, so
     * it always resolves to the row's current item.
     */
    override fun onBindViewHolder(holder: WikivoyageArticleViewHolder, position: Int) {
        val article = getItem(position)
        holder.bind(article.article)
        holder.itemView.setOnClickListener {
            // The position is read when clicked so the item still matches after the list shifts; a
            // row that is being removed has none and ignores the tap.
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                onParentArticleClickListener.onClickParentArticle(getItem(holder.adapterPosition))
        }
    }

    /**
     * The host implements this single callback to open the chosen parent article.
     */
    interface OnParentArticleClickListener {
        fun onClickParentArticle(parentArticle: WikivoyageArticleEn)

    }
}
