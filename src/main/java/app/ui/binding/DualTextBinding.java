/*
 * Binds a title and an auto-sizing description inside a ConstraintLayout root. inflate creates the
 * layout without attaching it, optionally adds it to the parent, and then binds to the layout's
 * own root. bind looks up the two children by id and exposes the root twice, through getRoot and
 * as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DualTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final AutoSizeTextView description;

  /**
   * Same object as rootView; bind assigns it from the cast root rather than from a lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  private DualTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title,
      @NonNull AutoSizeTextView description, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.title = title;
    this.description = description;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the new view detached while still letting parent supply its layout
    // parameters. attachToParent set to true needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.dual_text_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dual_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.dual_description;
      AutoSizeTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // Cast before the return, so container and root are the same ConstraintLayout; a root of any
      // other type fails here with ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new DualTextBinding((ConstraintLayout) rootView, title, description, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
