/*
 * Holds typed references to a card layout: a ConstraintLayout root used as contentLayout, a
 * Guideline, an ImageButton, title and subtitle AutoSizeTextViews, an ImageView, a nested bottom
 * ConstraintLayout and a TextView. inflate creates the view tree from its layout resource and
 * hands the root to bind; bind may also be called directly on a root inflated elsewhere. Lookups
 * run in a fixed order and stop at the first missing view, throwing a NullPointerException with
 * that view's resource name. As a result, a binding exists only when every field is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class GuidedCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * A Guideline only positions other views inside a ConstraintLayout, yet it is required here, so
   * removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final AutoSizeTextView titleView;

  @NonNull
  public final AutoSizeTextView subtitleView;

  @NonNull
  public final ImageView imageView;

  /**
   * bottomLayout is found by ID rather than cast from the root, so it is a separate
   * ConstraintLayout nested below the root.
   */
  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final TextView textView;

  private GuidedCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull Guideline guideline,
      @NonNull ImageButton imageButton, @NonNull AutoSizeTextView titleView,
      @NonNull AutoSizeTextView subtitleView, @NonNull ImageView imageView,
      @NonNull ConstraintLayout bottomLayout, @NonNull TextView textView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.guideline = guideline;
    this.imageButton = imageButton;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.imageView = imageView;
    this.bottomLayout = bottomLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuidedCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, so the root's layout params do not come from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuidedCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns this layout's own root, which bind needs.
    // Attaching happens afterwards through addView, which throws a NullPointerException if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(2131493058, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidedCardBinding bind(@NonNull View rootView) {
    // Casting first means a root of the wrong type fails with ClassCastException before any child
    // is searched.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    // The IDs below are checked in this order. On a layout missing both the image button and the
    // final text view, only the image button's ID is reported, because the method throws at the
    // first gap.
    int id = 2131296946;
    Guideline guideline = ViewBindings.findChildViewById(rootView, id);
    if (guideline == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = 2131296993;
    ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
    if (imageButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = 2131296994;
    AutoSizeTextView titleView = ViewBindings.findChildViewById(rootView, id);
    if (titleView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = 2131296995;
    AutoSizeTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
    if (subtitleView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = 2131297065;
    ImageView imageView = ViewBindings.findChildViewById(rootView, id);
    if (imageView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = 2131297153;
    ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
    if (bottomLayout == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // This last lookup is typed as a plain TextView, unlike the title and subtitle, so any
    // TextView subclass under this ID satisfies it.
    id = 2131297996;
    TextView textView = ViewBindings.findChildViewById(rootView, id);
    if (textView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reached only when all seven lookups succeeded; rootView and contentLayout are passed as the
    // same object.
    return new GuidedCardBinding((ConstraintLayout) rootView, contentLayout, guideline, imageButton,
        titleView, subtitleView, imageView, bottomLayout, textView);
  }
}
