/*
 * A Robolectric test that starts the app with startApp and walks the bottom navigation: Explore
 * first, then Navigation, then Guides. It checks which fragment each tab shows and that the action
 * bar is hidden on start and shown on Guides.
 */
package prisavel.net.mapsv3_java

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prisavel.net.mapsv3_java.ui.dashboard.DashboardFragment
import prisavel.net.mapsv3_java.ui.guides.GuidesFragment
import prisavel.net.mapsv3_java.ui.home.HomeFragment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsAndEachTabOpens() {
        val activity = startApp()
        assertFalse(activity.supportActionBar!!.isShowing)
        assertTrue(activity.currentFragment() is HomeFragment)

        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        // Setting selectedItemId navigates through the NavController, and the fragment change
        // completes on the looper, so the next line waits for it.
        nav.selectedItemId = R.id.navigation_dashboard
        waitUntil("navigation tab") { activity.currentFragment() is DashboardFragment }
        assertTrue(activity.findViewById<View>(R.id.searchViewDestination).isShown)

        nav.selectedItemId = R.id.navigation_guides
        waitUntil("guides tab") { activity.currentFragment() is GuidesFragment }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerviewWikivoyageArticles)
        // The guide list fills from a Room query on a background thread. Two parent articles
        // matches the distinct-article query checked in DataLayerTest.
        waitUntil("parent articles") { list.adapter!!.itemCount == 2 }
        assertTrue(activity.supportActionBar!!.isShowing)
        // The title shows once the guides screen has started and shown the action bar.
        assertEquals("Wikivoyage Travel Guides - English", activity.supportActionBar!!.title)
    }
}
