/*
 * Binds the table_activity screen: content frame, table index, header, recycler view, toolbar and
 * footer under a CoordinatorLayout root. The inflate overloads build the layout and pass its root
 * to bind. bind requires each child ID and throws naming the first missing one. coordinatorLayout
 * is the root itself rather than a looked-up child, so it and getRoot return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrozo.norvano.R;
import com.ixrozo.norvano.TableIndexView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TableActivityBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final FrameLayout contentFrame;

  /**
   * Same object as rootView; bind takes it from the root by cast.
   */
  public final CoordinatorLayout coordinatorLayout;

  public final RecyclerView recyclerView;

  public final ConstraintLayout headerLayout;

  public final Toolbar toolbar;

  public final TableIndexView tableIndex;

  public final LinearLayout footerLayout;

  /**
   * The parameter order differs from the field order, so a new view must be added to both the
   * constructor and the call in bind at matching positions.
   */
  private TableActivityBinding(CoordinatorLayout rootView,
      FrameLayout contentFrame, TableIndexView tableIndex,
      ConstraintLayout headerLayout, RecyclerView recyclerView,
      CoordinatorLayout coordinatorLayout, Toolbar toolbar,
      LinearLayout footerLayout) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.coordinatorLayout = coordinatorLayout;
    this.recyclerView = recyclerView;
    this.headerLayout = headerLayout;
    this.toolbar = toolbar;
    this.tableIndex = tableIndex;
    this.footerLayout = footerLayout;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; the caller decides where the root goes, for example
   * as an activity's content view.
   */
  public static TableActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TableActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams but attaching is deferred, so inflate returns the
    // CoordinatorLayout root that bind and getRoot expect.
    View root = inflater.inflate(R.layout.table_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TableActivityBinding bind(View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it naming the failed child. Only the
    // first missing view in this order is reported.
    missingId: {
      id = R.id.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.tableIndex;
      TableIndexView tableIndex = ViewBindings.findChildViewById(rootView, id);
      if (tableIndex == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // findChildViewById does not match the root itself, so the root is cast instead. This cast
      // runs before the toolbar and footer lookups, so a root that is not a CoordinatorLayout
      // throws ClassCastException even if toolbar is also missing.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      return new TableActivityBinding((CoordinatorLayout) rootView, contentFrame, tableIndex,
          headerLayout, recyclerView, coordinatorLayout, toolbar, footerLayout);
    }
    // Reached only through a break; getResourceName turns the failed ID into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
