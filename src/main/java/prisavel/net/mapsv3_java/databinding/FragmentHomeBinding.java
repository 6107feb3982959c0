/*
 * Binds the six views of the fragment_home layout to typed fields by the same path as the
 * dashboard binding. inflate inflates without attaching, optionally adds the root to the parent,
 * and hands the root to bind. bind checks each ID in order and throws a NullPointerException that
 * names the first missing one. In the tests, startApp treats text_home turning GONE as the sign
 * that the Explore map has loaded.
 */
package prisavel.net.mapsv3_java.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lapism.searchview.SearchView;
import org.oscim.android.MapView;

import prisavel.net.mapsv3_java.R;

/**
 * Holds the views of the fragment_home layout; the bottom sheet it includes has its own binding,
 * FragmentHomeDetailsBottomSheetBinding.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * bind casts the given root to CoordinatorLayout, so the layout's top element must be one.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout adFrameLayout;

  @NonNull
  public final ImageButton imageButtonSlideBottomSheet;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final SearchView searchView;

  /**
   * The view under ID text_home. Tests wait for its visibility to become GONE before touching the
   * map.
   */
  @NonNull
  public final TextView textHome;

  @NonNull
  public final TextView textViewCopyRightOSM;

  /**
   * Private, so only bind creates instances, after every view has been found.
   */
  private FragmentHomeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout adFrameLayout, @NonNull ImageButton imageButtonSlideBottomSheet,
      @NonNull MapView mapView, @NonNull SearchView searchView, @NonNull TextView textHome,
      @NonNull TextView textViewCopyRightOSM) {
    this.rootView = rootView;
    this.adFrameLayout = adFrameLayout;
    this.imageButtonSlideBottomSheet = imageButtonSlideBottomSheet;
    this.mapView = mapView;
    this.searchView = searchView;
    this.textHome = textHome;
    this.textViewCopyRightOSM = textViewCopyRightOSM;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that bind receives the layout root and not the parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break out of this block skips the constructor, and id keeps the ID that was not found.
    missingId: {
      id = R.id.adFrameLayout;
      FrameLayout adFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (adFrameLayout == null) {
        break missingId;
      }

      id = R.id.imageButtonSlideBottomSheet;
      ImageButton imageButtonSlideBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonSlideBottomSheet == null) {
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

      // The resource ID is text_home, while the field is textHome.
      id = R.id.text_home;
      TextView textHome = ViewBindings.findChildViewById(rootView, id);
      if (textHome == null) {
        break missingId;
      }

      id = R.id.textViewCopyRightOSM;
      TextView textViewCopyRightOSM = ViewBindings.findChildViewById(rootView, id);
      if (textViewCopyRightOSM == null) {
        break missingId;
      }

      return new FragmentHomeBinding((CoordinatorLayout) rootView, adFrameLayout,
          imageButtonSlideBottomSheet, mapView, searchView, textHome, textViewCopyRightOSM);
    }
    // getResourceName gives the readable name of the missing ID for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
