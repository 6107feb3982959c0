/*
 * Shows the distinct parent Wikivoyage articles, followed by credit and recent-changes text. It
 * gets the activity-scoped WikivoyageViewModel and observes distinctArticles into a
 * WikivoyageParentArticleAdapter. A tap passes the parent's article value under "article" to
 * ArticlesFragment, which reads that key to load its list. Two HTML string resources are rendered
 * into TextViews with tappable links. The action bar is shown with a fixed title on start and
 * hidden on stop.
 */
package prisavel.net.mapsv3_java.ui.guides

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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

class GuidesFragment : Fragment() {

    private lateinit var wikivoyageViewModel: WikivoyageViewModel
    private lateinit var wikivoyageViewModelFactory: WikivoyageViewModelFactory

    companion object {
        fun newInstance() = GuidesFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.guides_fragment, container, false)
    }

    // This event is triggered soon after onCreateView().
    // Any view setup should occur here. E.g., view lookups and attaching view listeners.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val wikivoyageArticleEnDao = MapsApplication.poiDatabase.wikivoyageArticleDao()
        wikivoyageViewModelFactory= WikivoyageViewModelFactory(wikivoyageArticleEnDao)
        // Activity scope, so ArticlesFragment in the same activity gets this same
        // WikivoyageViewModel instance.
        wikivoyageViewModel = ViewModelProvider(requireActivity(), wikivoyageViewModelFactory).get(WikivoyageViewModel::class.java)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerviewWikivoyageArticles)
        val listener = object : WikivoyageParentArticleAdapter.OnParentArticleClickListener {
            override fun onClickParentArticle(parentArticle: WikivoyageArticleEn){
                // The key "article" must match what ArticlesFragment reads from its arguments, or
                // that screen loads nothing.
                val bundle = bundleOf(
                    "article" to parentArticle.article
                )
                Navigation.findNavController(view)
                    .navigate(R.id.action_navigation_guides_to_articlesFragment, bundle)
            }

        }
        val mWikivoyageParentArticleAdapter = WikivoyageParentArticleAdapter(listener)
        recyclerView.adapter = mWikivoyageParentArticleAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Tied to the view lifecycle, so the observer ends with the view. Null lists are ignored.
        wikivoyageViewModel.distinctArticles.observe(viewLifecycleOwner, Observer { articles ->
            articles?.let { mWikivoyageParentArticleAdapter.submitList(it) }
        })

        // Attribution / licensing text
        val textViewLicense = view.findViewById<TextView>(R.id.textViewLicense)
        // The overload that takes a flags argument exists only from API 24 (N). Older devices fall
        // back to the deprecated one-argument form.
        val credits = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(getString(R.string.txtCredits), Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(getString(R.string.txtCredits))
        }
        textViewLicense.text = credits
        // Scans the rendered text for web addresses, emails, phone numbers and map addresses and
        // turns them into link spans.
        Linkify.addLinks(textViewLicense, Linkify.ALL)
        // Without LinkMovementMethod the link spans are drawn but do not react to taps.
        textViewLicense.movementMethod = LinkMovementMethod.getInstance()

        // Notes on recent changes
        val textViewRecentChanges = view.findViewById<TextView>(R.id.textViewRecentChanges)
        // Same version split and link setup as the credits text above.
        val recentChanges = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(getString(R.string.txtRecentChanges), Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(getString(R.string.txtRecentChanges))
        }
        textViewRecentChanges.text = recentChanges
        Linkify.addLinks(textViewRecentChanges, Linkify.ALL)
        textViewRecentChanges.movementMethod = LinkMovementMethod.getInstance()

    }

    override fun onStart() {
        super.onStart()
        (activity as AppCompatActivity?)!!.supportActionBar!!.show()
        (activity as AppCompatActivity?)!!.supportActionBar!!.title = "Wikivoyage Travel Guides - English"
    }

    override fun onStop() {
        // Hides the bar so the next screen starts without it unless it shows the bar itself.
        super.onStop()
        (activity as AppCompatActivity?)!!.supportActionBar!!.hide()
    }
}
