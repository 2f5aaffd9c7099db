/*
 * Binds a ConstraintLayout root that holds a required FrameLayout and ImageView. bind casts the
 * root so it can serve as contentLayout, then looks up the frame first and the image second. It
 * throws at the first one missing, so a layout missing both children reports only the frame's ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FramedImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageView;

  private FramedImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout frameLayout,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.frameLayout = frameLayout;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FramedImageBinding bind(@NonNull View rootView) {
    // No lookup is made for contentLayout: it is the root cast to ConstraintLayout, so it and
    // getRoot() are the same object.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    int id = 2131296907;
    FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
    if (frameLayout == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // id is reassigned so that the error path below reports the ImageView's ID, not the frame's.
    id = 2131297076;
    ImageView imageView = ViewBindings.findChildViewById(rootView, id);
    if (imageView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FramedImageBinding((ConstraintLayout) rootView, contentLayout, frameLayout,
        imageView);
  }
}
