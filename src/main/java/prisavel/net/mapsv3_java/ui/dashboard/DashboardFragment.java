/*
 * Shows an offline vector map read from a local map file and computes routes on a locally loaded
 * GraphHopper graph between a start and an end point. onViewCreated builds the location client,
 * the two search views (start and end) fed by the POI database, and the map, then calls initFiles,
 * which leads on to loadMap, loadGraphStorage on a background task, and finishPrepare. Taps on the
 * map, search submissions and location callbacks all go through onMapTapVtm, which treats the
 * shared start, end and endForLive fields as a small state machine and starts calcPathVtm or
 * calcPathVtmLive. Routing needs hopper to be non-null, and the volatile flags prepareInProgress
 * and shortestPathRunning block overlapping work. Location results update mCurrentLocation. In
 * lock mode they recentre the map, show the speed and trigger a live reroute after 30 s and 100 m.
 */
package prisavel.net.mapsv3_java.ui.dashboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;
import com.graphhopper.util.PointList;
import com.graphhopper.util.StopWatch;
import com.lapism.searchview.SearchAdapter;
import com.lapism.searchview.SearchItem;
import com.lapism.searchview.SearchView;

import prisavel.net.mapsv3_java.GHAsyncTask;
import prisavel.net.mapsv3_java.MapsApplication;
import prisavel.net.mapsv3_java.R;
import prisavel.net.mapsv3_java.databinding.FragmentDashboardBinding;
import prisavel.net.mapsv3_java.poidatabase.Poi;
import prisavel.net.mapsv3_java.ui.StorageViewModel;
import prisavel.net.mapsv3_java.ui.StorageViewModelFactory;
import prisavel.net.mapsv3_java.ui.home.HomeFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.oscim.android.MapView;
import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.Layer;
import org.oscim.layers.LocationTextureLayer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.layers.tile.buildings.BuildingLayer;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.layers.vector.PathLayer;
import org.oscim.layers.vector.geometries.Style;
import org.oscim.map.Map;
import org.oscim.theme.IRenderTheme;
import org.oscim.theme.VtmThemes;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.mapfile.MapDatabase;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.oscim.utils.IOUtils;
import org.oscim.utils.animation.Easing;

/**
 * The map, its tile source, the render theme and the GraphHopper graph are created in loadMap and
 * loadGraphStorage. onDestroyView releases them and sets the fields to null, so a recreated view
 * loads everything again through initFiles.
 */
public class DashboardFragment extends Fragment {

    /**
     * The fastest interval is set to the same one-second value, so createLocationRequest asks for
     * one fix per second and will not accept fixes any faster than that.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS;
    /**
     * Tells onMapTapVtm which input produced a point. In its first branch, SEARCHSOURCE can never
     * fill the end. In its second branch, SEARCHDESTINATION can never replace the start.
     */
    public enum TAPSOURCE {
        MAPTAP,
        SEARCHSOURCE,
        SEARCHDESTINATION
    };
    protected static final String TAG = "location-updates-sample";
    /**
     * These three keys are written in onSaveInstanceState and read back in updateValuesFromBundle,
     * so any change must be made in both places.
     */
    protected static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
    protected static final String LOCATION_KEY = "location-key";
    protected static final String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";
    /**
     * Request code handed to startResolutionForResult when the location settings check reports
     * that the user can resolve the problem.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1000;
    /**
     * onRequestPermissionsResult only acts on this code. The permission launcher's denial path
     * passes it explicitly, so a denial reaches the settings snackbar.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private static final int TOUCH_RADIUS = 16;

    /**
     * Starts true and is set false on the first denial. After that, onResume and
     * startFusedLocationUpdatesWithPermission stop asking for permission for the rest of this
     * fragment instance's life.
     */
    protected boolean isUserGivenPermissionForLocationUpdates = true;

    /**
     * Whether continuous location updates are wanted. buttonHandlerMethod toggles it and
     * updateValuesFromBundle restores it. It is cleared when update removal completes or when
     * location settings cannot be changed. stopLocationUpdates returns early while it is false.
     */
    protected boolean mRequestingLocationUpdates;
    /**
     * Navigation lock mode. While it is true, each location result shows the speed, recentres the
     * map and may trigger a live reroute. Setting a new start in onMapTapVtm turns it off and
     * resets the lock button.
     */
    private boolean isLocationLockNeeded = false;
    /**
     * The fix at the moment the last route was drawn. The location callback measures the 100 m
     * reroute distance from this point, and it stays null until the first route succeeds.
     */
    private Location myLocationWhenLastNavUpdate = null;
    /**
     * Epoch milliseconds of the last live reroute attempt. It starts at 0, so the 30 s check
     * passes on the first fix and only the distance rule gates the first reroute.
     */
    private long mLastLiveUpdateTimeLong;

    private String mapsFolder;
    private MapView mapView;

    /**
     * Set by initFiles before loading and cleared in finishPrepare. isReady and initFiles read it
     * so a second preparation does not start while the graph is loading.
     */
    private volatile boolean prepareInProgress = false;
    /**
     * Set before calcPathVtm is started and cleared in its onPostExecute. While it is set,
     * onMapTapVtm refuses every input, including live reroute callbacks.
     */
    private volatile boolean shortestPathRunning = false;
    /**
     * Folder and file stem for the map and the graph. initFiles overwrites it with the name it is
     * given, so loadMap reads <mapsFolder><area>-gh/<area>.map and loadGraphStorage reads
     * <mapsFolder><area>-gh.
     */
    private String currentArea = "berlin";

    /**
     * pathLayer holds the route from the last calcPathVtm and is removed when a new start or a
     * GPS-based start is chosen. pathLayerLive holds the last live reroute and is replaced on each
     * new live result.
     */
    private PathLayer pathLayer;
    private PathLayer pathLayerLive;
    /**
     * Holds the start and end markers. removeAllItems on a new start also drops the my-location
     * marker, which is why myLocationMarkerItem is reset alongside it.
     */
    private ItemizedLayer itemizedLayer;
    private MarkerItem myLocationMarkerItem;

    private SearchView searchViewFirst;
    private SearchView searchViewSecond;

    private TextView textViewGPSSpeed,textViewDistance;

    private ViewGroup viewGroupGPSSpeed, viewGroupDistance;

    private FloatingActionButton buttonLocation, buttonLocationLock;

    /**
     * Tells the shared adapter's click listener which search view to fill. The open and close
     * listeners of both views set it.
     */
    private Boolean isFirstSearchViewSelected = false;

    /**
     * Set true when a route has been drawn. The next time either search view opens, both texts are
     * cleared and the flag resets, so a new search starts from empty fields.
     */
    private Boolean isLocationCalculated = false;

    /**
     * True once a start point has been chosen and false again after a route is found. While it is
     * false, opening the destination view tries the GPS fix as the start or asks the user for one.
     */
    private Boolean isSourceLocationSet = false;

    /**
     * One list serves both search views. Each text change clears it, puts the current-location
     * entry first when a fix exists, and then appends matches as the database query delivers them.
     */
    List<SearchItem> suggestionsList;

    SearchAdapter searchAdapter;

    private DashboardViewModel dashboardViewModel;
    private StorageViewModel storageViewModel;
    private StorageViewModelFactory storageViewModelFactory;

    private ActivityResultLauncher<String> requestPermissionLauncher;

    TextView textViewCopyRightOSM;
    private FragmentDashboardBinding binding;

    /**
     * Limits the outside-map alert in updateUIVtm(boolean) to once per fragment instance, because
     * that method runs for every location result.
     */
    boolean isOutsideMapAreaAlertShown = false;

    /**
     * Each LiveData is replaced on every new query after its old observers are removed, so only
     * the latest query's results fill suggestions or set a point. poisIntermediate serves typing
     * and poisSubmit serves submission.
     */
    LiveData<List<Poi>> poisIntermediate;
    LiveData<List<Poi>> poisSubmit;

    View rootView;

    /**
     * Stays null until the background graph load completes, and is set back to null when the view
     * or fragment is destroyed. isReady, and with it all routing, depends on it being non-null.
     */
    private GraphHopper hopper;
    private LocationTextureLayer locationLayer;
    private IRenderTheme theme;
    MapFileTileSource tileSource;
    MapDatabase mapDatabase = null;

