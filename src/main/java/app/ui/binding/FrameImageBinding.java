/*
 * Binds the frame_image layout by inflating it directly into a given parent, then treating that
 * parent as the binding's root. The root is kept as a plain View and is never cast. bind therefore
 * accepts any view under which the four ids frame, linear, image and constraint can be found, in
 * that order. The first one absent is reported by name in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;

public final class FrameImageBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final LinearLayout linear;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout constraint;

  private FrameImageBinding(@NonNull View rootView, @NonNull FrameLayout frame,
      @NonNull LinearLayout linear, @NonNull ImageView image,
      @NonNull ConstraintLayout constraint) {
    this.rootView = rootView;
    this.frame = frame;
    this.linear = linear;
    this.image = image;
    this.constraint = constraint;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameImageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // An explicit check, because @NonNull is not enforced at run time. A null parent fails here
    // with the message parent rather than deeper inside inflate.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent because parent is non-null,
    // and its return value is not used.
    inflater.inflate(R.layout.frame_image, parent);
    // Binding parent, not the inflated view, makes parent the root, so getRoot() returns the
    // caller's own ViewGroup. The views are already attached if a lookup then fails.
    return bind(parent);
  }

  @NonNull
  public static FrameImageBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    missingId: {
      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, R.id.frame);
      if (frame == null) {
        break missingId;
      }

      id = R.id.linear;
      LinearLayout linear = ViewBindings.findChildViewById(rootView, R.id.linear);
      if (linear == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);
      if (image == null) {
        break missingId;
      }

      id = R.id.constraint;
      ConstraintLayout constraint = ViewBindings.findChildViewById(rootView, R.id.constraint);
      if (constraint == null) {
        break missingId;
      }

      return new FrameImageBinding(rootView, frame, linear, image, constraint);
    }
    // id names the first of frame, linear, image and constraint that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
