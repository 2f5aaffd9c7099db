/*
 * Binds an existing row holding a plain divider view and two text views. bind requires all three
 * children below a ConstraintLayout root and throws NullPointerException naming the first id it
 * could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DividerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private DividerItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull TextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.divider = divider;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DividerItemBinding bind(@NonNull View rootView) {
    // id keeps the id of the first missing view for the error below.
    int id;
    missingId: {
      id = 2131297073;
      // divider is typed as plain View, so a view of any class with this id satisfies the lookup.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131298045;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131298055;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type is reported only when all three children
      // are present.
      return new DividerItemBinding((ConstraintLayout) rootView, divider, subtitleText,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
