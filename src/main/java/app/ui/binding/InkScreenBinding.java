/*
 * Binds the ink_screen layout: a CoordinatorLayout root holding an InkView, a content
 * ConstraintLayout, a loading progress bar, and a toolbar with a title and a divider. inflate and
 * inflateAttached build the layout and hand its root to bind. bind finds each child by id in order
 * and returns a binding with all fields non-null, or throws naming the first missing id. The root
 * is exposed twice, through getRoot and through the coordinator field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.simplify.ink.InkView;
import com.ixrozo.norvano.R;

public final class InkScreenBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final InkView inkView;
    public final ConstraintLayout inkContent;
    public final ProgressBar loadingProgress;
    /**
     * Not found by id: bind casts the root to fill it, so it is the same object as rootView.
     */
    public final CoordinatorLayout coordinator;
    public final Toolbar toolbar;
    public final TextView title;
    /**
     * Typed as plain View, so a view of any class carrying the toolbarDivider id satisfies the
     * lookup.
     */
    public final View toolbarDivider;

    private InkScreenBinding(
            CoordinatorLayout root,
            InkView inkView,
            ConstraintLayout inkContent,
            ProgressBar loadingProgress,
            CoordinatorLayout coordinator,
            Toolbar toolbar,
            TextView title,
            View toolbarDivider
    ) {
        this.rootView = root;
        this.inkView = inkView;
        this.inkContent = inkContent;
        this.loadingProgress = loadingProgress;
        this.coordinator = coordinator;
        this.toolbar = toolbar;
        this.title = title;
        this.toolbarDivider = toolbarDivider;
    }

    /**
     * The root cast comes after ink_view, inkContent and loadingProgress are found. A root that is
     * not a CoordinatorLayout but has those children therefore fails with ClassCastException
     * instead of a missing-id message.
     */
    public static InkScreenBinding bind(View view) {
        int missingId = R.id.ink_view;
        InkView inkView = ViewBindings.findChildViewById(view, R.id.ink_view);
        if (inkView != null) {
            missingId = R.id.inkContent;
            ConstraintLayout inkContent = ViewBindings.findChildViewById(view, R.id.inkContent);
            if (inkContent != null) {
                missingId = R.id.loadingProgress;
                ProgressBar loadingProgress = ViewBindings.findChildViewById(view, R.id.loadingProgress);
                if (loadingProgress != null) {
                    CoordinatorLayout coordinator = (CoordinatorLayout) view;
                    missingId = R.id.toolbar;
                    Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
                    if (toolbar != null) {
                        missingId = R.id.toolbarTitle;
                        // The id toolbarTitle fills the field named title.
                        TextView title = ViewBindings.findChildViewById(view, R.id.toolbarTitle);
                        if (title != null) {
                            missingId = R.id.toolbarDivider;
                            View toolbarDivider = ViewBindings.findChildViewById(view, R.id.toolbarDivider);
                            if (toolbarDivider != null) {
                                return new InkScreenBinding(
                                        coordinator,
                                        inkView,
                                        inkContent,
                                        loadingProgress,
                                        coordinator,
                                        toolbar,
                                        title,
                                        toolbarDivider
                                );
                            }
                        }
                    }
                }
            }
        }
        // For example, if toolbarDivider is the only absent view, missingId was set to it just
        // before its lookup, and the message names it.
        String missingName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }

    /**
     * Uses a null parent and no attach, so the root's layout_ attributes are not applied.
     */
    public static InkScreenBinding inflate(LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    public static InkScreenBinding inflateAttached(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot stays false and the view is added by hand, so bind always receives the
        // inflated root. A true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.ink_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
