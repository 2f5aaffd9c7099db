/*
 * Gives typed access to a row holding a button and an icon, either by inflating its layout or by
 * binding an existing view. inflate always inflates detached and adds the row itself when asked.
 * Both paths end in bind, which looks up the two children and fails fast if either is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final LinearLayout container;

  private ButtonRowBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull ImageView iconImage, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.button = button;
    this.iconImage = iconImage;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets parent supply layout params while root stays
    // the inflated row, not the parent. Attaching is done by hand below, and attachToParent true
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(2131492994, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonRowBinding bind(@NonNull View rootView) {
    // id keeps the id of the first missing view for the error below.
    int id;
    missingId: {
      id = 2131296648;
      Button button = ViewBindings.findChildViewById(rootView, id);
      // The button is checked first, so when both children are missing the error names its id.
      if (button == null) {
        break missingId;
      }

      id = 2131297050;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // container and rootView are the same LinearLayout, so getRoot() and container refer to one
      // object.
      LinearLayout container = (LinearLayout) rootView;
      return new ButtonRowBinding(container, button, iconImage, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
