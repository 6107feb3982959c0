/*
 * Robolectric tests drive the Navigation tab of MainActivity. Each test starts the app and reaches
 * DashboardFragment either through the bottom bar or by navigating with a route bundle. It then
 * acts through search fields, map taps, dialogs and simulated location fixes, and asserts on the
 * map position, the PathLayers, the distance text and the snackbars. The private helpers share one
 * pattern: act, wait for a condition, then read the current fragment or its views, so reads happen
 * once the owning fragment is showing. Graph readiness is judged by reflection on the fragment's
 * private hopper field, so most tests wait for it before routing.
 */
package prisavel.net.mapsv3_java.ui.dashboard

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lapism.searchview.SearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.oscim.android.MapView
import org.oscim.core.GeoPoint
import org.oscim.layers.tile.vector.VectorTileLayer
import org.oscim.layers.vector.PathLayer
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import prisavel.net.mapsv3_java.MainActivity
import prisavel.net.mapsv3_java.R
import prisavel.net.mapsv3_java.answerPermission
import prisavel.net.mapsv3_java.assertCentredOn
import prisavel.net.mapsv3_java.currentFragment
import prisavel.net.mapsv3_java.grantLocationPermission
import prisavel.net.mapsv3_java.idle
import prisavel.net.mapsv3_java.input
import prisavel.net.mapsv3_java.latestDialogMessage
import prisavel.net.mapsv3_java.map
import prisavel.net.mapsv3_java.pick
import prisavel.net.mapsv3_java.simulateLocation
import prisavel.net.mapsv3_java.snackbarTexts
import prisavel.net.mapsv3_java.startApp
import prisavel.net.mapsv3_java.tapMap
import prisavel.net.mapsv3_java.type
import prisavel.net.mapsv3_java.ui.home.HomeFragment
import prisavel.net.mapsv3_java.waitUntil
import java.io.File
import java.util.concurrent.Executor

