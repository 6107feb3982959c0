/*
 * Robolectric tests of the data layer. They cover the first and later copies of the bundled map
 * into files/maps/map-gh and the app version stored in shared preferences. They also cover the POI
 * and guide queries against the bundled database, and the version 1 to 2 POI schema migration.
 * Each map test drives HomeViewModel.loadMap and waits for success or for a changed status text.
 */
package prisavel.net.mapsv3_java.data

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.oscim.core.BoundingBox
import org.robolectric.RobolectricTestRunner
import prisavel.net.mapsv3_java.MapsApplication
import prisavel.net.mapsv3_java.poidatabase.PoiDatabaseMigrations
import prisavel.net.mapsv3_java.ui.home.HomeViewModel
import prisavel.net.mapsv3_java.ui.home.PoiType
import prisavel.net.mapsv3_java.waitUntil
import java.io.File

/** The bundled map data, the POI and guide database and the queries the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The folder AssetCopyingTask writes into.
     */
    private val mapDir get() = File(context.filesDir, "maps/map-gh")
    /**
     * The preferences file that holds LAST_MAP_UPDATED_APP_VERSION.
     */
    private val prefs get() = context.getSharedPreferences("net.prisavel.kampala_uganda.offline.navigation_KEY", Context.MODE_PRIVATE)

    /**
     * Observes forever and returns the first non-null value; a result that stays null runs into
     * waitUntil's timeout.
     */
    private fun <T> LiveData<T>.await(): T {
        var value: T? = null
        observeForever { value = it }
        waitUntil("query result") { value != null }
        return value!!
    }

    private fun loadMap(): HomeViewModel {
        val viewModel = HomeViewModel()
        viewModel.loadMap(context)
        // The wait ends on success or on any status text other than the loading message, so a
        // failed copy also ends it and can be checked.
        waitUntil("map copy") { viewModel.isMapLoaded.value == true || viewModel.text.value != "Loading map..." }
        return viewModel
    }

    @Test
    fun firstStartCopiesTheBundledMapAndStoresTheVersion() {
        val viewModel = loadMap()
        assertEquals(true, viewModel.isMapLoaded.value)
        // After a successful first copy the stored version is 332; 0 is only the default when the
        // key is absent.
        assertEquals(332, prefs.getInt("LAST_MAP_UPDATED_APP_VERSION", 0))
        val bundled = context.assets.list("map-gh")!!.toSet()
        assertTrue(bundled.containsAll(listOf("map.map", "edges", "nodes", "properties")))
        // The folder holds exactly the bundled file names and nothing else.
        assertEquals(bundled, mapDir.list()!!.toSet())
        // Equal byte counts show the whole map file was copied.
        assertEquals(context.assets.open("map-gh/map.map").readBytes().size.toLong(), File(mapDir, "map.map").length())
    }

    @Test
    fun aLaterStartCopiesOnlyMissingFilesAndAFailedCopyShowsItsMessage() {
        // Storing 332 marks the map as current, so the copy is unforced and AssetCopyingTask skips
        // files that exist.
        prefs.edit().putInt("LAST_MAP_UPDATED_APP_VERSION", 332).commit()
        mapDir.mkdirs()
        File(mapDir, "map.map").writeText("kept")
        assertEquals(true, loadMap().isMapLoaded.value)
        // The unforced copy left the existing file untouched.
        assertEquals("kept", File(mapDir, "map.map").readText())
        // edges was missing, so it was copied.
        assertTrue(File(mapDir, "edges").length() > 0)

        // an older stored version forces the copy; a folder in the way of a file makes it fail
        prefs.edit().putInt("LAST_MAP_UPDATED_APP_VERSION", 331).commit()
        File(mapDir, "map.map").delete()
        // A directory named map.map exists, so the forced copy tries to open a stream onto it and
        // fails with an IOException.
        File(mapDir, "map.map").mkdir()
        val failed = loadMap()
        assertEquals(false, failed.isMapLoaded.value)
        // The first argument is the failure message; the status text names the file that failed.
        assertTrue(failed.text.value!!, failed.text.value!!.contains("map.map"))
        // The version stays at 331 after the failure, so the stored version remains older than
        // 332.
        assertEquals(331, prefs.getInt("LAST_MAP_UPDATED_APP_VERSION", 0))
    }

    @Test
    fun matchedWordsRankExactThenPrefixThenSubstring() {
        // Rows are inserted straight through SQLite, bypassing the DAO.
        val db = MapsApplication.poiDatabase.openHelper.writableDatabase
        for ((id, name) in listOf("t1" to "Old Tea Room", "t2" to "Tea Room Annex", "t3" to "Tea Room")) {
            // All three rows share the same coordinates, so only the name decides the ranking.
            db.execSQL("INSERT INTO poi (osm_id, name, lat, lon) VALUES (?, ?, 0.32, 32.58)", arrayOf(id, name))
        }
        val names = MapsApplication.poiDatabase.poiDao().getMatchedWords("Tea Room").await().map { it.name }
        // Exact "Tea Room" comes first, then prefix "Tea Room Annex", then substring "Old Tea
        // Room".
        assertEquals(listOf("Tea Room", "Tea Room Annex", "Old Tea Room"), names)
    }

    @Test
    fun eachChipQueryFindsItsPlacesInsideTheMapBox() {
        // The arguments are minimum latitude, minimum longitude, maximum latitude and maximum
        // longitude.
        val box = BoundingBox(0.31, 32.57, 0.33, 32.59)
        // Results are compared as sets, so their order does not matter.
        fun names(search: String, category: String, type: PoiType) =
            HomeViewModel().getFixedSearchForBoundingBox(search, category, box, type).await().map { it.name }.toSet()
        // These places come from the bundled database; this test inserts nothing.
        assertEquals(setOf("Kampala Central Station"), names("", "", PoiType.RAILWAY_ONLY))
        assertEquals(setOf("Kampala Road Bus Platform"), names("", "", PoiType.HIGHWAY_ONLY))
        assertEquals(setOf("Backpackers Hostel"), names("hotel", "hostel", PoiType.TOURISM))
        assertEquals(setOf("Acacia Grand Hotel", "Backpackers Hostel", "Centenary Fountain", "Heritage Museum"), names("", "", PoiType.TOURISM_ONLY))
        assertEquals(setOf("Hospital Pharmacy Reception"), names("hospital", "hospital", PoiType.AMENITY))
        assertEquals(setOf("Museum Gift Shop"), names("shop", "shop", PoiType.SHOP))
        assertEquals(setOf("Grand Hotel Restaurant"), names("restaurant", "cafe", PoiType.RESTAURANT))
        assertEquals(setOf("Hospital Pharmacy Reception"), names("pharmacy", "pharmacy", PoiType.AMENITY))
        assertEquals(setOf("Centenary Fountain"), names("attraction", "attraction", PoiType.TOURISM))
        // a box beside the places lists none of them
        val empty = BoundingBox(0.34, 32.60, 0.35, 32.61)
        assertTrue(HomeViewModel().getFixedSearchForBoundingBox("", "", empty, PoiType.TOURISM_ONLY).await().isEmpty())
    }

    @Test
    fun guideQueries() {
        val dao = MapsApplication.poiDatabase.wikivoyageArticleDao()
        // One row per article, sorted, even though Entebbe has three rows.
        assertEquals(listOf("Entebbe", "Kampala/Central"), dao.getDistinctArticlesEn().await().map { it.article })
        val entebbe = dao.getArticlesEn("Entebbe").await()
        assertEquals(setOf("Airport Taxi Rank", "Botanical Garden Gate", "Lakeside Guest House"), entebbe.map { it.title }.toSet())
        assertTrue(entebbe.all { it.article == "Entebbe" })
        // runBlocking is needed because getArticleDetailsEn is a suspend function.
        runBlocking {
            val museum = dao.getArticleDetailsEn("Heritage Museum")!!
            assertEquals("see", museum.type)
            // latitude is nullable, so !! asserts the stored row has one.
            assertEquals(0.3245, museum.latitude!!, 1e-9)
            assertNull(dao.getArticleDetailsEn("No such place"))
        }
    }

    @Test
    fun migrationOneToTwoAddsTheFiveColumnsAndKeepsTheRows() {
        // Builds a separate database named poi_v1.db with the version 1 schema and one row, apart
        // from the app's own database.
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name("poi_v1.db")
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                        db.execSQL("CREATE TABLE poi (category_id INTEGER, osm_id TEXT NOT NULL PRIMARY KEY, lat REAL, lon REAL, name TEXT, amenity TEXT, tourism TEXT, shop TEXT)")
                        db.execSQL("INSERT INTO poi (osm_id, name, amenity) VALUES ('n1', 'Old Cafe', 'cafe')")
                    }

                    // Left empty so that opening at version 1 never upgrades; the migration is
                    // applied by hand below.
                    override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )
        val db = helper.writableDatabase
        PoiDatabaseMigrations.MIGRATION_1_2.migrate(db)
        val columns = db.query("PRAGMA table_info(poi)").use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList() }
        assertTrue(columns.containsAll(listOf("wikidata", "highway", "railway", "public_transport", "bus")))
        db.query("SELECT name, amenity, highway FROM poi").use { c ->
            assertTrue(c.moveToFirst())
            assertEquals("Old Cafe", c.getString(0))
            assertEquals("cafe", c.getString(1))
            // A column added by the migration is null in rows that existed before it.
            assertTrue(c.isNull(2))
            assertFalse(c.moveToNext())
        }
        helper.close()
    }
}
