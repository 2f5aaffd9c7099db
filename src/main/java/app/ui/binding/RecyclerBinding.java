/*
 * Inflates or binds the generic_recycler layout, a ConstraintLayout root holding one recycler.
 * inflate produces the root and passes it to bind. bind casts the root into container and finds
 * the recycler by list_recycler, throwing a NullPointerException with that id's resource name if
 * it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;
import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView;

public final class RecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ScrollingStateCheckingRecyclerView recycler;

  private RecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container,
      @NonNull ScrollingStateCheckingRecyclerView recycler) {
    this.rootView = rootView;
    this.container = container;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the new root itself, while parent only lends layout
    // params. addView below attaches it when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.generic_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Called after any addView, so a missing recycler leaves the view attached to parent when bind
    // throws.
    return bind(root);
  }

  @NonNull
  public static RecyclerBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    missingId: {
      // The cast is the first step, so a root that is not a ConstraintLayout throws
      // ClassCastException before the recycler is searched. container is the same object as
      // getRoot().
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.list_recycler;
      ScrollingStateCheckingRecyclerView recycler = ViewBindings.findChildViewById(rootView,
          R.id.list_recycler);
      if (recycler == null) {
        break missingId;
      }

      return new RecyclerBinding((ConstraintLayout) rootView, container, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
