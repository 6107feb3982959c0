/*
 * Robolectric tests walk the Guides tab. They cover the list of parent guides, each parent's
 * articles and an article's details, plus the navigate and pin buttons that leave for the
 * Navigation and Explore tabs. rows() turns the current fragment's RecyclerView into a map from
 * shown title to row view. openGuides and openArticles build on it, and each waits for the
 * expected fragment and row count before reading. The assertions check view visibility, the action
 * bar title, link spans, dialogs and the arguments handed to DashboardFragment, so they depend on
 * the titles and coordinates of the bundled guide rows.
 */
package prisavel.net.mapsv3_java.ui.guides

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.oscim.core.GeoPoint
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import prisavel.net.mapsv3_java.MainActivity
import prisavel.net.mapsv3_java.R
import prisavel.net.mapsv3_java.assertCentredOn
import prisavel.net.mapsv3_java.currentFragment
import prisavel.net.mapsv3_java.grantLocationPermission
import prisavel.net.mapsv3_java.idle
import prisavel.net.mapsv3_java.map
import prisavel.net.mapsv3_java.markers
import prisavel.net.mapsv3_java.simulateLocation
import prisavel.net.mapsv3_java.startApp
import prisavel.net.mapsv3_java.ui.dashboard.DashboardFragment
import prisavel.net.mapsv3_java.ui.home.HomeFragment
import prisavel.net.mapsv3_java.waitUntil

/** The Guides screens, run from MainActivity on the bundled guide rows. */
@RunWith(RobolectricTestRunner::class)
class GuidesTest {
    /**
     * The list is looked up on the current fragment's view on every call, because the guides
     * screen and the articles screen each have their own list with this id.
     */
    private fun MainActivity.list(): RecyclerView = currentFragment().requireView().findViewById(R.id.recyclerviewWikivoyageArticles)

    /** The shown rows of the current list, by the text of their title. */
    private fun MainActivity.rows(count: Int): Map<String, View> {
        // A matching adapter count does not mean the rows are laid out, so the idle gives the
        // RecyclerView time to bind them. The !! below fails if a row is still unbound or off
        // screen.
        waitUntil("$count rows") { list().adapter!!.itemCount == count }
        idle(50)
        // associate keeps the last row for a repeated title, so duplicate titles shrink the key
        // set below the count.
        return (0 until count).associate { position ->
            val row = list().findViewHolderForAdapterPosition(position)!!.itemView
            row.findViewById<TextView>(R.id.textViewTitle).text.toString() to row
        }
    }

    private fun MainActivity.openGuides(): Map<String, View> {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_guides
        waitUntil("the guides tab") { currentFragment() is GuidesFragment }
        // The bundled data holds two parent guides.
        return rows(2)
    }

