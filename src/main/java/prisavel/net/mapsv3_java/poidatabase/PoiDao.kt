/*
 * Declares read-only Room queries over the poi table, each returning a LiveData list that Room
 * fills off the main thread and re-emits when the table changes. Most queries combine a substring
 * LIKE on name (sometimes also on amenity or tourism), a latitude/longitude box, and filters on
 * which of amenity, tourism, shop, highway, railway and public_transport are empty or hold listed
 * values. The box variants differ in which bound each comparison treats as lower, so the caller
 * must pick the one that fits its box. Room binds parameters by name, so their order in a
 * signature does not change the SQL. Rows with NULL lat or lon fail every box comparison and never
 * appear in box queries.
 */
package prisavel.net.mapsv3_java.poidatabase

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

/**
 * Room generates the implementation, and nothing here inserts, updates or deletes rows. LIKE
 * ignores case only for ASCII letters under SQLite's default.
 */
@Dao
interface PoiDao {
    // exact matches first, then names starting with the search, then the rest
    @Query(
        "SELECT * FROM poi " +
                "WHERE name LIKE '%' || :search || '%' " +
                "ORDER BY " +
                    "CASE WHEN name = :search THEN 1 " +
                        "WHEN name LIKE :search || '%' THEN 2 " +
                        "ELSE 3 " +
                    "END"
    )
    /**
     * With search "Park": a name "Park" ranks 1, "Parkhotel" 2 and "City Park" 3. The name "park"
     * ranks 2, because = compares case-sensitively while LIKE does not. Rows that share a rank
     * come back in no defined order, and a % or _ in search acts as a wildcard.
     */
    fun getMatchedWords(
        search: String
    ): LiveData<List<Poi>>


    /**
     * Matches names containing search or tourism containing tourismQuery2 inside the open box
     * minLat < lat < maxLat, minLon < lon < maxLon. The strict bounds drop points on an edge; for
     * example, lat 48.0 is excluded when minLat is 48.0. An empty tourismQuery2 turns that test
     * into '%%', which any non-null tourism passes.
     */
    @Query(("SELECT * from poi WHERE (name LIKE '%' || :search || '%' OR tourism LIKE '%' || :tourismQuery2 || '%') AND lat > :minLat AND lat < :maxLat AND lon > :minLon AND lon < :maxLon"))
    fun getFixedSearchForBoundingBox(
        search: String,
        tourismQuery2: String,
        minLat: Double,
        maxLat: Double,
        minLon: Double,
        maxLon: Double
    ): LiveData<List<Poi>>

    /**
     * Uses the same box but matches the second term against amenity. It drops the reception_desk,
     * social_facility and public_bookcase amenities and any tourism other than hotel. IS NOT is
     * null-safe, so a row with no amenity still passes these exclusions and needs only a name
     * match; with != such rows would be dropped.
     */
    @Query(("SELECT * from poi WHERE (name LIKE '%' || :search || '%' OR amenity LIKE '%' || :tourismQuery2 || '%') AND lat > :minLat AND lat < :maxLat AND lon > :minLon AND lon < :maxLon AND amenity IS NOT 'reception_desk' AND amenity IS NOT 'social_facility' AND (tourism IS NULL OR tourism IS 'hotel') AND amenity IS NOT 'public_bookcase'"))
    fun getFixedSearchForBoundingBoxAmenity(
        search: String,
        tourismQuery2: String,
        minLat: Double,
        maxLat: Double,
        minLon: Double,
        maxLon: Double
    ): LiveData<List<Poi>>

    /**
     * Name must contain search and shop must be set. There is no second search term here, so an
     * empty search returns every shop in the box whose name is not NULL.
     */
    @Query(("SELECT * from poi WHERE name LIKE '%' || :search || '%' AND lat > :minLat AND lat < :maxLat AND lon > :minLon AND lon < :maxLon AND shop IS NOT NULL"))
    fun getFixedSearchForBoundingBoxShop(
        search: String,
        minLat: Double,
        maxLat: Double,
        minLon: Double,
        maxLon: Double
    ): LiveData<List<Poi>>

