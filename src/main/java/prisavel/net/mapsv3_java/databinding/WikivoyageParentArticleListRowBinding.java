/*
 * Binds the wikivoyage_parent_article_list_row layout, a CardView with a poiLayout container and a
 * title text view. It uses the same ids as those two fields in the article row binding but has no
 * buttons, ad template or details text.
 */
package prisavel.net.mapsv3_java.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import prisavel.net.mapsv3_java.R;

public final class WikivoyageParentArticleListRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout poiLayout;

  @NonNull
  public final TextView textViewTitle;

  private WikivoyageParentArticleListRowBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout poiLayout, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.poiLayout = poiLayout;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WikivoyageParentArticleListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WikivoyageParentArticleListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated detached and attached only when asked. A true attachToParent with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.wikivoyage_parent_article_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WikivoyageParentArticleListRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // poiLayout is looked up first, so when both children are absent the exception names
    // poiLayout.
    missingId: {
      id = R.id.poiLayout;
      ConstraintLayout poiLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiLayout == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root must be a CardView; this cast runs only after both lookups succeed.
      return new WikivoyageParentArticleListRowBinding((CardView) rootView, poiLayout,
          textViewTitle);
    }
    // Only a break reaches here; id then holds the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
