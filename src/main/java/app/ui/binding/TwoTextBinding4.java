/*
 * Binds a ConstraintLayout root with two TextViews under first_text and second_text. bind casts
 * the root into container before searching, then reports the first missing id in a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;

public final class TwoTextBinding4 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the root itself, so container and getRoot() refer to one view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  private TwoTextBinding4(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView firstText,
      @NonNull TextView secondText) {
    this.rootView = rootView;
    this.container = container;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoTextBinding4 bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    missingId: {
      // As the first step, this cast makes a root of the wrong type fail with ClassCastException
      // before either text is looked up.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // ProductCardBinding looks up first_text as well. Each binding searches only under the root
      // it is given, so the shared id does not mix the two layouts.
      id = R.id.first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, R.id.first_text);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, R.id.second_text);
      if (secondText == null) {
        break missingId;
      }

      return new TwoTextBinding4((ConstraintLayout) rootView, container, firstText, secondText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
