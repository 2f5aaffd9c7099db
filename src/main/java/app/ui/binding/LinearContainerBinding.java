/*
 * Inflates or binds a layout whose ConstraintLayout root contains a LinearLayout child found by
 * ID, and exposes that LinearLayout through the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LinearContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  private LinearContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is this layout's root; the parent only
    // supplies layout params. A true attachToParent with a null parent makes addView throw.
    View root = inflater.inflate(2131493056, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is not cast until after the lookup succeeds, so a root lacking the child reports the
   * missing ID even when it is not a ConstraintLayout.
   */
  @NonNull
  public static LinearContainerBinding bind(@NonNull View rootView) {
    int id = 2131296992;
    LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
    if (linearLayout == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new LinearContainerBinding((ConstraintLayout) rootView, linearLayout);
  }
}