    /**
     * Keeps rows that have a tourism value and no amenity, shop or public_transport value. Highway
     * is not checked, so a row with both tourism and highway set is kept.
     */
    @Query(("SELECT * from poi WHERE lat > :minLat AND lat < :maxLat AND lon > :minLon AND lon < :maxLon AND tourism IS NOT NULL AND amenity IS NULL AND shop IS NULL AND public_transport IS NULL"))
    fun getFixedSearchForBoundingBoxTourismOnly(
        minLat: Double,
        maxLat: Double,
        minLon: Double,
        maxLon: Double
    ): LiveData<List<Poi>>

    /**
     * Keeps any non-null highway value when amenity, shop and public_transport are empty, with no
     * list of excluded highway values.
     */
    @Query(("SELECT * from poi WHERE lat > :minLat AND lat < :maxLat AND lon > :minLon AND lon < :maxLon AND highway IS NOT NULL AND amenity IS NULL AND shop IS NULL AND public_transport IS NULL"))
    fun getFixedSearchForBoundingBoxHighwayOnly(
        minLat: Double,
        maxLat: Double,
        minLon: Double,
        maxLon: Double
    ): LiveData<List<Poi>>

    /**
     * Keeps any non-null railway value when amenity, shop and public_transport are empty, with no
     * list of excluded railway values.
     */
    @Query(("SELECT * from poi WHERE lat > :minLat AND lat < :maxLat AND lon > :minLon AND lon < :maxLon AND railway IS NOT NULL AND amenity IS NULL AND shop IS NULL AND public_transport IS NULL"))
    fun getFixedSearchForBoundingBoxRailwayOnly(
        minLat: Double,
        maxLat: Double,
        minLon: Double,
        maxLon: Double
    ): LiveData<List<Poi>>

    /**
     * Name-only substring search with no box and no ORDER BY, so rows arrive in no defined order;
     * a NULL name never matches.
     */
    @Query(("SELECT * from poi WHERE name LIKE '%' || :search || '%'"))
    fun getFixedSearch(
        search: String
    ): LiveData<List<Poi>>

