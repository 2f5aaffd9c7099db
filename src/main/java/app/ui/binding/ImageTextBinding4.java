/*
 * Binds a ConstraintLayout root holding an ImageView and an AutoSizeTextView. bind reuses the root
 * as contentLayout, then finds the image and the text by ID in that order and throws at the first
 * one missing. ImageTextRowBinding2 has the same field shape but looks up different IDs, so
 * binding a root meant for one class with the other throws.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class ImageTextBinding4 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AutoSizeTextView textView;

  private ImageTextBinding4(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView imageView,
      @NonNull AutoSizeTextView textView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextBinding4 bind(@NonNull View rootView) {
    // The root is cast rather than looked up, so contentLayout and getRoot() return one object,
    // and a non-ConstraintLayout root fails here first.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    int id = 2131297768;
    ImageView imageView = ViewBindings.findChildViewById(rootView, id);
    if (imageView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reassigning id keeps the error message in step with the lookup that failed: a missing text
    // view reports this ID, not the image's.
    id = 2131297769;
    AutoSizeTextView textView = ViewBindings.findChildViewById(rootView, id);
    if (textView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ImageTextBinding4((ConstraintLayout) rootView, contentLayout, imageView, textView);
  }
}
