/*
 * Binds a ConstraintLayout root holding two required TextViews. bind finds the first and then the
 * second by ID, and either returns the binding or throws a NullPointerException naming the ID that
 * was missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TwoTextBinding6 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextView secondTextView;

  private TwoTextBinding6(@NonNull ConstraintLayout rootView, @NonNull TextView firstTextView,
      @NonNull TextView secondTextView) {
    this.rootView = rootView;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoTextBinding6 bind(@NonNull View rootView) {
    int id;
    // Both lookups share the throw after this block. With the first text view present and the
    // second absent, id already holds the second ID when the break happens, so the message names
    // that one.
    missingId: {
      id = 2131296537;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = 2131296538;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // The root is cast only after both text views are found; a root that is not a
      // ConstraintLayout then throws ClassCastException.
      return new TwoTextBinding6((ConstraintLayout) rootView, firstTextView, secondTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
