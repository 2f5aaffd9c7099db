/*
 * Binds a layout with a ConstraintLayout root holding a required FrameLayout, TextView and
 * AutoSizeTextView. inflate builds the tree from its layout resource, optionally adds it to a
 * parent, and passes the root to bind. bind finds the three children in order and throws a
 * NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class ThumbnailOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView textView;

  @NonNull
  public final AutoSizeTextView sizedTextView;

  private ThumbnailOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull TextView textView,
      @NonNull AutoSizeTextView sizedTextView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.textView = textView;
    this.sizedTextView = sizedTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThumbnailOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns this layout's root; the parent, if any,
    // only provides layout params. The root is then attached by addView, which throws if
    // attachToParent is true but parent is null.
    View root = inflater.inflate(2131492968, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThumbnailOverlayBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the throw after this block with id still set to the ID just tried.
    // So if the frame and text view exist but the auto-sized text does not, that last ID is
    // reported.
    missingId: {
      id = 2131296524;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131296525;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131296526;
      AutoSizeTextView sizedTextView = ViewBindings.findChildViewById(rootView, id);
      if (sizedTextView == null) {
        break missingId;
      }

      // The root is cast only here, after all three lookups succeed, so a root of another type
      // raises ClassCastException instead of the missing-view error.
      return new ThumbnailOverlayBinding((ConstraintLayout) rootView, frameLayout, textView,
          sizedTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
