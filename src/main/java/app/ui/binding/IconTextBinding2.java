/*
 * Binds a small icon-plus-text layout: an ImageView and an AutoSizeTextView under a
 * ConstraintLayout root that is also exposed as container. The one-argument inflate delegates with
 * no parent. The three-argument form inflates R.layout.icon_text and passes the view to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class IconTextBinding2 implements androidx.viewbinding.ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView imageView5;

  public final AutoSizeTextView autoSizeTextView2;

  /**
   * Same ConstraintLayout as rootView; bind passes the one cast root for both.
   */
  public final ConstraintLayout container;

  private IconTextBinding2(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView5,
      @NonNull AutoSizeTextView autoSizeTextView2, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.imageView5 = imageView5;
    this.autoSizeTextView2 = autoSizeTextView2;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconTextBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout parameters from a parent and is not
    // attached anywhere, so callers add it themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconTextBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.icon_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconTextBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView5;
      ImageView imageView5 = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.autoSizeTextView2;
      AutoSizeTextView autoSizeTextView2 = (AutoSizeTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (autoSizeTextView2 == null) {
        break missingId;
      }

      // Taken from the root by cast after both children are found, so a missing child is reported
      // before any ClassCastException on a wrong root type.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new IconTextBinding2(container, imageView5, autoSizeTextView2,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
