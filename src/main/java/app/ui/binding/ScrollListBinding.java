/*
 * Binds a layout rooted in a FrameLayout that holds a recycler, an AutoSizeTextView and a
 * FloatingActionButton. bind looks them up in that order, stops at the first missing id and throws
 * a NullPointerException naming it. Otherwise it casts the root to FrameLayout and stores all four
 * through the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView;

public final class ScrollListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ScrollingStateCheckingRecyclerView recycler;

  @NonNull
  public final AutoSizeTextView text;

  @NonNull
  public final FloatingActionButton fab;

  private ScrollListBinding(@NonNull FrameLayout rootView,
      @NonNull ScrollingStateCheckingRecyclerView recycler, @NonNull AutoSizeTextView text,
      @NonNull FloatingActionButton fab) {
    this.rootView = rootView;
    this.recycler = recycler;
    this.text = text;
    this.fab = fab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollListBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    missingId: {
      // The id here is recycler, not list_recycler or error_refresh_recycler. The layout must use
      // exactly this id for its list.
      id = R.id.recycler;
      ScrollingStateCheckingRecyclerView recycler = ViewBindings.findChildViewById(rootView,
          R.id.recycler);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.text;
      AutoSizeTextView text = ViewBindings.findChildViewById(rootView, R.id.text);
      if (text == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, R.id.fab);
      if (fab == null) {
        break missingId;
      }

      return new ScrollListBinding((FrameLayout) rootView, recycler, text, fab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
