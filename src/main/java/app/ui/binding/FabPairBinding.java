/*
 * Exposes two floating action buttons held in a LinearLayout. inflate builds the layout detached,
 * adds it to parent only on request, and hands it to bind. bind needs both buttons present before
 * it creates the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.VFloatingActionButton;

public final class FabPairBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final VFloatingActionButton focusFab;

  @NonNull
  public final VFloatingActionButton top;

  private FabPairBinding(@NonNull LinearLayout rootView, @NonNull VFloatingActionButton focusFab,
      @NonNull VFloatingActionButton top) {
    this.rootView = rootView;
    this.focusFab = focusFab;
    this.top = top;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FabPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because the inflater never attaches, root is the inflated layout rather than parent.
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(2131493085, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FabPairBinding bind(@NonNull View rootView) {
    // id keeps the id of the first missing view for the error below.
    int id;
    missingId: {
      id = 2131297186;
      // focusFab is checked first, so when both buttons are absent the error names its id.
      VFloatingActionButton focusFab = ViewBindings.findChildViewById(rootView, id);
      if (focusFab == null) {
        break missingId;
      }

      id = 2131297210;
      VFloatingActionButton top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after both buttons are found.
      return new FabPairBinding((LinearLayout) rootView, focusFab, top);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
