/*
 * Robolectric tests drive the Explore tab of MainActivity on the bundled map file and place
 * database. They cover start-up position and theme, map taps, the bottom sheet, search, category
 * chips, the location button, argument bundles from other tabs, the banner, and a map file that
 * does not open. The bottom sheet is read through PoiListAdapter.currentList, so checks see every
 * submitted item, not only the rows on screen. Each item is named by its search record or by the
 * name tag of its point or way. Preferences, files, permission and location fixes are set before
 * startApp, so the activity finds them during creation.
 */
package prisavel.net.mapsv3_java.ui.home

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lapism.searchview.SearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.oscim.core.BoundingBox
import org.oscim.core.GeoPoint
import org.oscim.layers.LocationTextureLayer
import org.oscim.layers.tile.vector.VectorTileLayer
import org.oscim.theme.IRenderTheme
import org.oscim.theme.ThemeLoader
import org.oscim.theme.VtmThemes
import org.oscim.tiling.source.mapfile.MapFileTileSource
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import prisavel.net.mapsv3_java.MainActivity
import prisavel.net.mapsv3_java.R
import prisavel.net.mapsv3_java.answerPermission
import prisavel.net.mapsv3_java.poidatabase.Poi
import prisavel.net.mapsv3_java.assertCentredOn
import prisavel.net.mapsv3_java.currentFragment
import prisavel.net.mapsv3_java.grantLocationPermission
import prisavel.net.mapsv3_java.idle
import prisavel.net.mapsv3_java.latestDialogMessage
import prisavel.net.mapsv3_java.map
import prisavel.net.mapsv3_java.markers
import prisavel.net.mapsv3_java.pick
import prisavel.net.mapsv3_java.simulateLocation
import prisavel.net.mapsv3_java.startApp
import prisavel.net.mapsv3_java.submit
import prisavel.net.mapsv3_java.tapMap
import prisavel.net.mapsv3_java.type
import prisavel.net.mapsv3_java.ui.StorageViewModel
import prisavel.net.mapsv3_java.ui.StorageViewModelFactory
import prisavel.net.mapsv3_java.ui.dashboard.DashboardFragment
import prisavel.net.mapsv3_java.waitUntil
import java.io.File

