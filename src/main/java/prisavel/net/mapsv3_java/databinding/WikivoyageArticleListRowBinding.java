/*
 * Binds the wikivoyage_article_list_row layout, a CardView holding navigation and pin-drop image
 * buttons, an ad TemplateView, a poiLayout container, and title and details text views. inflate
 * builds the row, and bind finds the six children by id, so every field is non-null once an
 * instance exists. A caller that builds one row per list item can pass the list as parent with
 * attachToParent false. The row then takes the parent's LayoutParams without being added to it.
 */
package prisavel.net.mapsv3_java.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.ads.nativetemplates.TemplateView;

import prisavel.net.mapsv3_java.R;

public final class WikivoyageArticleListRowBinding implements ViewBinding {
  /**
   * The root is a CardView. bind's cast enforces that type only after all six lookups have passed.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton imageButtonNavigation;

  @NonNull
  public final ImageButton imageButtonPinDrop;

  @NonNull
  public final TemplateView myTemplate;

  @NonNull
  public final ConstraintLayout poiLayout;

  @NonNull
  public final TextView textViewArticleDetails;

  @NonNull
  public final TextView textViewTitle;

  private WikivoyageArticleListRowBinding(@NonNull CardView rootView,
      @NonNull ImageButton imageButtonNavigation, @NonNull ImageButton imageButtonPinDrop,
      @NonNull TemplateView myTemplate, @NonNull ConstraintLayout poiLayout,
      @NonNull TextView textViewArticleDetails, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.imageButtonNavigation = imageButtonNavigation;
    this.imageButtonPinDrop = imageButtonPinDrop;
    this.myTemplate = myTemplate;
    this.poiLayout = poiLayout;
    this.textViewArticleDetails = textViewArticleDetails;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WikivoyageArticleListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WikivoyageArticleListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for LayoutParams during inflation. The row is added to it only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.wikivoyage_article_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WikivoyageArticleListRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups stop at the first null. For example, a row missing both poiLayout and textViewTitle
    // reports poiLayout, because its id is the one held in id at the break.
    missingId: {
      id = R.id.imageButtonNavigation;
      ImageButton imageButtonNavigation = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonNavigation == null) {
        break missingId;
      }

      id = R.id.imageButtonPinDrop;
      ImageButton imageButtonPinDrop = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonPinDrop == null) {
        break missingId;
      }

      // my_template is the same id name as in the bottom sheet binding, but this lookup searches
      // only this row's own tree.
      id = R.id.my_template;
      TemplateView myTemplate = ViewBindings.findChildViewById(rootView, id);
      if (myTemplate == null) {
        break missingId;
      }

      id = R.id.poiLayout;
      ConstraintLayout poiLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiLayout == null) {
        break missingId;
      }

      id = R.id.textViewArticleDetails;
      TextView textViewArticleDetails = ViewBindings.findChildViewById(rootView, id);
      if (textViewArticleDetails == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast to CardView comes last, so a root of another type passes every lookup and then
      // fails with ClassCastException.
      return new WikivoyageArticleListRowBinding((CardView) rootView, imageButtonNavigation,
          imageButtonPinDrop, myTemplate, poiLayout, textViewArticleDetails, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
