/*
 * Holds typed references into the generic_error_refresh layout: a ConstraintLayout root with a
 * button, a header container, a BlockErrorView, a recycler and a SwipeRefreshLayout. inflate
 * creates the layout and then delegates to bind. bind finds each child by id in turn and fails
 * with a NullPointerException naming the first id not found. The private constructor only stores
 * what bind found. contentContainer is the root itself, not a separate child.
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

public final class ErrorRefreshBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final ConstraintLayout headerContainer;

  @NonNull
  public final BlockErrorView errorView;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final ScrollingStateCheckingRecyclerView recycler;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private ErrorRefreshBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton button, @NonNull ConstraintLayout headerContainer,
      @NonNull BlockErrorView errorView, @NonNull ConstraintLayout contentContainer,
      @NonNull ScrollingStateCheckingRecyclerView recycler,
      @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.button = button;
    this.headerContainer = headerContainer;
    this.errorView = errorView;
    this.contentContainer = contentContainer;
    this.recycler = recycler;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorRefreshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the new root rather than parent. A
    // non-null parent still supplies the layout params. The view is attached afterwards only when
    // asked.
    View root = inflater.inflate(R.layout.generic_error_refresh, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    // With false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView. A failed lookup therefore leaves the inflated view already
    // attached to parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ErrorRefreshBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    missingId: {
      id = R.id.button;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, R.id.button);
      if (button == null) {
        break missingId;
      }

      id = R.id.header_container;
      ConstraintLayout headerContainer = ViewBindings.findChildViewById(rootView,
          R.id.header_container);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.error_view;
      BlockErrorView errorView = ViewBindings.findChildViewById(rootView, R.id.error_view);
      if (errorView == null) {
        break missingId;
      }

      // Cast, not looked up, so contentContainer and getRoot() are one object. A root of another
      // type throws ClassCastException here, after the button, header and error view were found.
      ConstraintLayout contentContainer = (ConstraintLayout) rootView;

      id = R.id.error_refresh_recycler;
      ScrollingStateCheckingRecyclerView recycler = ViewBindings.findChildViewById(rootView,
          R.id.error_refresh_recycler);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView,
          R.id.refresh_layout);
      if (refreshLayout == null) {
        break missingId;
      }

      return new ErrorRefreshBinding((ConstraintLayout) rootView, button, headerContainer,
          errorView, contentContainer, recycler, refreshLayout);
    }
    // id still holds the id of the lookup that failed; it is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
