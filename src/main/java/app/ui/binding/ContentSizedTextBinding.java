/*
 * Wraps a ConstraintLayout root and its one required AutoSizeTextView child in a typed binding;
 * bind either returns the binding or throws when the child is absent.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class ContentSizedTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AutoSizeTextView textView;

  private ContentSizedTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull AutoSizeTextView textView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSizedTextBinding bind(@NonNull View rootView) {
    // The root doubles as contentLayout, so no lookup is made for it and both fields hold the same
    // object. A root of another type fails this cast with ClassCastException before any child
    // search.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    int id = 2131296957;
    AutoSizeTextView textView = ViewBindings.findChildViewById(rootView, id);
    if (textView == null) {
      // getResourceName turns the numeric ID into its resource name for the message, and itself
      // throws Resources.NotFoundException if the ID is unknown.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ContentSizedTextBinding((ConstraintLayout) rootView, contentLayout, textView);
  }
}
