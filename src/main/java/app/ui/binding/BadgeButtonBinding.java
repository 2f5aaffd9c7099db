/*
 * Holds typed references to the views of the view_errors_icon layout: a NumberBadge, a Space and
 * an ImageButton under a ConstraintLayout root. inflate creates the layout and hands its root to
 * bind. bind looks up each child by id in a fixed order and fails with a NullPointerException
 * naming the first one it can't find. The root is exposed both through getRoot and as the public
 * viewErrors field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.NumberBadge;
import com.ixrozo.norvano.R;

public final class BadgeButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NumberBadge badge;

  @NonNull
  public final Space bellSpacer;

  @NonNull
  public final ImageButton bell;

  /**
   * Not looked up by id: bind fills it with the root view itself, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout viewErrors;

  private BadgeButtonBinding(@NonNull ConstraintLayout rootView, @NonNull NumberBadge badge,
      @NonNull Space bellSpacer, @NonNull ImageButton bell,
      @NonNull ConstraintLayout viewErrors) {
    this.rootView = rootView;
    this.badge = badge;
    this.bellSpacer = bellSpacer;
    this.bell = bell;
    this.viewErrors = viewErrors;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BadgeButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent supply layout parameters without adding the
    // view. The optional addView below does the adding, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.view_errors_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BadgeButtonBinding bind(@NonNull View rootView) {
    // On a missing child view the block is left with that view's id.
    int id;
    missingId: {
      id = R.id.badge;
      NumberBadge badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.bellSpacer;
      Space bellSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bellSpacer == null) {
        break missingId;
      }

      id = R.id.bell;
      ImageButton bell = ViewBindings.findChildViewById(rootView, id);
      if (bell == null) {
        break missingId;
      }

      ConstraintLayout viewErrors = (ConstraintLayout) rootView;

      return new BadgeButtonBinding((ConstraintLayout) rootView, badge, bellSpacer, bell,
          viewErrors);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
