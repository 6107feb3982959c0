/*
 * Holds typed references to the views of the fragment_home_details_bottom_sheet layout: the
 * location button, the title card, the chip group with its nine chips, the ad template and the POI
 * list, so callers need no lookups of their own. The inflate overloads inflate that layout and
 * pass its root to bind, which finds each child by id and builds the instance. bind can also be
 * called directly on a root that was inflated elsewhere. Every field is final and set once in the
 * private constructor, so an instance always reflects the one view tree it was bound to.
 */
package prisavel.net.mapsv3_java.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import prisavel.net.mapsv3_java.R;

public final class FragmentHomeDetailsBottomSheetBinding implements ViewBinding {
  /**
   * This is the root given to bind. bottomSheetLayout refers to the same object, because bind
   * passes the root for both arguments.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomSheetLayout;

  @NonNull
  public final FloatingActionButton buttonLocation;

  @NonNull
  public final CardView cardViewTitle;

  @NonNull
  public final Chip chipAttractions;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final Chip chipHighway;

  @NonNull
  public final Chip chipHospitals;

  @NonNull
  public final Chip chipHotels;

  @NonNull
  public final Chip chipPharmacies;

  @NonNull
  public final Chip chipRailway;

  @NonNull
  public final Chip chipRestaurants;

  @NonNull
  public final Chip chipShops;

  @NonNull
  public final Chip chipTourism;

  @NonNull
  public final TemplateView myTemplate;

  @NonNull
  public final RecyclerView recyclerViewPoiList;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so none of these arguments is
   * null.
   */
  private FragmentHomeDetailsBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomSheetLayout, @NonNull FloatingActionButton buttonLocation,
      @NonNull CardView cardViewTitle, @NonNull Chip chipAttractions,
      @NonNull ChipGroup chipGroup, @NonNull Chip chipHighway, @NonNull Chip chipHospitals,
      @NonNull Chip chipHotels, @NonNull Chip chipPharmacies, @NonNull Chip chipRailway,
      @NonNull Chip chipRestaurants, @NonNull Chip chipShops, @NonNull Chip chipTourism,
      @NonNull TemplateView myTemplate, @NonNull RecyclerView recyclerViewPoiList) {
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.buttonLocation = buttonLocation;
    this.cardViewTitle = cardViewTitle;
    this.chipAttractions = chipAttractions;
    this.chipGroup = chipGroup;
    this.chipHighway = chipHighway;
    this.chipHospitals = chipHospitals;
    this.chipHotels = chipHotels;
    this.chipPharmacies = chipPharmacies;
    this.chipRailway = chipRailway;
    this.chipRestaurants = chipRestaurants;
    this.chipShops = chipShops;
    this.chipTourism = chipTourism;
    this.myTemplate = myTemplate;
    this.recyclerViewPoiList = recyclerViewPoiList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout_ attributes on the layout's root are not turned into LayoutParams,
   * and the root is not attached anywhere; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentHomeDetailsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to LayoutInflater lets it build the root's LayoutParams from parent while this
   * method decides whether to attach. When attachToParent is true, parent must be non-null, or
   * addView throws NullPointerException.
   */
  @NonNull
  public static FragmentHomeDetailsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home_details_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every lookup must succeed. The labeled block exits on the first null, and id still holds that
   * view's id, so the exception names the first missing view. For example, a root lacking
   * chip_hotels reports chip_hotels even if later views are missing too.
   */
  @NonNull
  public static FragmentHomeDetailsBottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root itself is the bottom sheet layout. A root of any other type fails here with
      // ClassCastException before any lookup runs.
      ConstraintLayout bottomSheetLayout = (ConstraintLayout) rootView;

      // The found view is cast to the declared variable type. A view that has this id but a
      // different class fails with ClassCastException.
      id = R.id.buttonLocation;
      FloatingActionButton buttonLocation = ViewBindings.findChildViewById(rootView, id);
      if (buttonLocation == null) {
        break missingId;
      }

      id = R.id.cardViewTitle;
      CardView cardViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardViewTitle == null) {
        break missingId;
      }

      id = R.id.chip_attractions;
      Chip chipAttractions = ViewBindings.findChildViewById(rootView, id);
      if (chipAttractions == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.chip_highway;
      Chip chipHighway = ViewBindings.findChildViewById(rootView, id);
      if (chipHighway == null) {
        break missingId;
      }

      id = R.id.chip_hospitals;
      Chip chipHospitals = ViewBindings.findChildViewById(rootView, id);
      if (chipHospitals == null) {
        break missingId;
      }

      id = R.id.chip_hotels;
      Chip chipHotels = ViewBindings.findChildViewById(rootView, id);
      if (chipHotels == null) {
        break missingId;
      }

      id = R.id.chip_pharmacies;
      Chip chipPharmacies = ViewBindings.findChildViewById(rootView, id);
      if (chipPharmacies == null) {
        break missingId;
      }

      id = R.id.chip_railway;
      Chip chipRailway = ViewBindings.findChildViewById(rootView, id);
      if (chipRailway == null) {
        break missingId;
      }

      id = R.id.chip_restaurants;
      Chip chipRestaurants = ViewBindings.findChildViewById(rootView, id);
      if (chipRestaurants == null) {
        break missingId;
      }

      id = R.id.chip_shops;
      Chip chipShops = ViewBindings.findChildViewById(rootView, id);
      if (chipShops == null) {
        break missingId;
      }

      id = R.id.chip_tourism;
      Chip chipTourism = ViewBindings.findChildViewById(rootView, id);
      if (chipTourism == null) {
        break missingId;
      }

      id = R.id.my_template;
      TemplateView myTemplate = ViewBindings.findChildViewById(rootView, id);
      if (myTemplate == null) {
        break missingId;
      }

      id = R.id.recyclerViewPoiList;
      RecyclerView recyclerViewPoiList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPoiList == null) {
        break missingId;
      }

      // rootView is cast a second time here; it is the same object as bottomSheetLayout.
      return new FragmentHomeDetailsBottomSheetBinding((ConstraintLayout) rootView,
          bottomSheetLayout, buttonLocation, cardViewTitle, chipAttractions, chipGroup, chipHighway,
          chipHospitals, chipHotels, chipPharmacies, chipRailway, chipRestaurants, chipShops,
          chipTourism, myTemplate, recyclerViewPoiList);
    }
    // This is reached only through a break. getResourceName turns the int id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
