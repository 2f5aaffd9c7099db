/*
 * Holds typed references to the close button, icon and label of a tag-entry item whose root is an
 * AddTagLayoutView, built from an existing view tree through bind. bind looks up three ids in a
 * fixed order and stops at the first one that is absent, throwing with that id's resource name.
 * Otherwise it passes every view to the private constructor, so every public field is non-null
 * once an instance exists.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;
import com.ixrozo.norvano.customViews.AddTagLayoutView;

// The root view itself is also exposed as tagLayout.
public final class AddTagItemBinding implements ViewBinding {
  @NonNull
  private final AddTagLayoutView rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final AddTagLayoutView tagLayout;

  @NonNull
  public final TextView labelText;

  private AddTagItemBinding(@NonNull AddTagLayoutView rootView, @NonNull ImageButton closeButton,
      @NonNull ImageView iconImage, @NonNull AddTagLayoutView tagLayout,
      @NonNull TextView labelText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.iconImage = iconImage;
    this.tagLayout = tagLayout;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public AddTagLayoutView getRoot() {
    return rootView;
  }

  @NonNull
  public static AddTagItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block works as an early exit: each break skips the return and lands on the throw
    // below, with id still holding the lookup that failed.
    missingId: {
      id = R.id.close_clarify;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.select_clarify;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // The cast comes after two lookups, so a root of another type that also lacks close_clarify
      // reports the missing id, not a ClassCastException.
      AddTagLayoutView tagLayout = (AddTagLayoutView) rootView;

      id = R.id.bottom_txt;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new AddTagItemBinding((AddTagLayoutView) rootView, closeButton, iconImage, tagLayout,
          labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
