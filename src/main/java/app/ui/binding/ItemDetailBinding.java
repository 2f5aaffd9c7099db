/*
 * Holds the two images, the label and the two auto-sizing text views of an item detail row, and is
 * obtained only through bind. bind finds each child by ID and breaks out on the first absent one
 * to throw a NullPointerException that names it. Otherwise it wraps the children with the root,
 * which must be a ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemDetailBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView iconView;

  public final ImageView statusIcon;

  public final TextView labelView;

  public final AutoSizeTextView primaryView;

  public final AutoSizeTextView secondaryView;

  /**
   * Arguments are positional and come in same-type pairs (two ImageViews, two AutoSizeTextViews),
   * so a swap compiles silently and binds a field to the wrong view.
   */
  private ItemDetailBinding(ConstraintLayout rootView, ImageView iconView,
      ImageView statusIcon, TextView labelView,
      AutoSizeTextView primaryView, AutoSizeTextView secondaryView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.statusIcon = statusIcon;
    this.labelView = labelView;
    this.primaryView = primaryView;
    this.secondaryView = secondaryView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemDetailBinding bind(View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it identifies the child that was
    // missing.
    missingId: {
      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      // The resource ID itemLabel backs the labelView field.
      id = R.id.itemLabel;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.primaryView;
      AutoSizeTextView primaryView = ViewBindings.findChildViewById(rootView, id);
      if (primaryView == null) {
        break missingId;
      }

      id = R.id.secondaryView;
      AutoSizeTextView secondaryView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryView == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a ConstraintLayout, after all five children
      // were found.
      return new ItemDetailBinding((ConstraintLayout) rootView, iconView, statusIcon, labelView,
          primaryView, secondaryView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
