/*
 * Room queries over wikivoyage_article_en: two LiveData lists for the guide screens, plus a
 * suspend lookup of one entry by title.
 */
package prisavel.net.mapsv3_java.poidatabase

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
interface WikivoyageArticleEnDao {
    // one row per parent article
    @Query("SELECT * FROM wikivoyage_article_en GROUP BY article ORDER BY article")
    fun getDistinctArticlesEn(): LiveData<List<WikivoyageArticleEn>>

    /**
     * Rows of one parent article, sorted by title.
     */
    @Query("SELECT * FROM wikivoyage_article_en WHERE article = :article ORDER BY title")
    fun getArticlesEn(article: String): LiveData<List<WikivoyageArticleEn>>

    /**
     * Returns null when no title matches; LIMIT 1 keeps a single row if titles repeat.
     */
    @Query("SELECT * FROM wikivoyage_article_en WHERE title = :title LIMIT 1")
    suspend fun getArticleDetailsEn(title: String): WikivoyageArticleEn?
}
