/*
 * Binds a ConstraintLayout root and three children found under it by id, giving them as public
 * final fields. The constructor is private, so bind is the only way to get an instance. bind casts
 * the root, looks up each child in turn, and either returns a fully populated binding or throws
 * naming the first id it could not find. Callers pass in a view tree they have already inflated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout buttonLayout;

  @NonNull
  public final ImageButton leDataText;

  @NonNull
  public final ImageButton leDataText1;

  @NonNull
  public final AutoSizeTextView leDataText2;

  private ControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout buttonLayout, @NonNull ImageButton leDataText,
      @NonNull ImageButton leDataText1, @NonNull AutoSizeTextView leDataText2) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.leDataText = leDataText;
    this.leDataText1 = leDataText1;
    this.leDataText2 = leDataText2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlsBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id left in id.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another class throws ClassCastException even
      // when every child is present.
      ConstraintLayout buttonLayout = (ConstraintLayout) rootView;

      id = 2131297754;
      // Ids are tried in increasing order. If both 2131297754 and 2131297756 are absent, the break
      // here leaves id at 2131297754, and only that name is reported.
      ImageButton leDataText = ViewBindings.findChildViewById(rootView, id);
      if (leDataText == null) {
        break missingId;
      }

      id = 2131297755;
      ImageButton leDataText1 = ViewBindings.findChildViewById(rootView, id);
      if (leDataText1 == null) {
        break missingId;
      }

      id = 2131297756;
      AutoSizeTextView leDataText2 = ViewBindings.findChildViewById(rootView, id);
      if (leDataText2 == null) {
        break missingId;
      }

      return new ControlsBinding((ConstraintLayout) rootView, buttonLayout, leDataText,
          leDataText1, leDataText2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
