/*
 * Wraps a ConstraintLayout root with a required ImageView and AutoSizeTextView; bind finds both by
 * ID and returns the binding, or throws naming the missing one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class ImageTextItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AutoSizeTextView textView;

  private ImageTextItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull AutoSizeTextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextItemBinding bind(@NonNull View rootView) {
    int id;
    // Both failures break out to the shared throw below. Because id is assigned before each
    // lookup, a present image with a missing text view reports the text view's ID.
    missingId: {
      id = 2131296535;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131296536;
      AutoSizeTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new ImageTextItemBinding((ConstraintLayout) rootView, imageView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
