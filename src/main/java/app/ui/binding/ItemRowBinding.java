/*
 * Binds an already inflated item row view to typed fields: a LinearLayout row, a left icon and
 * title, a left container, two right icons, a right text and two right containers. Only bind is
 * offered, so the caller must inflate the view first and pass its root in. bind looks up eight
 * children by id in declaration order and throws a NullPointerException naming the first missing
 * one. The last container is not looked up but is the root itself.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class ItemRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final ImageView leftItemIcon;

  @NonNull
  public final AutoSizeTextView leftItemTitle;

  @NonNull
  public final ConstraintLayout leftSubMenuContainer1;

  @NonNull
  public final ImageView rightIcon1Item;

  @NonNull
  public final ImageView rightIcon2Item;

  @NonNull
  public final AutoSizeTextView rightIcon2TextItem;

  @NonNull
  public final ConstraintLayout rightSubMenuContainer2;

  /**
   * The root ConstraintLayout, the same object getRoot returns, not a separate child.
   */
  @NonNull
  public final ConstraintLayout rightSubMenuContainer3;

  /**
   * Private: bind is the only way to build an instance, and it checks every looked-up view for
   * null before calling this.
   */
  private ItemRowBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout rowLayout,
      @NonNull ImageView leftItemIcon, @NonNull AutoSizeTextView leftItemTitle,
      @NonNull ConstraintLayout leftSubMenuContainer1, @NonNull ImageView rightIcon1Item,
      @NonNull ImageView rightIcon2Item, @NonNull AutoSizeTextView rightIcon2TextItem,
      @NonNull ConstraintLayout rightSubMenuContainer2,
      @NonNull ConstraintLayout rightSubMenuContainer3) {
    this.rootView = rootView;
    this.rowLayout = rowLayout;
    this.leftItemIcon = leftItemIcon;
    this.leftItemTitle = leftItemTitle;
    this.leftSubMenuContainer1 = leftSubMenuContainer1;
    this.rightIcon1Item = rightIcon1Item;
    this.rightIcon2Item = rightIcon2Item;
    this.rightIcon2TextItem = rightIcon2TextItem;
    this.rightSubMenuContainer2 = rightSubMenuContainer2;
    this.rightSubMenuContainer3 = rightSubMenuContainer3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRowBinding bind(@NonNull View rootView) {
    // On a missing child view the block is left with that view's id.
    int id;
    missingId: {
      // The order of lookups decides which id is reported when several views are missing. With
      // both rowLayout and leftItemIcon absent, bind breaks at rowLayout and reports only
      // R.id.rowLayout.
      id = R.id.rowLayout;
      LinearLayout rowLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowLayout == null) {
        break missingId;
      }

      id = R.id.leftItemIcon;
      ImageView leftItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftItemIcon == null) {
        break missingId;
      }

      id = R.id.leftItemTitle;
      AutoSizeTextView leftItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (leftItemTitle == null) {
        break missingId;
      }

      id = R.id.leftSubMenuContainer1;
      ConstraintLayout leftSubMenuContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (leftSubMenuContainer1 == null) {
        break missingId;
      }

      id = R.id.rightIcon1Item;
      ImageView rightIcon1Item = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon1Item == null) {
        break missingId;
      }

      id = R.id.rightIcon2Item;
      ImageView rightIcon2Item = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon2Item == null) {
        break missingId;
      }

      id = R.id.rightIcon2TextItem;
      AutoSizeTextView rightIcon2TextItem = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon2TextItem == null) {
        break missingId;
      }

      id = R.id.rightSubMenuContainer2;
      ConstraintLayout rightSubMenuContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (rightSubMenuContainer2 == null) {
        break missingId;
      }

      // Assigned from the root rather than looked up, so id still holds
      // R.id.rightSubMenuContainer2 here. No break follows this step, so that leftover value is
      // never reported. A root that is not a ConstraintLayout throws ClassCastException at this
      // cast.
      ConstraintLayout rightSubMenuContainer3 = (ConstraintLayout) rootView;

      return new ItemRowBinding((ConstraintLayout) rootView, rowLayout, leftItemIcon, leftItemTitle,
          leftSubMenuContainer1, rightIcon1Item, rightIcon2Item, rightIcon2TextItem,
          rightSubMenuContainer2, rightSubMenuContainer3);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, which then forms
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
