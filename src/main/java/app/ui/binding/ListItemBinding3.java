/*
 * Binds a list item layout rooted at a ConstraintLayout, exposing an ImageView, two TextViews and
 * the root itself as itemLayout. inflate inflates the item and passes the root to bind. bind finds
 * the three children by id in order and throws on the first missing one, naming it; otherwise it
 * builds the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemBinding3 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView editPen;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemUom;

  private ListItemBinding3(@NonNull ConstraintLayout rootView, @NonNull ImageView editPen,
      @NonNull ConstraintLayout itemLayout, @NonNull TextView itemName,
      @NonNull TextView itemUom) {
    this.rootView = rootView;
    this.editPen = editPen;
    this.itemLayout = itemLayout;
    this.itemName = itemName;
    this.itemUom = itemUom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params from it while staying detached;
    // attachToParent true also needs a non-null parent, since addView is then called on it.
    View root = inflater.inflate(2131492961, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding3 bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = 2131296491;
      ImageView editPen = ViewBindings.findChildViewById(rootView, id);
      if (editPen == null) {
        break missingId;
      }

      id = 2131296492;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = 2131296493;
      TextView itemUom = ViewBindings.findChildViewById(rootView, id);
      if (itemUom == null) {
        break missingId;
      }

      // itemLayout is the root view, cast only after the three lookups succeed, so a missing child
      // is reported before a wrong root type would be.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      return new ListItemBinding3((ConstraintLayout) rootView, editPen, itemLayout, itemName,
          itemUom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