/** The Navigation screen (DashboardFragment), run from MainActivity on the bundled map and graph. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * The cast comes only after the wait has seen DashboardFragment as current, so a slow switch
     * of tabs ends in the wait rather than in a ClassCastException.
     */
    private fun MainActivity.openNavigationTab(): DashboardFragment {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_dashboard
        waitUntil("the navigation tab") { currentFragment() is DashboardFragment }
        return currentFragment() as DashboardFragment
    }

    /** Opens Navigation with a route handed over, as Explore and Guides do. */
    private fun MainActivity.handOver(startLat: Double, startLon: Double, endLat: Double, endLon: Double): DashboardFragment {
        // Uses the same argument keys that the Explore and Guides tests read back with
        // requireArguments: a Boolean flag, plus a text and Double latitude and longitude for each
        // end.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navHost.navController.navigate(R.id.navigation_dashboard, bundleOf(
            "isForNavigation" to true, "start_text" to "my current location", "start_lat" to startLat, "start_lon" to startLon,
            "end_text" to "Cedar Road", "end_lat" to endLat, "end_lon" to endLon))
        waitUntil("the navigation tab") { currentFragment() is DashboardFragment }
        return currentFragment() as DashboardFragment
    }

    /**
     * A non-null hopper field is taken as the loaded routing graph. Renaming that private field in
     * DashboardFragment makes getDeclaredField throw NoSuchFieldException in every test that waits
     * on this.
     */
    private fun DashboardFragment.graphReady(): Boolean =
        DashboardFragment::class.java.getDeclaredField("hopper").apply { isAccessible = true }.get(this) != null

    private fun MainActivity.distance(): TextView = findViewById(R.id.textViewDistance)

    /**
     * Every PathLayer counts as a drawn route, so an empty list means nothing was routed and a
     * second layer means a re-route was added.
     */
    private fun MainActivity.routes(): List<PathLayer> = map().layers().filterIsInstance<PathLayer>()

    /**
     * A route is complete only when the distance view is shown and at least one PathLayer exists;
     * the text is returned as shown, for example "1.7 km".
     */
    private fun MainActivity.awaitRoute(): String {
        waitUntil("a route") { distance().isShown && routes().isNotEmpty() }
        return distance().text.toString()
    }

    /**
     * The tap menu is the latest alert dialog's list, and its labels are read through the adapter,
     * so positions in this list match the indexes that clickOnItem takes.
     */
    private fun tapMenuItems(): List<String> = ShadowAlertDialog.getLatestAlertDialog().listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    private fun pickFromTapMenu(item: String) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(tapMenuItems().indexOf(item))
        // Lets the click's effects settle before the caller checks them.
        idle(100)
    }

    @Test
    fun openingTheTabOpensTheMapAndLoadsTheGraph() {
        val activity = startApp()
        val fragment = activity.openNavigationTab()
        waitUntil("the routing graph") { fragment.graphReady() }
        // 0.32, 32.58 is the midpoint of the map box 0.31–0.33 by 32.57–32.59 used in the Explore
        // tests, and zoom 15 is the start-up zoom.
        assertCentredOn(activity.map(), 0.32, 32.58, 15)
        // The lock button stays hidden until a route exists; routeByTheTwoSearchFields checks that
        // it shows after routing.
        assertFalse(activity.findViewById<View>(R.id.buttonLocationLock).isShown)
    }

    @Test
    fun withoutTheMapFileTheAlertLeadsBackToExplore() {
        val activity = startApp()
        // The file is deleted after start-up but before the tab opens, so the fragment finds no
        // map file and must show its alert.
        File(activity.filesDir, "maps/map-gh/map.map").delete()
        activity.openNavigationTab()
        assertEquals("Map file has not loaded correctly. Please switch to Explore tab and switch back here.", latestDialogMessage())
        // The positive button of that alert is expected to lead back to the Explore tab.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("back to Explore") { activity.currentFragment() is HomeFragment }
    }

    @Test
    fun aRecreatedViewGetsTheMapAndTheGraphAgain() {
        val activity = startApp()
        val fragment = activity.openNavigationTab()
        waitUntil("the routing graph") { fragment.graphReady() }
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view
        // while keeping the same fragment instance, so the new view must load the tile layer and
        // the map position again.
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
        waitUntil("the routing graph again") { fragment.graphReady() }
        // The map is taken from the rebuilt view's MapView rather than through activity.map(), so
        // it is the new view that is checked.
        val map = fragment.requireView().findViewById<MapView>(R.id.mapView).map()
        assertTrue(map.layers().any { it is VectorTileLayer })
        assertCentredOn(map, 0.32, 32.58, 15)
    }

    @Test
    fun routeByTheTwoSearchFields() {
        val activity = startApp()
        val fragment = activity.openNavigationTab()
        waitUntil("the routing graph") { fragment.graphReady() }
        val start = activity.findViewById<SearchView>(R.id.searchView)
        // Each query must give exactly one suggestion, which pick(0) then selects.
        assertEquals(listOf("Mama Rose Restaurant"), start.type("Mama Rose", 1))
        start.pick(0)
        val end = activity.findViewById<SearchView>(R.id.searchViewDestination)
        assertEquals(listOf("Acacia Grand Hotel"), end.type("Acacia Grand", 1))
        end.pick(0)
        val km = activity.awaitRoute()
        // The distance has one decimal and " km", e.g. "1.7 km". The snackbar must show the same
        // number without the space, giving "Distance: 1.7km".
        assertTrue(km, Regex("\\d+\\.\\d km").matches(km))
        assertTrue(activity.snackbarTexts().contains("Distance: ${km.removeSuffix(" km")}km"))
        assertTrue(activity.findViewById<View>(R.id.buttonLocationLock).isShown)
        // After the pick, the destination field holds the chosen place's name rather than its
        // coordinates.
        assertEquals("Acacia Grand Hotel", end.input().text.toString())
    }

    @Test
    fun routeByMapTaps() {
        // Permission and a fix near the map centre are set before startApp, so the activity has
        // both from its creation.
        grantLocationPermission()
        simulateLocation(0.3201, 32.5801)
        val activity = startApp()
        val fragment = activity.openNavigationTab()
        waitUntil("the routing graph") { fragment.graphReady() }
        val start = GeoPoint(0.32, 32.578)
        tapMap(activity, start)
        assertEquals(listOf("Set as start location", "Set as end location", "Go to my location", "Back to map"), tapMenuItems())
        pickFromTapMenu("Set as start location")
        // A start chosen on the map is written as "lat,lon" text. Splitting on the comma and
        // parsing gives back the tapped point within 1e-4 degrees, about 11 m.
        val startText = activity.findViewById<SearchView>(R.id.searchView).input().text.toString().split(",").map { it.toDouble() }
        assertEquals(start.latitude, startText[0], 1e-4)
        assertEquals(start.longitude, startText[1], 1e-4)
        tapMap(activity, GeoPoint(0.3212, 32.5795))
        pickFromTapMenu("Set as end location")
        // The end was tapped at latitude 0.3212, so the field must start with those digits.
        assertTrue(activity.findViewById<SearchView>(R.id.searchViewDestination).input().text.startsWith("0.321"))
        assertTrue(Regex("\\d+\\.\\d km").matches(activity.awaitRoute()))
    }

    @Test
    fun aHandedOverRouteIsShownOnceTheGraphIsReady() {
        val activity = startApp()
        activity.handOver(0.32, 32.5722, 0.3238, 32.584)
        // The handed-over ends give 1.7 km on the bundled graph. There is no wait on graphReady
        // here, because the route must be drawn on its own once the graph has loaded.
        assertEquals("1.7 km", activity.awaitRoute())
        // Both fields show the handed-over texts, not coordinates.
        assertEquals("my current location", activity.findViewById<SearchView>(R.id.searchView).input().text.toString())
        assertEquals("Cedar Road", activity.findViewById<SearchView>(R.id.searchViewDestination).input().text.toString())
    }

    @Test
    fun locationButtonTogglesUpdatesAndTheLockStartsLiveNavigation() {
        grantLocationPermission()
        simulateLocation(0.32, 32.5722)
        val activity = startApp()
        activity.handOver(0.32, 32.5722, 0.3238, 32.584)
        assertEquals("1.7 km", activity.awaitRoute())
        val location = activity.findViewById<FloatingActionButton>(R.id.buttonLocation)
        // The first click turns location updates on and shows the centred-fix icon; the second
        // turns them off and shows the gps-off icon. The drawable's resource id is how the state
        // is read.
        location.performClick()
        idle(100)
        assertEquals(R.drawable.outline_gps_fixed_centered_24, shadowOf(location.drawable).createdFromResId)
        location.performClick()
        idle(100)
        assertEquals(R.drawable.outline_gps_off_24, shadowOf(location.drawable).createdFromResId)
        // updates are off: a fix outside the map reaches nothing
        simulateLocation(0.5, 33.0)
        idle(100)
        // No dialog may appear, while a fix outside the map with updates on raises the outside-map
        // alert that ExploreTest checks.
        assertEquals(null, latestDialogMessage())
        // The fix goes back to the route start before live navigation begins.
        simulateLocation(0.32, 32.5722)

        val lock = activity.findViewById<FloatingActionButton>(R.id.buttonLocationLock)
        // The stop icon marks live navigation as started.
        lock.performClick()
        idle(100)
        assertEquals(R.drawable.outline_stop_circle_24, shadowOf(lock.drawable).createdFromResId)
        // single() checks that exactly one route exists before the move, so a re-route shows up as
        // a second layer.
        val plannedRoute = activity.routes().single()
        // A speed of 5 m/s is shown as 5 × 3.6 = 18 km/h.
        simulateLocation(0.32, 32.5740, speed = 5f)
        idle(100)
        assertEquals("18 km/h", activity.findViewById<TextView>(R.id.textViewGPSSpeed).text.toString())
        // In live navigation the map follows the fix at zoom 17.
        assertCentredOn(activity.map(), 0.32, 32.574, 17)
        // Moving from longitude 32.5722 to 32.5740 near the equator is about 0.0018 × 111 km ≈ 200
        // m, enough to route again from the new point as a second PathLayer with a new distance.
        waitUntil("the route from the new location") { activity.routes().size == 2 && activity.distance().text != "1.7 km" }
        val liveRoute = activity.routes().last()
        // assertNotSame compares identity, so the live route must be a new layer object.
        assertNotSame(plannedRoute, liveRoute)

        // within 30 s of that re-route, another move of more than 100 m keeps the route; a fix without speed shows none
        idle(1000)
        // This fix is about 55 m north and 222 m east, roughly 230 m away, which is over 100 m but
        // within 30 s of the re-route, so the last route must stay the same object.
        simulateLocation(0.3205, 32.5760)
        // Real time passes so that work on other threads has run before the check, and a late
        // re-route cannot slip past the assertion.
        Thread.sleep(500)
        idle(100)
        assertEquals(liveRoute, activity.routes().last())
        // A fix without speed shows "- km/h" instead of a number.
        assertEquals("- km/h", activity.findViewById<TextView>(R.id.textViewGPSSpeed).text.toString())
    }

    @Test
    fun pointsWithoutAConnectingRoadOrOutsideTheGraphAreReported() {
        val activity = startApp()
        // The end 0.3288, 32.588 lies inside the map box but must give an error because no road
        // connects it; the second end, 0.40, 32.70, lies outside the box.
        activity.handOver(0.32, 32.5722, 0.3288, 32.588)
        waitUntil("the island error") { activity.snackbarTexts().any { it.startsWith("Error:") } }
        // A failed route draws no PathLayer.
        assertTrue(activity.routes().isEmpty())
        activity.handOver(0.32, 32.5722, 0.40, 32.70)
        waitUntil("the out-of-graph error") { activity.snackbarTexts().contains("Error: Cannot find a path.") }
        assertTrue(activity.routes().isEmpty())
    }

    @Test
    fun aTapBeforeTheGraphIsReadyIsRefused() {
        val held = mutableListOf<Runnable>()
        // Every task handed to the AsyncTask executor is collected and never run. The test expects
        // graph loading to go through it, so the graph stays unloaded for the whole test.
        ShadowPausedAsyncTask.overrideExecutor(Executor { held.add(it) })
        val activity = startApp()
        activity.openNavigationTab()
        tapMap(activity, GeoPoint(0.32, 32.578))
        pickFromTapMenu("Set as start location")
        assertTrue(activity.snackbarTexts().contains("Preparation still in progress"))
        // The refused tap leaves the start field empty.
        assertTrue(activity.findViewById<SearchView>(R.id.searchView).input().text.isEmpty())
    }

    @Test
    fun aRefusedLocationPermissionOffersTheSettings() {
        val activity = startApp()
        // The first refusal answers the activity's request at start and the second answers the
        // tab's own request. Only after both is the settings snackbar expected.
        answerPermission(activity, granted = false)
        val fragment = activity.openNavigationTab()
        answerPermission(activity, granted = false)
        waitUntil("the permission snackbar") { activity.snackbarTexts().contains(activity.getString(R.string.permission_denied_explanation)) }
        assertEquals("Settings", activity.window.decorView.findViewById<Button>(com.google.android.material.R.id.snackbar_action).text.toString())
        // The graph must still load without location permission.
        waitUntil("the routing graph") { fragment.graphReady() }
    }
}
