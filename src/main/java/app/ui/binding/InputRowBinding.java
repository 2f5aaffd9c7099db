/*
 * Binds a ConstraintLayout row holding an edit field, a close button and a title, and also exposes
 * the root itself as container. inflate builds the tree, and bind resolves the three children,
 * throwing with the resource name of the first one not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InputRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText editText;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Same object that getRoot returns; bind takes it from the root by a cast, not by a lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView titleText;

  private InputRowBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatEditText editText,
      @NonNull ImageButton closeButton, @NonNull ConstraintLayout container,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.editText = editText;
    this.closeButton = closeButton;
    this.container = container;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root; a true attachToParent
    // with a null parent then throws at addView.
    View root = inflater.inflate(2131492955, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296853;
      AppCompatEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = 2131296972;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // This cast runs before the title lookup. A ViewGroup root of another type that has the edit
      // field and close button fails here with a ClassCastException, even when the title is also
      // missing.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = 2131297989;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new InputRowBinding((ConstraintLayout) rootView, editText, closeButton, container,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
