/*
 * Maps each row of the poi table to an immutable value keyed by the osm_id text, with every other
 * column nullable, which the DAO's IS NULL filters rely on.
 */
package prisavel.net.mapsv3_java.poidatabase

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "poi")
data class Poi(
    @ColumnInfo(name = "category_id")
    val categoryId: Int?,
    @ColumnInfo(name = "osm_id")
    @PrimaryKey
    val osmId: String,
    val lat: Double?,
    val lon: Double?,
    val name: String?,
    val amenity: String?,
    val tourism: String?,
    val shop: String?,
    val wikidata: String?,
    val highway: String?,
    val railway: String?,
    val public_transport: String?,
    val bus: String?
)