    public DashboardFragment() {
        // The launcher is registered in the constructor so the registration exists before the
        // fragment is created. On grant, continuous updates start if they were requested;
        // otherwise a one-shot fused location fetch runs.
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) {
                        if(mRequestingLocationUpdates) {
                            Log.i(TAG, "Permission granted, updates requested, starting location updates");
                            startLocationUpdates();
                        }
                        else
                            startFusedLocationUpdates();
                    }
                    else {
                        // Once this is false, startFusedLocationUpdatesWithPermission returns at
                        // once and onResume no longer requests permission, so the user is not
                        // asked again while this instance lives.
                        isUserGivenPermissionForLocationUpdates = false;
                        // The launcher does not call onRequestPermissionsResult: hand the denial on,
                        // so its snackbar offers the Settings screen.
                        onRequestPermissionsResult(REQUEST_PERMISSIONS_REQUEST_CODE, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
                    }
                });
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The dashboard view model only supplies the text for binding.textDashboard. The observer
        // below hides that view on every change, so the text never stays visible.
        dashboardViewModel =
                new ViewModelProvider(this).get(DashboardViewModel.class);

        binding = FragmentDashboardBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();

        final TextView textView = binding.textDashboard;
        dashboardViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                textView.setText(s);
                textView.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    /**
     * Setup order matters here. The location client and requests are built before any button or
     * search handler can call them, and the search views and map view are looked up before
     * initFiles runs loadMap, which uses mapView, the search views and the location objects.
     */
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewCopyRightOSM = view.findViewById(R.id.textViewCopyRightOSM);
        // Html.fromHtml with a mode flag exists from API 24 (N). Older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewCopyRightOSM.setText(Html.fromHtml(getString(R.string.txtOSMCopyrights), Html.FROM_HTML_MODE_COMPACT));
        } else {
            //noinspection deprecation
            textViewCopyRightOSM.setText(Html.fromHtml(getString(R.string.txtOSMCopyrights)));
        }
        Linkify.addLinks(textViewCopyRightOSM, Linkify.ALL);
        textViewCopyRightOSM.setMovementMethod(LinkMovementMethod.getInstance());

        storageViewModelFactory = new StorageViewModelFactory(requireActivity().getApplicationContext());
        // Scoped to the activity rather than this fragment, so the history database, bounding box
        // and current location it holds are shared with other fragments of the same activity.
        storageViewModel = new ViewModelProvider(requireActivity(), storageViewModelFactory).get(StorageViewModel.class);

        // Updates default to off and the time to empty; updateValuesFromBundle may then replace
        // both with saved values.
        mRequestingLocationUpdates = false;
        // Update values using data stored in the Bundle.
        mLastUpdateTime = "";
        // At this point mapView has not been looked up yet, so the updateUIVtm call made while
        // restoring changes nothing on the map. Only the restored fields take effect.
        updateValuesFromBundle(savedInstanceState);
        // kick off the process of building a FusedLocationProviderClient
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
        mSettingsClient = LocationServices.getSettingsClient(requireActivity());

        // Build the LocationCallback, LocationRequest, and LocationSettingsRequest objects
        createLocationCallback();
        // createLocationRequest must run before buildLocationSettingsRequest, because the settings
        // builder adds mLocationRequest. Both must exist before any start method calls
        // checkLocationSettings.
        createLocationRequest();
        buildLocationSettingsRequest();

        buttonLocation = view.findViewById(R.id.buttonLocation);
        // Each press toggles continuous location updates through buttonHandlerMethod.
        buttonLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonHandlerMethod();
            }
        });

        buttonLocationLock = view.findViewById(R.id.buttonLocationLock);
        // The icon and the speed panel are chosen from the old flag value before it flips.
        // buttonHandlerMethod also toggles continuous updates. For example, with the lock off and
        // updates off, one press turns the lock on, shows the speed panel and starts updates.
        buttonLocationLock.setOnClickListener(v -> {
            if(isLocationLockNeeded)
            {
                buttonLocationLock.setImageResource(R.drawable.outline_navigation_24);
                viewGroupGPSSpeed.setVisibility(View.GONE);
            }
            else
            {
                buttonLocationLock.setImageResource(R.drawable.outline_stop_circle_24);
                viewGroupGPSSpeed.setVisibility(View.VISIBLE);
            }
            isLocationLockNeeded = !isLocationLockNeeded;

            buttonHandlerMethod();
        });

        // Hidden until calcPathVtm finds a route. A new start in onMapTapVtm hides it again.
        buttonLocationLock.setVisibility(View.GONE);

        suggestionsList = new ArrayList<>();

        searchViewFirst = view.findViewById(R.id.searchView);
        if (searchViewFirst != null) {
            searchViewFirst.setVersion(1000);
            searchViewFirst.setVersionMargins(2001);
            searchViewFirst.setTextSize(16);
            searchViewFirst.setHint("Start location");
            searchViewFirst.setDivider(false);
            searchViewFirst.setAnimationDuration(300);
            searchViewFirst.setShadowColor(ContextCompat.getColor(requireActivity(), R.color.search_shadow_layout));
        }

        // Submission of the start field: a picked suggestion carries its coordinates in the query
        // text, while a typed term is looked up in the POI database.
        searchViewFirst.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!TextUtils.isEmpty(query)) {
                    // Suggestion payloads have the form "category|osmId|lat|lon|name". A picked
                    // suggestion splits into five fields or more, a typed term into fewer. For
                    // "N|n100000|52.5|13.4|My current location", index 2 is 52.5 and index 3 is
                    // 13.4. A null category gives "|12345|52.5|13.4|Cafe"; split keeps the leading
                    // empty field, so the indices still hold.
                    String[] splitQuery = query.split("\\|");
                    // Five or more fields mean a suggestion payload. Any typed text with four or
                    // more '|' characters also takes this branch, and a non-numeric field at index
                    // 2 or 3 makes Double.parseDouble throw NumberFormatException. The
                    // current-location entry is not added to the search history.
                    if (splitQuery.length > 4) {
                        if(!splitQuery[4].equals("My current location"))
                            storageViewModel.getmHistoryDatabase().addItem(new SearchItem(splitQuery[4]));

                        double latitude = Double.parseDouble(splitQuery[2]);
                        double longitude = Double.parseDouble(splitQuery[3]);
                        GeoPoint touchedPoint = new GeoPoint(latitude, longitude);
                        onMapTapVtm(touchedPoint, TAPSOURCE.SEARCHSOURCE, false, false);

                    } else {

                        // The previous submit observer is removed first so an earlier query's
                        // results cannot set a point after this one. Each emission of the new
                        // LiveData runs the loop below.
                        if (poisSubmit != null)
                            poisSubmit.removeObservers(getViewLifecycleOwner());
                        poisSubmit = MapsApplication.Companion.getPoiDatabase().poiDao().getMatchedWords(query);
                        poisSubmit.observe(getViewLifecycleOwner(), pois -> {
                            if (pois != null) {

                                // Only the first named match is used
                                for (Poi poi : pois) {
                                    if (poi.getName() == null)
                                        continue;

                                    // Add to recent search in the DB
                                    storageViewModel.getmHistoryDatabase().addItem(new SearchItem(poi.getName()));
                                    // A named match without coordinates is still added to history
                                    // and still ends the loop, but no point is set for it.
                                    if (poi.getLat() != null && poi.getLon() != null) {
                                        GeoPoint touchedPoint = new GeoPoint(poi.getLat(), poi.getLon());
                                        onMapTapVtm(touchedPoint, TAPSOURCE.SEARCHSOURCE, false, false);
                                    }
                                    break;
                                }
                            }

                        });
                        // Runs right after the observer is attached, before the database delivers
                        // any results.
                        searchAdapter.notifyDataSetChanged();
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The current-location entry uses the same five-field payload as database matches,
                // so submission parses it the same way. For a fix at 52.5, 13.4 the payload is
                // "N|n100000|52.5|13.4|My current location".
                suggestionsList.clear();
                // Add "my current location" in front
                if(mCurrentLocation != null)
                    suggestionsList.add(new SearchItem("My current location", "N|n100000|" + Double.toString(mCurrentLocation.getLatitude()) + "|" + Double.toString(mCurrentLocation.getLongitude()) + "|My current location"));

                if(!TextUtils.isEmpty(newText)) {
                    if(newText.length() > 0) {
                        if (poisIntermediate != null)
                            poisIntermediate.removeObservers(getViewLifecycleOwner());
                        // A new query on every keystroke. Matches are appended after the
                        // current-location entry, and entries without a name or coordinates are
                        // skipped, so every suggestion has a parseable payload.
                        poisIntermediate = MapsApplication.Companion.getPoiDatabase().poiDao().getMatchedWords(newText);
                        poisIntermediate.observe(getViewLifecycleOwner(), pois -> {
                            if (pois != null) {

                                for (Poi poi : pois) {
                                    if (poi.getName() == null)
                                        continue;

                                    if ((poi.getLat() == null || poi.getLon() == null))
                                        continue;

                                    // A null category becomes an empty first field, keeping
                                    // latitude at index 2 and longitude at index 3. For example,
                                    // category 5 with osmId 77 at 52.5, 13.4 named Cafe gives
                                    // "5|77|52.5|13.4|Cafe".
                                    suggestionsList.add(new SearchItem(poi.getName(), (poi.getCategoryId() != null ? Integer.toString(poi.getCategoryId()) : "") + "|" + poi.getOsmId() + "|" + poi.getLat() + "|" + poi.getLon() + "|" + poi.getName()));
                                }
                            }
                            // Passes the shared list itself, so the next clear in
                            // onQueryTextChange also empties what the adapter shows until new
                            // results arrive.
                            searchAdapter.setSuggestionsList(suggestionsList);
                            searchAdapter.notifyDataSetChanged();
                        });
                    }
                }
                return true;
            }
        });

        // Opening the start field hides the location button and marks this view as active for the
        // adapter's click listener.
        searchViewFirst.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
            @Override
            public void onOpen() {

                // buttonHandlerMethod toggles updates. With updates off, this starts them so a
                // fix, and with it the current-location suggestion, can become available.
                if(mCurrentLocation == null) {
                    buttonHandlerMethod();
                }

                // Remove menu button
                buttonLocation.setVisibility(View.INVISIBLE);

                isFirstSearchViewSelected = true;

                if(isLocationCalculated)
                {
                    // Context: In the same screen, the route had already been calculated and the user
                    // selected the search options again
                    searchViewFirst.setText("");
                    searchViewSecond.setText("");
                    isLocationCalculated = false;
                }
            }
            @Override
            public void onClose() {
                // Add menu button
                buttonLocation.setVisibility(View.VISIBLE);

                isFirstSearchViewSelected = false;
            }
        });

        // The adapter starts from a copy of the list, which is empty at this point. Later
        // setSuggestionsList calls hand it the shared list.
        searchAdapter = new SearchAdapter(requireContext(), new ArrayList<>(suggestionsList));

        searchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            // Closes whichever view is active. It then sets the query from the text given to the
            // callback, or from the row's label when that text is empty. Finally the visible field
            // text is replaced by the row's label whenever the label is non-empty.
            @Override
            public void onItemClick(View view, int position, String text) {
                if(isFirstSearchViewSelected)
                    searchViewFirst.close(false);
                else
                    searchViewSecond.close(false);

                TextView textView = view.findViewById(R.id.textView_item_text);

                // A null callback text is treated as empty so the label fallback below is used.
                text = text == null ? "" : text;

                if(!TextUtils.isEmpty(text)) {
                    if(isFirstSearchViewSelected)
                        searchViewFirst.setQuery(text);
                    else
                        searchViewSecond.setQuery(text);
                }
                else {
                    if(!TextUtils.isEmpty(textView.getText().toString())) {
                        if(isFirstSearchViewSelected)
                            searchViewFirst.setQuery(textView.getText().toString());
                        else
                            searchViewSecond.setQuery(textView.getText().toString());
                    }
                }

                String finalText = textView.getText().toString();

                if(!TextUtils.isEmpty(finalText)) {
                    if(isFirstSearchViewSelected)
                        searchViewFirst.setText(finalText);
                    else
                        searchViewSecond.setText(finalText);
                }
            }
        });

        searchViewFirst.setAdapter(searchAdapter);

        searchViewSecond = view.findViewById(R.id.searchViewDestination);
        if (searchViewSecond != null) {
            searchViewSecond.setVersion(1000);
            searchViewSecond.setVersionMargins(2001);
            searchViewSecond.setTextSize(16);
            searchViewSecond.setHint("End location");
            searchViewSecond.setDivider(false);
            searchViewSecond.setAnimationDuration(300);
            searchViewSecond.setShadowColor(ContextCompat.getColor(requireContext(), R.color.search_shadow_layout));
        }

        // Same handling as the start field's listener, except that points are passed as
        // SEARCHDESTINATION, so onMapTapVtm uses them as the end or, with no start, pairs them
        // with the GPS fix.
        searchViewSecond.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!TextUtils.isEmpty(query)) {
                    String[] splitQuery = query.split("\\|");
                    if (splitQuery.length > 4) {
                        if(!splitQuery[4].equals("My current location"))
                            storageViewModel.getmHistoryDatabase().addItem(new SearchItem(splitQuery[4]));

                        double latitude = Double.parseDouble(splitQuery[2]);
                        double longitude = Double.parseDouble(splitQuery[3]);
                        GeoPoint touchedPoint = new GeoPoint(latitude, longitude);
                        onMapTapVtm(touchedPoint, TAPSOURCE.SEARCHDESTINATION, false, false);

                    } else {

                        if (poisSubmit != null)
                            poisSubmit.removeObservers(getViewLifecycleOwner());
                        poisSubmit = MapsApplication.Companion.getPoiDatabase().poiDao().getMatchedWords(query);
                        poisSubmit.observe(getViewLifecycleOwner(), pois -> {
                            if (pois != null) {

                                // Only the first named match is used
                                for (Poi poi : pois) {
                                    if (poi.getName() == null)
                                        continue;

                                    // Add to recent search in the DB
                                    storageViewModel.getmHistoryDatabase().addItem(new SearchItem(poi.getName()));
                                    if (poi.getLat() != null && poi.getLon() != null) {
                                        GeoPoint touchedPoint = new GeoPoint(poi.getLat(), poi.getLon());
                                        onMapTapVtm(touchedPoint, TAPSOURCE.SEARCHDESTINATION, false, false);
                                    }
                                    break;
                                }
                            }

                        });
                        searchAdapter.notifyDataSetChanged();
                    }
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Builds the destination suggestions exactly as for the start field, into the same
                // shared list and adapter.
                suggestionsList.clear();
                // Add "my current location" in front
                if(mCurrentLocation != null)
                    suggestionsList.add(new SearchItem("My current location", "N|n100000|" + Double.toString(mCurrentLocation.getLatitude()) + "|" + Double.toString(mCurrentLocation.getLongitude()) + "|My current location"));

                if(!TextUtils.isEmpty(newText))
                {
                    if (newText.length() > 0) {
                        if (poisIntermediate != null)
                            poisIntermediate.removeObservers(getViewLifecycleOwner());
                        poisIntermediate = MapsApplication.Companion.getPoiDatabase().poiDao().getMatchedWords(newText);
                        poisIntermediate.observe(getViewLifecycleOwner(), pois -> {
                            if (pois != null) {

                                for (Poi poi : pois) {
                                    if (poi.getName() == null)
                                        continue;

                                    if ((poi.getLat() == null || poi.getLon() == null))
                                        continue;

                                    suggestionsList.add(new SearchItem(poi.getName(), (poi.getCategoryId() != null ? Integer.toString(poi.getCategoryId()) : "") + "|" + poi.getOsmId() + "|" + poi.getLat() + "|" + poi.getLon() + "|" + poi.getName()));
                                }
                            }
                            searchAdapter.setSuggestionsList(suggestionsList);
                            searchAdapter.notifyDataSetChanged();
                        });
                    }
                }
                return true;
            }
        });

        searchViewSecond.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
            @Override
            public void onOpen() {
                // Remove menu button
                buttonLocation.setVisibility(View.INVISIBLE);

                // Marks the destination view as active so adapter clicks fill this field.
                isFirstSearchViewSelected = false;

                if(isLocationCalculated)
                {
                    // Context: In the same screen, the route had already been calculated and the user
                    // selected the search options again
                    searchViewFirst.setText("");
                    searchViewSecond.setText("");
                    isLocationCalculated = false;
                }

                // With no start chosen, a fix inside the map's bounding box becomes the start and
                // the start field shows "My current location". If there is no fix, no tile source
                // or map info, or the fix lies outside the bounds, a dialog asks for a start, and
                // OK moves focus to the start field.
                if (!isSourceLocationSet) {
                    boolean isGPSLocationAvailable = false;
                    if (mapView != null && mCurrentLocation != null) {
                        GeoPoint currentLocation = new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                        if (tileSource != null && tileSource.getMapInfo() != null)
                            if (tileSource.getMapInfo().boundingBox.contains(currentLocation)) {
                                isGPSLocationAvailable = true;
                                onMapTapVtm(currentLocation, TAPSOURCE.SEARCHSOURCE, false, false);
                                if(searchViewFirst != null)
                                    searchViewFirst.setText("My current location");
                            }
                    }

                    if(getContext() != null && !isGPSLocationAvailable) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                        builder.setMessage("Please set the source location.");
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        searchViewFirst.requestFocus();
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
            @Override
            public void onClose() {
                // Add menu button
                buttonLocation.setVisibility(View.VISIBLE);

                // After the destination view closes, the start view counts as active again for
                // adapter clicks.
                isFirstSearchViewSelected = true;

            }
        });

        searchViewSecond.setOnMenuClickListener(new SearchView.OnMenuClickListener() {
            @Override
            public void onMenuClick() {
            }
        });


        // Both search views share one adapter and one suggestion list. The
        // isFirstSearchViewSelected flag decides which field a click fills.
        searchViewSecond.setAdapter(searchAdapter);

        mapView = view.findViewById(R.id.mapView);
        mapView.setClickable(true);

            // Map files folder path
            mapsFolder = requireActivity().getApplicationContext().getFilesDir() + "/maps/";
            if(!new File(mapsFolder).exists()) {
                new File(mapsFolder).mkdirs();
            }

        viewGroupDistance = view.findViewById(R.id.viewGroupDistance);
        viewGroupDistance.setVisibility(View.GONE);
        textViewDistance = view.findViewById(R.id.textViewDistance);

        viewGroupGPSSpeed = view.findViewById(R.id.viewGroupGPSSpeed);
        viewGroupGPSSpeed.setVisibility(View.GONE);
        textViewGPSSpeed = view.findViewById(R.id.textViewGPSSpeed);

        // Starts loading with area "map", so loadMap looks for <files>/maps/map-gh/map.map and the
        // graph in <files>/maps/map-gh.
        initFiles("map", view);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the update flag, the last fix and its time under the keys that
        // updateValuesFromBundle reads after recreation.
        outState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates);
        outState.putParcelable(LOCATION_KEY, mCurrentLocation);
        outState.putString(LAST_UPDATED_TIME_STRING_KEY, mLastUpdateTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * The Android Location application or services of GMS need to be triggered a startLocationUpdates. Hence at every onResume of this fragment,
     * this method is called.
     */
    @Override
    public void onResume() {
        // Restarts continuous updates when they were requested and permission is held. Without
        // permission, it asks again unless the user has already denied it in this instance.
        super.onResume();
        if(mapView != null) {
            mapView.onResume();
        }

        if(getContext() != null) {
            if (((isUserGivenPermissionForLocationUpdates) && (mRequestingLocationUpdates) && (checkPermissions()))) {
                startLocationUpdates();
            } else if ((isUserGivenPermissionForLocationUpdates) && (!(checkPermissions()))) {
                requestPermissions();
            }
        }
        // Activate location lock and get fused location
        if(locationLockNeededAfterAppResume)
        {
            if (handler == null) {
                // Created once on first use. The no-argument Handler binds to the looper of the
                // calling thread, which is the main thread in onResume.
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFusedLocationUpdatesWithPermission();
                }
            }, 1000);
        }

        // Keeps the screen on while this fragment is resumed; onPause clears the flag.
        if(getActivity() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        if(getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clearing the flag here means later resumes without a new map load skip the delayed
        // location fetch.
        locationLockNeededAfterAppResume = false;
        // Stopping location updates
        stopLocationUpdates();
        mapDatabase = null;
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    /**
     * Releases map resources in order: the map is destroyed, the tile source is closed, the
     * MapView is destroyed, the theme is disposed and the graph is closed. Each field is set to
     * null so the next onViewCreated builds fresh ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        System.gc();
        if (mapView != null && mapView.map() != null) {
            mapView.map().destroy();
        }
        if (tileSource != null) {
            tileSource.close();
            tileSource = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (theme != null) {
            theme.dispose();
            theme = null;
        }
        // The graph goes with the view, so a recreated view loads the map and the graph again.
        if (hopper != null)
            hopper.close();
        hopper = null;
    }


        @Override
    public void onDestroy() {
        super.onDestroy();

        // The view has released the graph already, unless it is still loading.
        if (hopper != null)
            hopper.close();
        hopper = null;
    }

    /**
     * True only when the graph is loaded. Otherwise it tells the user through a short snackbar
     * whether loading is still running or has ended without a graph, and callers give up.
     */
    boolean isReady() {
        if (hopper != null)
            return true;
        if (prepareInProgress) {
            logUser("Preparation still in progress");
            return false;
        }
        logUser("Prepare finished but routing not ready. This happens when there was an error while loading the files");
        return false;
    }

    /**
     * Returns true only when the graph is already loaded. It returns false both when loading is
     * already under way and when this call starts loading, so callers cannot use the result to
     * tell those two apart.
     */
    private boolean initFiles(String graphHopperFolder, View view) {
        if (hopper != null)
            return true;

        if (prepareInProgress) {
            logUser("Preparation still in progress");
            return false;
        }

        prepareInProgress = true;
        currentArea = graphHopperFolder;

        loadMap(view);
        return false;
    }

    /**
     * Loads the map file, theme and layers, then starts loading the routing graph.
     */
    void loadMap(View view) {

        // Added as map layers so tap gestures reach MapEventsReceiver.onGesture and map events
        // reach MapUpdateListener.onMapEvent.
        mapView.map().layers().add(new MapEventsReceiver(mapView.map()));
        mapView.map().layers().add(new MapUpdateListener(mapView.map()));

            // When the primary map file is missing, a dialog offers to go to the home destination,
            // and the method returns before any tile source, theme, layer or graph is set up.
            String mapFile = mapsFolder + currentArea + "-gh/" + currentArea + ".map";
            if(!new File(mapFile).exists()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                    builder.setMessage("Map file has not loaded correctly. Please switch to " +
                            "Explore tab and switch back here.");

                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    NavController navController = Navigation.findNavController(view);
                                    navController.navigate(R.id.action_navigation_dashboard_to_navigation_home);
                                }
                            });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                return;
            }

            // Prefer the alternative map file when present
            String secondFile = mapsFolder + currentArea + "-gh/" + currentArea + "1.map";
            if (new File(secondFile).exists())
                mapFile = secondFile;

            tileSource = new MapFileTileSource();
            tileSource.setMapFile((new File(mapFile)).getAbsolutePath());
            TileSource.OpenResult openResult = tileSource.open();
            // A failed open shows the reader's error message, or a generic one when the message is
            // null, and stops loading before any layers or the graph.
            if (!openResult.isSuccess()) {
                String errorMessage = openResult.getErrorMessage();
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                    if (errorMessage == null) {

                        builder.setMessage("Map loading failed. Please restart the application.");
                    } else {
                        builder.setMessage(errorMessage);
                    }

                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return;
            }
            // The preferred label language is read from the default shared preferences under this
            // key and defaults to "en".
            String langPreference = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("home_time_zone", "en");
            tileSource.setPreferredLanguage(langPreference);

            // setBaseMap returns the vector tile layer that the building and label layers below
            // are built on.
            VectorTileLayer baseLayer = mapView.map().setBaseMap(tileSource);
            if(tileSource.getMapInfo() != null) {
                // The map file's own language list is copied into HomeFragment's static
                // langString, and its bounding box is published through the shared storage view
                // model.
                String languagesPreference = tileSource.getMapInfo().languagesPreference;
                if(languagesPreference != null)
                    HomeFragment.langString = languagesPreference;

                BoundingBox mapBoundingBox = tileSource.getMapInfo().boundingBox;
                if(storageViewModel != null && mapBoundingBox != null)
                    storageViewModel.setBoundingBox(mapBoundingBox);
            }


        // Stylize map elements based on the Theme chosen in preferences
        String themePreference = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("reply", "DEFAULT");

        if(themePreference.equals("DEFAULT")) {
            theme = mapView.map().setTheme(VtmThemes.DEFAULT);
        }
        else if(themePreference.equals("MAPZEN")) {
            theme = mapView.map().setTheme(VtmThemes.MAPZEN);
        }
        else if(themePreference.equals("OSMAGRAY")) {
            theme = mapView.map().setTheme(VtmThemes.OSMAGRAY);
        }
        else if(themePreference.equals("NEWTRON")) {
            theme = mapView.map().setTheme(VtmThemes.NEWTRON);
        }
        else if(themePreference.equals("OPENMAPTILES")) {
            theme = mapView.map().setTheme(VtmThemes.OPENMAPTILES);
        }
        else if(themePreference.equals("OSMARENDER")) {
            theme = mapView.map().setTheme(VtmThemes.OSMARENDER);
        }
        else if(themePreference.equals("TRONRENDER")) {
            theme = mapView.map().setTheme(VtmThemes.TRONRENDER);
        }else {
            theme = mapView.map().setTheme(VtmThemes.DEFAULT);
        }

            BuildingLayer buildingLayer = new BuildingLayer(mapView.map(), baseLayer);
            // add buildings to map
            mapView.map().layers().add(buildingLayer);
            LabelLayer labelLayer = new LabelLayer(mapView.map(), baseLayer);
            // add labels (e.g. POI names, housenumbers, etc) to map
            mapView.map().layers().add(labelLayer);

        MarkerSymbol markerSymbol = null;
        // The layer has no default symbol; each item gets its own bitmap symbol from
        // createMarkerItem.
        itemizedLayer = new ItemizedLayer(mapView.map(), markerSymbol);
        mapView.map().layers().add(itemizedLayer);

        // Center on the current location if it lies inside the map, otherwise on the map center
        GeoPoint center = null;
        // If the map has no map info, center stays null and the map keeps its current position.
        if(mCurrentLocation != null)
        {
            GeoPoint currentLocationTemp = new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            if(tileSource.getMapInfo() != null) {
                if (tileSource.getMapInfo().boundingBox.contains(currentLocationTemp))
                    center = currentLocationTemp;
                else {
                    center = tileSource.getMapInfo().boundingBox.getCenterPoint();
                }
            }
        }
        else {
            if(tileSource.getMapInfo() != null) {
                center = tileSource.getMapInfo().boundingBox.getCenterPoint();
            }
        }

        // A scale of 1 << 15 is 32768, which is zoom level 15. Taps and centring use 1 << 17,
        // which is 131072 or zoom 17.
        if(center != null)
            mapView.map().setMapPosition(center.getLatitude(), center.getLongitude(), 1 << 15);

        loadLocationLayer(mapView.map());

        // Load Graph Hopper data files
        loadGraphStorage();

        // Setting this flag lets the following onResume schedule a delayed fetch, in addition to
        // the immediate attempt on the next line.
        locationLockNeededAfterAppResume = true;
        startFusedLocationUpdatesWithPermission();
    }

    void loadGraphStorage() {
        // Loads the GraphHopper graph from <mapsFolder><area>-gh in the background with mobile
        // settings. onPostExecute then runs on the main thread and always ends with finishPrepare.
        new GHAsyncTask<Void, Void, Path>() {
            protected Path saveDoInBackground(Void... v) throws Exception {
                GraphHopper tmpHopp = new GraphHopper().forMobile();
                tmpHopp.load(mapsFolder + currentArea + "-gh");
                log("found graph " + tmpHopp.getGraphHopperStorage().toString() + ", nodes:" + tmpHopp.getGraphHopperStorage().getNodes());
                // hopper is assigned only after load returns. If load throws, hopper stays null
                // and isReady keeps refusing routing.
                hopper = tmpHopp;
                return null;
            }

            protected void onPostExecute(Path o) {
                hasError();
                finishPrepare();
            }
        }.execute();
    }

    private void finishPrepare()
    {
        // Clearing the flag first lets the onMapTapVtm calls below pass isReady's in-progress
        // check. They still need hopper to be set.
        prepareInProgress = false;

        // Arguments carry a start and end point when navigation was requested from another screen.
        Bundle arguments = getArguments();

        if(arguments != null) {
            boolean isForNavigation = arguments.getBoolean("isForNavigation", false);
            if (isForNavigation) {

                // The names only fill the search view texts, defaulting to empty strings. The
                // coordinates alone decide the route.
                String startLocationName = arguments.getString("start_text", "");
                String endLocationName = arguments.getString("end_text", "");
                if(searchViewFirst != null)
                    searchViewFirst.setText(startLocationName);

                // The start must be set before the end: the second call then sees start set and
                // end null, and computes the route.
                // Missing coordinate keys read as 0.0, which gives the point 0,0.
                onMapTapVtm(new GeoPoint(arguments.getDouble("start_lat"), arguments.getDouble("start_lon")), TAPSOURCE.SEARCHSOURCE, false, false);

                if(searchViewSecond != null)
                    searchViewSecond.setText(endLocationName);

                onMapTapVtm(new GeoPoint(arguments.getDouble("end_lat"), arguments.getDouble("end_lon")), TAPSOURCE.SEARCHDESTINATION, false, false);
            }
        }
    }

    /**
     * Replaces the single my-location marker. The previous one is removed first so at most one
     * exists, and it requires a loaded graph like every routing action.
     */
    protected boolean onMyLocationVtm(GeoPoint tapLatLong) {
        if (!isReady())
            return false;

        if (myLocationMarkerItem != null)
            itemizedLayer.removeItem(myLocationMarkerItem);

        myLocationMarkerItem = createMarkerItem(tapLatLong, R.drawable.outline_gps_fixed_24);
        itemizedLayer.addItem(myLocationMarkerItem);
        mapView.map().updateMap(true);
        return true;
    }

    /**
     * Returns false when the graph is not ready or a route is being computed, and true otherwise,
     * even when no branch acts. For example, a start set from search followed by a destination
     * pick takes the first branch and draws a route. After success, start and end are null again,
     * so the next destination pick with a fix inside the map takes the third branch.
     */
    protected boolean onMapTapVtm(GeoPoint p, TAPSOURCE tapsource, boolean isScreenTap, boolean isLocationChangedCallback) {

        if (!isReady()){
            return false;}

        if (shortestPathRunning) {
            logUser("Calculation still in progress");
            return false;
        }
        // First branch: a start exists but no end yet. Any point that is not a start search
        // becomes the end, gets a red marker, and starts the route computation.
        if (start != null && end == null && tapsource != TAPSOURCE.SEARCHSOURCE && !isLocationChangedCallback) {
            end = p;
            // The route end is kept in endForLive because calcPathVtm clears start and end on
            // success. Live rerouting keeps using this copy until a new start is chosen.
            endForLive = p;
            shortestPathRunning = true;
            itemizedLayer.addItem(createMarkerItem(p, R.drawable.ic_my_location_red_24dp));
            mapView.map().updateMap(true);

            if(isScreenTap) {
                searchViewSecond.setText(end.getLatitude() + "," + end.getLongitude());
            }

            // Blocking further input through shortestPathRunning before this call keeps a second
            // tap from starting another computation while this one runs.
            calcPathVtm(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude(), 0x99007AC1);

        } else if (tapsource != TAPSOURCE.SEARCHDESTINATION && !isLocationChangedCallback) {
            start = p;
            end = null;
            endForLive = null;
            mapView.map().layers().remove(pathLayer);
            itemizedLayer.removeAllItems();
            // Disable location lock when a different GPS location is set manually
            isLocationLockNeeded = false;
            viewGroupGPSSpeed.setVisibility(View.GONE);
            buttonLocationLock.setImageResource(R.drawable.outline_navigation_24);
            buttonLocationLock.setVisibility(View.GONE);
            viewGroupDistance.setVisibility(View.GONE);
            itemizedLayer.addItem(createMarkerItem(start, R.drawable.ic_my_location_green_24dp));
            mapView.map().updateMap(true);
            // removeAllItems already took the my-location marker off the layer, so the reference
            // is dropped as well.
            myLocationMarkerItem = null;
            isSourceLocationSet = true;

            // A screen tap writes the coordinates into the start field and clears the destination
            // field. With a fix available, it offers to route to the user's position: choosing
            // index 0 re-enters with SEARCHDESTINATION, so the first branch uses the fix as the
            // end.
            if(isScreenTap) {
                searchViewFirst.setText(start.getLatitude() + "," + start.getLongitude());
                searchViewSecond.setText("");

                if(mCurrentLocation != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setItems(new String[] {"Navigate to my location", "Back to map"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            if(which == 0) {
                                GeoPoint currentLocation = new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                                onMapTapVtm(currentLocation, TAPSOURCE.SEARCHDESTINATION, true, false);
                            }
                        }
                    });
                    builder.show();
                }
            }
            mapView.map().setMapPosition(p.getLatitude(), p.getLongitude(), 1 << 17);
        }
        else if(start == null && end == null && mCurrentLocation != null && !isLocationChangedCallback)
        {
            GeoPoint currentLocation = new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            if(tileSource.getMapInfo() != null) {
                if (tileSource.getMapInfo().boundingBox.contains(currentLocation)) {

                    start = currentLocation;
                    end = p;
                    endForLive = p;
                    mapView.map().layers().remove(pathLayer);
                    itemizedLayer.removeAllItems();
                    // Disable location lock when a different GPS location is set manually
                    isLocationLockNeeded = false;
                    viewGroupGPSSpeed.setVisibility(View.GONE);
                    buttonLocationLock.setImageResource(R.drawable.outline_navigation_24);
                    buttonLocationLock.setVisibility(View.GONE);
                    viewGroupDistance.setVisibility(View.GONE);
                    shortestPathRunning = true;
                    itemizedLayer.addItem(createMarkerItem(p, R.drawable.ic_my_location_red_24dp));
                    mapView.map().updateMap(true);

                    if (isScreenTap)
                        searchViewSecond.setText(end.getLatitude() + "," + end.getLongitude());

                    calcPathVtm(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude(), 0x99007AC1);
                }
            }
        }
        else if(endForLive != null && mCurrentLocation != null && isLocationChangedCallback)
        {
            GeoPoint currentLocation = new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            if(tileSource.getMapInfo() != null) {
                if (tileSource.getMapInfo().boundingBox.contains(currentLocation)) {

                    if(pathLayerLive != null) {
                        mapView.map().layers().remove(pathLayerLive);
                        mapView.map().updateMap(true);
                    }

                    calcPathVtmLive(currentLocation.getLatitude(), currentLocation.getLongitude(), endForLive.getLatitude(), endForLive.getLongitude(), 0xFFFF9800);

                }
            }

        }
        return true;
    }

    /**
     * Created lazily in onResume and used only for the one-second delayed location fetch.
     */
    Handler handler;

    /**
     * Moves the location layer to the current fix, drawing the accuracy radius, when the fix is
     * inside the map bounds. When asked, it also centres on the fix at zoom 17 and switches to the
     * centred icon. A fix outside the bounds gives one alert per fragment instance.
     */
    private void updateUIVtm(boolean iscenterToCurrentLocation) {

        if (mapView != null) {
            if (mCurrentLocation != null) {

                GeoPoint currentLocation = new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                if (tileSource != null) {
                    if (tileSource.getMapInfo() != null) {
                        if (tileSource.getMapInfo().boundingBox.contains(currentLocation)) {
                            locationLayer.setPosition(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mCurrentLocation.getAccuracy());
                            locationLayer.setEnabled(true);
                            if(iscenterToCurrentLocation) {
                                buttonLocation.setImageResource(R.drawable.outline_gps_fixed_centered_24);
                                mapView.map().setMapPosition(currentLocation.getLatitude(), currentLocation.getLongitude(), 1 << 17);
                            }
                        } else {

                            if(!isOutsideMapAreaAlertShown && getContext() != null) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                                builder.setMessage("Your current position is located outside the map area.");

                                builder.setPositiveButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                            // The flag is set even when the dialog was skipped for lack of a
                            // context, so later results never show it.
                            isOutsideMapAreaAlertShown = true;
                        }
                    }
                }
            }

        }
    }

    /**
     * Tests the given location against the map bounds but positions the layer from
     * mCurrentLocation. getFusedLocation stores the location in mCurrentLocation before calling
     * this. The zoom is an exponent: 17 gives a scale of 131072. Unlike the other overload, an
     * out-of-bounds fix alerts on every call.
     */
    private void updateUIVtm(Location location, int zoom, boolean iscenterToCurrentLocation) {

        if (mapView != null) {
            if (location != null) {

                GeoPoint givenLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
                if (tileSource != null) {
                    if (tileSource.getMapInfo() != null && tileSource.getMapInfo().boundingBox.contains(givenLocation)) {
                        buttonLocation.setImageResource(R.drawable.outline_gps_fixed_centered_24);

                        locationLayer.setPosition(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mCurrentLocation.getAccuracy());
                        locationLayer.setEnabled(true);
                        mapView.map().setMapPosition(givenLocation.getLatitude(), givenLocation.getLongitude(), 1 << zoom);
                    }
                    else if (getContext() != null)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                        builder.setMessage("Your current position is located outside the map area.");

                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }

        }
    }

    /**
     * Calculates the path between start and endpoint using bidirectional Dijkstra and
     * starts to show it on the screen
     */
    public void calcPathVtm(final double fromLat, final double fromLon,
                               final double toLat, final double toLon,
                               int color) {

        // Routing runs in an AsyncTask so hopper.route stays off the main thread. Instructions are
        // turned off because only the geometry and distance are used.
        log("calculating path ...");
        new AsyncTask<Void, Void, PathWrapper>() {
            float time;

            protected PathWrapper doInBackground(Void... v) {
                StopWatch sw = new StopWatch().start();
                GHRequest req = new GHRequest(fromLat, fromLon, toLat, toLon).
                        setAlgorithm("dijkstrabi");
                req.getHints().put("instructions", "false");
                GHResponse resp = hopper.route(req);
                time = sw.stop().getSeconds();
                // An empty response produces null, which onPostExecute reports as "Cannot find a
                // path."
                if (resp.getAll().size() == 0) {
                    resp.addError(new Throwable());
                    return null;
                } else {
                    return resp.getBest();
                }
            }

            protected void onPostExecute(PathWrapper resp) {
                // Failure only informs the user. shortestPathRunning is still reset at the end,
                // and start and end stay set, so the user can pick another end.
                if (resp == null || resp.hasErrors()) {
                    if(resp != null) {
                        logUser("Error:" + resp.getErrors());
                    }
                    else {
                        logUser("Error: Cannot find a path.");
                    }
                } else {
                    log("from:" + fromLat + "," + fromLon + " to:" + toLat + ","
                            + toLon + " found path with distance:" + resp.getDistance() / 1000f
                            + ", nodes:" + resp.getPoints().getSize() + ", time:"
                            + time + " " + resp.getDebugInfo());
                    // Metres divided by 100, truncated, then divided by 10 gives kilometres with
                    // one decimal, truncated rather than rounded. For example, 12345.6 m gives
                    // 123.456, then 123, then 12.3 km.
                    logUserSnackBar("Distance: " + (((int)((resp.getDistance() / 100)) / 10f)) + "km");
                    textViewDistance.setText(((int)((resp.getDistance() / 100)) / 10f) + " km");
                    // onMapTapVtm removed the earlier route layer before this computation started,
                    // so only the new route is added here.
                    pathLayer = createPathLayer(resp, color);
                    mapView.map().layers().add(pathLayer);
                    mapView.map().updateMap(true);

                    // The camera animates to the start at zoom 17, tilted 60 degrees and turned
                    // toward the destination.
                    int scale = 1 << 17;
                    MapPosition mapPosition = new MapPosition(fromLat, fromLon, scale);
                    mapPosition.setScale(scale);
                    mapPosition.setTilt(60);

                    Location startLocation = new Location("");
                    startLocation.setLatitude(fromLat);
                    startLocation.setLongitude(fromLon);
                    Location endLocation = new Location("");
                    endLocation.setLatitude(toLat);
                    endLocation.setLongitude(toLon);
                    // bearingTo gives the initial bearing in degrees east of true north, in the
                    // range -180 to 180. Subtracting the local declination (altitude 0, current
                    // time) gives a magnetic bearing, and negative values wrap into 0 to 360. For
                    // example, -30 with a declination of 3 gives -33, which becomes 327.
                    float bearing = startLocation.bearingTo(endLocation);
                    GeomagneticField geomagneticField = new GeomagneticField(
                            (float) fromLat, (float) fromLon,
                            0f,
                            System.currentTimeMillis()
                    );
                    bearing -= geomagneticField.getDeclination();

                    if (bearing < 0) {
                        bearing += 360;
                    }
                    Log.i("Heading: ", Float.toString(bearing));

                    mapPosition.setBearing(bearing);

                    mapView.map().animator().animateTo(1000L, mapPosition, Easing.Type.LINEAR, 8);

                    // The lock button and distance panel appear only after a route exists; a new
                    // start hides them again.
                    buttonLocationLock.setVisibility(View.VISIBLE);
                    viewGroupDistance.setVisibility(View.VISIBLE);

                    // The fix at this moment becomes the baseline for the 100 m reroute rule.
                    // Clearing start and end makes the next input begin a new route. The two flags
                    // make the next search-view open clear the fields and prompt for a start.
                    myLocationWhenLastNavUpdate = mCurrentLocation;
                    start = null;
                    end = null;
                    isLocationCalculated = true;
                    isSourceLocationSet = false;
                }
                // Reset on success and failure alike, so onMapTapVtm accepts input again.
                shortestPathRunning = false;
            }
        }.execute();
    }

    /**
     * Recalculates the path from the current location to the destination during live
     * navigation and shows it on the screen
     */
    public void calcPathVtmLive(final double fromLat, final double fromLon,
                                final double toLat, final double toLon,
                                int color) {

        // Same background routing as calcPathVtm, but on success it only replaces the live route
        // layer and updates the distance. It changes neither the camera, start, end nor
        // shortestPathRunning, so a normal tap can still run while this computation is in
        // progress.
        log("calculating path ...");
        new AsyncTask<Void, Void, PathWrapper>() {
            float time;

            protected PathWrapper doInBackground(Void... v) {
                StopWatch sw = new StopWatch().start();
                GHRequest req = new GHRequest(fromLat, fromLon, toLat, toLon).
                        setAlgorithm("dijkstrabi");
                req.getHints().put("instructions", "false");
                GHResponse resp = hopper.route(req);
                time = sw.stop().getSeconds();
                if(resp.getAll().size() == 0) {
                    resp.addError(new Throwable());
                    return null;
                }
                else {
                    return resp.getBest();
                }
            }

            protected void onPostExecute(PathWrapper resp) {
                if(resp == null || resp.hasErrors()) {
                    if(resp != null) {
                        logUser("Error:" + resp.getErrors());
                    }
                    else {
                        logUser("Error: Cannot find a path.");
                    }
                } else {
                    log("from:" + fromLat + "," + fromLon + " to:" + toLat + ","
                            + toLon + " found path with distance:" + resp.getDistance() / 1000f
                            + ", nodes:" + resp.getPoints().getSize() + ", time:"
                            + time + " " + resp.getDebugInfo());
                    logUserSnackBar("Distance: " + (((int)((resp.getDistance() / 100)) / 10f)) + "km");
                    textViewDistance.setText(((int)((resp.getDistance() / 100)) / 10f) + " km");
                    // onMapTapVtm removed the previous live layer before this computation, so the
                    // orange route shown is always the latest one.
                    pathLayerLive = createPathLayer(resp, color);
                    mapView.map().layers().add(pathLayerLive);
                    mapView.map().updateMap(true);

                    int scale = 1 << 17;
                    MapPosition mapPosition = new MapPosition(fromLat, fromLon, scale);

                    Location startLocation = new Location("");
                    startLocation.setLatitude(fromLat);
                    startLocation.setLongitude(fromLon);
                    Location endLocation = new Location("");
                    endLocation.setLatitude(toLat);
                    endLocation.setLongitude(toLon);
                    float bearing = startLocation.bearingTo(endLocation);
                    GeomagneticField geomagneticField = new GeomagneticField(
                            (float) fromLat, (float) fromLon,
                            0f,
                            System.currentTimeMillis()
                    );
                    bearing -= geomagneticField.getDeclination();

                    if (bearing < 0) {
                        bearing += 360;
                    }
                    Log.i("Heading: ", Float.toString(bearing));

                    // Moving the baseline means the next reroute needs the user to travel another
                    // 100 m from this point, as well as the 30 s gap.
                    myLocationWhenLastNavUpdate = mCurrentLocation;
                }
            }
        }.execute();
    }

    private PathLayer createPathLayer(PathWrapper response, int color) {

        // The width is 4 density-independent pixels converted with the display density. For
        // example, density 2.0 gives an 8 px stroke. The route's PointList is copied point by
        // point into GeoPoints.
        Style style = Style.builder()
                .fixed(true)
                .generalization(1)
                .strokeColor(color)
                .strokeWidth(4 * getResources().getDisplayMetrics().density)
                .build();
        PathLayer pathLayer = new PathLayer(mapView.map(), style);
        List<GeoPoint> geoPoints = new ArrayList<>();
        PointList nodes = response.getPoints();
        for (int i = 0; i < nodes.getSize(); i++) {
            geoPoints.add(new GeoPoint(nodes.getLatitude(i), nodes.getLongitude(i)));
        }

        pathLayer.setPoints(geoPoints);

        return pathLayer;
    }

    private PathLayer createPathLayerLive(PathWrapper response, int color) {

        Style style = Style.builder()
                .fixed(true)
                .generalization(1)
                .strokeColor(color)
                .strokeWidth(4 * getResources().getDisplayMetrics().density)
                .build();
        PathLayer pathLayerLiveTemp = new PathLayer(mapView.map(), style);
        List<GeoPoint> geoPoints = new ArrayList<>();
        PointList nodes = response.getPoints();
        for (int i = 0; i < nodes.getSize(); i++) {
            geoPoints.add(new GeoPoint(nodes.getLatitude(i), nodes.getLongitude(i)));
        }

        pathLayerLive.setPoints(geoPoints);

        return pathLayerLive;
    }

    private MarkerItem createMarkerItem(GeoPoint p, int resource) {
        // Each marker is rendered from a drawable resource. The anchor 0.5, 1.0 puts the bitmap's
        // bottom centre on the point, so pin-style icons point at the location.
        Drawable drawable = getResources().getDrawable(resource);
        Bitmap bitmap = AndroidGraphics.drawableToBitmap(drawable);
        MarkerSymbol markerSymbol = new MarkerSymbol(bitmap, 0.5f, 1.0f);

        MarkerItem markerItem = new MarkerItem("", "", p);
        markerItem.setMarker(markerSymbol);
        return markerItem;
    }

    /**
     * Turns a tap into a menu. The options depend on whether a GPS fix exists and whether a start
     * is already set, and each choice is passed to onMapTapVtm as a screen tap.
     */
    class MapEventsReceiver extends Layer implements GestureListener {

        MapEventsReceiver(Map map) {
            super(map);
        }

        @Override
        public boolean onGesture(Gesture g, MotionEvent e) {
            if (g instanceof Gesture.Tap) {
                // The screen pixel of the tap is converted to a geographic point in the current
                // viewport, before any dialog opens.
                GeoPoint p = mMap.viewport().fromScreenPoint(e.getX(), e.getY());
                if (mCurrentLocation != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setItems(new String[] {"Set as start location", "Set as end location", "Go to my location", "Back to map"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            // The menu indices follow the item array: 0 sets the start, 1 the end,
                            // 2 the user's position, and 3 ("Back to map") does nothing.
                            if(which == 0) {
                                onMapTapVtm(p, TAPSOURCE.SEARCHSOURCE, true, false);

                            } else if(which == 1) {
                                onMapTapVtm(p, TAPSOURCE.SEARCHDESTINATION, true, false);
                            } else if(which == 2) {
                                GeoPoint currentLocation = new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                                if(tileSource != null && tileSource.getMapInfo() != null) {
                                    if (tileSource.getMapInfo().boundingBox.contains(currentLocation)) {
                                        // The user's position becomes the end when a start exists
                                        // and the start otherwise. A fix outside the map bounds
                                        // gives an alert instead.
                                        if(start != null) {
                                            onMapTapVtm(currentLocation, TAPSOURCE.SEARCHDESTINATION, true, false);
                                        }
                                        else {
                                            onMapTapVtm(currentLocation, TAPSOURCE.SEARCHSOURCE, true, false);
                                        }
                                    }
                                    else
                                    {
                                        if(getContext() != null) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                                            builder.setMessage("Your current position is located outside the map area.");

                                            builder.setPositiveButton(
                                                    "Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    });

                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        }
                                    }
                                }
                            }

                        }
                    });
                    builder.show();
                }
                else {
                    // Without a fix, the position option is left out. Without a start as well,
                    // only "Set as start location" is offered, since an end needs a start or a
                    // fix.
                    if(start != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setItems(new String[]{"Set as start location", "Set as end location", "Back to map"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                if (which == 0) {
                                    onMapTapVtm(p, TAPSOURCE.SEARCHSOURCE, true, false);

                                } else if (which == 1) {
                                    onMapTapVtm(p, TAPSOURCE.SEARCHDESTINATION, true, false);
                                }
                            }
                        });
                        builder.show();
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setItems(new String[]{"Set as start location", "Back to map"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                if (which == 0) {
                                    onMapTapVtm(p, TAPSOURCE.SEARCHSOURCE, true, false);
                                }
                            }
                        });
                        builder.show();
                    }

                }
                // Taps are consumed here; other gestures return false and go on to other layers.
                return true;
            }

            return false;
        }
    }

    class MapUpdateListener extends Layer implements Map.UpdateListener {

        MapUpdateListener(Map map) {
            super(map);
        }

        @Override
        public void onMapEvent(Event e, MapPosition mapPosition) {
            // Any map move switches the location button back to a non-centred icon, fixed or not
            // fixed depending on whether a fix exists.
            if (e == Map.MOVE_EVENT) {
                if (mCurrentLocation != null) {
                    buttonLocation.setImageResource(R.drawable.outline_gps_fixed_24);
                }
                else {
                    buttonLocation.setImageResource(R.drawable.outline_gps_not_fixed_24);
                }
            }
        }
    }

    /**
     * start and end exist only while a route is being set up and are cleared after a successful
     * calcPathVtm. endForLive survives that, so live rerouting can continue until a new start is
     * set.
     */
    private GeoPoint start;
    private GeoPoint end;
    private GeoPoint endForLive;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    /**
     * Contains the built settings for our location request
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Formatted wall-clock time of the last location result, saved and restored with the instance
     * state.
     */
    protected String mLastUpdateTime;
    /**
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;
    /**
     * The entry point to Google Play services, used be all location providers.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;

    /**
     * Checks that device location settings meet mLocationRequest before either start method asks
     * for location.
     */
    private SettingsClient mSettingsClient;

    /**
     * Set by loadMap and cleared by onPause. It decides whether onResume schedules the delayed
     * one-shot fetch.
     */
    protected boolean locationLockNeededAfterAppResume;

    @SuppressLint("MissingPermission")
    protected void startFusedLocationUpdatesWithPermission() {
        if(!isUserGivenPermissionForLocationUpdates)
            return;

        if(getContext() == null)
            return;

        if (checkPermissions()) {
            startFusedLocationUpdates();
        } else {
            requestPermissions();
        }
    }

    @SuppressLint("MissingPermission")
    protected void startFusedLocationUpdates() {

        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(requireActivity(), locationSettingsResponse -> {
                    Log.i(TAG, "All location settings are satisfied.");

                    getFusedLocation();
                })
                .addOnFailureListener(requireActivity(), e -> {
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                    "location settings ");
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(requireActivity(), REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sie) {
                                Log.i(TAG, "PendingIntent unable to execute request.");
                            }
                            catch (IllegalStateException illegalStateException)
                            {
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be " +
                                    "fixed here. Fix in Settings.";
                            Log.e(TAG, errorMessage);
                            // Settings that cannot be fixed here cancel the request for continuous
                            // updates.
                            mRequestingLocationUpdates = false;
                    }
                });
    }

    @SuppressLint("MissingPermission")
    protected void startLocationUpdates() {

        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(requireActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.");

                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());

                        updateUIVtm(true);
                    }
                })
                .addOnFailureListener(requireActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(requireActivity(), REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(TAG, errorMessage);
                                mRequestingLocationUpdates = false;
                        }
                        updateUIVtm(true);
                    }
                });
    }

    /**
     * The flag and icon are updated only when removal completes. Until then, buttonHandlerMethod
     * sees the values it set itself.
     */
    protected void stopLocationUpdates() {

        if (!mRequestingLocationUpdates) {
            Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.");
            return;
        }

        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(requireActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mRequestingLocationUpdates = false;
                        setButtonsEnabledState();
                    }
                });
    }

    @SuppressLint("MissingPermission")
    private void getFusedLocation()
    {
        // Returns early when detached or when neither fine nor coarse permission is held.
        // getLastLocation can deliver null when no fix is cached, and a null result is ignored.
        if(getActivity() == null)
            return;

        if(!isAdded())
            return;

        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(requireActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            // The fix is published to the shared view model and the map zooms to
                            // it at level 17, provided it lies inside the map.
                            mCurrentLocation = location;
                            if(storageViewModel != null)
                                storageViewModel.setmCurrentLocation(mCurrentLocation);
                            updateUIVtm(location, 17, false);
                        }
                    }
                });
    }

    /**
     * Creates a callback for receiving location events.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // getLastLocation of the result can be null, so each use below checks it. The
                // elapsed time is measured from the last reroute attempt, not the last fix.
                mCurrentLocation = locationResult.getLastLocation();
                long currentTimeLong = new Date().getTime();
                long timeSinceLastUpdate = (currentTimeLong - mLastLiveUpdateTimeLong);
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

                if(isLocationLockNeeded) {
                    // Speed is shown only when the fix reports an accuracy above 0 and below 10 m.
                    // Metres per second times 3.6 gives km/h, truncated. For example, 5.5 m/s
                    // gives 19.8, shown as 19 km/h.
                    if (mCurrentLocation != null && mCurrentLocation.hasSpeed() && mCurrentLocation.getAccuracy()!= 0 && mCurrentLocation.getAccuracy() < 10) {
                        int speed = (int) (mCurrentLocation.getSpeed() * 3600f / 1000f);
                        textViewGPSSpeed.setText(speed + " km/h");
                    } else {
                        textViewGPSSpeed.setText("- km/h");
                    }

                    updateUIVtm(true);

                    // Recalculate the route when more than 30 s have passed since the last live update
                    // and the current location is more than 100 m away from the last navigation update
                    if (mCurrentLocation != null && myLocationWhenLastNavUpdate != null) {
                        float distanceSinceLastNavUpdate = mCurrentLocation.distanceTo(myLocationWhenLastNavUpdate);
                        // Both limits must be passed. For example, 45 s and 150 m reroutes, but 45
                        // s and 80 m or 20 s and 500 m does not.
                        if (timeSinceLastUpdate > 30000 && distanceSinceLastNavUpdate > 100f) {
                            GeoPoint currentLocationTemp = new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                            // SEARCHSOURCE together with the callback flag can only reach the live
                            // branch of onMapTapVtm. The timestamp advances even if that call was
                            // refused because a route was running.
                            onMapTapVtm(currentLocationTemp, TAPSOURCE.SEARCHSOURCE, false, true);
                            mLastLiveUpdateTimeLong = currentTimeLong;
                        }
                    }

                }
                else
                {
                    // Outside lock mode the location marker follows the fix without moving the
                    // camera.
                    updateUIVtm(false);
                }
            }
        };
    }

    /**
     * Restores the location state from the saved Bundle and updates the UI.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        Log.i(TAG, "Updating values from bundle");
        if (savedInstanceState != null) {
            // Update the value of mRequestingLocationUpdates from the Bundle and refresh the
            // location button accordingly.
            if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(
                        REQUESTING_LOCATION_UPDATES_KEY);
                setButtonsEnabledState();
            }

            // Update the value of mCurrentLocation from the Bundle.
            if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
                mCurrentLocation = savedInstanceState.getParcelable(LOCATION_KEY);
            }

            // Update the value of mLastUpdateTime from the Bundle and update the UI.
            if (savedInstanceState.keySet().contains(LAST_UPDATED_TIME_STRING_KEY)) {
                mLastUpdateTime = savedInstanceState.getString(LAST_UPDATED_TIME_STRING_KEY);
            }
            // Runs whenever a bundle exists, even if none of the keys were present.
            updateUIVtm(true);
        }
    }

    /**
     * Sets up the location request with the update intervals and high accuracy priority.
     */
    private void createLocationRequest() {
        // High accuracy with a one-second interval. The same request is used for the settings
        // check and for continuous updates.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Only fine location counts here, while getFusedLocation also accepts coarse. A user with
        // only coarse permission is therefore asked again.
        int permissionState = ActivityCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // Either path ends in the launcher registered in the constructor; its callback decides
        // what starts after the answer. The rationale snackbar stays until its OK action is
        // tapped.
        boolean shouldProvideRationale =
                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission. It's possible this can be auto answered if device policy
                            // sets the permission in a given state or the user denied the request
                            // previously and checked "Never ask again".
                            requestPermissionLauncher.launch(
                                    Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                    });
        } else {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and checked "Never ask again".
            requestPermissionLauncher.launch(
                    Manifest.permission.ACCESS_FINE_LOCATION);


        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        // Reached directly for this code and from the launcher's denial path with a single denied
        // result. In the denial case it shows a persistent snackbar whose action opens the app
        // details settings screen.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                if (mRequestingLocationUpdates) {
                    Log.i(TAG, "Permission granted, updates requested, starting location updates");
                    startLocationUpdates();
                }
                else
                    startFusedLocationUpdates();
            } else {
                // Permission denied. Notify the user via a SnackBar that offers to open the
                // app settings.
                isUserGivenPermissionForLocationUpdates = false;

                showSnackbar(R.string.permission_denied_explanation,
                        R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                // Opens the system application details screen for the package
                                // named in the Uri, in a new task.
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        "com.example.kampala_uganda.offline.navigation", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    private void log(String str) {
        // Every routing and user message is also written to logcat under the tag "GH".
        Log.i("GH", str);
    }

    private void log(String str, Throwable t) {
        Log.i("GH", str, t);
    }

    private void logUser(String str) {
        log(str);
        // Short snackbar anchored to the location button so it appears above it. rootView must
        // already be set by onCreateView.
        Snackbar snackbar = Snackbar.make(rootView, str, Snackbar.LENGTH_SHORT);
        snackbar.setAnchorView(rootView.findViewById(R.id.buttonLocation));
        snackbar.show();
    }

    private void logUserSnackBar(String str) {
        log(str);
        // Long snackbar, used for the route distance so it stays visible longer than status
        // messages.
        Snackbar snackbar = Snackbar.make(rootView, str, Snackbar.LENGTH_LONG);
        snackbar.setAnchorView(rootView.findViewById(R.id.buttonLocation));
        snackbar.show();
    }

    /**
     * Shows a {@link Snackbar}.
     *
     * @param mainTextStringId The id for the string resource for the Snackbar text.
     * @param actionStringId   The text of the action item.
     * @param listener         The listener associated with the Snackbar action.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        // Indefinite duration: the snackbar stays until its action is tapped or it is dismissed.
        Snackbar.make(rootView, getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener)
                .setAnchorView(rootView.findViewById(R.id.buttonLocation))
                .show();
    }

    /**
     * Handles the location button: starts location updates if they are not requested yet,
     * otherwise stops them.
     */
    private void buttonHandlerMethod() {
        // On start the flag and icon change before the request is made; on stop the removal is
        // asked first, since stopLocationUpdates does nothing once the flag is cleared.
        if (!mRequestingLocationUpdates) {
            // On start, the flag is set before the request so a resumed fragment restarts updates
            // even if the settings check is still pending.
            mRequestingLocationUpdates = true;
            setButtonsEnabledState();
            startLocationUpdates();
        } else {
            // The removal is requested while the flag is still true, because stopLocationUpdates
            // returns early once it is false.
            stopLocationUpdates();
            mRequestingLocationUpdates = false;
            setButtonsEnabledState();
        }
    }

    /**
     * Updates the location button icon according to whether location updates are requested.
     */
    private void setButtonsEnabledState() {
        // updateValuesFromBundle can call this before onViewCreated assigns buttonLocation. The
        // catch blocks keep the resulting exception from ending setup.
        if (mRequestingLocationUpdates) {
            try {
                buttonLocation.setImageResource(R.drawable.outline_gps_not_fixed_24);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                buttonLocation.setImageResource(R.drawable.outline_gps_off_24);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadLocationLayer(Map mMap) {

        // Both SVGs are decoded at 48 units scaled by CanvasAdapter.getScale(). If a decode throws
        // IOException, its bitmap stays null, and the stream is closed in every case.
        Bitmap arrowBitmap = null;
        Bitmap markerBitmap = null;
        InputStream arrowStream = null;
        InputStream markerStream = null;
        try {
            arrowStream = getResources().openRawResource(R.raw.arrow);
            arrowBitmap = CanvasAdapter.decodeSvgBitmap(arrowStream,
                    (int) (48 * CanvasAdapter.getScale()),
                    (int) (48 * CanvasAdapter.getScale()), 100);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(arrowStream);
        }

        try {
            markerStream = getResources().openRawResource(R.raw.marker);
            markerBitmap = CanvasAdapter.decodeSvgBitmap(markerStream,
                    (int) (48 * CanvasAdapter.getScale()),
                    (int) (48 * CanvasAdapter.getScale()), 100);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(markerStream);
        }

        locationLayer = new LocationTextureLayer(mMap);

        locationLayer.locationRenderer.setBitmapArrow(arrowBitmap);
        locationLayer.locationRenderer.setBitmapMarker(markerBitmap);

        // The arrow rotates only when the fix has both speed and bearing. The rotation is the
        // fix's bearing in degrees, or 0 without one.
        locationLayer.locationRenderer.setCallback(new org.oscim.renderer.LocationCallback() {
            @Override
            public boolean hasRotation() {
                if (mCurrentLocation != null && mCurrentLocation.hasSpeed() && mCurrentLocation.hasBearing())
                    return true;
                return false;
            }

            @Override
            public float getRotation() {
                if(mCurrentLocation != null && mCurrentLocation.hasBearing())
                    return mCurrentLocation.getBearing();
                return 0;
            }
        });

        // Kept disabled until updateUIVtm places it at a fix inside the map bounds and enables it.
        locationLayer.setEnabled(false);

        mMap.layers().add(locationLayer);
    }

}
