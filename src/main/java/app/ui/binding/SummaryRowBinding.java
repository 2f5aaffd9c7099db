/*
 * Holds the icon, status icon, title, list layout and value views of a summary row, obtained only
 * through bind. bind looks up each child by ID, throws naming the first missing one, and otherwise
 * wraps them with a root that must be a ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SummaryRowBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView iconView;

  public final ImageView statusIcon;

  public final AutoSizeTextView titleView;

  public final LinearLayout listLayout;

  public final AutoSizeTextView valueView;

  /**
   * The two ImageView parameters and the two AutoSizeTextView parameters are easy to swap without
   * a compile error, so the argument order must match this list.
   */
  private SummaryRowBinding(ConstraintLayout rootView, ImageView iconView,
      ImageView statusIcon, AutoSizeTextView titleView,
      LinearLayout listLayout, AutoSizeTextView valueView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.statusIcon = statusIcon;
    this.titleView = titleView;
    this.listLayout = listLayout;
    this.valueView = valueView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SummaryRowBinding bind(View rootView) {
    int id;
    // Each break leaves id at the failed lookup's ID, which the message after the block reports.
    missingId: {
      // The resource IDs summaryIcon, summaryTitle and summaryValue back iconView, titleView and
      // valueView.
      id = R.id.summaryIcon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.summaryTitle;
      AutoSizeTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.listLayout;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.summaryValue;
      AutoSizeTextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after all children
      // were found.
      return new SummaryRowBinding((ConstraintLayout) rootView, iconView, statusIcon, titleView,
          listLayout, valueView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
