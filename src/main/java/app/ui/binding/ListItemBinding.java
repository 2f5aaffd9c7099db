/*
 * Binds a list row rooted in a ConstraintLayout: an icon, a title and subtitle, and an action row
 * with an auto-sizing action text. bind checks ids in a fixed order and throws naming the first
 * absent one. It takes the root itself as contentLayout rather than finding a separate view, so
 * the binding holds the root twice, through getRoot and through contentLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * Same object as rootView, set from the cast root in bind.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final AutoSizeTextView actionText;

  private ListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull LinearLayout actionRow,
      @NonNull AutoSizeTextView actionText) {
    this.rootView = rootView;
    this.icon = icon;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.actionRow = actionRow;
    this.actionText = actionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // Order is list_item_icon, then the root cast, then list_item_title, list_item_subtitle,
    // action_row and actionText.
    int id;
    missingId: {
      id = R.id.list_item_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // Placed after the icon lookup, so a missing list_item_icon is reported before a wrong root
      // type. With the icon present, a root that is not a ConstraintLayout fails here with
      // ClassCastException before any text id is checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.list_item_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.list_item_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.action_row;
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.actionText;
      AutoSizeTextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // The first argument and contentLayout are the same cast root.
      return new ListItemBinding((ConstraintLayout) rootView, icon, contentLayout, titleText,
          subtitleText, actionRow, actionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
