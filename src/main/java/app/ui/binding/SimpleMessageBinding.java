/*
 * Binds a small message layout whose root is a ConstraintLayout holding one AutoSizeTextView. bind
 * needs only a single lookup, so it throws right away when messageText is absent and otherwise
 * builds the holder from the root and that view.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class SimpleMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root itself: bind casts rootView into this field instead of finding a child.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AutoSizeTextView messageText;

  private SimpleMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull AutoSizeTextView messageText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleMessageBinding bind(@NonNull View rootView) {
    // The cast comes before the lookup, so a root of the wrong type fails with ClassCastException
    // before messageText is checked.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    int id = R.id.messageText;
    AutoSizeTextView messageText = ViewBindings.findChildViewById(rootView, id);
    if (messageText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SimpleMessageBinding((ConstraintLayout) rootView, contentLayout, messageText);
  }
}
