/*
 * Inflates or binds the fragment_list layout and exposes its toolbar, recycler view and root
 * layout as typed fields. Both inflate overloads funnel into bind, which looks up the toolbar then
 * the list and throws a NullPointerException naming whichever is missing first. contentLayout is
 * the root itself, the same view getRoot returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;

public final class ToolbarListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final RecyclerView recyclerView;

    private ToolbarListBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar,
            @NonNull ConstraintLayout contentLayout, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and never attaches, so the root has no parent-derived layout
     * parameters.
     */
    @NonNull
    public static ToolbarListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_list, parent, false);
        // Attaching after inflation keeps the returned view as the root for bind; a true flag with
        // a null parent throws NullPointerException here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarListBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // If the toolbar is found but the list is not, id is R.id.listRecyclerView when control
        // leaves this block.
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // No lookup, so id still holds R.id.toolbar; a wrongly typed root throws
            // ClassCastException here rather than the missing-view error.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.listRecyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new ToolbarListBinding((ConstraintLayout) rootView, toolbar, contentLayout,
                    recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
