/*
 * Wraps an already inflated ConstraintLayout that holds two images, a progress bar and two text
 * views. There is no inflate method, so callers create the view tree themselves and pass its root
 * to bind. bind looks up the five children in order and stops at the first missing one, throwing
 * with its resource name. The root itself is also exposed as container.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final ProgressBar loader;

  /**
   * Refers to the same view as rootView, so a change through either field shows in both.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView detailText;

  private LoadingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatarImage,
      @NonNull ImageView badgeImage, @NonNull ProgressBar loader,
      @NonNull ConstraintLayout container, @NonNull TextView titleText,
      @NonNull TextView detailText) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.badgeImage = badgeImage;
    this.loader = loader;
    this.container = container;
    this.titleText = titleText;
    this.detailText = detailText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Example: if both the progress bar and the detail text are absent, the lookups stop at the
    // progress bar, and only its name appears in the message.
    missingId: {
      id = 2131297057;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = 2131297070;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = 2131297562;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      // Taken by cast because the child search skips the root. A ViewGroup root of another type
      // that has the first three children fails here, before the text lookups run.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = 2131298006;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131298045;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      return new LoadingBinding((ConstraintLayout) rootView, avatarImage, badgeImage, loader,
          container, titleText, detailText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
