/*
 * Binds a tag chip rooted at a TagModelView to its close button, icon and label. bind looks up
 * close, tag_icon and tag_model in that order and throws with the resource name of the first one
 * missing. Only then does it cast the root and build the binding, so every field is non-null.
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
import com.ixrozo.norvano.customViews.TagModelView;

public final class TagModelBinding implements ViewBinding {
  @NonNull
  private final TagModelView rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView labelText;

  private TagModelBinding(@NonNull TagModelView rootView, @NonNull ImageButton closeButton,
      @NonNull ImageView iconImage, @NonNull TextView labelText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.iconImage = iconImage;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public TagModelView getRoot() {
    return rootView;
  }

  @NonNull
  public static TagModelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.tag_icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.tag_model;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // The root cast happens last, after all three lookups, so a missing child is reported before
      // a wrong root type could raise ClassCastException.
      return new TagModelBinding((TagModelView) rootView, closeButton, iconImage, labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
