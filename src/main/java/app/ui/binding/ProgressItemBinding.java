/*
 * Wraps a ConstraintLayout row containing an icon, an inner panel, a message text, a progress bar
 * and a status icon as final fields. bind is the only factory. It finds the five children by id in
 * declared order, then casts the root, and throws naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class ProgressItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconView;

  /**
   * A nested ConstraintLayout, distinct from the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final AutoSizeTextView messageText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView statusIcon;

  private ProgressItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconView,
      @NonNull ConstraintLayout panel, @NonNull AutoSizeTextView messageText,
      @NonNull ProgressBar progressBar, @NonNull ImageView statusIcon) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.panel = panel;
    this.messageText = messageText;
    this.progressBar = progressBar;
    this.statusIcon = statusIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Takes a view that is already inflated. This class has no inflate method, so callers inflate
   * the layout themselves and pass its root here.
   */
  @NonNull
  public static ProgressItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.panel;
      ConstraintLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.messageText;
      AutoSizeTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      return new ProgressItemBinding((ConstraintLayout) rootView, iconView, panel, messageText,
          progressBar, statusIcon);
    }
    // id still holds the last id tried, the one whose lookup returned null: for example
    // R.id.progressBar when iconView, panel and messageText were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
