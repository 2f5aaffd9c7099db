/*
 * Exposes the views of fragment_list_screen through typed fields: nested linear, frame and
 * constraint layouts, a ScrollingStateCheckingRecyclerView and a Toolbar under a CoordinatorLayout
 * root. Either inflate overload creates the tree and hands it to bind. The one-argument form
 * inflates without a parent and without attaching. bind resolves five children by id in order and
 * throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView;

public final class ListScreenBinding2 implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * Filled from R.id.listRecyclerView, not from an id matching this field's name.
   */
  @NonNull
  public final ScrollingStateCheckingRecyclerView recyclerView;

  /**
   * Looked up under R.id.listToolbar, so renaming that id in the layout means changing bind, not
   * this field.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * The root CoordinatorLayout again, identical to what getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout rootContainer;

  private ListScreenBinding2(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull FrameLayout frameLayout,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull ScrollingStateCheckingRecyclerView recyclerView, @NonNull Toolbar toolbar,
      @NonNull CoordinatorLayout rootContainer) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.frameLayout = frameLayout;
    this.constraintLayout = constraintLayout;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListScreenBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout attributes are not turned into layout parameters, and
    // nothing is attached; the caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListScreenBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below gives the attached result by hand. A true
    // attachToParent therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_list_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenBinding2 bind(@NonNull View rootView) {
    // On a missing child view the block is left with that view's id.
    int id;
    missingId: {
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.listRecyclerView;
      ScrollingStateCheckingRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.listToolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to CoordinatorLayout throws ClassCastException if bind is given any other kind of
      // root view.
      CoordinatorLayout rootContainer = (CoordinatorLayout) rootView;

      return new ListScreenBinding2((CoordinatorLayout) rootView, linearLayout, frameLayout,
          constraintLayout, recyclerView, toolbar, rootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
