/*
 * Lists the Wikivoyage articles that belong to the parent article name passed in the "article"
 * argument, and sends taps on the list to one of three screens. On view creation it gets the
 * activity-scoped StorageViewModel and WikivoyageViewModel, gives the adapter the storage model's
 * bounding box and a click listener, and then observes the article list for that name. An article
 * tap opens its detail screen by title. A navigate request builds a route from the current
 * location, and a pin drop sends the article's point to the home map. onStart shows the action bar
 * titled with the header stored in onViewCreated, and onStop hides it again.
 */
package prisavel.net.mapsv3_java.ui.guides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import prisavel.net.mapsv3_java.MapsApplication
import prisavel.net.mapsv3_java.R
import prisavel.net.mapsv3_java.poidatabase.WikivoyageArticleEn
import prisavel.net.mapsv3_java.poidatabase.WikivoyageArticleEnDao
import prisavel.net.mapsv3_java.ui.StorageViewModel
import prisavel.net.mapsv3_java.ui.StorageViewModelFactory

import org.oscim.core.GeoPoint

class ArticlesFragment : Fragment() {

    private lateinit var wikivoyageViewModel: WikivoyageViewModel
    private lateinit var wikivoyageViewModelFactory: WikivoyageViewModelFactory
    private lateinit var adapterWikivoyageArticles: WikivoyageArticleAdapter
    private lateinit var recyclerviewWikivoyageArticles : RecyclerView
    // Activity-scoped StorageViewModel
    private lateinit var storageViewModel: StorageViewModel
    private lateinit var storageViewModelFactory: StorageViewModelFactory
    private lateinit var wikivoyageArticleEnDao: WikivoyageArticleEnDao
    /**
     * Set from the "article" argument in onViewCreated, which runs before onStart reads it as the
     * action bar title. It stays null when no argument was passed.
     */
    var articleStringHeader: String? = null

    companion object {
        fun newInstance() = ArticlesFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_articles, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // View models are scoped to the activity
        val context = requireActivity().applicationContext

        storageViewModelFactory = StorageViewModelFactory(context)
        // Scoping to requireActivity() returns the instance held by the activity rather than a new
        // one per fragment, so location and bounding box state set elsewhere in the activity is
        // visible here.
        storageViewModel = ViewModelProvider(requireActivity(), storageViewModelFactory).get(StorageViewModel::class.java)
        wikivoyageArticleEnDao = MapsApplication.poiDatabase.wikivoyageArticleDao()

        wikivoyageViewModelFactory= WikivoyageViewModelFactory(wikivoyageArticleEnDao)
        // Same activity scope as GuidesFragment uses for this class, so both screens in one
        // activity get the same WikivoyageViewModel.
        wikivoyageViewModel = ViewModelProvider(requireActivity(), wikivoyageViewModelFactory).get(WikivoyageViewModel::class.java)

        recyclerviewWikivoyageArticles = view.findViewById(R.id.recyclerviewWikivoyageArticles)


        // Read once when the view is created and handed to the adapter with the listener.
        val boundingBox = storageViewModel.boundingBox
        val listener = object : WikivoyageArticleAdapter.OnArticleClickListener {
            override fun onClickArticle(article: WikivoyageArticleEn) {
                // The detail screen gets only the title, under the key "title".
                val bundle = bundleOf("title" to article.title)
                Navigation.findNavController(view)
                    .navigate(R.id.action_articlesFragment_to_articleDetailsFragment, bundle)
            }

            // If getmCurrentLocation() returns null, this method does nothing: no navigation
            // happens.
            override fun onNavigate(position: Int, item: WikivoyageArticleEn, geoPoint: GeoPoint) {
                // Set directions from the current location and open the navigation screen
                if (storageViewModel.getmCurrentLocation() != null) {
                    val currentLocation = storageViewModel.getmCurrentLocation()
                    val bundle = Bundle()
                    bundle.putBoolean("isForNavigation", true)
                    // A fixed label for the start point, shown in place of coordinates.
                    bundle.putString("start_text", "my current location")
                    bundle.putDouble("start_lat", currentLocation.latitude)
                    bundle.putDouble("start_lon", currentLocation.longitude)
                    bundle.putString("end_text", item.title)
                    bundle.putDouble("end_lat", geoPoint.latitude)
                    bundle.putDouble("end_lon", geoPoint.longitude)
                    Navigation.findNavController(view)
                        .navigate(R.id.action_articlesFragment_to_navigation_dashboard, bundle)
                    return
                }
            }

            // Unlike onNavigate, this needs no current location: only the article's point goes into
            // the bundle.
            override fun onPinDrop(position: Int, item: WikivoyageArticleEn, geoPoint: GeoPoint) {
                // Drop a pin on the home map, and then open it

                val poiLat = geoPoint.latitude
                val poiLon = geoPoint.longitude
                val bundle = Bundle()
                // This bundle holds only the end_* keys and the isForPinDrop flag, with no start_*
                // keys as in onNavigate.
                bundle.putBoolean("isForPinDrop", true)
                bundle.putString("end_text", item.title)
                bundle.putDouble("end_lat", poiLat)
                bundle.putDouble("end_lon", poiLon)
                Navigation.findNavController(view)
                    .navigate(R.id.action_articlesFragment_to_navigation_home, bundle)
            }
        }

        adapterWikivoyageArticles = WikivoyageArticleAdapter(listener, boundingBox)
        recyclerviewWikivoyageArticles.adapter = adapterWikivoyageArticles
        recyclerviewWikivoyageArticles.layoutManager = LinearLayoutManager(requireContext())

        //checking if it has an article to show
        val articleSringFromThePreviousWindow = arguments?.getString("article")
        // Without an "article" argument no observer is attached, so the list stays empty and the
        // title stays null.
        if(articleSringFromThePreviousWindow != null) {
            articleStringHeader = articleSringFromThePreviousWindow

            // Observing with viewLifecycleOwner removes the observer when the view is destroyed,
            // so recreating the view does not stack observers. Null emissions are skipped.
            wikivoyageViewModel.getArticlesList(articleSringFromThePreviousWindow).observe(viewLifecycleOwner, Observer { articles ->
                articles?.let { adapterWikivoyageArticles.submitList(it) }

            })
        }
    }

    override fun onStart() {
        super.onStart()
        (activity as AppCompatActivity?)!!.supportActionBar!!.show()
        (activity as AppCompatActivity?)!!.supportActionBar!!.title = articleStringHeader
    }

    override fun onStop() {
        super.onStop()
        (activity as AppCompatActivity?)!!.supportActionBar!!.hide()
    }
}
