/*
 * Holds typed references to the views of a row whose root is a RelativeLayout. The only way to
 * build it is bind, which looks up each required child by resource id and passes them all to the
 * private constructor. Callers then read the public final fields and getRoot. Nothing is looked up
 * again after bind returns, so the references stay tied to the one view tree given to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.NorvanoAppButton;

public final class CheckableItemBinding2 implements ViewBinding {
  /**
   * Root of the bound tree and the value getRoot returns; containerLayout refers to this same
   * object, because bind casts the root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final NorvanoAppButton actionButton;

  @NonNull
  public final AutoSizeTextView labelView;

  @NonNull
  public final TextView captionView;

  private CheckableItemBinding2(@NonNull RelativeLayout rootView, @NonNull CheckBox checkBox,
      @NonNull RadioButton radioButton, @NonNull ImageView iconView,
      @NonNull LinearLayout rowLayout, @NonNull RelativeLayout containerLayout,
      @NonNull NorvanoAppButton actionButton, @NonNull AutoSizeTextView labelView,
      @NonNull TextView captionView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.radioButton = radioButton;
    this.iconView = iconView;
    this.rowLayout = rowLayout;
    this.containerLayout = containerLayout;
    this.actionButton = actionButton;
    this.labelView = labelView;
    this.captionView = captionView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a fully populated binding or throws; it never returns null. A root that is not a
   * RelativeLayout raises ClassCastException at the cast, but only after the first four lookups
   * have succeeded.
   */
  @NonNull
  public static CheckableItemBinding2 bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first one missing is reported.
    int id;
    // id always holds the last id tried, so breaking out of this labeled block leaves the missing
    // view's id for the message below. For example, if attendance_status_img is absent, the
    // checkbox and radio button are found, id is set to that image id, and the break skips
    // straight to the throw.
    missingId: {
      id = R.id.attendance_checkbox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.attendance_radio_button;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.attendance_status_img;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.item_container_table;
      LinearLayout rowLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowLayout == null) {
        break missingId;
      }

      RelativeLayout containerLayout = (RelativeLayout) rootView;

      id = R.id.row_button_detail;
      NorvanoAppButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.row_item_one_title;
      AutoSizeTextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.row_item_two_title;
      TextView captionView = ViewBindings.findChildViewById(rootView, id);
      if (captionView == null) {
        break missingId;
      }

      return new CheckableItemBinding2((RelativeLayout) rootView, checkBox, radioButton, iconView,
          rowLayout, containerLayout, actionButton, labelView, captionView);
    }
    // getResourceName gives the package:id/entry form, so the message names the layout id rather
    // than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