    /**
     * Keeps only reception_desk, social_facility or public_bookcase amenities, or tourism hotel.
     * Latitude uses strict bounds, but BETWEEN lonW AND lonE includes its ends, so rows come back
     * only when latS < latN and lonW <= lonE. For example, with lonW 16.2 and lonE 16.5, a row at
     * lon 16.2 matches.
     */
    @Query(("SELECT * from poi WHERE (name LIKE '%' || :search || '%' OR amenity LIKE '%' || :tourismQuery2 || '%') AND (amenity IS 'reception_desk' OR amenity IS 'social_facility' OR tourism IS 'hotel' OR amenity IS 'public_bookcase') AND lat > :latS AND lat < :latN AND lon BETWEEN :lonW AND :lonE"))
    fun getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonEAmenity(
        search: String,
        tourismQuery2: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Same filters as the query above, but longitude is BETWEEN lonE AND lonW, which matches only
     * when lonE <= lonW. For example, lonE 10.0 and lonW 12.0 keeps lon 10.0 through 12.0
     * inclusive.
     */
    @Query(("SELECT * from poi WHERE (name LIKE '%' || :search || '%' OR amenity LIKE '%' || :tourismQuery2 || '%') AND (amenity IS 'reception_desk' OR amenity IS 'social_facility' OR tourism IS 'hotel' OR amenity IS 'public_bookcase') AND lat > :latS AND lat < :latN AND lon BETWEEN :lonE AND :lonW"))
    fun getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonWAmenity(
        search: String,
        tourismQuery2: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * The latitude test is reversed: lat must lie strictly between latN and latS, so rows appear
     * only when latN < latS. For example, latN 49.0 and latS 50.0 keeps lat 49.5. Longitude again
     * needs lonE <= lonW.
     */
    @Query(("SELECT * from poi WHERE (name LIKE '%' || :search || '%' OR amenity LIKE '%' || :tourismQuery2 || '%') AND (amenity IS 'reception_desk' OR amenity IS 'social_facility' OR tourism IS 'hotel' OR amenity IS 'public_bookcase') AND lat < :latS AND lat > :latN AND lon BETWEEN :lonE AND :lonW"))
    fun getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonWAmenity(
        search: String,
        tourismQuery2: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Name or tourism search over latS < lat < latN and lonW <= lon <= lonE, with no category
     * filter. getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonE uses the same box but also
     * drops hotels and public bookcases.
     */
    @Query(("SELECT * from poi WHERE (name LIKE '%' || :search || '%' OR tourism LIKE '%' || :tourismQuery2 || '%') AND lat > :latS AND lat < :latN AND lon BETWEEN :lonW AND :lonE"))
    fun getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonE(
        search: String,
        tourismQuery2: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Same SQL as getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonEAmenity, so a filter
     * change made to one does not carry over to the other.
     */
    @Query(("SELECT * from poi WHERE (name LIKE '%' || :search || '%' OR amenity LIKE '%' || :tourismQuery2 || '%') AND (amenity IS 'reception_desk' OR amenity IS 'social_facility' OR tourism IS 'hotel' OR amenity IS 'public_bookcase') AND lat > :latS AND lat < :latN AND lon BETWEEN :lonW AND :lonE"))
    fun getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonEAmenity(
        search: String,
        tourismQuery2: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    // tourism only
    // removed those coming from shop tag and highway
    @Query(("SELECT * from poi WHERE lat > :latS AND lat < :latN AND lon BETWEEN :lonW AND :lonE " +
            "AND tourism IS NOT NULL " +
            "AND shop IS NULL " +
            "AND highway IS NULL " +
            "AND amenity IS NULL " +
            "AND public_transport IS NULL"))
    /**
     * With latS 48.1, latN 48.3, lonW 16.2 and lonE 16.5, a row with only tourism set at 48.2,
     * 16.5 is kept, because BETWEEN includes its upper end.
     */
    fun getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonETourismOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    // highway only
    @Query(("SELECT * from poi WHERE lat > :latS AND lat < :latN AND lon BETWEEN :lonW AND :lonE " +
            "AND highway IS NOT NULL " +
            "AND amenity IS NULL " +
            "AND tourism IS NULL " +
            "AND public_transport IS NULL " +
            "AND highway IS NOT 'trailhead' " +
            "AND highway IS NOT 'footway' " +
            "AND highway IS NOT 'crossing' " +
            "AND highway IS NOT 'traffic_signals' " +
            "AND highway IS NOT 'street_lamp' " +
            "AND highway IS NOT 'turning_circle' " +
            "AND highway IS NOT 'speed_camera' " +
            "AND highway IS NOT 'emergency_bay' " +
            "AND highway IS NOT 'steps' " +
            "AND highway IS NOT 'rest_area' " +
            "AND highway IS NOT 'traffic_mirror' " +
            "AND highway IS NOT 'path' " +
            "AND highway IS NOT 'cycleway' " +
            "AND highway IS NOT 'tertiary' " +
            "AND highway IS NOT 'bus_stop'"))
    /**
     * From rows with a highway value and no amenity, tourism or public_transport, the listed
     * highway values are dropped. Shop is not checked here. The same exclusion list is repeated in
     * each box highway-only query, so a change must be made in each one.
     */
    fun getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonEHighwayOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    // railway only
    @Query(("SELECT * from poi WHERE lat > :latS AND lat < :latN AND lon BETWEEN :lonW AND :lonE " +
            "AND railway IS NOT NULL " +
            "AND amenity IS NULL " +
            "AND tourism IS NULL " +
            "AND public_transport IS NULL " +
            "AND railway IS NOT 'switch' " +
            "AND railway IS NOT 'level_crossing' " +
            "AND railway IS NOT 'rail' " +
            "AND railway IS NOT 'buffer_stop' " +
            "AND railway IS NOT 'road'" +
            "AND railway IS NOT 'signal' " +
            "AND railway IS NOT 'crossing' " +
            "AND railway IS NOT 'platform_edge'"))
    /**
     * Rows need a railway value outside the listed ones and no amenity, tourism or
     * public_transport value; shop and highway are not checked. The exclusion list is repeated in
     * every box railway-only query.
     */
    fun getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonERailwayOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    // shop and tourism
    @Query(("SELECT * from poi WHERE name LIKE '%' || :search || '%' AND lat > :latS AND lat < :latN AND lon BETWEEN :lonW AND :lonE AND shop IS NOT NULL AND tourism IS NOT NULL"))
    fun getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonEShop(
        search: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Both ranges are reversed: rows match only when latN < lat < latS and lonE <= lon <= lonW,
     * with no category filter beyond the name or tourism match.
     */
    @Query(("SELECT * from poi WHERE (name LIKE '%' || :search || '%' OR tourism LIKE '%' || :tourismQuery2 || '%') " +
            "AND lat < :latS " +
            "AND lat > :latN " +
            "AND lon BETWEEN :lonE AND :lonW"))
    fun getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonW(
        search: String,
        tourismQuery2: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    //need to limit by amenity to prevent excessive response
    @Query(("SELECT * from poi WHERE (name LIKE '%' || :search || '%' OR tourism LIKE '%' || :tourismQuery2 || '%') " +
            "AND tourism IS NOT 'hotel' " +
            "AND amenity IS NOT 'public_bookcase' " +
            "AND lat > :latS " +
            "AND lat < :latN " +
            "AND lon BETWEEN :lonW AND :lonE"))
    /**
     * Because IS NOT lets rows with empty tourism or amenity through, only tourism hotel and
     * amenity public_bookcase rows are removed. For example, a row named "Central Hotel" with
     * tourism hotel is dropped even though its name matches.
     */
    fun getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonE(
        search: String,
        tourismQuery2: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Besides the name or tourism match, a row needs amenity reception_desk or social_facility, or
     * some amenity with shop and tourism both empty. So a row with amenity and tourism both set is
     * dropped unless its amenity is one of those two. When tourism is NULL, its LIKE yields NULL,
     * so such rows pass only on name. Longitude must satisfy lonE <= lon <= lonW.
     */
    @Query(("SELECT * from poi WHERE (name LIKE '%' || :search || '%' OR tourism LIKE '%' || :tourismQuery2 || '%') " +
            "AND tourism IS NOT 'hotel' " +
            "AND amenity IS NOT 'public_bookcase' " +
            "AND ((amenity IS 'reception_desk' OR amenity IS 'social_facility') " +
            "OR ((amenity IS NOT NULL) AND shop IS NULL AND tourism IS NULL)) " +
            "AND lat > :latS " +
            "AND lat < :latN " +
            "AND lon BETWEEN :lonE AND :lonW"))
    fun getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonW(
        search: String,
        tourismQuery2: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    // tourism only
    @Query(("SELECT * from poi WHERE lat > :latS AND lat < :latN AND lon BETWEEN :lonE AND :lonW " +
            "AND tourism IS NOT NULL " +
            "AND shop IS NULL " +
            "AND highway IS NULL " +
            "AND amenity IS NULL " +
            "AND public_transport IS NULL"))
    /**
     * Uses the tourism-only filter with longitude as BETWEEN lonE AND lonW, so it returns rows
     * only when lonE <= lonW.
     */
    fun getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonWTourismOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Identical SQL to getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonETourismOnly.
     */
    @Query(("SELECT * from poi WHERE lat > :latS AND lat < :latN AND lon BETWEEN :lonW AND :lonE " +
            "AND tourism IS NOT NULL " +
            "AND shop IS NULL " +
            "AND highway IS NULL " +
            "AND amenity IS NULL " +
            "AND public_transport IS NULL"))
    fun getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonETourismOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Uses the tourism-only filter with both ranges reversed, so it needs latN < lat < latS and
     * lonE <= lon <= lonW.
     */
    @Query(("SELECT * from poi WHERE lat < :latS AND lat > :latN AND lon BETWEEN :lonE AND :lonW " +
            "AND tourism IS NOT NULL " +
            "AND shop IS NULL " +
            "AND highway IS NULL " +
            "AND amenity IS NULL " +
            "AND public_transport IS NULL"))
    fun getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonWTourismOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    // highway only
    @Query(("SELECT * from poi WHERE lat > :latS AND lat < :latN AND lon BETWEEN :lonE AND :lonW " +
            "AND highway IS NOT NULL " +
            "AND amenity IS NULL " +
            "AND tourism IS NULL " +
            "AND public_transport IS NULL " +
            "AND highway IS NOT 'trailhead' " +
            "AND highway IS NOT 'footway' " +
            "AND highway IS NOT 'crossing' " +
            "AND highway IS NOT 'traffic_signals' " +
            "AND highway IS NOT 'street_lamp' " +
            "AND highway IS NOT 'turning_circle' " +
            "AND highway IS NOT 'speed_camera' " +
            "AND highway IS NOT 'emergency_bay' " +
            "AND highway IS NOT 'steps' " +
            "AND highway IS NOT 'rest_area' " +
            "AND highway IS NOT 'traffic_mirror' " +
            "AND highway IS NOT 'path' " +
            "AND highway IS NOT 'cycleway' " +
            "AND highway IS NOT 'tertiary' " +
            "AND highway IS NOT 'bus_stop'"))
    /**
     * The highway filter and exclusion list match the other box highway-only queries; only the
     * longitude range changes, here BETWEEN lonE AND lonW.
     */
    fun getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonWHighwayOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Same SQL as getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonEHighwayOnly.
     */
    @Query(("SELECT * from poi WHERE lat > :latS AND lat < :latN AND lon BETWEEN :lonW AND :lonE " +
            "AND highway IS NOT NULL " +
            "AND amenity IS NULL " +
            "AND tourism IS NULL " +
            "AND public_transport IS NULL " +
            "AND highway IS NOT 'trailhead' " +
            "AND highway IS NOT 'footway' " +
            "AND highway IS NOT 'crossing' " +
            "AND highway IS NOT 'traffic_signals' " +
            "AND highway IS NOT 'street_lamp' " +
            "AND highway IS NOT 'turning_circle' " +
            "AND highway IS NOT 'speed_camera' " +
            "AND highway IS NOT 'emergency_bay' " +
            "AND highway IS NOT 'steps' " +
            "AND highway IS NOT 'rest_area' " +
            "AND highway IS NOT 'traffic_mirror' " +
            "AND highway IS NOT 'path' " +
            "AND highway IS NOT 'cycleway' " +
            "AND highway IS NOT 'tertiary' " +
            "AND highway IS NOT 'bus_stop'"))
    fun getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonEHighwayOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Uses the highway-only filter with both ranges reversed, so it needs latN < lat < latS and
     * lonE <= lon <= lonW.
     */
    @Query(("SELECT * from poi WHERE lat < :latS AND lat > :latN AND lon BETWEEN :lonE AND :lonW " +
            "AND highway IS NOT NULL " +
            "AND amenity IS NULL " +
            "AND tourism IS NULL " +
            "AND public_transport IS NULL " +
            "AND highway IS NOT 'trailhead' " +
            "AND highway IS NOT 'footway' " +
            "AND highway IS NOT 'crossing' " +
            "AND highway IS NOT 'traffic_signals' " +
            "AND highway IS NOT 'street_lamp' " +
            "AND highway IS NOT 'turning_circle' " +
            "AND highway IS NOT 'speed_camera' " +
            "AND highway IS NOT 'emergency_bay' " +
            "AND highway IS NOT 'steps' " +
            "AND highway IS NOT 'rest_area' " +
            "AND highway IS NOT 'traffic_mirror' " +
            "AND highway IS NOT 'path' " +
            "AND highway IS NOT 'cycleway' " +
            "AND highway IS NOT 'tertiary' " +
            "AND highway IS NOT 'bus_stop'"))
    fun getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonWHighwayOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    // railway only
    @Query(("SELECT * from poi WHERE lat > :latS AND lat < :latN AND lon BETWEEN :lonE AND :lonW " +
            "AND railway IS NOT NULL " +
            "AND amenity IS NULL " +
            "AND tourism IS NULL " +
            "AND public_transport IS NULL " +
            "AND railway IS NOT 'switch' " +
            "AND railway IS NOT 'level_crossing' " +
            "AND railway IS NOT 'rail' " +
            "AND railway IS NOT 'buffer_stop' " +
            "AND railway IS NOT 'road' " +
            "AND railway IS NOT 'signal' " +
            "AND railway IS NOT 'crossing' " +
            "AND railway IS NOT 'platform_edge'"))
    /**
     * Uses the railway-only filter with longitude taken as BETWEEN lonE AND lonW, which matches
     * only when lonE <= lonW.
     */
    fun getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonWRailwayOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Same filters and box as getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonERailwayOnly.
     */
    @Query(("SELECT * from poi WHERE lat > :latS AND lat < :latN AND lon BETWEEN :lonW AND :lonE " +
            "AND railway IS NOT NULL " +
            "AND amenity IS NULL " +
            "AND tourism IS NULL " +
            "AND public_transport IS NULL " +
            "AND railway IS NOT 'switch' " +
            "AND railway IS NOT 'level_crossing' " +
            "AND railway IS NOT 'rail' " +
            "AND railway IS NOT 'buffer_stop' " +
            "AND railway IS NOT 'road' " +
            "AND railway IS NOT 'signal' " +
            "AND railway IS NOT 'crossing' " +
            "AND railway IS NOT 'platform_edge'"))
    fun getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonERailwayOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Uses the railway-only filter with both ranges reversed, so it needs latN < lat < latS and
     * lonE <= lon <= lonW.
     */
    @Query(("SELECT * from poi WHERE lat < :latS AND lat > :latN AND lon BETWEEN :lonE AND :lonW " +
            "AND railway IS NOT NULL " +
            "AND amenity IS NULL " +
            "AND tourism IS NULL " +
            "AND public_transport IS NULL " +
            "AND railway IS NOT 'switch' " +
            "AND railway IS NOT 'level_crossing' " +
            "AND railway IS NOT 'rail' " +
            "AND railway IS NOT 'buffer_stop' " +
            "AND railway IS NOT 'road' " +
            "AND railway IS NOT 'signal' " +
            "AND railway IS NOT 'crossing' " +
            "AND railway IS NOT 'platform_edge'"))
    fun getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonWRailwayOnly(
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    // shop and tourism
    @Query(("SELECT * from poi WHERE name LIKE '%' || :search || '%' AND lat > :latS AND lat < :latN AND lon BETWEEN :lonE AND :lonW AND shop IS NOT NULL AND tourism IS NOT NULL"))
    fun getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonWShop(
        search: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Same filters and box as getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonEShop. Both
     * shop and tourism must be set, so a row with only a shop value is not returned.
     */
    @Query(("SELECT * from poi WHERE name LIKE '%' || :search || '%' AND lat > :latS AND lat < :latN AND lon BETWEEN :lonW AND :lonE AND shop IS NOT NULL AND tourism IS NOT NULL"))
    fun getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonEShop(
        search: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>

    /**
     * Uses the shop-and-tourism filter with reversed ranges, so it needs latN < lat < latS and
     * lonE <= lon <= lonW; an empty search matches every non-null name.
     */
    @Query(("SELECT * from poi WHERE name LIKE '%' || :search || '%' AND lat < :latS AND lat > :latN AND lon BETWEEN :lonE AND :lonW AND shop IS NOT NULL AND tourism IS NOT NULL"))
    fun getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonWShop(
        search: String,
        latS: Double,
        latN: Double,
        lonW: Double,
        lonE: Double
    ): LiveData<List<Poi>>
}
