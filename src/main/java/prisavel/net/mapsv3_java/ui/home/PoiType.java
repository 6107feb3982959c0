/*
 * Lists the POI categories that choose which search query HomeViewModel runs; AMENITY and
 * RESTAURANT share its default query.
 */
package prisavel.net.mapsv3_java.ui.home;

public enum PoiType {
    AMENITY, TOURISM, SHOP, RESTAURANT,TOURISM_ONLY,HIGHWAY_ONLY,RAILWAY_ONLY
}
