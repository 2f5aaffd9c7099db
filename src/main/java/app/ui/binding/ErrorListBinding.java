/*
 * Gives typed access to the views of fragment_err_list: a containing layout, a BlockErrorView with
 * a retry button, a ScrollingStateCheckingRecyclerView and a SwipeRefreshLayout. inflate creates
 * the tree and calls bind. bind resolves five children by id one after another and stops at the
 * first that is missing, throwing a NullPointerException with that view's resource name. The root
 * ConstraintLayout is reachable through getRoot and again through rootReloadView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.BlockErrorView;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView;

public final class ErrorListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final BlockErrorView errorView;

  @NonNull
  public final AppCompatButton retryButton;

  /**
   * Same object as the root. bind assigns it by casting rather than by an id lookup, so it can
   * never be the cause of a missing-view error.
   */
  @NonNull
  public final ConstraintLayout rootReloadView;

  @NonNull
  public final ScrollingStateCheckingRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swRefresh;

  private ErrorListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerLayout, @NonNull BlockErrorView errorView,
      @NonNull AppCompatButton retryButton, @NonNull ConstraintLayout rootReloadView,
      @NonNull ScrollingStateCheckingRecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swRefresh) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.errorView = errorView;
    this.retryButton = retryButton;
    this.rootReloadView = rootReloadView;
    this.recyclerView = recyclerView;
    this.swRefresh = swRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below instead of by the inflater, and when it is true
    // parent has to be non-null.
    View root = inflater.inflate(R.layout.fragment_err_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorListBinding bind(@NonNull View rootView) {
    // On a missing child view the block is left with that view's id.
    int id;
    missingId: {
      id = R.id.containerLayout;
      ConstraintLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.errorView;
      BlockErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.retryButton;
      AppCompatButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // No id is assigned for this step because the root cannot be missing, and the next lookup
      // sets id again before it can fail.
      ConstraintLayout rootReloadView = (ConstraintLayout) rootView;

      id = R.id.recyclerView;
      ScrollingStateCheckingRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swRefresh;
      SwipeRefreshLayout swRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swRefresh == null) {
        break missingId;
      }

      // Every local here was checked non-null above. The first argument and rootReloadView are the
      // same view, cast twice.
      return new ErrorListBinding((ConstraintLayout) rootView, containerLayout, errorView,
          retryButton, rootReloadView, recyclerView, swRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
