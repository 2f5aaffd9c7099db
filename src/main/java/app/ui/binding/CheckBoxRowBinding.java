/*
 * Binds a ConstraintLayout row holding a checkbox and a label, working on a view the caller has
 * already inflated, since only bind is offered. The root doubles as container, and the two
 * children are found by id; the first absent one raises a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class CheckBoxRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final CheckBox input;

  @NonNull
  public final AutoSizeTextView label;

  private CheckBoxRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull CheckBox input,
      @NonNull AutoSizeTextView label) {
    this.rootView = rootView;
    this.container = container;
    this.input = input;
    this.label = label;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckBoxRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      // container is the root itself, not a child; the cast comes before any lookup, so a root of
      // another type fails with ClassCastException rather than the missing-view error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = 2131297744;
      CheckBox input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = 2131297745;
      AutoSizeTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // rootView and container refer to the same object, so getRoot() and container return one
      // view.
      return new CheckBoxRowBinding((ConstraintLayout) rootView, container, input, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
