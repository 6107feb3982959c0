/*
 * ViewModelProvider calls create with the class it needs, and every call builds a new
 * WikivoyageViewModel that shares the one DAO.
 */
package prisavel.net.mapsv3_java.ui.guides

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import prisavel.net.mapsv3_java.poidatabase.WikivoyageArticleEnDao

/**
 * Builds WikivoyageViewModel with the guides' DAO, which the default factory cannot pass.
 */
class WikivoyageViewModelFactory(private val wikivoyageArticleEnDao: WikivoyageArticleEnDao) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True for WikivoyageViewModel itself or any supertype of it, such as ViewModel.
        if (modelClass.isAssignableFrom(WikivoyageViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return WikivoyageViewModel(wikivoyageArticleEnDao) as T
        }
        // Any other requested class is refused.
        throw IllegalArgumentException("Unknown ViewModel Class")
    }
}
