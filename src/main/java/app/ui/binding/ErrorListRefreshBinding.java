/*
 * Binds a ConstraintLayout screen made of an error view, a RecyclerView and a SwipeRefreshLayout.
 * inflate creates the layout from a resource and delegates to bind. bind checks the three children
 * in order and throws naming the first one missing. The root appears twice in the binding, as
 * rootView and as constraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.BookingsCalendarListErrorView;

public final class ErrorListRefreshBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final BookingsCalendarListErrorView bookingsCalendarError;
    /**
     * Holds the root itself, not a child; it is the same object getRoot returns.
     */
    public final ConstraintLayout constraintLayout;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefreshLayout;

    private ErrorListRefreshBinding(ConstraintLayout rootView, BookingsCalendarListErrorView bookingsCalendarError,
            ConstraintLayout constraintLayout, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        this.rootView = rootView;
        this.bookingsCalendarError = bookingsCalendarError;
        this.constraintLayout = constraintLayout;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public static ErrorListRefreshBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = 2131296618;
        BookingsCalendarListErrorView bookingsCalendarError = ViewBindings.findChildViewById(rootView, i);
        if (bookingsCalendarError != null) {
            // Cast right after the first child is found. If the error view is missing, the root's
            // class is never checked and only the missing-view error is raised.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
            i = 2131296620;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, i);
            if (recyclerView != null) {
                i = 2131296621;
                SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, i);
                if (swipeRefreshLayout != null) {
                    // constraintLayout fills both the root and the constraintLayout parameters, so
                    // the two fields always refer to the same view.
                    return new ErrorListRefreshBinding(constraintLayout, bookingsCalendarError, constraintLayout, recyclerView, swipeRefreshLayout);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    public static ErrorListRefreshBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is not attached during inflation; attaching, if asked for, happens just after,
        // and bind then runs the same way whether or not the view is attached.
        View view = inflater.inflate(2131493025, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
