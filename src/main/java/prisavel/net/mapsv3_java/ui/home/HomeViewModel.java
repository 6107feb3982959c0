/*
 * Drives map loading and POI searches for the home screen. loadMap reads a stored version number
 * from private shared preferences and runs an AssetCopyingTask on the TaskRunner, passing true
 * when the stored number is below 332 and false otherwise. On success it stores 332 and sets
 * isMapLoaded to true; on failure it puts the exception message into the text LiveData. Callers
 * observe getIsMapLoaded and getText to follow loading. getFixedSearchForBoundingBox picks one of
 * thirty DAO queries by the orientation of the box and the POI type, returning the DAO's LiveData
 * as is.
 */
package prisavel.net.mapsv3_java.ui.home;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import prisavel.net.mapsv3_java.AssetCopyingTask;
import prisavel.net.mapsv3_java.MapsApplication;
import prisavel.net.mapsv3_java.TaskRunner;
import prisavel.net.mapsv3_java.poidatabase.Poi;

import java.util.List;

import org.oscim.core.BoundingBox;

public class HomeViewModel extends ViewModel {

    /**
     * One runner per view model; each loadMap call submits exactly one task to it.
     */
    TaskRunner taskRunner = new TaskRunner();
    /**
     * Starts as the loading message and is replaced by the exception message if asset copying
     * fails.
     */
    private MutableLiveData<String> mText;
    /**
     * Starts false and is set true only in a loadMap completion callback; nothing here sets it
     * back to false.
     */
    private MutableLiveData<Boolean> isMapLoaded;

