/*
 * Binds a panel layout rooted at a ConstraintLayout, exposing the root as container plus a
 * LinearLayout, two ImageButtons and an AutoSizeTextView title. It binds only a view the caller
 * already has. The root is cast first, then the four children are looked up by id, and the first
 * one not found ends bind with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class ToolbarPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final ImageButton right;

  @NonNull
  public final AutoSizeTextView title;

  @NonNull
  public final ImageButton top;

  /**
   * right and top are both ImageButton, and rootView and container are both ConstraintLayout, so
   * swapping either pair in a call compiles but binds the wrong view.
   */
  private ToolbarPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull LinearLayout listLayout,
      @NonNull ImageButton right, @NonNull AutoSizeTextView title, @NonNull ImageButton top) {
    this.rootView = rootView;
    this.container = container;
    this.listLayout = listLayout;
    this.right = right;
    this.title = title;
    this.top = top;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarPanelBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type throws ClassCastException
      // even if every child is present.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = 2131296751;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = 2131297741;
      ImageButton right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = 2131297742;
      AutoSizeTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131297743;
      ImageButton top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      return new ToolbarPanelBinding((ConstraintLayout) rootView, container, listLayout, right,
          title, top);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
