/*
 * Holds state shared at activity level: a search history table built from the context passed to
 * the constructor, a map database opened on first request and reused after, and the last bounding
 * box and location that callers set. The map database exists only after getMapDatabase has run
 * once, and onCleared disposes it only in that case.
 */
package prisavel.net.mapsv3_java.ui;

import android.content.Context;
import android.location.Location;

import androidx.lifecycle.ViewModel;

import com.lapism.searchview.SearchHistoryTable;

import java.io.IOException;

import org.oscim.core.BoundingBox;
import org.oscim.tiling.source.mapfile.MapDatabase;
import org.oscim.tiling.source.mapfile.MapFileTileSource;

/**
 * Activity level view model
 * Uses:
 * <p>
 * - Hosting an instance of the search database
 */
public class StorageViewModel extends ViewModel {

    /**
     * Search history database
     */
    private SearchHistoryTable mHistoryDatabase;

    /**
     * Null until getMapDatabase first succeeds; later calls return this instance and ignore their
     * tile source argument.
     */
    private MapDatabase mapDatabase;

    /**
     * Null until setBoundingBox is called; nothing in this class fills it in.
     */
    private BoundingBox boundingBox;

    private Location mCurrentLocation;

    public StorageViewModel(Context mContext) {
        mHistoryDatabase = new SearchHistoryTable(mContext);
    }

    public SearchHistoryTable getmHistoryDatabase() {
        return mHistoryDatabase;
    }

    /**
     * If the MapDatabase constructor throws IOException, the field stays null, so the next call
     * tries to open it again.
     */
    public MapDatabase getMapDatabase(MapFileTileSource tileSourceInit) throws IOException {
        if (mapDatabase == null) {
            mapDatabase = new MapDatabase(tileSourceInit);
        }
        return mapDatabase;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    /**
     * Closes the map database, if one was opened, when the view model is cleared.
     */
    @Override
    protected void onCleared() {
        if (mapDatabase != null) {
            mapDatabase.dispose();
        }
    }

    public Location getmCurrentLocation() {
        return mCurrentLocation;
    }

    public void setmCurrentLocation(Location mCurrentLocation) {
        this.mCurrentLocation = mCurrentLocation;
    }
}
