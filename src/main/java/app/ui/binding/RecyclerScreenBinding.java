/*
 * Binds a ConstraintLayout screen that holds an action button, an inner ConstraintLayout and a
 * list view, and exposes the root again as contentLayout. inflate builds the tree from a layout
 * resource. bind resolves the three children, throwing with the name of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.customViews.ScrollingStateCheckingRecyclerView;

public final class RecyclerScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final ConstraintLayout emptyLayout;

  @NonNull
  public final ScrollingStateCheckingRecyclerView listView;

  /**
   * Not a separate view: bind fills it with the root itself, so it equals getRoot().
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  private RecyclerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton actionButton, @NonNull ConstraintLayout emptyLayout,
      @NonNull ScrollingStateCheckingRecyclerView listView,
      @NonNull ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.emptyLayout = emptyLayout;
    this.listView = listView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view the layout's root; addView then attaches it,
    // which needs a non-null parent.
    View root = inflater.inflate(2131493037, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // ScaffoldBinding looks up this id and the next one too, as applyButton and footerLayout,
      // with the same view types.
      id = 2131297526;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131297527;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      // The list is looked up last, so when the button or the inner layout is also absent, that
      // view is reported instead.
      id = 2131297525;
      ScrollingStateCheckingRecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // This cast follows every lookup, so a missing child is reported before a wrong root type
      // is.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      return new RecyclerScreenBinding((ConstraintLayout) rootView, actionButton, emptyLayout,
          listView, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
