/*
 * Binds a ConstraintLayout layout holding a ComposeView and a FragmentContainerView, giving
 * callers typed access to both. The three-argument inflate inflates the layout and passes the root
 * to bind. bind looks up the two children by id and either builds the binding or throws, naming
 * the missing one. A caller with an already inflated root can call bind directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ComposeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final FragmentContainerView overlayNavigationHost;

  private ComposeFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView composeView,
      @NonNull FragmentContainerView overlayNavigationHost) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.overlayNavigationHost = overlayNavigationHost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater give the root layout params from that parent while
    // leaving it detached; attaching, when asked for, follows and needs a non-null parent.
    View root = inflater.inflate(2131493044, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeFragmentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = 2131297654;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // Checked only after composeView was found, so when both views are absent the error names
      // composeView's id.
      id = 2131297796;
      FragmentContainerView overlayNavigationHost = ViewBindings.findChildViewById(rootView, id);
      if (overlayNavigationHost == null) {
        break missingId;
      }

      return new ComposeFragmentBinding((ConstraintLayout) rootView, composeView,
          overlayNavigationHost);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
