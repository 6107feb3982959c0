/*
 * Binds the search_view layout by inflating it straight into a parent the caller supplies and
 * treating that parent as the root; every other binding here creates its own root. bind finds the
 * card, the back, clear and mic icons, the result list, the SearchEditText input and two plain
 * views, the divider and the shadow. All of these must exist under the given root. Because the
 * parent is the root, getRoot() returns the container that was passed in, not a view created here.
 */
package prisavel.net.mapsv3_java.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lapism.searchview.SearchEditText;

import prisavel.net.mapsv3_java.R;

import java.util.Objects;

public final class SearchViewBinding implements ViewBinding {
  /**
   * The root is typed as a plain View because it is whatever container the caller passes; bind
   * never casts it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView imageViewArrowBack;

  @NonNull
  public final ImageView imageViewClear;

  @NonNull
  public final ImageView imageViewMic;

  @NonNull
  public final RecyclerView recyclerViewResult;

  @NonNull
  public final SearchEditText searchEditTextInput;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewShadow;

  private SearchViewBinding(@NonNull View rootView, @NonNull CardView cardView,
      @NonNull ImageView imageViewArrowBack, @NonNull ImageView imageViewClear,
      @NonNull ImageView imageViewMic, @NonNull RecyclerView recyclerViewResult,
      @NonNull SearchEditText searchEditTextInput, @NonNull View viewDivider,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.imageViewArrowBack = imageViewArrowBack;
    this.imageViewClear = imageViewClear;
    this.imageViewMic = imageViewMic;
    this.recyclerViewResult = recyclerViewResult;
    this.searchEditTextInput = searchEditTextInput;
    this.viewDivider = viewDivider;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * A null parent fails at requireNonNull with a NullPointerException whose message is "parent".
   */
  @NonNull
  public static SearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated views to parent, and bind then searches
    // parent itself. Calling this twice on one parent adds a second set of views.
    inflater.inflate(R.layout.search_view, parent);
    return bind(parent);
  }

  @NonNull
  public static SearchViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The eight lookups run in declaration order. The first absent id breaks out of the block and
    // leaves id set to it for the exception.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.imageView_arrow_back;
      ImageView imageViewArrowBack = ViewBindings.findChildViewById(rootView, id);
      if (imageViewArrowBack == null) {
        break missingId;
      }

      id = R.id.imageView_clear;
      ImageView imageViewClear = ViewBindings.findChildViewById(rootView, id);
      if (imageViewClear == null) {
        break missingId;
      }

      id = R.id.imageView_mic;
      ImageView imageViewMic = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMic == null) {
        break missingId;
      }

      id = R.id.recyclerView_result;
      RecyclerView recyclerViewResult = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewResult == null) {
        break missingId;
      }

      id = R.id.searchEditText_input;
      SearchEditText searchEditTextInput = ViewBindings.findChildViewById(rootView, id);
      if (searchEditTextInput == null) {
        break missingId;
      }

      // viewDivider and viewShadow are typed as plain View, so any view class with these ids
      // satisfies the lookup.
      id = R.id.view_divider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // rootView is passed without a cast, so any View root is accepted as long as all eight
      // children are found.
      return new SearchViewBinding(rootView, cardView, imageViewArrowBack, imageViewClear,
          imageViewMic, recyclerViewResult, searchEditTextInput, viewDivider, viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
