/*
 * Binds a ConstraintLayout root with two AutoSizeTextViews. bind first casts the root into
 * container, then finds the texts under auto_size_first_text and auto_size_second_text in turn. It
 * throws a NullPointerException naming the first one missing. The constructor only stores the
 * three references and the root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class TwoAutoSizeTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root; set by the cast in bind, not by a lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AutoSizeTextView firstText;

  @NonNull
  public final AutoSizeTextView secondText;

  private TwoAutoSizeTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull AutoSizeTextView firstText,
      @NonNull AutoSizeTextView secondText) {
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
  public static TwoAutoSizeTextBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    missingId: {
      // Because this cast comes first, a root that is not a ConstraintLayout throws
      // ClassCastException before any text is searched. A wrong root therefore hides any missing
      // texts.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.auto_size_first_text;
      AutoSizeTextView firstText = ViewBindings.findChildViewById(rootView,
          R.id.auto_size_first_text);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.auto_size_second_text;
      AutoSizeTextView secondText = ViewBindings.findChildViewById(rootView,
          R.id.auto_size_second_text);
      if (secondText == null) {
        break missingId;
      }

      // The root is cast again here to fill rootView; this gives the same object as container.
      return new TwoAutoSizeTextBinding((ConstraintLayout) rootView, container, firstText,
          secondText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
