/*
 * Binds the guides_fragment layout, a ConstraintLayout holding the recyclerviewWikivoyageArticles
 * list and two text views, textViewLicense and textViewRecentChanges. inflate produces the view
 * tree, and bind finds the three children in order. Callers either get non-null typed fields or an
 * exception that names the first absent id.
 */
package prisavel.net.mapsv3_java.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import prisavel.net.mapsv3_java.R;

public final class GuidesFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewWikivoyageArticles;

  @NonNull
  public final TextView textViewLicense;

  @NonNull
  public final TextView textViewRecentChanges;

  private GuidesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerviewWikivoyageArticles, @NonNull TextView textViewLicense,
      @NonNull TextView textViewRecentChanges) {
    this.rootView = rootView;
    this.recyclerviewWikivoyageArticles = recyclerviewWikivoyageArticles;
    this.textViewLicense = textViewLicense;
    this.textViewRecentChanges = textViewRecentChanges;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuidesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuidesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, so parent only supplies LayoutParams. Attachment then
    // depends on the flag, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.guides_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidesFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order. If both text views are missing, id holds textViewLicense when
    // the block breaks, so only that id is reported.
    missingId: {
      id = R.id.recyclerviewWikivoyageArticles;
      RecyclerView recyclerviewWikivoyageArticles = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewWikivoyageArticles == null) {
        break missingId;
      }

      id = R.id.textViewLicense;
      TextView textViewLicense = ViewBindings.findChildViewById(rootView, id);
      if (textViewLicense == null) {
        break missingId;
      }

      id = R.id.textViewRecentChanges;
      TextView textViewRecentChanges = ViewBindings.findChildViewById(rootView, id);
      if (textViewRecentChanges == null) {
        break missingId;
      }

      // The root is cast only here, after all three views have been found.
      return new GuidesFragmentBinding((ConstraintLayout) rootView, recyclerviewWikivoyageArticles,
          textViewLicense, textViewRecentChanges);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
