/*
 * Binds a layout whose root is a LinearLayout rather than a ConstraintLayout, exposing it as
 * contentLayout along with an AutoSizeTextView and a plain TextView found by ID. bind checks the
 * AutoSizeTextView first, then the TextView, and throws on the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class LinearTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AutoSizeTextView textView;

  @NonNull
  public final TextView descriptionView;

  private LinearTextBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull AutoSizeTextView textView,
      @NonNull TextView descriptionView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.textView = textView;
    this.descriptionView = descriptionView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearTextBinding bind(@NonNull View rootView) {
    // Casting to LinearLayout means a root of any other type, such as a ConstraintLayout, fails
    // here with ClassCastException before any child is searched.
    LinearLayout contentLayout = (LinearLayout) rootView;

    int id = 2131297773;
    AutoSizeTextView textView = ViewBindings.findChildViewById(rootView, id);
    if (textView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = 2131297774;
    // descriptionView is typed as TextView, so any TextView subclass under this ID satisfies the
    // lookup.
    TextView descriptionView = ViewBindings.findChildViewById(rootView, id);
    if (descriptionView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new LinearTextBinding((LinearLayout) rootView, contentLayout, textView, descriptionView);
  }
}