/** The Explore screen (HomeFragment), run from MainActivity on the bundled data. */
@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    /**
     * The box is south 0.31, west 32.57, north 0.33, east 32.59, and its centre 0.32, 32.58 is
     * where the map starts at zoom 15.
     */
    private val mapBox = BoundingBox(0.31, 32.57, 0.33, 32.59)

    private fun MainActivity.sheet(): RecyclerView = findViewById(R.id.recyclerViewPoiList)

    /** The names the bottom sheet lists: places of the map file or of the database. */
    private fun MainActivity.sheetNames(): List<String?> = ((sheet().adapter as PoiListAdapter?)?.currentList ?: emptyList()).map { item ->
        item.poiSearch?.name ?: (item.pointOfInterest?.tags ?: item.way!!.tags).firstOrNull { it.key == "name" }?.value
    }

    private fun MainActivity.searchView(): SearchView = findViewById(R.id.searchView)

    /** What tells the built-in themes apart once loaded. */
    private fun signature(theme: IRenderTheme) = listOf(theme.levels, theme.mapBackground)

    /**
     * single() requires exactly one vector tile layer, and its theme is the base theme under test.
     */
    private fun MainActivity.baseTheme() = map().layers().filterIsInstance<VectorTileLayer>().single().theme

    /**
     * ViewModelProvider keyed on the activity returns the StorageViewModel already stored for that
     * activity, if there is one, instead of a new instance.
     */
    private fun MainActivity.storage() = ViewModelProvider(this, StorageViewModelFactory(this)).get(StorageViewModel::class.java)

    @Test
    fun mapLoadsCentredOnTheMapFileBoxWithTheDefaultTheme() {
        val activity = startApp()
        val map = activity.map()
        assertCentredOn(map, 0.32, 32.58, 15)
        // Compared as strings, so the check does not depend on how BoundingBox defines equality.
        assertEquals(mapBox.toString(), activity.storage().boundingBox.toString())
        assertEquals(signature(ThemeLoader.load(VtmThemes.DEFAULT)), signature(activity.baseTheme()))
        assertTrue(activity.findViewById<View>(R.id.searchView).isShown)
    }

    @Test
    fun storedThemeAndLabelLanguageAreUsed() {
        // "reply" holds the theme's VtmThemes name and "home_time_zone" the label language.
        // commit() writes both before startApp, so creation reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("reply", "MAPZEN").putString("home_time_zone", "lg").commit()
        val activity = startApp()
        assertEquals(signature(ThemeLoader.load(VtmThemes.MAPZEN)), signature(activity.baseTheme()))
        // The MAPZEN signature must also differ from the default one, otherwise the previous check
        // would prove nothing.
        assertTrue(signature(ThemeLoader.load(VtmThemes.DEFAULT)) != signature(activity.baseTheme()))
        val tileSource = (activity.currentFragment() as HomeFragment).tileSource
        // The preferred language is private in MapFileTileSource, so it is read by reflection.
        val language = MapFileTileSource::class.java.getDeclaredField("preferredLanguage").apply { isAccessible = true }
        assertEquals("lg", language.get(tileSource))
    }

    @Test
    fun aTapMarksThePointAndListsThePlacesAndAreasThere() {
        val activity = startApp()
        val inThePark = GeoPoint(0.3172, 32.5785)
        tapMap(activity, inThePark)
        val marker = activity.map().markers().single()
        assertEquals(inThePark.latitude, marker.latitude, 1e-4)
        assertEquals(inThePark.longitude, marker.longitude, 1e-4)
        // The tap must list both the park area and a place near it.
        assertTrue(activity.sheetNames().containsAll(listOf("Centenary Park", "Kampala Central Station")))
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet_layout)).state)
        // sheetNames follows currentList in adapter order, so a name's index is also its adapter
        // position.
        val parkRow = activity.sheet().findViewHolderForAdapterPosition(activity.sheetNames().indexOf("Centenary Park"))!!.itemView
        // Row details show the item's tags as key=value, here leisure=park.
        assertTrue(parkRow.findViewById<TextView>(R.id.textViewPoiDetails).text.contains("leisure=park"))
    }

    @Test
    fun aRecycledRowShowsOnlyItsOwnItem() {
        // The adapter is built and bound directly, with no activity and a null first argument, to
        // test binding alone.
        val adapter = PoiListAdapter(null, object : PoiListAdapter.OnSelectPoiListItemListener() {
            override fun onSelectPoiListItem(position: Int, item: PoiListItem) {}
            override fun onNavigate(position: Int, item: PoiListItem, geoPoint: GeoPoint) {}
        })
        fun place(name: String?) = PoiListItem(poiSearch = Poi(null, "n1", 0.32, 32.58, name, "cafe", null, null, null, null, null, null, null))
        // The three items are a named place, an unnamed place and an ad.
        adapter.submitList(listOf(place("Acacia Coffee House"), place(null), PoiListItem(isAd = true)))
        // The row is inflated under a parent that carries the app theme, with view type 0.
        val row = adapter.onCreateViewHolder(FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MapsV3)), 0)
        // Binding the named place and then the unnamed one to the same holder checks that the old
        // name is cleared; the details still show the type.
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertEquals("", row.poiNameTextView.text.toString())
        assertEquals("cafe", row.poiDetailsTextView.text.toString())
        // An ad item hides the place layout and shows the ad template in the same holder.
        adapter.onBindViewHolder(row, 2)
        assertEquals(View.GONE, row.poiLayout.visibility)
        assertEquals(View.VISIBLE, row.my_template.visibility)
    }

    @Test
    fun pickingASuggestionCentresOnThePlaceWithItsDetails() {
        grantLocationPermission()
        simulateLocation(0.3201, 32.5801)
        val activity = startApp()
        // With a known fix, "my location" comes first, followed by the two matches in any order.
        val rows = activity.searchView().type("Acacia", 3)
        assertEquals("my location", rows[0])
        assertEquals(setOf("Acacia Coffee House", "Acacia Grand Hotel"), rows.drop(1).toSet())
        // The suggestion is picked by its label's index, since the order of the matches is not
        // fixed.
        activity.searchView().pick(rows.indexOf("Acacia Grand Hotel"))
        assertCentredOn(activity.map(), 0.3225, 32.5835, 17)
        assertEquals(listOf(GeoPoint(0.3225, 32.5835)), activity.map().markers())
        assertTrue(activity.sheetNames().contains("Acacia Grand Hotel"))
    }

    @Test
    fun submittedTextCentresOnTheFirstMatchAndGoesToTheHistory() {
        val activity = startApp()
        // An empty submit must not move the map or add a marker.
        activity.searchView().submit("")
        assertCentredOn(activity.map(), 0.32, 32.58, 15)
        assertTrue(activity.map().markers().isEmpty())

        activity.searchView().submit("Heritage")
        // The wait is on zoom 17 because the submitted search finishes after submit returns.
        waitUntil("centred on the museum") { activity.map().mapPosition.zoomLevel == 17 }
        assertCentredOn(activity.map(), 0.3245, 32.577, 17)
        assertEquals(listOf(GeoPoint(0.3245, 32.577)), activity.map().markers())
        assertTrue(activity.sheetNames().contains("Heritage Museum"))
        // The history database holds the full name of the first match, not the typed text
        // "Heritage".
        SQLiteDatabase.openDatabase(activity.getDatabasePath("searchview_history.db").path, null, SQLiteDatabase.OPEN_READONLY).use { history ->
            history.rawQuery("SELECT text FROM search_history", null).use { c ->
                assertTrue(c.moveToFirst())
                assertEquals("Heritage Museum", c.getString(0))
            }
        }
    }

    @Test
    fun eachChipSelectsItselfAndListsItsPlacesInTheVisibleBox() {
        val activity = startApp()
        // linkedMapOf keeps insertion order, so the chips are clicked in the listed order. One
        // place may appear under several chips.
        val expected = linkedMapOf(
            R.id.chip_railway to setOf("Kampala Central Station"),
            R.id.chip_highway to setOf("Kampala Road Bus Platform"),
            R.id.chip_hotels to setOf("Backpackers Hostel"),
            R.id.chip_tourism to setOf("Acacia Grand Hotel", "Backpackers Hostel", "Centenary Fountain", "Heritage Museum"),
            R.id.chip_hospitals to setOf("Hospital Pharmacy Reception"),
            R.id.chip_shops to setOf("Museum Gift Shop"),
            R.id.chip_restaurants to setOf("Grand Hotel Restaurant"),
            R.id.chip_pharmacies to setOf("Hospital Pharmacy Reception"),
            R.id.chip_attractions to setOf("Centenary Fountain"),
        )
        for ((chipId, names) in expected) {
            activity.findViewById<Chip>(chipId).performClick()
            // The sheet is compared as a set, so order does not matter.
            waitUntil("places of chip ${activity.resources.getResourceEntryName(chipId)}") { activity.sheetNames().toSet() == names }
            // Exactly the chip just clicked must be selected, and every other chip unselected.
            for (other in expected.keys) assertEquals(other == chipId, activity.findViewById<Chip>(other).isSelected)
        }
        // The last chip lists a single place at 0.318, 32.578, and clicking its row centres there
        // at zoom 17.
        activity.sheet().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertCentredOn(activity.map(), 0.318, 32.578, 17)
    }

    @Test
    fun myLocationButtonCentresOnAFixInsideTheMap() {
        grantLocationPermission()
        val activity = startApp()
        val button = activity.findViewById<FloatingActionButton>(R.id.buttonLocation)
        // Before any fix, the button shows the not-fixed icon.
        assertEquals(R.drawable.outline_gps_not_fixed_24, shadowOf(button.drawable).createdFromResId)
        // The fix is set after start-up, so the click must use it.
        simulateLocation(0.3225, 32.5835)
        button.performClick()
        idle(100)
        assertCentredOn(activity.map(), 0.3225, 32.5835, 17)
        // The location layer is enabled and the sheet lists places around the fix.
        assertTrue(activity.map().layers().filterIsInstance<LocationTextureLayer>().single().isEnabled)
        assertEquals(R.drawable.outline_gps_fixed_centered_24, shadowOf(button.drawable).createdFromResId)
        assertTrue(activity.sheetNames().contains("Acacia Grand Hotel"))
    }

    @Test
    fun aFixOutsideTheMapIsAlertedOnceAndNothingMoves() {
        grantLocationPermission()
        // Latitude 0.40 is above the box's north edge of 0.33, so the fix lies outside the map.
        simulateLocation(0.40, 32.70)
        val activity = startApp()
        assertEquals("Your current position is located outside the map area.", latestDialogMessage())
        activity.findViewById<View>(R.id.buttonLocation).performClick()
        idle(100)
        // Clicking the button again must not add a second dialog, so the count stays at 1.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // The map stays at its start-up position and the location layer stays off.
        assertCentredOn(activity.map(), 0.32, 32.58, 15)
        assertFalse(activity.map().layers().filterIsInstance<LocationTextureLayer>().single().isEnabled)
    }

    @Test
    fun aRefusedPermissionMovesNothing() {
        simulateLocation(0.3225, 32.5835)
        val activity = startApp()
        // The first refusal answers the request at start and the second answers the button's
        // request.
        answerPermission(activity, granted = false)
        activity.findViewById<View>(R.id.buttonLocation).performClick()
        answerPermission(activity, granted = false)
        assertCentredOn(activity.map(), 0.32, 32.58, 15)
    }

    @Test
    fun navigateOnAListedPlaceOpensNavigationFromMyLocation() {
        grantLocationPermission()
        simulateLocation(0.3201, 32.5801)
        val activity = startApp()
        activity.findViewById<Chip>(R.id.chip_hotels).performClick()
        // The hotels chip lists only the hostel, so row 0 is the hostel.
        waitUntil("the hostel listed") { activity.sheetNames() == listOf("Backpackers Hostel") }
        val navigate = activity.sheet().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageButton>(R.id.imageButtonNavigation)
        assertEquals(View.VISIBLE, navigate.visibility)
        navigate.performClick()
        waitUntil("the navigation tab") { activity.currentFragment() is DashboardFragment }
        val args = activity.currentFragment().requireArguments()
        // The bundle starts at the simulated fix and ends at the hostel's point.
        assertTrue(args.getBoolean("isForNavigation"))
        assertEquals(0.3201, args.getDouble("start_lat"), 1e-9)
        assertEquals(32.5801, args.getDouble("start_lon"), 1e-9)
        assertEquals("Backpackers Hostel", args.getString("end_text"))
        assertEquals(0.3195, args.getDouble("end_lat"), 1e-9)
        assertEquals(32.579, args.getDouble("end_lon"), 1e-9)
        waitUntil("the handed-over route") { activity.findViewById<View>(R.id.textViewDistance).isShown }
    }

    @Test
    fun pinDropArgumentsMarkThePointWithItsDetails() {
        grantLocationPermission()
        simulateLocation(0.3201, 32.5801)
        val activity = startApp()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // A pin-drop bundle sent to home, as the Guides pin does, must mark the given point.
        navHost.navController.navigate(R.id.navigation_home, bundleOf("isForPinDrop" to true, "end_text" to "Acacia Grand Hotel", "end_lat" to 0.3225, "end_lon" to 32.5835))
        // The home text must be hidden and a marker placed before the test checks.
        waitUntil("the pinned map") { activity.findViewById<TextView>(R.id.text_home).visibility == View.GONE && activity.map().markers().isNotEmpty() }
        assertEquals(listOf(GeoPoint(0.3225, 32.5835)), activity.map().markers())
        assertCentredOn(activity.map(), 0.3225, 32.5835, 17)
        assertTrue(activity.sheetNames().contains("Acacia Grand Hotel"))
    }

    @Test
    fun openButtonHalfExpandsTheCollapsedSheetAndHidesUntilItCollapses() {
        val activity = startApp()
        val sheet = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet_layout))
        val open = activity.findViewById<View>(R.id.imageButtonSlideBottomSheet)
        // The sheet starts collapsed. The open button half-expands it and hides itself.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        open.performClick()
        idle(500)
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, sheet.state)
        assertEquals(View.GONE, open.visibility)
        // Collapsing the sheet from code must bring the button back.
        sheet.state = BottomSheetBehavior.STATE_COLLAPSED
        idle(500)
        assertEquals(View.VISIBLE, open.visibility)
    }

    @Test
    fun theBannerShowsItsPlaceholderInPortrait() {
        val activity = startApp()
        val banner = activity.findViewById<FrameLayout>(R.id.adFrameLayout)
        assertEquals(View.VISIBLE, banner.visibility)
        // In portrait the banner slot is visible and holds an AdView whose text reads "Ad".
        assertEquals("Ad", (banner.getChildAt(0) as AdView).text)
    }

    @Test
    @Config(qualifiers = "land")
    fun theBannerIsHiddenInLandscape() {
        val activity = startApp()
        val banner = activity.findViewById<FrameLayout>(R.id.adFrameLayout)
        // In landscape the banner slot is hidden and left empty.
        assertEquals(View.GONE, banner.visibility)
        assertEquals(0, banner.childCount)
    }

    @Test
    fun aMapFileThatDoesNotOpenShowsItsMessage() {
        val context = RuntimeEnvironment.getApplication()
        // The version value is stored before startApp, so start-up reads it together with the
        // invalid file written below.
        context.getSharedPreferences("net.prisavel.kampala_uganda.offline.navigation_KEY", Context.MODE_PRIVATE)
            .edit().putInt("LAST_MAP_UPDATED_APP_VERSION", 332).commit()
        File(context.filesDir, "maps/map-gh").mkdirs()
        // Plain text in place of the map file, so opening it fails.
        File(context.filesDir, "maps/map-gh/map.map").writeText("not a map file")
        val activity = startApp()
        // Any non-empty alert message is accepted.
        assertTrue(latestDialogMessage().orEmpty().isNotEmpty())
        // the map stops there: no search, chips or location
        assertFalse(activity.findViewById<Chip>(R.id.chip_hotels).hasOnClickListeners())
        // and a tap on it marks nothing
        tapMap(activity, GeoPoint(0.32, 32.58))
        // No marker may appear after the tap.
        assertTrue(activity.map().markers().isEmpty())
    }
}
