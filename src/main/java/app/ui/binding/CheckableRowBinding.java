/*
 * Holds typed references to the nine child views of a checkable row, so callers reach them without
 * repeated lookups. A binding comes only from bind, which looks up each required child by ID in a
 * fixed order. It stops at the first one that is absent and otherwise wraps the children with the
 * given root, which must be a ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CheckableRowBinding implements ViewBinding {
  /**
   * The view passed to bind, exposed by getRoot as the ConstraintLayout that the cast in bind
   * requires.
   */
  private final ConstraintLayout rootView;

  public final CheckBox checkBox;

  public final ImageView iconView;

  public final TextView titleView;

  public final LinearLayout leftLayout;

  public final AutoSizeTextView primaryView;

  public final ConstraintLayout detailLayout;

  public final LinearLayout rightLayout;

  public final TextView detailView;

  public final AutoSizeTextView secondaryView;

  /**
   * Arguments are positional, and several share a type (two AutoSizeTextViews, two LinearLayouts).
   * A swapped argument therefore compiles but wires a field to the wrong view. The parameter order
   * also differs from the field order.
   */
  private CheckableRowBinding(ConstraintLayout rootView, CheckBox checkBox,
      ImageView iconView, TextView titleView,
      AutoSizeTextView primaryView, ConstraintLayout detailLayout,
      TextView detailView, AutoSizeTextView secondaryView,
      LinearLayout leftLayout, LinearLayout rightLayout) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.iconView = iconView;
    this.titleView = titleView;
    this.primaryView = primaryView;
    this.detailLayout = detailLayout;
    this.detailView = detailView;
    this.secondaryView = secondaryView;
    this.leftLayout = leftLayout;
    this.rightLayout = rightLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CheckableRowBinding bind(View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block and skips the return. id still holds the ID
    // that failed, so only the first missing view is reported: a row lacking both checkIcon and
    // detailView reports checkIcon.
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.checkIcon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.checkTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.checkPrimary;
      AutoSizeTextView primaryView = ViewBindings.findChildViewById(rootView, id);
      if (primaryView == null) {
        break missingId;
      }

      id = R.id.detailLayout;
      ConstraintLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = R.id.detailView;
      TextView detailView = ViewBindings.findChildViewById(rootView, id);
      if (detailView == null) {
        break missingId;
      }

      id = R.id.checkSecondary;
      AutoSizeTextView secondaryView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryView == null) {
        break missingId;
      }

      id = R.id.leftLayout;
      LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }

      id = R.id.rightLayout;
      LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout, even if every
      // child was found.
      return new CheckableRowBinding((ConstraintLayout) rootView, checkBox, iconView, titleView,
          primaryView, detailLayout, detailView, secondaryView, leftLayout, rightLayout);
    }
    // getResourceName turns the numeric ID into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
