/*
 * Gives typed access to a ConstraintLayout root and the ClearableEditText inside it, which is
 * found by ID when bind is called on the inflated root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.ClearableEditText;

public final class EditTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ClearableEditText editText;

  private EditTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ClearableEditText editText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.editText = editText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextBinding bind(@NonNull View rootView) {
    // contentLayout is the root itself cast to ConstraintLayout, so getRoot() and contentLayout
    // return the same view.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    int id = 2131297770;
    // findChildViewById searches below the root, so the edit text must be a descendant rather than
    // the root itself. If it is missing, the code below throws a NullPointerException carrying the
    // ID's resource name.
    ClearableEditText editText = ViewBindings.findChildViewById(rootView, id);
    if (editText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new EditTextBinding((ConstraintLayout) rootView, contentLayout, editText);
  }
}
