/*
 * Binds a one-element label layout. inflate creates R.layout.label, and bind fetches the single
 * TextView tagContainer beneath the ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.R;

public final class LabelBinding implements androidx.viewbinding.ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * bind casts the view found at R.id.tagContainer to TextView.
   */
  public final TextView tagContainer;

  private LabelBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tagContainer) {
    this.rootView = rootView;
    this.tagContainer = tagContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabelBinding bind(@NonNull View rootView) {
    // With only one child there is no labeled block; the null check throws directly, naming
    // tagContainer through getResourceName.
    int id = R.id.tagContainer;
    TextView tagContainer = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
    if (tagContainer == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root cast happens last, only after the child is found.
    return new LabelBinding((ConstraintLayout) rootView, tagContainer);
  }
}
