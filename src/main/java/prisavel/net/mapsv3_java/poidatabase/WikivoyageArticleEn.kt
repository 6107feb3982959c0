/*
 * Defines a Room table row for one English Wikivoyage entry, with text listing details and
 * optional coordinates, keyed by its title.
 */
package prisavel.net.mapsv3_java.poidatabase

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Title is the primary key, so two rows cannot share one. Only article, type and title are
 * non-null, so a row may lack coordinates and every contact field.
 */
@Entity(tableName = "wikivoyage_article_en")
data class WikivoyageArticleEn(
    val article: String,

    val type: String,
    @PrimaryKey
    val title: String,
    val alt: String?,

    val wikidata: String?,
    val wikipedia: String?,
    val address: String?,
    val directions: String?,
    val phone: String?,
    val tollFree: String?,
    val email: String?,
    val fax: String?,
    val url: String?,
    val hours: String?,
    val checkIn: String?,
    val checkOut: String?,
    val image: String?,
    val price: String?,
    val latitude: Double?,
    val longitude: Double?,
    val wifi: String?,
    val accessibility: String?,
    val lastEdit: String?,

    val description: String?
)
