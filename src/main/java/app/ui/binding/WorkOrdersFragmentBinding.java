/*
 * Binds the work orders screen, rooted at a CoordinatorLayout, to its buttons, title,
 * WorkOrdersErrorView, filter and sort controls, two RecyclerViews, a MesuredHeightWebView and a
 * toolbar. The inflate overloads inflate the layout unattached, optionally add it to the parent,
 * and pass the new root to bind. bind resolves each id in a fixed sequence, sharing one id
 * variable and one exit that throws with the resource name of the first missing view. The root is
 * cast to CoordinatorLayout partway through, and the constructor runs only after every lookup has
 * succeeded.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.Badge;
import com.ixrozo.norvano.MesuredHeightWebView;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.NorvanoAppButton;
import com.ixrozo.norvano.WorkOrdersErrorView;

public final class WorkOrdersFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot; set from the bind argument cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootLayout;

  /**
   * layoutTop holds the view with id bottom_layout, while layoutBottom below holds extra_layout;
   * trace the layout by those ids, not by the field names.
   */
  @NonNull
  public final LinearLayout layoutTop;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final LinearLayout layoutBottom;

  /**
   * primaryButton, secondaryButton and tertiaryButton map to first_button, second_button and
   * third_button, in that order.
   */
  @NonNull
  public final NorvanoAppButton primaryButton;

  @NonNull
  public final NorvanoAppButton secondaryButton;

  @NonNull
  public final NorvanoAppButton tertiaryButton;

  @NonNull
  public final AutoSizeTextView titleText;

  /**
   * errorView holds error_view; it is required, so bind fails if the layout omits it, whether or
   * not any error is shown.
   */
  @NonNull
  public final WorkOrdersErrorView errorView;

  @NonNull
  public final ConstraintLayout layoutFilter;

  @NonNull
  public final ImageButton buttonFilter;

  @NonNull
  public final ConstraintLayout layoutSearch;

  /**
   * badge holds the view with id filter_badge.
   */
  @NonNull
  public final Badge badge;

  @NonNull
  public final ImageButton buttonSort;

  @NonNull
  public final ConstraintLayout layoutList;

  @NonNull
  public final RecyclerView listOrders;

  /**
   * Not found by id: bind assigns the root view itself here, so this field and getRoot are the
   * same object.
   */
  @NonNull
  public final CoordinatorLayout innerCoordinator;

  @NonNull
  public final ConstraintLayout layoutHeader;

  /**
   * labelCount holds orders_label_count and iconStatus below holds wo_list_header_icon; both are
   * searched for anywhere in the root's subtree.
   */
  @NonNull
  public final TextView labelCount;

  @NonNull
  public final ImageView iconStatus;

  /**
   * layoutFooter holds the view with id main_layout.
   */
  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final MesuredHeightWebView webView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * listItems holds work_orders_recycler and is a different view from listOrders, which holds
   * orders_list; both are required.
   */
  @NonNull
  public final RecyclerView listItems;

  @NonNull
  public final LinearLayout layoutExtra;

  private WorkOrdersFragmentBinding(@NonNull CoordinatorLayout rootLayout,
      @NonNull LinearLayout layoutTop, @NonNull AppCompatButton actionButton,
      @NonNull LinearLayout layoutBottom, @NonNull NorvanoAppButton primaryButton,
      @NonNull NorvanoAppButton secondaryButton, @NonNull NorvanoAppButton tertiaryButton,
      @NonNull AutoSizeTextView titleText, @NonNull WorkOrdersErrorView errorView,
      @NonNull ConstraintLayout layoutFilter, @NonNull ImageButton buttonFilter,
      @NonNull ConstraintLayout layoutSearch, @NonNull Badge badge,
      @NonNull ImageButton buttonSort, @NonNull ConstraintLayout layoutList,
      @NonNull RecyclerView listOrders, @NonNull CoordinatorLayout innerCoordinator,
      @NonNull ConstraintLayout layoutHeader, @NonNull TextView labelCount,
      @NonNull ImageView iconStatus, @NonNull LinearLayout layoutFooter,
      @NonNull MesuredHeightWebView webView, @NonNull Toolbar toolbar,
      @NonNull RecyclerView listItems, @NonNull LinearLayout layoutExtra) {
    this.rootLayout = rootLayout;
    this.layoutTop = layoutTop;
    this.actionButton = actionButton;
    this.layoutBottom = layoutBottom;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.titleText = titleText;
    this.errorView = errorView;
    this.layoutFilter = layoutFilter;
    this.buttonFilter = buttonFilter;
    this.layoutSearch = layoutSearch;
    this.badge = badge;
    this.buttonSort = buttonSort;
    this.layoutList = layoutList;
    this.listOrders = listOrders;
    this.innerCoordinator = innerCoordinator;
    this.layoutHeader = layoutHeader;
    this.labelCount = labelCount;
    this.iconStatus = iconStatus;
    this.layoutFooter = layoutFooter;
    this.webView = webView;
    this.toolbar = toolbar;
    this.listItems = listItems;
    this.layoutExtra = layoutExtra;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static WorkOrdersFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no parent layout params and the
    // caller must add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrdersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the inflater returns the new root; attaching is done by
    // addView below, which lets bind always see this layout's own root.
    View root = inflater.inflate(R.layout.work_orders_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrdersFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Every step sets id before its lookup and breaks to the throw on null, so the order of the
    // steps decides which id is reported when several are missing: with both filter_button and
    // sort_button absent, only filter_button appears in the message.
    missingId: {
      id = R.id.bottom_layout;
      LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.custom_action_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.extra_layout;
      LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.first_button;
      NorvanoAppButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.second_button;
      NorvanoAppButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.third_button;
      NorvanoAppButton tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      id = R.id.bar_title_text;
      AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.error_view;
      WorkOrdersErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.filter_layout;
      ConstraintLayout layoutFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter == null) {
        break missingId;
      }

      id = R.id.filter_button;
      ImageButton buttonFilter = ViewBindings.findChildViewById(rootView, id);
      if (buttonFilter == null) {
        break missingId;
      }

      id = R.id.search_layout;
      ConstraintLayout layoutSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearch == null) {
        break missingId;
      }

      id = R.id.filter_badge;
      Badge badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.sort_button;
      ImageButton buttonSort = ViewBindings.findChildViewById(rootView, id);
      if (buttonSort == null) {
        break missingId;
      }

      id = R.id.inner_list_layout;
      ConstraintLayout layoutList = ViewBindings.findChildViewById(rootView, id);
      if (layoutList == null) {
        break missingId;
      }

      id = R.id.orders_list;
      RecyclerView listOrders = ViewBindings.findChildViewById(rootView, id);
      if (listOrders == null) {
        break missingId;
      }

      // This cast sits after the orders_list lookup, so a root of the wrong class is caught only
      // if all earlier children exist; otherwise the missing-id exception comes first.
      CoordinatorLayout innerCoordinator = (CoordinatorLayout) rootView;

      id = R.id.orders_header_layout;
      ConstraintLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.orders_label_count;
      TextView labelCount = ViewBindings.findChildViewById(rootView, id);
      if (labelCount == null) {
        break missingId;
      }

      id = R.id.wo_list_header_icon;
      ImageView iconStatus = ViewBindings.findChildViewById(rootView, id);
      if (iconStatus == null) {
        break missingId;
      }

      id = R.id.main_layout;
      LinearLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.web_view;
      MesuredHeightWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // toolbar holds the view with id toolbar2; it is a plain AppCompat Toolbar, found the same
      // way as the other children.
      id = R.id.toolbar2;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.work_orders_recycler;
      RecyclerView listItems = ViewBindings.findChildViewById(rootView, id);
      if (listItems == null) {
        break missingId;
      }

      id = R.id.work_order_room_layout;
      LinearLayout layoutExtra = ViewBindings.findChildViewById(rootView, id);
      if (layoutExtra == null) {
        break missingId;
      }

      // All views reach the constructor in one call, so no instance exists with some fields unset.
      return new WorkOrdersFragmentBinding((CoordinatorLayout) rootView, layoutTop, actionButton,
          layoutBottom, primaryButton, secondaryButton, tertiaryButton, titleText, errorView,
          layoutFilter, buttonFilter, layoutSearch, badge, buttonSort, layoutList, listOrders,
          innerCoordinator, layoutHeader, labelCount, iconStatus, layoutFooter, webView, toolbar,
          listItems, layoutExtra);
    }
    // getResourceName turns the failing id into its package:id/entry form; for example, a missing
    // work_order_room_layout yields Missing required view with ID: followed by
    // package:id/work_order_room_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
