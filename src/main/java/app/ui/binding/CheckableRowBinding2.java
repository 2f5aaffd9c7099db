/*
 * Holds typed references to the checkbox, action button, close button and label of a row whose
 * root is a ConstraintLayout. bind looks each child up by id in a fixed order and builds the
 * holder only when all four are found. Otherwise it throws a NullPointerException naming the first
 * id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class CheckableRowBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Looked up under the id rowLabelText, not labelText.
   */
  @NonNull
  public final AutoSizeTextView labelText;

  private CheckableRowBinding2(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkBox,
      @NonNull Button actionButton, @NonNull ImageButton closeButton,
      @NonNull AutoSizeTextView labelText) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.actionButton = actionButton;
    this.closeButton = closeButton;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Expects a row that is already inflated. The root is cast to ConstraintLayout only after all
   * four lookups succeed, so a root of another type with every child present throws
   * ClassCastException.
   */
  @NonNull
  public static CheckableRowBinding2 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.rowLabelText;
      AutoSizeTextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new CheckableRowBinding2((ConstraintLayout) rootView, checkBox, actionButton,
          closeButton, labelText);
    }
    // Reached only through a break, so id holds the failing lookup's id: for example
    // R.id.closeButton when checkBox and actionButton were found. getResourceName turns it into a
    // readable package:type/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
