/*
 * Binds an existing list row whose root ConstraintLayout is also exposed as container, along with
 * an icon, two text views, a nested row layout and an auto-sizing value text. bind checks the icon
 * first, then casts the root, then checks the remaining four children. Any absent child ends in a
 * NullPointerException naming its resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class ListItemBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final AutoSizeTextView valueText;

  private ListItemBinding2(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage,
      @NonNull ConstraintLayout container, @NonNull TextView firstText,
      @NonNull TextView secondText, @NonNull LinearLayout row,
      @NonNull AutoSizeTextView valueText) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.container = container;
    this.firstText = firstText;
    this.secondText = secondText;
    this.row = row;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding2 bind(@NonNull View rootView) {
    // id keeps the id of the first missing view for the error below.
    int id;
    missingId: {
      id = 2131297204;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // The root is cast between lookups, so a wrong root type raises ClassCastException only when
      // the icon was found; a missing icon is reported first as a missing view.
      ConstraintLayout container = (ConstraintLayout) rootView;
      id = 2131297206;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131297207;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = 2131297208;
      // row is a LinearLayout child found by id, separate from the root.
      LinearLayout row = ViewBindings.findChildViewById(rootView, id);
      if (row == null) {
        break missingId;
      }

      id = 2131297209;
      AutoSizeTextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // container is passed twice, once as the root and once as the public field, so getRoot() and
      // container return the same view.
      return new ListItemBinding2(container, iconImage, container, firstText, secondText, row,
          valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
