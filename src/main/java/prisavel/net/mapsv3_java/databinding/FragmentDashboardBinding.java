/*
 * Binds the eleven views of the fragment_dashboard layout to typed fields. Both inflate overloads
 * inflate the layout without attaching it, add the root to the parent only when asked, and pass
 * the root to bind. bind looks up each required child by ID in a fixed order and builds the
 * binding only when every view is found. The first missing view stops the search, and its resource
 * name is reported in a NullPointerException. Callers reach the layout through getRoot and the
 * public fields.
 */
package prisavel.net.mapsv3_java.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lapism.searchview.SearchView;
import org.oscim.android.MapView;

import prisavel.net.mapsv3_java.R;

/**
 * Holds the views of the fragment_dashboard layout.
 */
public final class FragmentDashboardBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot. bind casts the view it receives to CoordinatorLayout,
   * so a root of any other type throws ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton buttonLocation;

  @NonNull
  public final FloatingActionButton buttonLocationLock;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final SearchView searchViewDestination;

  @NonNull
  public final TextView textDashboard;

  @NonNull
  public final TextView textViewCopyRightOSM;

  @NonNull
  public final TextView textViewDistance;

  @NonNull
  public final TextView textViewGPSSpeed;

  @NonNull
  public final LinearLayout viewGroupDistance;

  @NonNull
  public final LinearLayout viewGroupGPSSpeed;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentDashboardBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton buttonLocation,
      @NonNull FloatingActionButton buttonLocationLock, @NonNull MapView mapView,
      @NonNull SearchView searchView, @NonNull SearchView searchViewDestination,
      @NonNull TextView textDashboard, @NonNull TextView textViewCopyRightOSM,
      @NonNull TextView textViewDistance, @NonNull TextView textViewGPSSpeed,
      @NonNull LinearLayout viewGroupDistance, @NonNull LinearLayout viewGroupGPSSpeed) {
    this.rootView = rootView;
    this.buttonLocation = buttonLocation;
    this.buttonLocationLock = buttonLocationLock;
    this.mapView = mapView;
    this.searchView = searchView;
    this.searchViewDestination = searchViewDestination;
    this.textDashboard = textDashboard;
    this.textViewCopyRightOSM = textViewCopyRightOSM;
    this.textViewDistance = textViewDistance;
    this.textViewGPSSpeed = textViewGPSSpeed;
    this.viewGroupDistance = viewGroupDistance;
    this.viewGroupGPSSpeed = viewGroupGPSSpeed;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here means inflate returns the layout's own root rather than the parent.
    // Attaching is left to addView, so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent despite @Nullable; with a null parent this
      // call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets any failed lookup jump past the constructor to the error code below,
    // with id still holding the ID that failed.
    missingId: {
      // Lookups run in field order, so when several views are missing only the first in this order
      // is reported.
      id = R.id.buttonLocation;
      // findChildViewById searches the views below rootView for the ID and returns null when none
      // matches.
      FloatingActionButton buttonLocation = ViewBindings.findChildViewById(rootView, id);
      if (buttonLocation == null) {
        break missingId;
      }

      id = R.id.buttonLocationLock;
      FloatingActionButton buttonLocationLock = ViewBindings.findChildViewById(rootView, id);
      if (buttonLocationLock == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.searchViewDestination;
      SearchView searchViewDestination = ViewBindings.findChildViewById(rootView, id);
      if (searchViewDestination == null) {
        break missingId;
      }

      // The resource ID is text_dashboard, while the field is named textDashboard.
      id = R.id.text_dashboard;
      TextView textDashboard = ViewBindings.findChildViewById(rootView, id);
      if (textDashboard == null) {
        break missingId;
      }

      id = R.id.textViewCopyRightOSM;
      TextView textViewCopyRightOSM = ViewBindings.findChildViewById(rootView, id);
      if (textViewCopyRightOSM == null) {
        break missingId;
      }

      id = R.id.textViewDistance;
      TextView textViewDistance = ViewBindings.findChildViewById(rootView, id);
      if (textViewDistance == null) {
        break missingId;
      }

      id = R.id.textViewGPSSpeed;
      TextView textViewGPSSpeed = ViewBindings.findChildViewById(rootView, id);
      if (textViewGPSSpeed == null) {
        break missingId;
      }

      id = R.id.viewGroupDistance;
      LinearLayout viewGroupDistance = ViewBindings.findChildViewById(rootView, id);
      if (viewGroupDistance == null) {
        break missingId;
      }

      id = R.id.viewGroupGPSSpeed;
      LinearLayout viewGroupGPSSpeed = ViewBindings.findChildViewById(rootView, id);
      if (viewGroupGPSSpeed == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast requires the layout's top-level
      // element to be a CoordinatorLayout.
      return new FragmentDashboardBinding((CoordinatorLayout) rootView, buttonLocation,
          buttonLocationLock, mapView, searchView, searchViewDestination, textDashboard,
          textViewCopyRightOSM, textViewDistance, textViewGPSSpeed, viewGroupDistance,
          viewGroupGPSSpeed);
    }
    // Reached only by a break. getResourceName turns the int ID into its package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, means a caller never receives a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
