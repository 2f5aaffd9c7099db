/*
 * Binds an auto-sizing label and an icon inside a ConstraintLayout root. bind looks up label and
 * then icon by id under the root, throws NullPointerException naming the first missing one, and
 * casts the root only after both are found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LabelIconBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoSizeTextView label;

  @NonNull
  public final ImageView icon;

  private LabelIconBinding(@NonNull ConstraintLayout rootView, @NonNull AutoSizeTextView label,
      @NonNull ImageView icon) {
    this.rootView = rootView;
    this.label = label;
    this.icon = icon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With both ids absent, only label is reported, because its lookup runs first and breaks out
   * before icon is checked.
   */
  @NonNull
  public static LabelIconBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.label;
      AutoSizeTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      return new LabelIconBinding((ConstraintLayout) rootView, label, icon);
    }
    // The numeric id kept by the break becomes a resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
