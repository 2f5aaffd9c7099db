/*
 * Holds typed references to a checkable row layout: a checkbox, an icon, a title and an auto-size
 * subtitle, plus a nested checkboxRoot container. bind resolves these by ID under the given root
 * in a fixed order and throws a NullPointerException naming the first ID it cannot find. The root
 * itself doubles as checkboxRow.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class CheckableItemBinding implements androidx.viewbinding.ViewBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout checkboxRoot;

  public final CheckBox checkBox;

  public final ImageView checkableIcon;

  /**
   * Same ConstraintLayout as rootView; both fields are filled from the one cast root in bind.
   */
  public final ConstraintLayout checkboxRow;

  public final TextView checkableTitle;

  public final AutoSizeTextView checkableSubtitle;

  private CheckableItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout checkboxRoot, @NonNull CheckBox checkBox,
      @NonNull ImageView checkableIcon, @NonNull ConstraintLayout checkboxRow,
      @NonNull TextView checkableTitle, @NonNull AutoSizeTextView checkableSubtitle) {
    this.rootView = rootView;
    this.checkboxRoot = checkboxRoot;
    this.checkBox = checkBox;
    this.checkableIcon = checkableIcon;
    this.checkboxRow = checkboxRow;
    this.checkableTitle = checkableTitle;
    this.checkableSubtitle = checkableSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckableItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order, and id is updated before each, so the labeled-block exit
    // reports the view that failed. If both checkableTitle and checkableSubtitle are missing, only
    // checkableTitle is named.
    missingId: {
      id = R.id.checkboxRoot;
      ConstraintLayout checkboxRoot = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (checkboxRoot == null) {
        break missingId;
      }

      // The field checkBox is filled from the resource checkBox2, not checkBox.
      id = R.id.checkBox2;
      CheckBox checkBox = (CheckBox) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.checkableIcon;
      ImageView checkableIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (checkableIcon == null) {
        break missingId;
      }

      // Cast rather than looked up, since the row is the root itself; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout checkboxRow = (ConstraintLayout) rootView;

      id = R.id.checkableTitle;
      TextView checkableTitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (checkableTitle == null) {
        break missingId;
      }

      id = R.id.checkableSubtitle;
      AutoSizeTextView checkableSubtitle = (AutoSizeTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (checkableSubtitle == null) {
        break missingId;
      }

      return new CheckableItemBinding(checkboxRow, checkboxRoot, checkBox,
          checkableIcon, checkboxRow, checkableTitle, checkableSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
