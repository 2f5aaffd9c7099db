/*
 * Wraps a ConstraintLayout root and its two text views. bind casts the root first, then finds
 * firstText and secondText, and throws naming the first id that is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;

public final class TwoTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not found by a child lookup. bind stores the root itself here as well as in rootView.
   */
  @NonNull
  public final ConstraintLayout contentPanel;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  /**
   * Receives the root twice, once for each of the two root fields.
   */
  private TwoTextBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentPanel,
      @NonNull TextView firstText, @NonNull TextView secondText) {
    this.rootView = rootView;
    this.contentPanel = contentPanel;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoTextBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Because the cast runs before the lookups, a root of another type fails with
      // ClassCastException before any id is checked.
      ConstraintLayout contentPanel = (ConstraintLayout) rootView;

      id = R.id.firstText;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.secondText;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // contentPanel is passed twice, so getRoot and the public contentPanel return the same view.
      return new TwoTextBinding(contentPanel, contentPanel, firstText, secondText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
