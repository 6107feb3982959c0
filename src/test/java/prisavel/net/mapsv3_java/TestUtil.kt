/*
 * Helpers shared by the Robolectric tests. waitUntil and idle drive the main looper while
 * background work runs in real time. startApp and currentFragment reach the screen being shown.
 * The remaining helpers imitate the user or the device: map taps, permission answers, GPS fixes
 * and search-field input. Most helpers end with a short idle so the app's posted work runs before
 * the next assertion.
 */
package prisavel.net.mapsv3_java

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.lapism.searchview.SearchView
import org.junit.Assert.assertEquals
import org.oscim.android.MapView
import org.oscim.core.GeoPoint
import org.oscim.core.Point
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.map.Map
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Runs the main looper (advancing the fake clock a little) until [cond] holds; background threads
 *  (the asset copy, Room's executors, the graph load) run for real meanwhile. */
fun waitUntil(what: String, timeoutMs: Long = 20_000, cond: () -> Boolean) {
    // The deadline uses the real wall clock, because the awaited background threads run in real
    // time and not on Robolectric's fake clock.
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // Each pass advances the fake clock 20 ms and runs the messages now due, then sleeps 10 ms
        // of real time so background threads can post results.
        idle(20)
        Thread.sleep(10)
    }
}

/**
 * idleFor moves the main looper's fake clock forward by ms and runs every task that becomes due.
 */
fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Starts the app and waits until the Explore map is loaded. */
fun startApp(): MainActivity {
    // setup drives the activity through create, start, resume and visible before it is returned.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // text_home exists only on the Explore screen. A null view gives a null visibility, which is
    // not GONE, so the wait continues.
    waitUntil("the map to load") { activity.findViewById<TextView>(R.id.text_home)?.visibility == View.GONE }
    return activity
}

/** The fragment the navigation host shows now. */
fun MainActivity.currentFragment(): Fragment =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

/**
 * Finds mapView in whichever fragment is current, so the helper works on any screen whose layout
 * has that ID.
 */
fun MainActivity.map(): Map = currentFragment().requireView().findViewById<MapView>(R.id.mapView).map()

/**
 * Collects the marker points of every ItemizedLayer, in layer order and then item order.
 */
fun Map.markers(): List<GeoPoint> = layers().filterIsInstance<ItemizedLayer>().flatMap { layer -> layer.itemList.map { it.point } }

fun assertCentredOn(map: Map, lat: Double, lon: Double, zoom: Int) {
    val position = map.mapPosition
    // A tolerance of 1e-4 degrees is about 11 m of latitude; the zoom level must match exactly.
    assertEquals(lat, position.latitude, 1e-4)
    assertEquals(lon, position.longitude, 1e-4)
    assertEquals(zoom, position.zoomLevel)
}

/** A single tap at [point], as the touch screen delivers it to the map. */
fun tapMap(activity: MainActivity, point: GeoPoint) {
    val mapView = activity.currentFragment().requireView().findViewById<MapView>(R.id.mapView)
    val screen = Point()
    // Converts the geographic point to pixel coordinates on the map at its current position.
    mapView.map().viewport().toScreenPoint(point, false, screen)
    val time = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        // Both events share a down time and an event time 50 ms later, so the pair reads as a
        // quick tap rather than a long press.
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, screen.x.toFloat(), screen.y.toFloat(), 0))
    }
    // Half a second of fake time lets tap handling that was posted to the looper run.
    idle(500)
}

fun grantLocationPermission() =
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** Answers the app's last permission request as the user would. */
fun answerPermission(activity: MainActivity, granted: Boolean) {
    // Throws if the app has made no permission request yet, because lastRequestedPermission is
    // then null.
    val request = shadowOf(activity).lastRequestedPermission
    // The grant is recorded before the callback, so a permission check made inside
    // onRequestPermissionsResult sees it.
    if (granted) grantLocationPermission()
    val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    // Every requested permission gets the same result.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    idle(100)
}

/** A GPS fix as the device would report it. */
fun simulateLocation(lat: Double, lon: Double, speed: Float? = null): Location {
    val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
    // Location and the GPS provider are switched on first, so the app sees an active provider when
    // the fix is delivered.
    shadowOf(locationManager).setLocationEnabled(true)
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    val location = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lon
        accuracy = 5f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // Speed is set only when given, so a fix without it reports no speed.
        if (speed != null) this.speed = speed
    }
    shadowOf(locationManager).simulateLocation(location)
    return location
}

fun SearchView.input(): EditText = findViewById(R.id.searchEditText_input)

fun SearchView.results(): RecyclerView = findViewById(R.id.recyclerView_result)

/** Focuses the field and types [text]; waits until the suggestion list is refilled with [rows] rows. */
fun SearchView.type(text: String, rows: Int): List<String> {
    // The observer is registered before typing. The flag keeps an old list that already has rows
    // entries from ending the wait before the new text is applied.
    var refilled = false
    val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() { refilled = true }
    }
    results().adapter!!.registerAdapterDataObserver(observer)
    input().requestFocus()
    input().setText(text)
    waitUntil("$rows suggestions for $text") { refilled && results().adapter!!.itemCount == rows }
    results().adapter!!.unregisterAdapterDataObserver(observer)
    idle(50)
    // Rows are read from their view holders, so each of the first rows items must be laid out, or
    // !! throws.
    return (0 until rows).map { results().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.textView_item_text).text.toString() }
}

fun SearchView.pick(row: Int) {
    // The row must be laid out to be clicked.
    results().findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    idle(50)
}

fun SearchView.submit(text: String) {
    input().requestFocus()
    input().setText(text)
    // Sends the keyboard's search action, as pressing search on the IME would.
    input().onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    idle(50)
}

/**
 * Null when no alert dialog has been shown or the dialog has no message.
 */
fun latestDialogMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

/** The texts of the snackbars on screen, newest last. */
fun MainActivity.snackbarTexts(): List<String> {
    val texts = mutableListOf<String>()
    fun collect(view: View) {
        // Matches Material's snackbar text ID anywhere in the window; depth-first order puts
        // later-added snackbars last.
        if (view.id == com.google.android.material.R.id.snackbar_text) texts.add((view as TextView).text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    collect(window.decorView)
    return texts
}
