/*
 * Binds a layout rooted at a CoordinatorLayout and exposes five children: a LinearLayout, a
 * ConstraintLayout, an AutoSizeTextView, a ClearableEditText and a Toolbar. Both inflate overloads
 * end in bind. bind checks each child in order and throws a NullPointerException naming the first
 * ID it does not find. The root is cast only in the constructor call, after all five children
 * exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.ClearableEditText;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchBarBinding2 implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final LinearLayout appBarLayout;

    public final ConstraintLayout searchLayout;

    public final AutoSizeTextView titleText;

    public final ClearableEditText searchInput;

    public final Toolbar toolbar;

    private SearchBarBinding2(CoordinatorLayout rootView, LinearLayout appBarLayout,
            ConstraintLayout searchLayout, AutoSizeTextView titleText, ClearableEditText searchInput, Toolbar toolbar) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.searchLayout = searchLayout;
        this.titleText = titleText;
        this.searchInput = searchInput;
        this.toolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false, so the view gets no layout parameters from a parent and is
     * never attached.
     */
    public static SearchBarBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches the view; addView does, and only when attachToParent is true.
     * This requires a non-null parent in that case.
     */
    public static SearchBarBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        final int attachToKey = 2131492908;
        View root = inflater.inflate(attachToKey, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SearchBarBinding2 bind(View view) {
        var idx = 2131296755;
        // The first lookup; a null stops binding at once, with idx still holding this ID.
        LinearLayout linearLayout = ViewBindings.findChildViewById(view, idx);

        if (linearLayout != null) {
            // Each inline reassignment keeps idx equal to the latest lookup's ID, so the error
            // names the first view that was missing.
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, idx = 2131297091);

            if (constraintLayout != null) {
                AutoSizeTextView autoSizeTextView = ViewBindings.findChildViewById(view, idx = 2131297092);

                if (autoSizeTextView != null) {
                    ClearableEditText clearableEditText = ViewBindings.findChildViewById(view,
                            idx = 2131297093);

                    if (clearableEditText != null) {
                        Toolbar toolbar = ViewBindings.findChildViewById(view, idx = 2131297094);

                        if (toolbar != null) {
                            // A root that is not a CoordinatorLayout throws ClassCastException
                            // here, and only once all children were found.
                            return new SearchBarBinding2((CoordinatorLayout) view, linearLayout, constraintLayout,
                                    autoSizeTextView, clearableEditText, toolbar);
                        }
                    }
                }
            }
        }

        // Reached on the first null lookup; the message carries the resource name for the ID left
        // in idx.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(idx)));

    }

}
