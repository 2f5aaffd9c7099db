/*
 * Wraps a layout whose root is a ConstraintLayout and keeps direct references to its image child
 * and its badge child. inflate builds the view tree from a layout resource and hands the root to
 * bind, which looks up each required child and either returns a binding or throws naming the first
 * child it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.NumberBadge;

public final class BadgeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final NumberBadge countBadge;

  private BadgeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage,
      @NonNull NumberBadge countBadge) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.countBadge = countBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BadgeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the parent only supplies layout params, and the inflater returns the
    // layout's own root, which bind needs to search and cast.
    View root = inflater.inflate(2131492957, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BadgeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131297049;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131297401;
      NumberBadge countBadge = ViewBindings.findChildViewById(rootView, id);
      if (countBadge == null) {
        break missingId;
      }

      return new BadgeBinding((ConstraintLayout) rootView, iconImage, countBadge);
    }
    // getResourceName turns the failed id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
