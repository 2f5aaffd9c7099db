/*
 * Gives typed access to eight child views inside a layout rooted at a CoordinatorLayout. The
 * inflate overloads build the tree and pass it to bind, which looks up each child by ID in order.
 * The first lookup that returns null stops binding, and the exception names that ID. The root is
 * also exposed as mainCoordinator, so the binding has nine public view fields but makes only eight
 * lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrozo.norvano.WorkOrdersErrorView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WorkOrdersBinding implements ViewBinding {
    /**
     * Same object as mainCoordinator; getRoot returns it.
     */
    private final CoordinatorLayout rootView;

    public final LinearLayout loadingContainer;

    public final AppCompatButton retryButton;

    public final ConstraintLayout contentLayout;

    public final WorkOrdersErrorView errorView;

    public final ConstraintLayout filterLayout;

    public final RecyclerView ordersList;

    /**
     * Set from the root view in bind rather than from a lookup.
     */
    public final CoordinatorLayout mainCoordinator;

    public final RecyclerView itemsList;

    public final Toolbar toolbar;

    private WorkOrdersBinding(CoordinatorLayout rootView, LinearLayout loadingContainer, AppCompatButton retryButton,
            ConstraintLayout contentLayout, WorkOrdersErrorView errorView, ConstraintLayout filterLayout,
            RecyclerView ordersList, CoordinatorLayout mainCoordinator, RecyclerView itemsList, Toolbar toolbar) {
        this.rootView = rootView;
        this.loadingContainer = loadingContainer;
        this.retryButton = retryButton;
        this.contentLayout = contentLayout;
        this.errorView = errorView;
        this.filterLayout = filterLayout;
        this.ordersList = ordersList;
        this.mainCoordinator = mainCoordinator;
        this.itemsList = itemsList;
        this.toolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * A null parent with false means no layout parameters from a parent and no attaching.
     */
    public static WorkOrdersBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the view detached, then adds it to parent only on request. attachToParent true with
     * a null parent throws at addView.
     */
    public static WorkOrdersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        final int attachToKey = 2131492907;
        View root = inflater.inflate(attachToKey, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WorkOrdersBinding bind(View view) {
        var idx = 2131296755;
        LinearLayout loadingContainer = ViewBindings.findChildViewById(view, idx);

        if (loadingContainer != null) {
            // The explicit cast types the var local as AppCompatButton, and the inline
            // reassignment of idx means a null here is reported under this ID.
            var retryButton = (AppCompatButton) ViewBindings.findChildViewById(view, idx = 2131297081);

            if (retryButton != null) {
                ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, idx = 2131297082);

                if (contentLayout != null) {
                    WorkOrdersErrorView errorView = ViewBindings.findChildViewById(view, idx = 2131297083);

                    if (errorView != null) {
                        ConstraintLayout filterLayout = ViewBindings.findChildViewById(view, idx = 2131297084);

                        if (filterLayout != null) {
                            RecyclerView ordersList = ViewBindings.findChildViewById(view, idx = 2131297085);

                            if (ordersList != null) {
                                // The root is cast midway, after ordersList is found but before
                                // itemsList is searched. A wrong root type therefore throws
                                // ClassCastException even if itemsList or toolbar would be
                                // missing.
                                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view;

                                RecyclerView itemsList = ViewBindings.findChildViewById(view, idx = 2131297087);

                                if (itemsList != null) {
                                    Toolbar toolbar = ViewBindings.findChildViewById(view, idx = 2131297088);

                                    if (toolbar != null) {
                                        // coordinatorLayout fills both rootView and
                                        // mainCoordinator.
                                        return new WorkOrdersBinding(coordinatorLayout, loadingContainer,
                                                retryButton, contentLayout,
                                                errorView, filterLayout, ordersList, coordinatorLayout,
                                                itemsList, toolbar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // idx holds the ID of whichever lookup returned null, and getResourceName converts it to a
        // readable name for the message.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(idx)));

    }

}