    public HomeViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Loading map...");
        isMapLoaded = new MutableLiveData<>();
        isMapLoaded.setValue(false);
    }

    public LiveData<String> getText() {
        return mText;
    }

    public LiveData<Boolean> getIsMapLoaded() {
        return isMapLoaded;
    }
    /**
     * Both branches save the same number and handle errors the same way; they differ only in the
     * boolean given to AssetCopyingTask. The preference is written only on success, so a failed
     * copy leaves the old number and the next call takes the same branch again. Example: first
     * run, key missing, getInt returns 0, 332 > 0 picks the true branch; after success the stored
     * 332 makes 332 > 332 false, so later calls take the else branch.
     */
    public void loadMap(Context context) {
        final SharedPreferences sharedPref = context.getSharedPreferences(
                "net.prisavel.kampala_uganda.offline.navigation_KEY",
                Context.MODE_PRIVATE);
        // Re-copy the map assets when the stored map version is older than this app version
        if (332 > sharedPref.getInt("LAST_MAP_UPDATED_APP_VERSION", 0)) {
            taskRunner.executeAsync(new AssetCopyingTask(context,true), new TaskRunner.Callback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    // Storing 332 here is what sends later calls to the else branch.
                    sharedPref.edit().putInt("LAST_MAP_UPDATED_APP_VERSION",332).apply();
                    isMapLoaded.setValue(true);
                }

                @Override
                public void onError(Exception e) {
                    // Only the text changes on error; isMapLoaded stays false, so observers keep
                    // waiting.
                    mText.setValue(e.getMessage());
                }
            });
        }else{
            // Stored number is 332 or more here; on success it is still rewritten to 332, so a
            // higher stored value is lowered to 332.
            taskRunner.executeAsync(new AssetCopyingTask(context,false), new TaskRunner.Callback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    sharedPref.edit().putInt("LAST_MAP_UPDATED_APP_VERSION",332).apply();
                    isMapLoaded.setValue(true);
                }

                @Override
                public void onError(Exception e) {
                    mText.setValue(e.getMessage());
                }
            });
        }
    }

    /**
     * The outer chain classifies the box by whether max latitude is above or below min latitude
     * and max longitude above or below min longitude; the inner chain picks the query variant for
     * the POI type. Every call passes the four edges in the same order (latMin, latMax, lonMin,
     * lonMax). TOURISM and the default case also pass searchQuery and tourismQuery2, SHOP passes
     * only searchQuery, and the three ONLY types pass no text.
     */
    public LiveData<List<Poi>> getFixedSearchForBoundingBox(String searchQuery, String tourismQuery2, BoundingBox boundingBox, PoiType selectedPoiType) {
        double latitudeMin = boundingBox.getMinLatitude();
        double latitudeMax = boundingBox.getMaxLatitude();
        double longitudeMin = boundingBox.getMinLongitude();
        double longitudeMax = boundingBox.getMaxLongitude();

        // The variants read lon BETWEEN :lonE AND :lonW (lonE = max, lonW = min), so they serve a box
        // whose maximum longitude lies below its minimum; the usual box takes the next branch.
        if (latitudeMax > latitudeMin && longitudeMax < longitudeMin) {
            // Any type not matched below, such as AMENITY, RESTAURANT or a null value, falls
            // through to the Amenity query in the last else; the same holds in every branch, since
            // comparing null with == does not throw.
            if (selectedPoiType == PoiType.TOURISM) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonW(searchQuery, tourismQuery2, latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.SHOP) {
                // SHOP variants search with searchQuery alone; tourismQuery2 is dropped.
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonWShop(searchQuery, latitudeMin, latitudeMax, longitudeMin, longitudeMax);

            } else if (selectedPoiType == PoiType.TOURISM_ONLY) {
                // The ONLY variants filter by the box alone, so both query strings are ignored for
                // these types.
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonWTourismOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.HIGHWAY_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonWHighwayOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.RAILWAY_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonWRailwayOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonELargerThanLonWAmenity(searchQuery, tourismQuery2, latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            }
        } else if (latitudeMax > latitudeMin && longitudeMax > longitudeMin) {
            // The usual box: latMin 10, latMax 20, lonMin 30, lonMax 40 gives 20 > 10 and 40 > 30,
            // so these queries run.
            if (selectedPoiType == PoiType.TOURISM) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonE(searchQuery, tourismQuery2, latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.SHOP) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonEShop(searchQuery, latitudeMin, latitudeMax, longitudeMin, longitudeMax);

            } else if (selectedPoiType == PoiType.TOURISM_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonETourismOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.HIGHWAY_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonEHighwayOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.RAILWAY_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonERailwayOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNLargerThanLatSLonWLargerThanLonEAmenity(searchQuery, tourismQuery2, latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            }
        } else if (latitudeMax < latitudeMin && longitudeMax > longitudeMin) {
            // Reached only when max latitude lies below min latitude while longitude is ordinary,
            // e.g. latMin 20, latMax 10, lonMin 30, lonMax 40.
            if (selectedPoiType == PoiType.TOURISM) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonW(searchQuery, tourismQuery2, latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.SHOP) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonWShop(searchQuery, latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.TOURISM_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonWTourismOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.HIGHWAY_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonWHighwayOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.RAILWAY_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonWRailwayOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatSLargerThanLatNLonELargerThanLonWAmenity(searchQuery, tourismQuery2, latitudeMin, latitudeMax, longitudeMin, longitudeMax);

            }
        } else if (latitudeMax < latitudeMin && longitudeMax < longitudeMin) {
            // Both axes reversed: latMax below latMin and lonMax below lonMin, e.g. lat 20 to 10
            // and lon 40 to 30.
            if (selectedPoiType == PoiType.TOURISM) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonE(searchQuery, tourismQuery2, latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.SHOP) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonEShop(searchQuery, latitudeMin, latitudeMax, longitudeMin, longitudeMax);

            } else if (selectedPoiType == PoiType.TOURISM_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonETourismOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.HIGHWAY_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonEHighwayOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.RAILWAY_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonERailwayOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBBLatNSLargerThanLatNLonWLargerThanLonEAmenity(searchQuery, tourismQuery2, latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            }
        } else {
            // Catches any box with an edge pair equal, e.g. latMin 10, latMax 10: both 10 > 10 and
            // 10 < 10 are false, so every earlier test fails; a NaN edge lands here too, since
            // each comparison with NaN is false.
            if (selectedPoiType == PoiType.TOURISM) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBoundingBox(searchQuery, tourismQuery2, latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.SHOP) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBoundingBoxShop(searchQuery, latitudeMin, latitudeMax, longitudeMin, longitudeMax);

            } else if (selectedPoiType == PoiType.TOURISM_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBoundingBoxTourismOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.HIGHWAY_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBoundingBoxHighwayOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else if (selectedPoiType == PoiType.RAILWAY_ONLY) {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBoundingBoxRailwayOnly(latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            } else {
                return MapsApplication.Companion.getPoiDatabase().poiDao().getFixedSearchForBoundingBoxAmenity(searchQuery, tourismQuery2, latitudeMin, latitudeMax, longitudeMin, longitudeMax);
            }
        }
    }
}
