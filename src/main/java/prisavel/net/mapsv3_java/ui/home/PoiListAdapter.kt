/*
 * Binds PoiListItem rows into RecyclerView cells, each inflated from one layout that holds both an
 * ad template and a POI section, with only one of them shown per row. A POI row takes its title
 * and detail text from the map-file point, way or database search result that the item carries.
 * Clicks on the row or its navigation button go to an OnSelectPoiListItemListener. The navigation
 * button is enabled only when the adapter was built with a GeoPoint, and ListAdapter uses
 * PoiListItemDiffUtil to decide which rows to rebind.
 */
package prisavel.net.mapsv3_java.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import prisavel.net.mapsv3_java.R
import org.oscim.core.GeoPoint
import org.oscim.core.Tag

class PoiListAdapter(
    val geoPoint: GeoPoint?,
    val onSelectPoiListItemListener: OnSelectPoiListItemListener
) :
    ListAdapter<PoiListItem, PoiListAdapter.PoiListItemViewHolder>(PoiListItemDiffUtil()) {

    companion object {
        /**
         * Kept in the companion, so one value is shared by every adapter instance rather than held
         * per list.
         */
        var isSelectAll = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiListItemViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_poilistitem, parent, false)
        return PoiListItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: PoiListItemViewHolder, position: Int) {
        val poiListItem: PoiListItem = getItem(position)
        // Ad rows skip all binding below: they show only the template, with the POI layout hidden.
        if (!poiListItem.isAd) {
            holder.my_template.visibility = View.GONE
            holder.poiLayout.visibility = View.VISIBLE
            // Cleared first, so a row without a name does not keep a recycled holder's title.
            holder.poiNameTextView.text = ""
            poiListItem.pointOfInterest?.let { pointOfInterest ->
                val tags: List<Tag> = pointOfInterest.tags
                val sb = StringBuilder()
                for (tag in tags) {
                    // The "name" tag fills the title and every other tag becomes a "key=value"
                    // line in the details; a null name value leaves the title empty.
                    if (tag.key == "name") {
                        tag.value?.let {
                            holder.poiNameTextView.text = it
                        }
                    } else {
                        // A null tag value is appended as the text null; for example, key amenity
                        // with value cafe gives the line amenity=cafe.
                        sb.append(tag.key).append("=").append(tag.value).append("\n")
                    }
                }
                holder.poiDetailsTextView.text = sb
            }
            // Runs after the point block, so if an item carries both, the way's tags replace the
            // details, and its name replaces the title only when present.
            poiListItem.way?.let { way ->
                val tags: List<Tag> = way.tags
                val sb = StringBuilder()
                for (tag in tags) {
                    if (tag.key == "name") {
                        tag.value?.let {
                            holder.poiNameTextView.text = it
                        }
                    } else {
                        sb.append(tag.key).append("=").append(tag.value).append("\n")
                    }
                }
                holder.poiDetailsTextView.text = sb
            }
            // Applied last, so when several sources are set, this one decides the details and, if
            // it has a name, the title.
            poiListItem.poiSearch?.let { poiSearch ->
                poiSearch.name?.let {
                    holder.poiNameTextView.text = it
                }
                var buff = ""
                poiSearch.amenity?.let { buff += it }
                // A comma is added only after a non-empty value, so amenity cafe and shop bakery
                // give "cafe, bakery", while tourism hotel alone gives "hotel".
                poiSearch.tourism?.let { buff = if (buff.isNotEmpty()) "$buff, $it" else buff + it }
                poiSearch.shop?.let { buff = if (buff.isNotEmpty()) "$buff, $it" else buff + it }
                poiSearch.highway?.let { buff = if (buff.isNotEmpty()) "$buff, $it" else buff + it }
                poiSearch.railway?.let { buff = if (buff.isNotEmpty()) "$buff, $it" else buff + it }
                holder.poiDetailsTextView.text = buff
            }
            // The listeners read the position at click time, so an insert or removal without
            // rebinding does not make them report a stale index; a row being removed has none.
            holder.itemView.setOnClickListener {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    onSelectPoiListItemListener.onSelectPoiListItem(
                        holder.adapterPosition,
                        getItem(holder.adapterPosition)
                    )
                }
            }

            // geoPoint is fixed for each adapter, so every POI row it binds gets the same button
            // state.
            if (geoPoint != null) {
                holder.imageButtonNavigation.visibility = View.VISIBLE
            }
            holder.imageButtonNavigation.setOnClickListener {
                // Testing geoPoint here also lets it be passed to onNavigate as a non-null
                // GeoPoint.
                if (geoPoint != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
                    onSelectPoiListItemListener.onNavigate(holder.adapterPosition, getItem(holder.adapterPosition), geoPoint)
                }
            }
        } else {
            holder.poiLayout.visibility = View.GONE
            holder.my_template.visibility = View.VISIBLE
        }
    }

    /**
     * Both checks rely on PoiListItem's data class equality, so a change in any field makes
     * DiffUtil see a different item rather than an updated one.
     */
    class PoiListItemDiffUtil : DiffUtil.ItemCallback<PoiListItem>() {
        override fun areItemsTheSame(oldItem: PoiListItem, newItem: PoiListItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: PoiListItem, newItem: PoiListItem): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Looks up each view once per inflated cell, so binding reuses the references; styles is built
     * with default settings and is not applied in this adapter.
     */
    class PoiListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val poiNameTextView: TextView = itemView.findViewById(R.id.textViewPoiName)
        val poiDetailsTextView: TextView = itemView.findViewById(R.id.textViewPoiDetails)
        val imageButtonNavigation: ImageButton = itemView.findViewById(R.id.imageButtonNavigation)
        val my_template: TemplateView = itemView.findViewById(R.id.my_template)
        val poiLayout: ViewGroup = itemView.findViewById(R.id.poiLayout)
        val styles: NativeTemplateStyle = NativeTemplateStyle.Builder().build()
    }

    /**
     * Implementers get the adapter position read at click time, together with the item at that
     * position.
     */
    abstract class OnSelectPoiListItemListener {
        abstract fun onSelectPoiListItem(position: Int, item: PoiListItem)

        abstract fun onNavigate(position: Int, item: PoiListItem, geoPoint: GeoPoint)
    }
}
