/*
 * Wraps a ConstraintLayout that holds two AutoSizeTextViews and a Guideline. bind finds the three
 * by id in order: first text, second text, then guideline. It stops at the first one absent and
 * throws a NullPointerException naming it. Otherwise it casts the root and passes everything to
 * the constructor, which only stores the references.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class GuidedTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoSizeTextView firstText;

  @NonNull
  public final AutoSizeTextView secondText;

  /**
   * Looked up like the text views, so a layout without guideline_horiz_25 fails to bind even when
   * both texts are present.
   */
  @NonNull
  public final Guideline guideline;

  private GuidedTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoSizeTextView firstText, @NonNull AutoSizeTextView secondText,
      @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuidedTextBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    missingId: {
      // When both texts are missing, guided_first_text is the id reported, since it is checked
      // first.
      id = R.id.guided_first_text;
      AutoSizeTextView firstText = ViewBindings.findChildViewById(rootView,
          R.id.guided_first_text);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.guided_second_text;
      AutoSizeTextView secondText = ViewBindings.findChildViewById(rootView,
          R.id.guided_second_text);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.guideline_horiz_25;
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline_horiz_25);
      if (guideline == null) {
        break missingId;
      }

      // The root is cast only here, after all three lookups. A root that is not a ConstraintLayout
      // therefore throws ClassCastException only once every child was found.
      return new GuidedTextBinding((ConstraintLayout) rootView, firstText, secondText, guideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
