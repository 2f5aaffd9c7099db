/*
 * Binds a ConstraintLayout root and one TextView child, exposing the root both through getRoot and
 * as contentLayout. bind casts the root first, then looks up the text view. A missing text view
 * gives a NullPointerException naming its resource id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView leDataText2;

  private TitleBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView leDataText2) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.leDataText2 = leDataText2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id left in id.
    int id;
    missingId: {
      // The cast comes before the lookup, so a root of another class throws ClassCastException
      // before the text view is checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131297753;
      TextView leDataText2 = ViewBindings.findChildViewById(rootView, id);
      if (leDataText2 == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, and both root arguments end up as one
      // object.
      return new TitleBinding((ConstraintLayout) rootView, contentLayout, leDataText2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
