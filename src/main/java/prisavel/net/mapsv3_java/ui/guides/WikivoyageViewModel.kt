/*
 * Serves Wikivoyage data to the guide screens, all read through WikivoyageArticleEnDao. The
 * distinct article list is queried once at construction, getArticlesList returns the DAO's
 * LiveData per call, and getArticleDetails runs its lookup in viewModelScope and publishes it
 * through one shared LiveData.
 */
package prisavel.net.mapsv3_java.ui.guides

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import prisavel.net.mapsv3_java.poidatabase.WikivoyageArticleEn
import prisavel.net.mapsv3_java.poidatabase.WikivoyageArticleEnDao

import kotlinx.coroutines.launch

class WikivoyageViewModel(private val wikivoyageArticleEnDao: WikivoyageArticleEnDao,) : ViewModel() {
    /**
     * Queried once, so every observer shares this one LiveData for the ViewModel's lifetime,
     * including across configuration changes.
     */
    val distinctArticles = wikivoyageArticleEnDao.getDistinctArticlesEn()

    private val _articlesList = MutableLiveData<List<WikivoyageArticleEn>>()
    val articlesList: LiveData<List<WikivoyageArticleEn>>
        get() = _articlesList

    /**
     * Each call asks the DAO again and returns a new LiveData, which the ViewModel doesn't cache.
     */
    fun getArticlesList(article: String): LiveData<List<WikivoyageArticleEn>> {
        return wikivoyageArticleEnDao.getArticlesEn(article)
    }

    private val _articleDetails = MutableLiveData<WikivoyageArticleEn>()
    val articleDetails: LiveData<WikivoyageArticleEn>
        get() = _articleDetails

    /**
     * Every call starts a lookup and returns the same articleDetails, so observers see whichever
     * lookup last finished; viewModelScope runs on the main thread, which setting value requires.
     */
    fun getArticleDetails(title: String): LiveData<WikivoyageArticleEn> {
        viewModelScope.launch {
            val article = wikivoyageArticleEnDao.getArticleDetailsEn(title)
            _articleDetails.value = article
        }
        return articleDetails
    }
}
