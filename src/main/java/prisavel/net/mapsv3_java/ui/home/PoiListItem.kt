/*
 * One list row: either an ad flagged by isAd, or a map point, way or search result, with unused
 * fields left null.
 */
package prisavel.net.mapsv3_java.ui.home

import prisavel.net.mapsv3_java.poidatabase.Poi
import org.oscim.tiling.source.mapfile.PointOfInterest
import org.oscim.tiling.source.mapfile.Way

data class PoiListItem(
    val pointOfInterest: PointOfInterest? = null,
    val way: Way? = null,
    val poiSearch: Poi? = null,
    val isAd: Boolean = false,
    val adId: Int = -1,
)
