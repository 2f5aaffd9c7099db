/*
 * Binds the views of an already inflated barrel list row to typed fields. bind looks up seven
 * required children by id, in a fixed order, and builds the binding only if every one is found.
 * The first missing id stops the lookup and is reported as a NullPointerException that names that
 * resource. The root is cast to ViewGroup, so the view passed in must be one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.NorvanoAppButton;
import com.ixrozo.norvano.R;

/**
 * A row of the barrel list (layout checkable_item): the barrel's code, volume and fill-state
 * button, its confirm and delete checkboxes and the icon that expands its details.
 */
public final class BarrelRowBinding implements ViewBinding {
  @NonNull
  private final ViewGroup rootView;

  /**
   * The fill-state button (barrels_list_row_state_button).
   */
  @NonNull
  public final NorvanoAppButton actionButton;

  /**
   * Shows the barrel's code (barrels_list_row_code_label).
   */
  @NonNull
  public final TextView labelView;

  /**
   * Shows the barrel's volume (barrels_list_row_volume_label).
   */
  @NonNull
  public final TextView captionView;

  /**
   * The confirm checkbox (barrels_list_row_checkbox).
   */
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final CheckBox barrelsListRowDeleteCheckbox;

  /**
   * The expand icon (barrels_list_row_expand_icon).
   */
  @NonNull
  public final ImageView iconView;

  /**
   * The row's content container (barrels_list_row_content).
   */
  @NonNull
  public final LinearLayout barrelsListRowContent;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private BarrelRowBinding(@NonNull ViewGroup rootView, @NonNull NorvanoAppButton actionButton,
      @NonNull TextView labelView, @NonNull TextView captionView, @NonNull CheckBox checkBox,
      @NonNull CheckBox barrelsListRowDeleteCheckbox, @NonNull ImageView iconView,
      @NonNull LinearLayout barrelsListRowContent) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.labelView = labelView;
    this.captionView = captionView;
    this.checkBox = checkBox;
    this.barrelsListRowDeleteCheckbox = barrelsListRowDeleteCheckbox;
    this.iconView = iconView;
    this.barrelsListRowContent = barrelsListRowContent;
  }

  @Override
  @NonNull
  public ViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static BarrelRowBinding bind(@NonNull View rootView) {
    int id;
    // Every break leaves this block and skips the return, so control reaches the throw with id
    // still holding the id whose lookup failed.
    missingId: {
      id = R.id.barrels_list_row_state_button;
      NorvanoAppButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.barrels_list_row_code_label;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.barrels_list_row_volume_label;
      TextView captionView = ViewBindings.findChildViewById(rootView, id);
      if (captionView == null) {
        break missingId;
      }

      id = R.id.barrels_list_row_checkbox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.barrels_list_row_delete_checkbox;
      CheckBox barrelsListRowDeleteCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (barrelsListRowDeleteCheckbox == null) {
        break missingId;
      }

      id = R.id.barrels_list_row_expand_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.barrels_list_row_content;
      LinearLayout barrelsListRowContent = ViewBindings.findChildViewById(rootView, id);
      if (barrelsListRowContent == null) {
        break missingId;
      }

      // All seven views were found. The cast fails with ClassCastException if the root is not a
      // ViewGroup.
      return new BarrelRowBinding((ViewGroup) rootView, actionButton, labelView, captionView,
          checkBox, barrelsListRowDeleteCheckbox, iconView, barrelsListRowContent);
    }
    // getResourceName gives the id's full package:type/name form, so the message names the missing
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
