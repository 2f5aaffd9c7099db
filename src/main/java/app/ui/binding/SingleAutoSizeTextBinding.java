/*
 * Binds a ConstraintLayout root holding one AutoSizeTextView under single_auto_size_text. bind
 * throws a NullPointerException naming that id when it is absent, and a ClassCastException when
 * the root is not a ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class SingleAutoSizeTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoSizeTextView text;

  private SingleAutoSizeTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoSizeTextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleAutoSizeTextBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    missingId: {
      id = R.id.single_auto_size_text;
      // A view with this id that is not an AutoSizeTextView fails the unchecked cast here with
      // ClassCastException.
      AutoSizeTextView text = ViewBindings.findChildViewById(rootView,
          R.id.single_auto_size_text);
      if (text == null) {
        break missingId;
      }

      // The cast happens only after the text view is found, so a missing view is reported before a
      // wrong root type.
      return new SingleAutoSizeTextBinding((ConstraintLayout) rootView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
