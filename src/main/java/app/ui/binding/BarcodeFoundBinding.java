/*
 * Wraps a layout whose root is a ConstraintLayout and exposes six of its descendant views as final
 * fields, so callers reach them without their own lookups. Callers either use one of the inflate
 * overloads, which both end in bind, or pass an existing root to bind directly. bind looks up each
 * child by resource id in a fixed order. It then either builds the binding with all six views or
 * throws, naming the first id that was not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.BarcodeFoundView;

public final class BarcodeFoundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BarcodeFoundView barcodeFoundView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView errorMessageText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Arguments are positional, and rootView and container are both ConstraintLayout, so swapping
   * those two in a call would compile and bind the wrong view; bind passes them in exactly this
   * order.
   */
  private BarcodeFoundBinding(@NonNull ConstraintLayout rootView,
      @NonNull BarcodeFoundView barcodeFoundView, @NonNull ImageButton closeButton,
      @NonNull ComposeView composeView, @NonNull Toolbar toolbar,
      @NonNull ConstraintLayout container, @NonNull TextView errorMessageText) {
    this.rootView = rootView;
    this.barcodeFoundView = barcodeFoundView;
    this.closeButton = closeButton;
    this.composeView = composeView;
    this.toolbar = toolbar;
    this.container = container;
    this.errorMessageText = errorMessageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeFoundBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build the root's layout params from, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // done by hand below, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(2131492962, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeFoundBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = 2131296494;
      BarcodeFoundView barcodeFoundView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeFoundView == null) {
        break missingId;
      }

      id = 2131296496;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = 2131296490;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = 2131296497;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131296755;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131297890;
      TextView errorMessageText = ViewBindings.findChildViewById(rootView, id);
      if (errorMessageText == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view; the root cast throws ClassCastException if
      // the bound view is not a ConstraintLayout.
      return new BarcodeFoundBinding((ConstraintLayout) rootView, barcodeFoundView, closeButton,
          composeView, toolbar, container, errorMessageText);
    }
    // id still holds the lookup that failed: if closeButton is absent, the block stopped right
    // after id was set for it, so its resource name, in package:type/entry form, goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
