/*
 * Binds the routing_list_activity layout, a CoordinatorLayout holding a toolbar, a top bar, button
 * rows, a list and an empty-state view. The inflate overloads build the tree and pass it to bind.
 * bind first casts the root, then resolves eleven children by id and stops at the first one that
 * is absent. The same root is stored in rootView and in coordinatorRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.ListEmptyView;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.RoutingListTopBar;

public final class RoutingListBinding implements ViewBinding {
  /**
   * Returned by getRoot. It refers to the same view as coordinatorRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorRoot;

  /**
   * Looked up by the id actionRow; the field name and the id differ.
   */
  @NonNull
  public final LinearLayout filterRow;

  @NonNull
  public final AppCompatButton primaryButton;

  @NonNull
  public final ImageButton menuButton;

  /**
   * Looked up by the id routingHeaderRow.
   */
  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final LinearLayout searchRow;

  @NonNull
  public final AppCompatButton secondaryButton;

  /**
   * findChildViewById returns a generic type that is checked on assignment. If the view under
   * R.id.emptyView is not a ListEmptyView, bind throws ClassCastException.
   */
  @NonNull
  public final ListEmptyView emptyView;

  @NonNull
  public final ConstraintLayout contentPanel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RoutingListTopBar topBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameters follow the field declaration order. Several share LinearLayout or AppCompatButton,
   * so a swapped argument would compile without any warning.
   */
  private RoutingListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorRoot, @NonNull LinearLayout filterRow,
      @NonNull AppCompatButton primaryButton, @NonNull ImageButton menuButton,
      @NonNull LinearLayout headerRow, @NonNull LinearLayout searchRow,
      @NonNull AppCompatButton secondaryButton, @NonNull ListEmptyView emptyView,
      @NonNull ConstraintLayout contentPanel, @NonNull RecyclerView recyclerView,
      @NonNull RoutingListTopBar topBar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.coordinatorRoot = coordinatorRoot;
    this.filterRow = filterRow;
    this.primaryButton = primaryButton;
    this.menuButton = menuButton;
    this.headerRow = headerRow;
    this.searchRow = searchRow;
    this.secondaryButton = secondaryButton;
    this.emptyView = emptyView;
    this.contentPanel = contentPanel;
    this.recyclerView = recyclerView;
    this.topBar = topBar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoutingListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes are dropped and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoutingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated root rather than parent.
    // Attaching happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.routing_list_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoutingListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast runs before any lookup. A root that is not a CoordinatorLayout therefore throws
      // ClassCastException at once, before any child id is checked.
      CoordinatorLayout coordinatorRoot = (CoordinatorLayout) rootView;

      id = R.id.actionRow;
      LinearLayout filterRow = ViewBindings.findChildViewById(rootView, id);
      if (filterRow == null) {
        break missingId;
      }

      id = R.id.primaryButton;
      AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.routingHeaderRow;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.searchRow;
      LinearLayout searchRow = ViewBindings.findChildViewById(rootView, id);
      if (searchRow == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.emptyView;
      ListEmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // The header row, content panel and toolbar use ids with a routing prefix, while their
      // fields do not. Renaming a field leaves its lookup unchanged.
      id = R.id.routingContentPanel;
      ConstraintLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.topBar;
      RoutingListTopBar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.routingToolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // coordinatorRoot fills both rootView and the public field.
      return new RoutingListBinding(coordinatorRoot, coordinatorRoot, filterRow, primaryButton,
          menuButton, headerRow, searchRow, secondaryButton, emptyView, contentPanel,
          recyclerView, topBar, toolbar);
    }
    // id names the first failed child lookup. It never names the root, because the root is cast
    // rather than looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