    private fun MainActivity.openArticles(parent: String, count: Int): Map<String, View> {
        // getValue throws NoSuchElementException when the parent title is not in the list.
        openGuides().getValue(parent).performClick()
        waitUntil("the articles of $parent") { currentFragment() is ArticlesFragment }
        return rows(count)
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
     */
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun guidesListEachParentOnceWithCreditsAndTheirTitle() {
        val activity = startApp()
        // rows(2) waits for two rows, and two distinct keys show that each parent appears once,
        // even when several articles share it.
        assertEquals(setOf("Entebbe", "Kampala/Central"), activity.openGuides().keys)
        val credits = activity.findViewById<TextView>(R.id.textViewLicense)
        assertTrue(credits.text.contains("Wikivoyage"))
        // The credits must hold at least one URLSpan and use LinkMovementMethod, so the link can
        // be tapped.
        assertTrue((credits.text as Spanned).getSpans(0, credits.text.length, URLSpan::class.java).isNotEmpty())
        assertTrue(credits.movementMethod is LinkMovementMethod)
        assertTrue(activity.findViewById<TextView>(R.id.textViewRecentChanges).text.isNotEmpty())
        // The action bar shows on Guides with the list's title and must be hidden again after a
        // return to Explore.
        assertTrue(activity.supportActionBar!!.isShowing)
        assertEquals("Wikivoyage Travel Guides - English", activity.supportActionBar!!.title)
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_home
        waitUntil("back to Explore") { activity.currentFragment() is HomeFragment }
        assertFalse(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun articlesShowNavigateAndPinOnlyForListingsInsideTheMap() {
        val activity = startApp()
        val rows = activity.openArticles("Kampala/Central", 4)
        assertEquals("Kampala/Central", activity.supportActionBar!!.title)
        // The details line of a row shows the listing's type, here "eat" for the restaurant.
        assertEquals("eat", rows.getValue("Mama Rose Restaurant").findViewById<TextView>(R.id.textViewArticleDetails).text.toString())
        for ((title, row) in rows) {
            // One Kampala listing lies outside the map, so its navigate and pin buttons are
            // hidden; every other listing shows both. The title is passed as the assertion message
            // to name a failing row.
            val inside = title != "Centenary Park Walk"
            assertEquals(title, inside, row.shows(R.id.imageButtonNavigation))
            assertEquals(title, inside, row.shows(R.id.imageButtonPinDrop))
        }
        // Back leaves the articles screen before openArticles opens the tab again for another
        // parent.
        activity.onBackPressedDispatcher.onBackPressed()
        // All three Entebbe listings lie outside the map, so none shows either button.
        for (row in activity.openArticles("Entebbe", 3).values) {
            assertFalse(row.shows(R.id.imageButtonNavigation) || row.shows(R.id.imageButtonPinDrop))
        }
    }

    @Test
    fun detailsShowOnlyTheFilledFieldsAndWarnBeforeTheWebSite() {
        val activity = startApp()
        activity.openArticles("Kampala/Central", 4).getValue("Mama Rose Restaurant").performClick()
        // The wait also needs a non-empty title, because the fragment can be current before its
        // fields are filled.
        waitUntil("the details") { activity.currentFragment() is ArticleDetailsFragment && activity.findViewById<TextView>(R.id.textViewTitle).text.isNotEmpty() }
        assertEquals("Mama Rose Restaurant", activity.supportActionBar!!.title)
        val details = activity.currentFragment().requireView()
        assertEquals("Address: Kampala Road 12", details.findViewById<TextView>(R.id.textViewAddress).text.toString())
        assertEquals("Price: UGX 15,000", details.findViewById<TextView>(R.id.textViewPrice).text.toString())
        // a percent sign in the text or the address is shown as it is
        assertEquals("Local dishes served on a shaded terrace, 10% off before noon.", details.findViewById<TextView>(R.id.textViewDescription).text.toString())
        // The encoded sequence in the address must stay as written, the same as the percent sign
        // in the description.
        assertEquals("Web site: https://example.org/mama%20rose", details.findViewById<TextView>(R.id.textViewUrl).text.toString())
        // Every field the listing has must be visible.
        for (filled in listOf(R.id.textViewAddress, R.id.textViewPhone, R.id.textViewUrl, R.id.textViewHours, R.id.textViewPrice, R.id.textViewDescription, R.id.textViewLastEdit)) {
            assertTrue(details.shows(filled))
        }
        // Every field the listing leaves empty must be hidden.
        for (empty in listOf(R.id.textViewDirections, R.id.textViewEmail, R.id.textViewFax, R.id.textViewCheckIn, R.id.textViewCheckOut, R.id.textViewWifi, R.id.textViewAccessibility)) {
            assertFalse(details.shows(empty))
        }
        // A tap on the web site opens a warning dialog instead of leaving the app. Its message
        // must carry exactly one link with the same address.
        details.findViewById<View>(R.id.textViewUrl).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Redirection warning", shadowOf(dialog).title.toString())
        val message = dialog.findViewById<TextView>(android.R.id.message)
        assertTrue(message.movementMethod is LinkMovementMethod)
        val link = (message.text as Spanned).getSpans(0, message.text.length, URLSpan::class.java).single()
        assertEquals("https://example.org/mama%20rose", link.url)
    }

    @Test
    fun withoutAKnownLocationNavigateDoesNothingButThePinOpensExplore() {
        val activity = startApp()
        val row = activity.openArticles("Kampala/Central", 4).getValue("Heritage Museum")
        // With no location fix, the navigate click must leave the articles screen in place.
        row.findViewById<View>(R.id.imageButtonNavigation).performClick()
        idle(100)
        assertTrue(activity.currentFragment() is ArticlesFragment)
        row.findViewById<View>(R.id.imageButtonPinDrop).performClick()
        // The wait also needs the mapView, because Explore's view is built after the tab switches.
        // The pin is a single marker at the listing's point.
        waitUntil("the pin on Explore") { activity.currentFragment() is HomeFragment && activity.findViewById<View>(R.id.mapView) != null && activity.map().markers().isNotEmpty() }
        assertEquals(listOf(GeoPoint(0.3245, 32.577)), activity.map().markers())
    }

    @Test
    fun withAKnownLocationNavigateOpensNavigationAndPinOpensExplore() {
        // Permission and a fix are set before startApp, so a location is known when navigate is
        // pressed.
        grantLocationPermission()
        simulateLocation(0.3201, 32.5801)
        val activity = startApp()
        activity.openArticles("Kampala/Central", 4).getValue("Heritage Museum").findViewById<View>(R.id.imageButtonNavigation).performClick()
        waitUntil("the navigation tab") { activity.currentFragment() is DashboardFragment }
        val args = activity.currentFragment().requireArguments()
        // The start comes from the simulated fix, and the end text and longitude come from the
        // listing.
        assertEquals(0.3201, args.getDouble("start_lat"), 1e-9)
        assertEquals("Heritage Museum", args.getString("end_text"))
        assertEquals(32.577, args.getDouble("end_lon"), 1e-9)
        waitUntil("the route") { activity.findViewById<View>(R.id.textViewDistance).isShown }

        // openArticles is reached again from the Navigation tab, this time to press the pin.
        activity.openArticles("Kampala/Central", 4).getValue("Heritage Museum").findViewById<View>(R.id.imageButtonPinDrop).performClick()
        waitUntil("the pin on Explore") { activity.currentFragment() is HomeFragment && activity.findViewById<View>(R.id.mapView) != null && activity.map().markers().isNotEmpty() }
        assertEquals(listOf(GeoPoint(0.3245, 32.577)), activity.map().markers())
        // The pin also centres the map on the listing at zoom 17.
        assertCentredOn(activity.map(), 0.3245, 32.577, 17)
    }
}
