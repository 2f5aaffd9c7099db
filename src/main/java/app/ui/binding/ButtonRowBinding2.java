/*
 * Binds an already-inflated row whose root is a ConstraintLayout, giving typed references to its
 * AppCompatButton, ImageButton and AutoSizeTextView children. Callers pass the row's root to bind.
 * bind looks up each child by ID in a fixed order and either returns a binding holding all three
 * or throws a NullPointerException naming the first ID that was not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class ButtonRowBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final AutoSizeTextView textView;

  private ButtonRowBinding2(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton button,
      @NonNull ImageButton imageButton, @NonNull AutoSizeTextView textView) {
    this.rootView = rootView;
    this.button = button;
    this.imageButton = imageButton;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonRowBinding2 bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out to the single throw after this block. id is assigned before
    // every lookup, so if the button is found but the image button is not, the message names the
    // image button's ID.
    missingId: {
      id = 2131296542;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131296543;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = 2131296544;
      AutoSizeTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast only after all three children are found, so a root of another type throws
      // ClassCastException here rather than the missing-view error.
      return new ButtonRowBinding2((ConstraintLayout) rootView, button, imageButton, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
