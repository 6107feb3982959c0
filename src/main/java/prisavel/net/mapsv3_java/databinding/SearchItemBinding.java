/*
 * Binds the search_item layout, a LinearLayout row with a left icon, a text view and a right icon.
 * inflate builds the row, and bind finds the two image views and the text view by id. The root
 * itself is exposed twice, as getRoot() and as searchViewItem.
 */
package prisavel.net.mapsv3_java.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import prisavel.net.mapsv3_java.R;

public final class SearchItemBinding implements ViewBinding {
  /**
   * This is the same object as searchViewItem; both come from the one root that bind casts.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageViewItemIconLeft;

  @NonNull
  public final ImageView imageViewItemIconRight;

  @NonNull
  public final LinearLayout searchViewItem;

  @NonNull
  public final TextView textViewItemText;

  private SearchItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageViewItemIconLeft, @NonNull ImageView imageViewItemIconRight,
      @NonNull LinearLayout searchViewItem, @NonNull TextView textViewItemText) {
    this.rootView = rootView;
    this.imageViewItemIconLeft = imageViewItemIconLeft;
    this.imageViewItemIconRight = imageViewItemIconRight;
    this.searchViewItem = searchViewItem;
    this.textViewItemText = textViewItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, or addView throws NullPointerException. With
   * false, adding the row is left to the caller.
   */
  @NonNull
  public static SearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups stop at the first missing id, so a missing left icon is reported before a missing
    // right icon or text view.
    missingId: {
      id = R.id.imageView_item_icon_left;
      ImageView imageViewItemIconLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageViewItemIconLeft == null) {
        break missingId;
      }

      id = R.id.imageView_item_icon_right;
      ImageView imageViewItemIconRight = ViewBindings.findChildViewById(rootView, id);
      if (imageViewItemIconRight == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a LinearLayout fails with
      // ClassCastException only after both icons have been found.
      LinearLayout searchViewItem = (LinearLayout) rootView;

      id = R.id.textView_item_text;
      TextView textViewItemText = ViewBindings.findChildViewById(rootView, id);
      if (textViewItemText == null) {
        break missingId;
      }

      return new SearchItemBinding((LinearLayout) rootView, imageViewItemIconLeft,
          imageViewItemIconRight, searchViewItem, textViewItemText);
    }
    // This is reached only through a break, so id is the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
