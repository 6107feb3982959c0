/*
 * Shows an offline vector map read from a map file in the app's files directory, and lists what
 * lies near a chosen point in a bottom sheet. The map is built only after HomeViewModel reports it
 * loaded. loadMap then adds layers, opens the tile source, picks theme and language, and sets up
 * search, ads, category chips and the location layer. Taps, search picks, chip picks and location
 * fixes all end in the same pair of calls: a single marker via onMapTapVtm and a list via
 * showPoiWayDetailsOnBottomLayer or showSearchedPoisOnBottomLayer. Lifecycle state is shared
 * through fields: tileSource, mapDatabase, mapView, theme and mCurrentLocation. onDestroyView
 * releases the map objects.
 */
package prisavel.net.mapsv3_java.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lapism.searchview.SearchAdapter;
import com.lapism.searchview.SearchItem;
import com.lapism.searchview.SearchView;

import prisavel.net.mapsv3_java.MapsApplication;
import prisavel.net.mapsv3_java.R;
import prisavel.net.mapsv3_java.databinding.FragmentHomeBinding;
import prisavel.net.mapsv3_java.poidatabase.Poi;
import prisavel.net.mapsv3_java.ui.StorageViewModel;
import prisavel.net.mapsv3_java.ui.StorageViewModelFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.oscim.android.MapView;
import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.GeometryBuffer;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Point;
import org.oscim.core.Tag;
import org.oscim.core.Tile;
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
import org.oscim.map.Map;
import org.oscim.renderer.LocationCallback;
import org.oscim.theme.IRenderTheme;
import org.oscim.theme.VtmThemes;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.mapfile.MapDatabase;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.oscim.tiling.source.mapfile.MapReadResult;
import org.oscim.tiling.source.mapfile.PointOfInterest;
import org.oscim.tiling.source.mapfile.Way;
import org.oscim.utils.GeoPointUtils;
import org.oscim.utils.IOUtils;

/**
 * Uses two view models. HomeViewModel is scoped to this fragment; it signals when the map may be
 * built and runs the category queries. StorageViewModel is scoped to the activity; it receives the
 * map's bounding box and the latest location and owns the search history database.
 */
