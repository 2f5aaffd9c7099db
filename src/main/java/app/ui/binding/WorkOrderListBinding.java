/*
 * Inflates R.layout.work_order_list or wraps an existing root. The coordinator root is exposed
 * along with a toolbar, a SwipeRefreshLayout, a RecyclerView, a LinearLayout container, a
 * WorkOrdersErrorView and a floating action button. inflate builds the tree and passes it to bind,
 * which looks up each child by ID in a fixed order and throws with the first missing ID's resource
 * name. On success, the private constructor stores every view in a final field, with the root held
 * both privately and as the public coordinator field.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.WorkOrdersErrorView;

public final class WorkOrderListBinding implements ViewBinding {
    /**
     * The same object as coordinator, because bind passes the cast root for both parameters.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final CoordinatorLayout coordinator;

    @NonNull
    public final LinearLayout emptyContainer;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final WorkOrdersErrorView errorView;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final Toolbar toolbar;

    private WorkOrderListBinding(@NonNull CoordinatorLayout rootView,
            @NonNull CoordinatorLayout coordinator, @NonNull LinearLayout emptyContainer,
            @NonNull FloatingActionButton fab, @NonNull WorkOrdersErrorView errorView,
            @NonNull FrameLayout frame, @NonNull ConstraintLayout content, @NonNull RecyclerView list,
            @NonNull SwipeRefreshLayout refreshLayout, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.coordinator = coordinator;
        this.emptyContainer = emptyContainer;
        this.fab = fab;
        this.errorView = errorView;
        this.frame = frame;
        this.content = content;
        this.list = list;
        this.refreshLayout = refreshLayout;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so no container supplies layout parameters and the view is returned
     * unattached.
     */
    @NonNull
    public static WorkOrderListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WorkOrderListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Here parent only shapes the layout parameters. Attachment is done by addView below,
        // which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.work_order_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attachment, so a missing child throws while the new root is already a
        // child of parent.
        return bind(root);
    }

    @NonNull
    public static WorkOrderListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.empty_container;
            // The searches cover only the root's descendants. A null from any of them, or from a
            // root that is not a ViewGroup, breaks to the throw with id set to the ID just tried.
            LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
            if (emptyContainer == null) {
                break missingId;
            }

            id = R.id.fab;
            FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.error_view;
            // The result is cast to WorkOrdersErrorView on assignment, so a view of another class
            // under R.id.error_view throws ClassCastException instead of the missing-ID error.
            WorkOrdersErrorView errorView = ViewBindings.findChildViewById(rootView, id);
            if (errorView == null) {
                break missingId;
            }

            id = R.id.list_frame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = R.id.content;
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            // Taken by cast because the lookups never match the root. This step runs after the
            // list is found, so a wrong root class surfaces only at that point.
            CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

            id = R.id.refresh_layout;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.list_toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new WorkOrderListBinding((CoordinatorLayout) rootView, coordinator, emptyContainer, fab,
                    errorView, frame, content, list, refreshLayout, toolbar);
        }
        // For example, with every view up to R.id.list present but R.id.refresh_layout absent, id
        // holds R.id.refresh_layout, and the message ends with its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
