/*
 * Binds a divider view and a label to typed fields. inflate attaches the layout's views to a
 * required parent and then binds against that parent, which becomes the root. bind requires both
 * ids to be present under the root and throws naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DividerTextBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Held as a plain View, so any view type carrying the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView labelText;

  private DividerTextBinding(@NonNull View rootView, @NonNull View divider,
      @NonNull TextView labelText) {
    this.rootView = rootView;
    this.divider = divider;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DividerTextBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Views are inflated straight into the parent, which then serves as the root.
    inflater.inflate(R.layout.divider_text, parent);
    // Lookups run over all of parent's children, so a view already in parent with the divider or
    // labelText id can be found before the newly added one.
    return bind(parent);
  }

  @NonNull
  public static DividerTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new DividerTextBinding(rootView, divider, labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