public class HomeFragment extends Fragment {
    /**
     * Touch radius in density-independent units. It is multiplied by CanvasAdapter.getScale()
     * before use, so at a scale of 2.0 the tile lookup covers 32 pixels on each side of the point.
     */
    private static final int TOUCH_RADIUS = 16;
    /**
     * Static, so it is shared by every instance. It starts as "en" and is replaced by the map
     * file's languages preference whenever a loaded map declares one.
     */
    public static String langString = "en";
    private final String currentArea = "map";
    /**
     * Each of these three fields holds the LiveData currently observed for one kind of query.
     * Keeping it lets its observers be removed before a new query replaces it, so results of an
     * older query stop feeding the list or moving the map.
     */
    LiveData<List<Poi>> poisIntermediate;
    LiveData<List<Poi>> poisSubmit;
    LiveData<List<Poi>> poisSearched;
    /**
     * Rebuilt on every keystroke. It is cleared synchronously, filled later by the database
     * observer, and handed to the adapter only from inside that observer.
     */
    List<SearchItem> suggestionsList;
    /**
     * Opened in loadMap and closed and nulled in onDestroyView. Readers such as updateUIVtm check
     * both it and its map info for null first.
     */
    MapFileTileSource tileSource;
    SearchAdapter searchAdapter;
    /**
     * Makes the outside-map dialog appear at most once per fragment instance, however many fixes
     * arrive.
     */
    boolean isOutsideMapAreaAlertShown = false;
    private HomeViewModel homeViewModel;
    private FragmentHomeBinding binding;
    // Map related
    private MapView mapView;
    private LocationTextureLayer locationLayer;
    private IRenderTheme theme;
    private ItemizedLayer itemizedLayer;
    private String mapsFolder;
    private SearchView searchViewFirst;
    private StorageViewModel storageViewModel;
    private StorageViewModelFactory storageViewModelFactory;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment reaches the created state. A granted permission goes straight to
     * updateLocation; a denial does nothing further.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    updateLocation();
                }
            });
    ImageButton imageButtonSlideBottomSheet;
    private ConstraintLayout mBottomSheetLayout;
    private BottomSheetBehavior sheetBehavior;
    private FloatingActionButton buttonLocation;
    TextView textViewCopyRightOSM;
    private TextView textViewPoiDetails;
    private LocationRequest mLocationRequest;

    /**
     * Last fix taken from getLastLocation, null until the first non-null fix arrives. It is read
     * by the location renderer callback, the "my location" suggestion, both bottom-sheet lists and
     * the move listener.
     */
    protected Location mCurrentLocation;
    /**
     * Request code handed to the system dialog that resolves missing location settings.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1000;
    /**
     * The fastest interval equals this one, 1000 ms. Here the request only feeds the settings
     * check, because the position itself is read with getLastLocation.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS;

    /**
     * Built once on the first updateLocation call and reused by every later check.
     */
    private LocationSettingsRequest mLocationSettingsRequest;

    private SettingsClient mSettingsClient;
    Chip chipRail;
    Chip chipBus;
    Chip chipHospital;
    Chip chipAttractions;
    Chip chipRestaurants;
    Chip chipPharmacies;
    Chip chipTourism;
    Chip chipShop;
    Chip chipHotel;
    /**
     * Looked up again from the root view each time a list is shown.
     */
    RecyclerView recyclerViewPoiList;

    /**
     * Scopes HomeViewModel to this fragment and inflates the binding. The binding is cleared in
     * onDestroyView, so view work belongs between these two callbacks.
     */
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);

        binding = FragmentHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewCopyRightOSM = view.findViewById(R.id.textViewCopyRightOSM);
        // The Html.fromHtml overload taking flags exists only from API 24 (N); older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewCopyRightOSM.setText(Html.fromHtml(getString(R.string.txtOSMCopyrights), Html.FROM_HTML_MODE_COMPACT));
        } else {
            textViewCopyRightOSM.setText(Html.fromHtml(getString(R.string.txtOSMCopyrights)));
        }
        // Linkify turns plain URLs into spans, and LinkMovementMethod makes all spans in the view
        // respond to taps.
        Linkify.addLinks(textViewCopyRightOSM, Linkify.ALL);
        textViewCopyRightOSM.setMovementMethod(LinkMovementMethod.getInstance());

        imageButtonSlideBottomSheet = view.findViewById(R.id.imageButtonSlideBottomSheet);
        // The button acts only on a collapsed sheet: it opens it to half height and hides itself.
        // The sheet callback below shows it again when the sheet returns to collapsed.
        imageButtonSlideBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                    imageButtonSlideBottomSheet.setVisibility(View.GONE);
                }
            }
        });
        mBottomSheetLayout = view.findViewById(R.id.bottom_sheet_layout);
        sheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
        // With fit-to-contents turned off the sheet can rest half-expanded; the 0.50 ratio places
        // that state at half the parent's height. showPoiWayDetailsOnBottomLayer and
        // showSearchedPoisOnBottomLayer both rely on this state.
        sheetBehavior.setFitToContents(false);
        sheetBehavior.setHalfExpandedRatio(0.50f);
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    imageButtonSlideBottomSheet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        });

        textViewPoiDetails = view.findViewById(R.id.textViewPoiDetails);

        /** Shared View Model related START */

        storageViewModelFactory =  new StorageViewModelFactory(requireActivity().getApplicationContext());
        // The activity is the owner, so other fragments of the same activity asking with that
        // owner receive this same instance and see the bounding box, location and history written
        // here.
        storageViewModel = new ViewModelProvider(requireActivity(),storageViewModelFactory).get(StorageViewModel.class);

        final TextView textView = binding.textHome;
        // The home text shows the view model's message until the map loads; the loaded observer
        // then hides it.
        homeViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                textView.setText(s);
            }
        });

        /** Shared View Model related END */

        /** Location button determination related START */
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext());

        /** Location button determination related END */

        /** Location button show/hide related START */
        buttonLocation = view.findViewById(R.id.buttonLocation);
        // The starting icon means no fix. updateUIVtm switches it to the centered icon, and
        // MapUpdateListener changes it whenever the map moves.
        buttonLocation.setImageResource(R.drawable.outline_gps_not_fixed_24);
        // Collapses the sheet first so the map is visible, then reads the location right away or
        // asks for permission. A grant continues in the launcher callback.
        buttonLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    updateLocation();
                } else {
                    requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        });
        /** Location button show/hide related END */

        homeViewModel.getIsMapLoaded().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            // A true value builds the map: hides the status text, takes the map view, makes the
            // maps folder under the app's files directory if missing, and loads the map from it. A
            // false value changes nothing, leaving mapView null, which onResume and onPause check.
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if(aBoolean){
                    textView.setText("Map Loaded");
                    textView.setVisibility(View.GONE);
                    mapView = view.findViewById(R.id.mapView);
                    mapView.setClickable(true);
                    mapsFolder = requireActivity().getApplicationContext().getFilesDir() + "/maps/";
                    if(!(new File(mapsFolder)).exists()){
                        (new File(mapsFolder)).mkdirs();
                    }
                    initFiles(view);
                }

            }
        });

        // Starts the view model's loading, whose result reaches the loaded observer registered
        // above.
        homeViewModel.loadMap(requireActivity().getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Forwards resume to the map view only once it exists, which is after the loaded flag turned
     * true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    /**
     * Pauses the map view before the fragment's own pause, the reverse of the order in onResume.
     */
    @Override
    public void onPause() {
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Releases in order: tile source, the map database built from it, the map, the map view, then
     * the theme. Every field is nulled, so a recreated view builds new instances and
     * showPoiWayDetailsOnBottomLayer opens a new database.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;

        System.gc();

        if(tileSource!=null){
            tileSource.close();
            tileSource = null;
        }
        if(mapDatabase!=null) {
            mapDatabase.dispose();
            mapDatabase = null;
        }
        if(mapView!=null && mapView.map()!=null) {
            mapView.map().destroy();
        }
        if(mapView!=null){
            mapView.onDestroy();
            mapView = null;
        }
        if ( theme != null) {
            theme.dispose();
            theme = null;
        }
    }

    /**
     * Loads the map.
     */

    private boolean initFiles(View view) {
        // Always returns false; its only caller ignores the result.
        loadMap(view);
        return false;
    }

    /**
     * Created lazily from tileSource on the first detail lookup and disposed in onDestroyView.
     */
    MapDatabase mapDatabase = null;

    /**
     * Builds the whole map in a fixed order: input layers, tile source, language, base map, theme,
     * building and label layers, marker layer, start position, search, location layer, then the
     * first marker or location request. The building and label layers read from the base layer, so
     * they must follow setBaseMap.
     */
    @SuppressLint("RestrictedApi")
    private void loadMap(View view) {
        logUser("loading map", view);
        // These two layers go in first, so taps and move events are handled from the start.
        mapView.map().layers().add(new MapEventsReceiver(mapView.map()));
        mapView.map().layers().add(new MapUpdateListener(mapView.map()));

        // Tile source

        String mapFileName = "map-gh/map.map";
        // With the folder set in the loaded observer, the file is read from <files
        // dir>/maps/map-gh/map.map.
        final File mapDistFile = new File(mapsFolder + mapFileName);
        tileSource = new MapFileTileSource();
        tileSource.setMapFile(mapDistFile.getAbsolutePath());

        TileSource.OpenResult result = tileSource.open();

        // On failure the dialog shows the library's message, or a fallback text when it has none.
        // The method then returns before the marker layer, search and location layer exist, so
        // itemizedLayer and locationLayer stay null.
        if (!result.isSuccess()) {
            String message = result.getErrorMessage();
            AlertDialog.Builder errorBuilder = new AlertDialog.Builder(requireContext());
            errorBuilder.setMessage(message == null ? "Map loading failed. Please restart the application." : message);
            errorBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            errorBuilder.create().show();
            return;
        }

        // The language code comes from the preference stored under "home_time_zone", with "en" as
        // default. It is set on the tile source before the source becomes the base map.
        String preferredLanguageCode = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("home_time_zone", "en");
        tileSource.setPreferredLanguage(preferredLanguageCode);
        VectorTileLayer baseLayer = mapView.map().setBaseMap(tileSource);

        // Map info is optional. Without it langString keeps its value, the shared view model gets
        // no bounding box, and the start position below is skipped.
        if (tileSource.getMapInfo() != null) {
            String languagesPreference = tileSource.getMapInfo().languagesPreference;
            if(languagesPreference !=null){
                langString = languagesPreference;
            }
            BoundingBox boundingBox = tileSource.getMapInfo().boundingBox;
            if(storageViewModel!=null && boundingBox!=null){
                storageViewModel.setBoundingBox(boundingBox);
            }
        }
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // The "reply" preference names one of seven VtmThemes; any other value, and a missing
        // preference, fall back to DEFAULT. The returned theme is kept so onDestroyView can
        // dispose it.
        String themeString = sharedPreferences.getString("reply","DEFAULT");
        if(themeString.equals("DEFAULT")){
            theme = mapView.map().setTheme(VtmThemes.DEFAULT);
        }else if(themeString.equals("MAPZEN")){
            theme = mapView.map().setTheme(VtmThemes.MAPZEN);
        }else if(themeString.equals("OSMAGRAY")){
            theme = mapView.map().setTheme(VtmThemes.OSMAGRAY);
        }else if(themeString.equals("NEWTRON")){
            theme = mapView.map().setTheme(VtmThemes.NEWTRON);
        }else if(themeString.equals("OPENMAPTILES")){
            theme = mapView.map().setTheme(VtmThemes.OPENMAPTILES);
        }else if(themeString.equals("OSMARENDER")){
            theme = mapView.map().setTheme(VtmThemes.OSMARENDER);
        }else if(themeString.equals("TRONRENDER")){
            theme = mapView.map().setTheme(VtmThemes.TRONRENDER);
        }else{
            theme = mapView.map().setTheme(VtmThemes.DEFAULT);
        }

        mapView.map().layers().add(new BuildingLayer(mapView.map(), baseLayer));
        mapView.map().layers().add(new LabelLayer(mapView.map(), baseLayer));

        // Marker layer
        itemizedLayer = new ItemizedLayer(mapView.map(), (MarkerSymbol) null);
        // The layer has no default symbol, so each item needs its own marker, which
        // createMarkerItem attaches.
        mapView.map().layers().add(itemizedLayer);

        // Centers on the middle of the map's bounding box at scale 1 << 15 = 32768, i.e. zoom
        // level 15.
        GeoPoint center = null;
        if (tileSource.getMapInfo() != null) {
            center = tileSource.getMapInfo().boundingBox.getCenterPoint();
        }
        if (center != null) {
            mapView.map().setMapPosition(center.getLatitude(), center.getLongitude(), 1 << 15);

        }
        // loadSearch also sets up ads and chips. The location layer is added after the marker
        // layer, so it sits later in the layer list.
        loadSearch(view);
        loadLocationLayer(mapView.map(),view);
        Bundle bundleForPin = getArguments();
        // When the arguments carry isForPinDrop true, end_lat and end_lon are marked at zoom 17
        // and listed, and no location request is made. Otherwise, including when there are no
        // arguments, the flow asks for the current location.
        if(bundleForPin!=null){
            boolean isForPinDrop = bundleForPin.getBoolean("isForPinDrop",false);
            if(isForPinDrop) {
                final String end_point_text = bundleForPin.getString("end_text","");
                final double end_lat = bundleForPin.getDouble("end_lat");
                final double end_lon = bundleForPin.getDouble("end_lon");
                final GeoPoint end_point = new GeoPoint(end_lat, end_lon);

                onMapTapVtm(end_point, 17, true);
                showPoiWayDetailsOnBottomLayer(mapView.map(), end_point, null);
            } else {
                loadInitialLocation();

            }
        }else {
            loadInitialLocation();
        }
    }

    /**
     * Decodes the arrow and marker SVGs at 48 × scale pixels square, e.g. 96 × 96 at scale 2.0. A
     * failed decode only prints the trace and leaves that bitmap null. One stream variable serves
     * both reads; each stream is closed in its own finally block.
     */
    private void loadLocationLayer(final Map map, View view){

        Bitmap arrowBitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = getResources().openRawResource(R.raw.arrow);
            arrowBitmap = CanvasAdapter.decodeSvgBitmap(inputStream, (int) (48 * CanvasAdapter.getScale()), (int) (48 * CanvasAdapter.getScale()), 100);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        Bitmap markerBitmap = null;
        try {
            inputStream = getResources().openRawResource(R.raw.marker);
            markerBitmap = CanvasAdapter.decodeSvgBitmap(inputStream, (int) (48 * CanvasAdapter.getScale()), (int) (48 * CanvasAdapter.getScale()), 100);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        locationLayer = new LocationTextureLayer(map);

        locationLayer.locationRenderer.setBitmapArrow(arrowBitmap);
        locationLayer.locationRenderer.setBitmapMarker(markerBitmap);
        // Rotation follows the current fix's bearing only when the fix has one; otherwise
        // hasRotation is false and getRotation returns 0.
        locationLayer.locationRenderer.setCallback(new LocationCallback() {
            @Override
            public boolean hasRotation() {
                return mCurrentLocation != null && mCurrentLocation.hasBearing();
            }

            @Override
            public float getRotation() {
                float result = 0;
                if (mCurrentLocation != null && mCurrentLocation.hasBearing()) {
                    result = mCurrentLocation.getBearing();
                }
                return result;
            }
        });

        // Starts hidden; updateUIVtm enables it only for a fix inside the map's bounding box.
        locationLayer.setEnabled(false);
        map.layers().add(locationLayer);
    }

    /**
     * Same permission flow as the location button, run once when the map finishes loading.
     */
    private void loadInitialLocation(){
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            updateLocation();
        } else {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Checks that device settings meet a high-accuracy request, then reads the last known location
     * once per call. A resulting fix is stored in mCurrentLocation, pushed to the shared view
     * model and applied to the map by updateUIVtm.
     */
    private void updateLocation(){

        // The request and the settings request are built on the first call only. Later calls reuse
        // them, so changing the interval or priority constants affects only new fragment
        // instances.
        if (mLocationSettingsRequest == null) {
            if (mLocationRequest == null) {
                mLocationRequest = LocationRequest.create();
                mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
                mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            }
            // Sets the location request parameters.
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            mLocationSettingsRequest = builder.build();
        }

        if (mSettingsClient == null) {
            mSettingsClient = LocationServices.getSettingsClient(requireActivity());
        }
        // Listeners registered with the activity are removed when the activity stops, so a result
        // arriving after that is dropped.
        mSettingsClient
                // Before reading the location, invoke checkLocationSettings to ensure correct user's settings.
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(requireActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        if (fusedLocationClient != null) {
                            // A null location means no cached fix exists; nothing changes and the
                            // button keeps its current icon.
                            fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                                if (location != null) {
                                    mCurrentLocation = location;
                                    // The Handler takes the looper of the thread creating it; this
                                    // listener runs on the main thread, so the view model and the
                                    // UI are updated there on a later loop pass.
                                    new Handler().post(() -> {
                                        if (storageViewModel != null) {
                                            storageViewModel.setmCurrentLocation(mCurrentLocation);
                                        }
                                        updateUIVtm();
                                    });
                                }
                            });
                        }
                    }
                })
                .addOnFailureListener(requireActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only RESOLUTION_REQUIRED is acted on: it opens the system dialog with
                        // request code 1000. A failure to send that intent is swallowed, and any
                        // other status code does nothing.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(requireActivity(), REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    // Ignore the error.
                                }
                                break;
                        }
                    }
                });
    }
    /**
     * Sets up the search view, its suggestion adapter and listeners, then the ads and chips. Typed
     * text drives live suggestions from the POI database; submitting either jumps to a picked
     * suggestion or searches the typed term.
     */
    private void loadSearch(View view) {
        suggestionsList = new ArrayList<>();
        searchViewFirst = view.findViewById(R.id.searchView);
        if (searchViewFirst != null) {
            searchViewFirst.setVersion(1000);
            searchViewFirst.setVersionMargins(2001);
            searchViewFirst.setTextSize(16);
            searchViewFirst.setHint("Search here");
            searchViewFirst.setDivider(false);
            searchViewFirst.setAnimationDuration(300);
            searchViewFirst.setShadowColor(ContextCompat.getColor(requireActivity(), R.color.search_shadow_layout));
        }
        // Submit and change share the pipe-joined payload format: onQueryTextChange builds it and
        // onQueryTextSubmit splits it.
        searchViewFirst.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchViewFirst.close(false);
                if (!TextUtils.isEmpty(query)) {
                    // The query is either a plain typed term or a pipe-joined suggestion payload
                    // "category|osmId|lat|lon|name", so a split of five parts or more is treated
                    // as a picked suggestion. For example "N|n100000|51.5|-0.12|my location" gives
                    // lat at index 2, lon at 3 and the display name at 4.
                    String[] splitQuery = query.split("\\|");

                    // Only the payloads built in onQueryTextChange have five parts or more (a pipe
                    // in a name adds parts after the fourth); a typed term with a pipe has fewer.
                    if (splitQuery.length > 4) {   // user clicked on Item on Drop down menu
                        // The "my location" payload is kept out of the search history; every other
                        // picked name is added.
                        if (!splitQuery[4].equals("my location")) {
                            storageViewModel.getmHistoryDatabase().addItem(new SearchItem(splitQuery[4]));
                        }

                        // Double.parseDouble throws NumberFormatException when the third or fourth
                        // part is not a number.
                        final double poi_lat = Double.parseDouble(splitQuery[2]);
                        final double poi_lon = Double.parseDouble(splitQuery[3]);
                        GeoPoint poi_point = new GeoPoint(poi_lat, poi_lon);
                        onMapTapVtm(poi_point, 17, true);
                        showPoiWayDetailsOnBottomLayer(mapView.map(), poi_point, null);

                    } else {   // user pressed Submit button on Virtual keyboard after input the search term
                        // The whole typed query is searched, pipes included.
                        if (poisSubmit != null) {
                            // Removing the previous submit's observer stops an older result from
                            // moving the marker after this one.
                            poisSubmit.removeObservers(getViewLifecycleOwner());
                        }
                        poisSubmit = MapsApplication.Companion.getPoiDatabase().poiDao().getMatchedWords(query);
                        // Only the first POI with a name is used: it goes into history and, when
                        // it has coordinates, is marked at zoom 17 and listed. The return leaves
                        // this callback only, and it still happens when that POI lacks
                        // coordinates.
                        poisSubmit.observe(getViewLifecycleOwner(), pois -> {
                            if (pois != null) {
                                for (Poi poi : pois) {
                                    if (poi.getName() != null) {
                                        storageViewModel.getmHistoryDatabase().addItem(new SearchItem(poi.getName()));

                                        if ((poi.getLat() != null) && (poi.getLon() != null)) {
                                            final double poi_lat = poi.getLat();
                                            final double poi_lon = poi.getLon();
                                            GeoPoint poi_point = new GeoPoint(poi_lat, poi_lon);
                                            onMapTapVtm(poi_point, 17, true);
                                            showPoiWayDetailsOnBottomLayer(mapView.map(), poi_point, null);
                                        }

                                        return;
                                    }
                                }
                            }
                        });
                        // Runs right after the query starts, before its result arrives, so it
                        // redraws the suggestions that are already there.
                        searchAdapter.notifyDataSetChanged();
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Fill suggestionList when User types something

                suggestionsList.clear();
                // The "my location" entry goes first, with a five-part payload, so the submit
                // handler's split reads its coordinates at indexes 2 and 3.
                if (mCurrentLocation != null) {
                    suggestionsList.add(new SearchItem("my location",
                            "N|n100000|" + Double.toString(mCurrentLocation.getLatitude()) + "|" +
                                    Double.toString(mCurrentLocation.getLongitude()) + "|my location"));
                }
                // With empty text no query runs and the adapter is not given the cleared list, so
                // the previous suggestions stay on screen.
                if (!TextUtils.isEmpty(newText) && newText.length() > 0) {

                    if (poisIntermediate != null) {
                        poisIntermediate.removeObservers(getViewLifecycleOwner());
                    }
                    poisIntermediate = MapsApplication.Companion.getPoiDatabase().poiDao().getMatchedWords(newText);
                    poisIntermediate.observe(getViewLifecycleOwner(), pois -> {

                        if(pois!=null) {
                            for (Poi poi : pois) {
                                if (poi.getName() != null && poi.getLat()!= null && poi.getLon() != null) {
                                    // Only POIs with a name and both coordinates become
                                    // suggestions. Example: category 5, osm id 42, lat 48.2, lon
                                    // 16.3, name "Cafe" gives "5|42|48.2|16.3|Cafe"; a null
                                    // category gives an empty first part.
                                    suggestionsList.add(new SearchItem(poi.getName(), "" +
                                            ((poi.getCategoryId() != null) ? Integer.toString(poi.getCategoryId()) : "") +
                                            "|" + poi.getOsmId() + "|" + (poi.getLat()) + "|" + (poi.getLon()) + "|" + poi.getName()));

                                }
                            }
                        }

                        searchAdapter.setSuggestionsList(suggestionsList);
                        searchAdapter.notifyDataSetChanged();
                    });
                }

                return true;
            }

        });

        // Opening the search collapses the bottom sheet; closing it makes the location button
        // visible.
        searchViewFirst.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
            @Override
            public void onOpen() {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            @Override
            public void onClose() {
                buttonLocation.setVisibility(View.VISIBLE);
            }
        });
        // The adapter starts with a copy of the list; later setSuggestionsList calls hand it the
        // live list itself.
        searchAdapter = new SearchAdapter(requireContext(), new ArrayList(suggestionsList));

        // The query is taken from the clicked text, or from the item's text view when that text is
        // empty. The visible text is then set to the item's title.
        searchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String text) {
                TextView textView = view.findViewById(R.id.textView_item_text);
                String query = TextUtils.isEmpty(text) ? "" : text;
                if (!TextUtils.isEmpty(query)) {
                    searchViewFirst.setQuery(query);
                } else {
                    if (!TextUtils.isEmpty(textView.getText().toString())) {
                        searchViewFirst.setQuery(textView.getText().toString());
                    }
                }
                String title = textView.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    searchViewFirst.setText(title);
                }
            }
        });
        searchViewFirst.setAdapter(searchAdapter);

        loadAds(view);
        loadChips(view);
    }


    /**
     * Converts the screen width to density-independent pixels for the adaptive banner. Example:
     * 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), adWidth);
    }

    /**
     * In landscape the ad container is hidden and nothing is loaded. In portrait the Mobile Ads
     * SDK is initialized, and a new ad view is added to the container and loads an anchored
     * adaptive banner sized by getAdSize.
     */
    void loadAds(View view) {
        FrameLayout adContainerView = view.findViewById(R.id.adFrameLayout);

        int orientation = this.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In Landscape mode
            adContainerView.setVisibility(View.GONE);
        } else {
            // In portrait mode

            MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdView adView = new AdView(requireContext());
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            adContainerView.addView(adView);


            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            AdSize adSize = getAdSize();
            // Set the adaptive ad size to the ad view.
            adView.setAdSize(adSize);

            // Start loading the ad in the background.
            adView.loadAd(adRequest);


        }
    }

    /**
     * Finds the nine category chips. Each click handler selects its own chip and deselects the
     * other eight, then lists matches inside the current viewport, taken as the box with zero
     * extra margin. The two strings and the PoiType are passed unchanged to HomeViewModel's fixed
     * search.
     */
    void loadChips(final View view){
        chipRail = view.findViewById(R.id.chip_railway);
        chipRail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chipRail.setSelected(true);
                chipBus.setSelected(false);
                chipHotel.setSelected(false);
                chipShop.setSelected(false);
                chipHospital.setSelected(false);
                chipRestaurants.setSelected(false);
                chipPharmacies.setSelected(false);
                chipAttractions.setSelected(false);
                chipTourism.setSelected(false);
                // Both strings are empty here; this call differs from the bus chip's only in its
                // PoiType.
                showSearchedPoisOnBottomLayer("", "", mapView.map().getBoundingBox(0), PoiType.RAILWAY_ONLY);
            }
        });

        chipBus = view.findViewById(R.id.chip_highway);
        chipBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chipRail.setSelected(false);
                chipBus.setSelected(true);
                chipHotel.setSelected(false);
                chipShop.setSelected(false);
                chipHospital.setSelected(false);
                chipRestaurants.setSelected(false);
                chipPharmacies.setSelected(false);
                chipAttractions.setSelected(false);
                chipTourism.setSelected(false);
                showSearchedPoisOnBottomLayer("", "", mapView.map().getBoundingBox(0), PoiType.HIGHWAY_ONLY);
            }
        });

        chipHotel = view.findViewById(R.id.chip_hotels);
        chipHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chipRail.setSelected(false);
                chipBus.setSelected(false);
                chipHotel.setSelected(true);
                chipShop.setSelected(false);
                chipHospital.setSelected(false);
                chipRestaurants.setSelected(false);
                chipPharmacies.setSelected(false);
                chipAttractions.setSelected(false);
                chipTourism.setSelected(false);
                // The hotel and attraction chips share PoiType.TOURISM and differ only in their
                // strings; the hospital and pharmacy chips likewise share AMENITY.
                showSearchedPoisOnBottomLayer("hotel", "hostel", mapView.map().getBoundingBox(0), PoiType.TOURISM);
            }
        });

        chipTourism = view.findViewById(R.id.chip_tourism);
        chipTourism.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chipRail.setSelected(false);
                chipBus.setSelected(false);
                chipHotel.setSelected(false);
                chipShop.setSelected(false);
                chipHospital.setSelected(false);
                chipRestaurants.setSelected(false);
                chipPharmacies.setSelected(false);
                chipAttractions.setSelected(false);
                chipTourism.setSelected(true);
                showSearchedPoisOnBottomLayer("", "", mapView.map().getBoundingBox(0), PoiType.TOURISM_ONLY);
            }
        });

        chipHospital = view.findViewById(R.id.chip_hospitals);
        chipHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chipRail.setSelected(false);
                chipBus.setSelected(false);
                chipHospital.setSelected(true);
                chipShop.setSelected(false);
                chipHotel.setSelected(false);
                chipRestaurants.setSelected(false);
                chipPharmacies.setSelected(false);
                chipAttractions.setSelected(false);
                chipTourism.setSelected(false);
                showSearchedPoisOnBottomLayer("hospital", "hospital", mapView.map().getBoundingBox(0), PoiType.AMENITY);
            }
        });

        chipShop = view.findViewById(R.id.chip_shops);
        chipShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chipRail.setSelected(false);
                chipBus.setSelected(false);
                chipShop.setSelected(true);
                chipHotel.setSelected(false);
                chipHospital.setSelected(false);
                chipRestaurants.setSelected(false);
                chipPharmacies.setSelected(false);
                chipAttractions.setSelected(false);
                chipTourism.setSelected(false);
                showSearchedPoisOnBottomLayer("shop", "shop", mapView.map().getBoundingBox(0), PoiType.SHOP);
            }
        });

        chipRestaurants = view.findViewById(R.id.chip_restaurants);
        chipRestaurants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chipRail.setSelected(false);
                chipBus.setSelected(false);
                chipShop.setSelected(false);
                chipHotel.setSelected(false);
                chipHospital.setSelected(false);
                chipRestaurants.setSelected(true);
                chipPharmacies.setSelected(false);
                chipAttractions.setSelected(false);
                chipTourism.setSelected(false);
                showSearchedPoisOnBottomLayer("restaurant", "cafe", mapView.map().getBoundingBox(0), PoiType.RESTAURANT);
            }
        });

        chipPharmacies = view.findViewById(R.id.chip_pharmacies);
        chipPharmacies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chipRail.setSelected(false);
                chipBus.setSelected(false);
                chipShop.setSelected(false);
                chipHotel.setSelected(false);
                chipHospital.setSelected(false);
                chipRestaurants.setSelected(false);
                chipPharmacies.setSelected(true);
                chipAttractions.setSelected(false);
                chipTourism.setSelected(false);
                showSearchedPoisOnBottomLayer("pharmacy", "pharmacy", mapView.map().getBoundingBox(0), PoiType.AMENITY);
            }
        });

        chipAttractions = view.findViewById(R.id.chip_attractions);
        chipAttractions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chipRail.setSelected(false);
                chipBus.setSelected(false);
                chipShop.setSelected(false);
                chipHotel.setSelected(false);
                chipHospital.setSelected(false);
                chipRestaurants.setSelected(false);
                chipPharmacies.setSelected(false);
                chipAttractions.setSelected(true);
                chipTourism.setSelected(false);
                showSearchedPoisOnBottomLayer("attraction", "attraction", mapView.map().getBoundingBox(0), PoiType.TOURISM);
            }
        });
    }


    /**
     * Places a single marker at the given point and optionally centers the map on it.
     */
    protected boolean onMapTapVtm(GeoPoint geoPoint, int zoomLevel, boolean isForceCenterSet) {
        // A map file that failed to open leaves no marker layer, and a tap then marks nothing.
        if (itemizedLayer == null)
            return false;
        // Clearing first keeps at most one marker on the layer at any time.
        itemizedLayer.removeAllItems();
        MarkerItem markerItem = createMarkerItem(geoPoint, R.drawable.ic_my_location_red_24dp);
        itemizedLayer.addItem(markerItem);
        // Forces a redraw, so the marker shows even when the position stays the same.
        mapView.map().updateMap(true);
        // The position takes a scale, not a level: 1 << zoomLevel turns level 17 into 131072.
        if (isForceCenterSet) {
            mapView.map().setMapPosition(geoPoint.getLatitude(), geoPoint.getLongitude(), 1 << zoomLevel);
        }

        return true;
    }

    /**
     * Despite its name it also clears the layer before adding, so it differs from onMapTapVtm only
     * in taking the drawable as a parameter and in having no null check: itemizedLayer must
     * already exist.
     */
    protected boolean onMapTapVtmAddAdditionalItem(GeoPoint geoPoint, int zoomLevel, boolean isForceCenterSet, int resourceId) {
        itemizedLayer.removeAllItems();
        MarkerItem markerItem = createMarkerItem(geoPoint, resourceId);
        itemizedLayer.addItem(markerItem);

        mapView.map().updateMap(true);
        if (isForceCenterSet) {
            mapView.map().setMapPosition(geoPoint.getLatitude(), geoPoint.getLongitude(), 1 << zoomLevel);
        }

        return true;
    }

    /**
     * Applies mCurrentLocation to the map. Inside the map's bounding box it moves and shows the
     * location layer, centers at zoom 17, marks the button as centered and lists what is nearby.
     * Outside the box it only warns. Without a map view, a fix or map info it does nothing.
     */
    private void updateUIVtm() {
        if (mapView != null && mCurrentLocation != null) {
            GeoPoint point = new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            if(tileSource!=null && tileSource.getMapInfo()!=null ){
                if(tileSource.getMapInfo().boundingBox.contains(point)){
                    // The accuracy in meters sets the size of the accuracy circle drawn around the
                    // position.
                    locationLayer.setPosition(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mCurrentLocation.getAccuracy());
                    locationLayer.setEnabled(true);
                    // 1 << 17 = 131072 is the scale for zoom level 17. This move raises a move
                    // event, which MapUpdateListener handles on its own.
                    mapView.map().setMapPosition(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), 1 << 17);
                    // Change availability of Location button image
                    if (buttonLocation != null) {
                        buttonLocation.setImageResource(R.drawable.outline_gps_fixed_centered_24);
                    }
                    showPoiWayDetailsOnBottomLayer(mapView.map(), new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), null);

                } else{
                    // The check runs before the dialog is built, so even a stream of outside fixes
                    // shows it once.
                    if(!isOutsideMapAreaAlertShown && getContext()!=null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setMessage("Your current position is located outside the map area.");

                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        // Create the AlertDialog
                        AlertDialog dialogInstance = builder.create();
                        dialogInstance.show();
                    }
                    // The flag is set even when no context was available, so after any outside fix
                    // the dialog never appears again for this instance.
                    isOutsideMapAreaAlertShown = true;
                }
            }
        }
    }

    /**
     * Input layer added first in loadMap. A tap lists what lies at the tapped point and moves the
     * single marker there. Any other gesture arriving with ACTION_DOWN clears the chip selection.
     */
    class MapEventsReceiver extends Layer implements GestureListener {

        MapEventsReceiver(Map map) {
            super(map);
        }

        @Override
        public boolean onGesture(Gesture g, MotionEvent e) {
            if ((g instanceof Gesture.Tap)) {
                // Converts the tap's screen pixels to latitude and longitude with the current
                // viewport.
                GeoPoint tapGeoPoint = mMap.viewport().fromScreenPoint(e.getX(), e.getY());
                showPoiWayDetailsOnBottomLayer(mMap, tapGeoPoint, null);
                // Keeps the current zoom and passes false, so the map does not recenter on a tap.
                onMapTapVtm(tapGeoPoint, mMap.getMapPosition().getZoomLevel(), false);
                return true;
            }

            // Every chip is null-checked because gestures may arrive before loadChips has run.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {

                if (chipRail != null && chipRail.isSelected()) {
                    chipRail.setSelected(false);
                }
                if (chipBus != null && chipBus.isSelected()) {
                    chipBus.setSelected(false);
                }

                if (chipHotel != null && chipHotel.isSelected()) {
                    chipHotel.setSelected(false);
                }

                if (chipTourism != null && chipTourism.isSelected()) {
                    chipTourism.setSelected(false);
                }

                if (chipHospital != null && chipHospital.isSelected()) {
                    chipHospital.setSelected(false);
                }

                if (chipShop != null && chipShop.isSelected()) {
                    chipShop.setSelected(false);
                }
                if (chipRestaurants != null && chipRestaurants.isSelected()) {
                    chipRestaurants.setSelected(false);
                }
                if (chipPharmacies != null && chipPharmacies.isSelected()) {
                    chipPharmacies.setSelected(false);
                }
                if (chipAttractions != null && chipAttractions.isSelected()) {
                    chipAttractions.setSelected(false);
                }
            }

            // Returning false leaves these gestures to the other layers, such as panning and
            // zooming.
            return false;
        }
    }

    /**
     * Keeps the location button icon in step with the map. A move means the map is no longer
     * centered on the user, so the centered icon set by updateUIVtm is replaced.
     */
    class MapUpdateListener extends Layer implements Map.UpdateListener {

        MapUpdateListener(Map map) {
            super(map);
        }

        @Override
        public void onMapEvent(Event e, MapPosition mapPosition) {
            // Once the map is moved it is no longer centered on the user's position
            if (e == Map.MOVE_EVENT) {
                // With a known fix the icon shows that a fix exists; without one it shows that
                // there is none.
                if (mCurrentLocation != null) {
                    buttonLocation.setImageResource(R.drawable.outline_gps_fixed_24);
                } else {
                    buttonLocation.setImageResource(R.drawable.outline_gps_not_fixed_24);
                }
            }
        }
    }

    /**
     * Both overloads log at info level under the tag "GH".
     */
    private void log(String msg) {
        Log.i("GH", msg);
    }

    private void log(String msg, Throwable t) {
        Log.i("GH", msg, t);
    }

    /**
     * The view parameter is ignored; the message only goes to the log.
     */
    private void logUser(String str, View view) {
        log(str);
    }

    /**
     * Anchors the bitmap at (0.5, 1), its bottom center, so the tip of a pin drawable sits on the
     * point. Title and description stay empty.
     */
    private MarkerItem createMarkerItem(GeoPoint p, int resource) {
        Drawable drawable = getResources().getDrawable(resource);
        Bitmap bitmap = AndroidGraphics.drawableToBitmap(drawable);
        MarkerSymbol markerSymbol = new MarkerSymbol(bitmap, 0.5f, 1f);
        MarkerItem markerItem = new MarkerItem("", "", p);
        markerItem.setMarker(markerSymbol);
        return markerItem;
    }

    /**
     * Converts the point to pixels at the current zoom and reads labels for the rectangle of tiles
     * reached by the radius around it. Example: with a radius of 32 px, a point 10 px from a
     * tile's left edge reaches the tile to its left, so x0 and x1 differ by one; a point deep
     * inside a tile reads only that tile.
     */
    private MapReadResult readMap(Map map, MapDatabase mapDatabase, float radius, GeoPoint geoPoint) {

        long mapSize = MercatorProjection.getMapSize((byte) map.getMapPosition().getZoomLevel());

        double px = MercatorProjection.longitudeToPixelX(geoPoint.getLongitude(), mapSize);
        double py = MercatorProjection.latitudeToPixelY(geoPoint.getLatitude(), mapSize);

        int x0 = MercatorProjection.pixelXToTileX(px - radius, (byte) map.getMapPosition().getZoomLevel());
        int x1 = MercatorProjection.pixelXToTileX(px + radius, (byte) map.getMapPosition().getZoomLevel());
        int y0 = MercatorProjection.pixelYToTileY(py - radius, (byte) map.getMapPosition().getZoomLevel());
        int y1 = MercatorProjection.pixelYToTileY(py + radius, (byte) map.getMapPosition().getZoomLevel());

        return mapDatabase.readLabels(
                new Tile(x0, y0, (byte) map.getMapPosition().getZoomLevel()),
                new Tile(x1, y1, (byte) map.getMapPosition().getZoomLevel())
        );
    }

    /**
     * Returns every POI of the read result, whatever its screen distance; e and radius do not
     * filter. It returns null for a null result and also when the result has no POIs.
     */
    private List<PointOfInterest> getPointOfInterestsForMotionEvent(MotionEvent e, MapReadResult mapReadResult, Map map, float radius) {

        List<PointOfInterest> pointList = null;
        if (mapReadResult == null) {
            return null;
        }

        for (PointOfInterest pointOfInterest : mapReadResult.pointOfInterests) {
            Point point = new Point();
            map.viewport().toScreenPoint(pointOfInterest.position, false, point);
            double distance = (e != null) ? point.distance(new Point(e.getX(), e.getY())) : 0;
            if (pointList == null) {
                pointList = new ArrayList<>();
            }
            pointList.add(pointOfInterest);
        }
        return pointList;
    }

    /**
     * Keeps only polygon ways whose first point ring contains the point, such as areas the point
     * lies inside; lines are dropped. Returns null when nothing matches.
     */
    private List<Way> getWays(MapReadResult mapReadResult, GeoPoint geoPoint) {

        List<Way> wayList = null;
        if (mapReadResult == null) {
            return null;
        }

        for (Way way : mapReadResult.ways) {
            if (way.geometryType == GeometryBuffer.GeometryType.POLY) {
                if (GeoPointUtils.contains(way.geoPoints[0], geoPoint)) {
                    if (wayList == null) {
                        wayList = new ArrayList<>();
                    }
                    wayList.add(way);
                }
            }
        }
        return wayList;
    }


    /**
     * Lists the POIs and areas at a point in the bottom sheet and half-expands it. A new adapter
     * is built on every call, with navigation and selection callbacks. A database that cannot be
     * opened leaves the list empty, and the sheet still opens.
     */
    private void showPoiWayDetailsOnBottomLayer(final Map map, final GeoPoint geoPoint, MotionEvent e) {
        float radius = TOUCH_RADIUS * CanvasAdapter.getScale();


        try {
            // The database is built on the first call; a failure is only printed, and later calls
            // try again because the field stays null.
            if (mapDatabase == null) {
                mapDatabase = new MapDatabase(tileSource);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MapReadResult mapReadResult = null;
        List<PointOfInterest> pointOfInterestList = null;
        List<Way> wayList = null;

        if (mapDatabase != null) {
            mapReadResult = readMap(map, mapDatabase, radius, geoPoint);
            if (mapReadResult != null) {
                pointOfInterestList = getPointOfInterestsForMotionEvent(e, mapReadResult, map, radius);
                wayList = getWays(mapReadResult, geoPoint);
            }
        }

        // POIs are listed before ways, each as its own item.
        List<PoiListItem> poiSearchList = new ArrayList<>();

        recyclerViewPoiList = getView().findViewById(R.id.recyclerViewPoiList);
        StringBuilder infoSb = new StringBuilder();
        if (pointOfInterestList != null) {

            for (PointOfInterest pointOfInterest : pointOfInterestList) {
                PoiListItem item = new PoiListItem(pointOfInterest, null, null, false, -1);
                poiSearchList.add(item);
            }
        }

        if (wayList != null) {
            for (Way way : wayList) {
                PoiListItem item = new PoiListItem(null, way, null, false, -1);
                poiSearchList.add(item);
            }

        }

        // The user's position goes to the adapter only when it lies inside the map's bounding box;
        // otherwise the adapter receives null.
        boolean isUserLocationInsideMap = false;
        GeoPoint current_location = null;
        try {
            current_location = null;
            if (mCurrentLocation != null) {
                current_location = new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }
            if (tileSource != null && tileSource.getMapInfo() != null && current_location != null && tileSource.getMapInfo().boundingBox.contains(current_location)) {
                isUserLocationInsideMap = true;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        PoiListAdapter poiListAdapter = new PoiListAdapter(
                (isUserLocationInsideMap) ? current_location : null,
                new PoiListAdapter.OnSelectPoiListItemListener() {
                    // Picks the destination by item kind: a search POI gives its coordinates and
                    // name, a map POI its position and name tag, a way its label position and name
                    // tag. Nothing happens without a destination. The start point is the location
                    // the adapter passes in.
                    @Override
                    public void onNavigate(final int position, final PoiListItem item, final GeoPoint current_location) {
                        String end_point_text = "";
                        GeoPoint end_point = null;
                        Poi poi = item.getPoiSearch();
                        if (poi != null) {
                            if( item.getPoiSearch().getLat() != null && item.getPoiSearch().getLon() != null){
                                end_point = new GeoPoint(item.getPoiSearch().getLat(), item.getPoiSearch().getLon());
                            }
                            end_point_text = item.getPoiSearch().getName();
                        } else {
                            PointOfInterest pointOfInterest = item.getPointOfInterest();
                            if (pointOfInterest != null) {
                                end_point = pointOfInterest.position;

                                for (Tag tag : pointOfInterest.tags) {
                                    if (tag.key == "name") {
                                        if (tag.value != null) {
                                            end_point_text = tag.value;
                                            break;
                                        }
                                    }
                                }

                            } else {
                                Way way = item.getWay();
                                if (way != null) {
                                    for (Tag tag : way.tags) {
                                        if (tag.key == "name") {

                                            if (tag.value != null) {
                                                end_point_text = tag.value;
                                                break;
                                            }
                                        }
                                    }
                                    end_point = way.labelPosition;
                                }
                            }
                        }
                        if (end_point != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isForNavigation", true);
                            bundle.putString("start_text", "my current location");
                            bundle.putDouble("start_lat", current_location.getLatitude());
                            bundle.putDouble("start_lon", current_location.getLongitude());
                            bundle.putString("end_text", end_point_text);
                            bundle.putDouble("end_lat", end_point.getLatitude());
                            bundle.putDouble("end_lon", end_point.getLongitude());
                            // These bundle keys are the contract with the dashboard destination;
                            // renaming one on either side breaks the route handover.
                            Navigation.findNavController(getView()).navigate(R.id.action_navigation_home_to_navigation_dashboard, bundle);

                        }
                    }

                    @Override
                    public void onSelectPoiListItem(int position, PoiListItem item) {
                        PointOfInterest pointOfInterest = item.getPointOfInterest();
                        Way way = item.getWay();
                        GeoPoint poi_point = null;
                        if (pointOfInterest != null) {
                            poi_point = pointOfInterest.position;
                        } else {
                            if (way != null) {
                                poi_point = way.labelPosition;
                            }
                        }
                        if (poi_point != null) {
                            onMapTapVtm(poi_point, 17, true);
                        }
                    }
                });
        recyclerViewPoiList.setAdapter(poiListAdapter);
        poiListAdapter.submitList(poiSearchList);

        // Opens the sheet even when the list is empty.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);

        if (infoSb.length() > 0) {
            Context context = getContext();

        }

    }

    /**
     * Lists the fixed-search results for a category inside a bounding box. The adapter is set at
     * once and fills when the query emits. Each new call removes the observers of the previous
     * query, so an older chip's results cannot arrive later.
     */
    private void showSearchedPoisOnBottomLayer(String navString, String categoryString, BoundingBox boundingBox, PoiType poiType) {

        List<PoiListItem> poiSearchList = new ArrayList<>();

        recyclerViewPoiList = getView().findViewById(R.id.recyclerViewPoiList);
        boolean isUserLocationInsideMap = false;
        GeoPoint current_location = null;
        try {
            current_location = null;
            if (mCurrentLocation != null) {
                current_location = new GeoPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }
            if (tileSource != null && tileSource.getMapInfo() != null && tileSource.getMapInfo().boundingBox.contains(current_location)) {
                isUserLocationInsideMap = true;
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

        PoiListAdapter poiListAdapter = new PoiListAdapter(
                (isUserLocationInsideMap) ? current_location : null,
                new PoiListAdapter.OnSelectPoiListItemListener() {
                    @Override
                    public void onNavigate(final int position, final PoiListItem item, final GeoPoint current_location) {
                        String end_point_text = "";
                        GeoPoint end_point = null;
                        Poi poi = item.getPoiSearch();
                        if (poi != null) {
                            if( item.getPoiSearch().getLat() != null && item.getPoiSearch().getLon() != null){
                                end_point = new GeoPoint(item.getPoiSearch().getLat(), item.getPoiSearch().getLon());
                            }
                            end_point_text = item.getPoiSearch().getName();
                        } else {
                            PointOfInterest pointOfInterest = item.getPointOfInterest();
                            if (pointOfInterest != null) {
                                end_point = pointOfInterest.position;

                                for (Tag tag : pointOfInterest.tags) {
                                    if (tag.key == "name") {
                                        if (tag.value != null) {
                                            end_point_text = tag.value;
                                            break;
                                        }
                                    }
                                }

                            } else {
                                Way way = item.getWay();
                                if (way != null) {
                                    for (Tag tag : item.getPointOfInterest().tags) {
                                        if (tag.key == "name") {

                                            if (tag.value != null) {
                                                end_point_text = tag.value;
                                                break;
                                            }
                                        }
                                    }
                                    end_point = way.labelPosition;
                                }
                            }
                        }
                        if (end_point != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isForNavigation", true);
                            bundle.putString("start_text", "my current location");
                            bundle.putDouble("start_lat", current_location.getLatitude());
                            bundle.putDouble("start_lon", current_location.getLongitude());
                            bundle.putString("end_text", end_point_text);
                            bundle.putDouble("end_lat", end_point.getLatitude());
                            bundle.putDouble("end_lon", end_point.getLongitude());
                            Navigation.findNavController(getView()).navigate(R.id.action_navigation_home_to_navigation_dashboard, bundle);

                        }
                    }

                    // Unlike the detail list, search POIs are handled here too, using their stored
                    // coordinates when both are present.
                    @Override
                    public void onSelectPoiListItem(int position, PoiListItem item) {
                        PointOfInterest pointOfInterest = item.getPointOfInterest();
                        Way way = item.getWay();
                        Poi poi = item.getPoiSearch();
                        GeoPoint poi_point = null;
                        if (pointOfInterest != null) {
                            poi_point = pointOfInterest.position;
                        } else {
                            if (way != null) {
                                poi_point = way.labelPosition;
                            } else if (poi != null) {
                                if ((poi.getLat() != null) && (poi.getLon() != null)) {
                                    poi_point = new GeoPoint(poi.getLat(), poi.getLon());
                                }
                            }
                        }
                        if (poi_point != null) {
                            onMapTapVtm(poi_point, 17, true);
                        }
                    }
                });

        recyclerViewPoiList.setAdapter(poiListAdapter);
        if (poisSearched != null) {
            poisSearched.removeObservers(getViewLifecycleOwner());
        }
        // The query itself is defined by HomeViewModel; this method only displays its results.
        poisSearched = homeViewModel.getFixedSearchForBoundingBox(navString, categoryString, boundingBox, poiType);
        poisSearched.observe(getViewLifecycleOwner(), pois -> {
            // Only POIs with a name and both coordinates become list items. A null emission leaves
            // the list and the sheet unchanged.
            if(pois!=null) {
                for (Poi poi : pois) {

                    if (poi.getName() != null && poi.getLat() != null && poi.getLon() != null) {
                        PoiListItem item = new PoiListItem(null, null, poi, false, -1);
                        poiSearchList.add(item);
                    }

                }
                poiListAdapter.submitList(poiSearchList);

                // The sheet opens only after results arrive, unlike the detail list, which opens
                // immediately.
                sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }
        });

    }

}
