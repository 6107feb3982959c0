/*
 * Shows one stored travel-guide article, chosen by the "title" string in the fragment arguments,
 * as a column of labelled text fields. onCreateView only inflates the layout. onViewCreated then
 * builds the view model from the application database's article DAO, reads the title and observes
 * the matching article, refilling every field on each emission. onStart and onStop show and hide
 * the host's action bar, using the title that onViewCreated has already stored.
 */
package prisavel.net.mapsv3_java.ui.guides

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import prisavel.net.mapsv3_java.MapsApplication
import prisavel.net.mapsv3_java.R

class ArticleDetailsFragment : Fragment() {

    /**
     * Rebuilt on every onViewCreated; it only carries the DAO that the view model needs.
     */
    private lateinit var wikivoyageViewModelFactory: WikivoyageViewModelFactory
    private lateinit var wikivoyageViewModel: WikivoyageViewModel
    /**
     * Stays null when the arguments lack "title", in which case no article is observed and onStart
     * sets a null action bar title.
     */
    var articleString: String? = null

    companion object {
        /**
         * Sets no arguments, so a caller must add a "title" entry to the arguments before the
         * fragment is shown, or nothing loads.
         */
        fun newInstance() = ArticleDetailsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_article_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        wikivoyageViewModelFactory = WikivoyageViewModelFactory(MapsApplication.poiDatabase.wikivoyageArticleDao())
        // Scoped to the activity, so the view model is the one instance shared by the activity's
        // fragments and outlives this fragment's view.
        wikivoyageViewModel = ViewModelProvider(requireActivity(), wikivoyageViewModelFactory).get(WikivoyageViewModel::class.java)

        articleString = arguments?.getString("title")

        articleString?.let {
            // Observing with viewLifecycleOwner detaches the observer when the view is destroyed,
            // so a recreated view registers again without duplicates; null emissions are skipped
            // and leave the fields as they were.
            wikivoyageViewModel.getArticleDetails(it).observe(viewLifecycleOwner, Observer { wikivoyageArticleEn ->
                wikivoyageArticleEn?.let { article ->
                    var textViewArticle = view.findViewById<TextView>(R.id.textViewArticle)
                    // getString formats the resource with its arguments once, so a literal '%' in
                    // the article text is shown as it is.
                    textViewArticle.text = getString(R.string.article, article.article, article.type)

                    // The title is written unconditionally, unlike the optional fields below.
                    var textViewTitle = view.findViewById<TextView>(R.id.textViewTitle)
                    textViewTitle.text = article.title

                    var textViewAddress = view.findViewById<TextView>(R.id.textViewAddress)
                    // Clearing first means a later emission with no address blanks the text left
                    // by an earlier one; visibility is only ever set to VISIBLE here, so the
                    // starting visibility comes from the layout, and every optional field below
                    // follows the same pattern.
                    textViewAddress.text = ""
                    if (!article.address.isNullOrEmpty()) {
                        textViewAddress.text = getString(R.string.address, article.address)
                        textViewAddress.visibility = View.VISIBLE
                    }

                    var textViewDirections = view.findViewById<TextView>(R.id.textViewDirections)
                    textViewDirections.text = ""
                    if (!article.directions.isNullOrEmpty()) {
                        textViewDirections.text = getString(R.string.directions, article.directions)
                        textViewDirections.visibility = View.VISIBLE
                    }

                    var textViewPhone = view.findViewById<TextView>(R.id.textViewPhone)
                    textViewPhone.text = ""
                    if (!article.phone.isNullOrEmpty()) {
                        textViewPhone.text = getString(R.string.phone, article.phone)
                        textViewPhone.visibility = View.VISIBLE
                    }

                    var textViewEmail = view.findViewById<TextView>(R.id.textViewEmail)
                    textViewEmail.text = ""
                    if (!article.email.isNullOrEmpty()) {
                        textViewEmail.text = getString(R.string.email, article.email)
                        textViewEmail.visibility = View.VISIBLE
                    }

                    var textViewFax = view.findViewById<TextView>(R.id.textViewFax)
                    textViewFax.text = ""
                    if (!article.fax.isNullOrEmpty()) {
                        textViewFax.text = getString(R.string.fax, article.fax)
                        textViewFax.visibility = View.VISIBLE
                    }

                    var textViewUrl = view.findViewById<TextView>(R.id.textViewUrl)
                    textViewUrl.text = ""
                    if (!article.url.isNullOrEmpty()) {
                        textViewUrl.text = getString(R.string.web_site, article.url)
                        textViewUrl.visibility = View.VISIBLE
                        // A new listener replaces the old one on each emission that has a URL, so
                        // the dialog always uses the latest article's URL.
                        textViewUrl.setOnClickListener {
                            // The message repeats the same formatted web_site line shown in the
                            // field, behind a fixed English prefix.
                            val text = "Click the link to redirect to " + getString(R.string.web_site, article.url)
                            val s = SpannableString(text)

                            // Linkify.ALL adds clickable spans for web URLs, email addresses,
                            // phone numbers and map addresses it finds in the text.
                            Linkify.addLinks(s, Linkify.ALL)

                            // The OK button has a null listener, so pressing it only dismisses the
                            // dialog.
                            val alertDialog = AlertDialog.Builder(activity as Context)
                                .setPositiveButton(android.R.string.ok, null)
                                .setTitle("Redirection warning")
                                .setMessage(s)
                                .create()

                            // The dialog's message view exists only after show(), so the lookup
                            // below must come after this call.
                            alertDialog.show()

                            // Makes the links in the dialog message clickable
                            (alertDialog.findViewById(android.R.id.message) as TextView).movementMethod = LinkMovementMethod.getInstance()
                        }
                    }

                    var textViewHours = view.findViewById<TextView>(R.id.textViewHours)
                    textViewHours.text = ""
                    if (!article.hours.isNullOrEmpty()) {
                        textViewHours.text = getString(R.string.hours, article.hours)
                        textViewHours.visibility = View.VISIBLE
                    }

                    var textViewCheckIn = view.findViewById<TextView>(R.id.textViewCheckIn)
                    textViewCheckIn.text = ""
                    if (!article.checkIn.isNullOrEmpty()) {
                        textViewCheckIn.text = getString(R.string.check_in, article.checkIn)
                        textViewCheckIn.visibility = View.VISIBLE
                    }

                    var textViewCheckOut = view.findViewById<TextView>(R.id.textViewCheckOut)
                    textViewCheckOut.text = ""
                    if (!article.checkOut.isNullOrEmpty()) {
                        textViewCheckOut.text = getString(R.string.check_out, article.checkOut)
                        textViewCheckOut.visibility = View.VISIBLE
                    }

                    var textViewPrice = view.findViewById<TextView>(R.id.textViewPrice)
                    textViewPrice.text = ""
                    if (!article.price.isNullOrEmpty()) {
                        textViewPrice.text = getString(R.string.price, article.price)
                        textViewPrice.visibility = View.VISIBLE
                    }

                    var textViewWifi = view.findViewById<TextView>(R.id.textViewWifi)
                    textViewWifi.text = ""
                    if (!article.wifi.isNullOrEmpty()) {
                        textViewWifi.text = getString(R.string.wi_fi, article.wifi)
                        textViewWifi.visibility = View.VISIBLE
                    }

                    var textViewAccessibility = view.findViewById<TextView>(R.id.textViewAccessibility)
                    textViewAccessibility.text = ""
                    if (!article.accessibility.isNullOrEmpty()) {
                        textViewAccessibility.text = getString(R.string.accessibility, article.accessibility)
                        textViewAccessibility.visibility = View.VISIBLE
                    }

                    var textViewDescription = view.findViewById<TextView>(R.id.textViewDescription)
                    textViewDescription.text = ""
                    if (!article.description.isNullOrEmpty()) {
                        textViewDescription.text = getString(R.string.description, article.description)
                        textViewDescription.visibility = View.VISIBLE
                    }

                    // This is the last optional field, filled with the same clear-then-show
                    // pattern as the others.
                    var textViewLastEdit = view.findViewById<TextView>(R.id.textViewLastEdit)
                    textViewLastEdit.text = ""
                    if (!article.lastEdit.isNullOrEmpty()) {
                        textViewLastEdit.text = getString(R.string.last_edited, article.lastEdit)
                        textViewLastEdit.visibility = View.VISIBLE
                    }
                }

            })
        }
    }

    /**
     * Runs after onViewCreated, so articleString is already read from the arguments; the casts and
     * !! require an AppCompatActivity host with a support action bar, and they throw otherwise.
     */
    override fun onStart() {
        super.onStart()
        (activity as AppCompatActivity).supportActionBar!!.show()
        (activity as AppCompatActivity).supportActionBar!!.setTitle(articleString)
    }

    /**
     * Hides the bar again, so whatever screen takes over starts with no action bar unless it shows
     * the bar itself.
     */
    override fun onStop() {
        super.onStop()
        (activity as AppCompatActivity).supportActionBar!!.hide()
    }
}
