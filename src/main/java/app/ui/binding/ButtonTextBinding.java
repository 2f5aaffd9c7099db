/*
 * Binds a button-with-text layout whose root is a ConstraintLayout. bind looks up the image
 * button, the auto-size text and the wrapper frame under a given root and wraps them, failing on
 * the first one absent. The root view is held twice, as the binding root and as
 * buttonTextContainer.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class ButtonTextBinding implements androidx.viewbinding.ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageButton button;

  /**
   * Same object as rootView; bind casts the root into this field rather than searching for it.
   */
  public final ConstraintLayout buttonTextContainer;

  public final AutoSizeTextView textView6;

  public final FrameLayout wrapper;

  private ButtonTextBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton button,
      @NonNull ConstraintLayout buttonTextContainer, @NonNull AutoSizeTextView textView6,
      @NonNull FrameLayout wrapper) {
    this.rootView = rootView;
    this.button = button;
    this.buttonTextContainer = buttonTextContainer;
    this.textView6 = textView6;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonTextBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so on break the message names exactly the view that was
    // missing; a missing text view yields a name ending in id/textView6.
    missingId: {
      id = R.id.button;
      ImageButton button = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      ConstraintLayout buttonTextContainer = (ConstraintLayout) rootView;

      id = R.id.textView6;
      AutoSizeTextView textView6 = (AutoSizeTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.wrapper;
      FrameLayout wrapper = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (wrapper == null) {
        break missingId;
      }

      return new ButtonTextBinding(buttonTextContainer, button, buttonTextContainer, textView6,
          wrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
