/*
 * Binds a row layout whose root is a LinearLayout and exposes seven descendants: an icon, two
 * ConstraintLayout rows, two AutoSizeTextView titles, a VSwitch and a FrameLayout spacer. Only
 * bind is offered, so the caller supplies an already inflated root. bind resolves the seven ids in
 * turn, stops at the first absent view and throws with its resource name; otherwise it returns a
 * binding holding all of them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.VSwitch;

public final class SwitchRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ConstraintLayout switchRow;

  @NonNull
  public final AutoSizeTextView switchTitle;

  @NonNull
  public final VSwitch toggle;

  @NonNull
  public final ConstraintLayout toggleRow;

  @NonNull
  public final FrameLayout toolbarSpacer;

  @NonNull
  public final AutoSizeTextView toolbarTitle;

  /**
   * switchRow and toggleRow share a type, as do switchTitle and toolbarTitle, so swapping either
   * pair in a call compiles but binds the wrong view; bind passes them in this declared order.
   */
  private SwitchRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconImage,
      @NonNull ConstraintLayout switchRow, @NonNull AutoSizeTextView switchTitle,
      @NonNull VSwitch toggle, @NonNull ConstraintLayout toggleRow,
      @NonNull FrameLayout toolbarSpacer, @NonNull AutoSizeTextView toolbarTitle) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.switchRow = switchRow;
    this.switchTitle = switchTitle;
    this.toggle = toggle;
    this.toggleRow = toggleRow;
    this.toolbarSpacer = toolbarSpacer;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      // Each id is searched among the root's descendants, not only its direct children, so these
      // views may sit at any depth under the LinearLayout.
      id = 2131297746;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131297747;
      ConstraintLayout switchRow = ViewBindings.findChildViewById(rootView, id);
      if (switchRow == null) {
        break missingId;
      }

      id = 2131297748;
      AutoSizeTextView switchTitle = ViewBindings.findChildViewById(rootView, id);
      if (switchTitle == null) {
        break missingId;
      }

      id = 2131297749;
      VSwitch toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = 2131297750;
      ConstraintLayout toggleRow = ViewBindings.findChildViewById(rootView, id);
      if (toggleRow == null) {
        break missingId;
      }

      id = 2131297751;
      FrameLayout toolbarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSpacer == null) {
        break missingId;
      }

      id = 2131297752;
      AutoSizeTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the view passed in is not a LinearLayout; it
      // runs only after all seven lookups succeeded.
      return new SwitchRowBinding((LinearLayout) rootView, iconImage, switchRow, switchTitle,
          toggle, toggleRow, toolbarSpacer, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
