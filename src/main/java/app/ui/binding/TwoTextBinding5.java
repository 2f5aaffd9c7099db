/*
 * Binds a ConstraintLayout holding a title and a value text view. inflate creates the layout and
 * calls bind. bind checks both ids in order and throws naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TwoTextBinding5 implements ViewBinding {
    private final ConstraintLayout rootView;
    public final TextView inputTitle;
    public final TextView inputValue;

    private TwoTextBinding5(ConstraintLayout rootView, TextView inputTitle, TextView inputValue) {
        this.rootView = rootView;
        this.inputTitle = inputTitle;
        this.inputValue = inputValue;
    }

    /**
     * The title is looked up first, so when both views are missing the title's id is reported.
     */
    public static TwoTextBinding5 bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = 2131297604;
        TextView inputTitle = ViewBindings.findChildViewById(rootView, i);
        if (inputTitle != null) {
            i = 2131297605;
            TextView inputValue = ViewBindings.findChildViewById(rootView, i);
            if (inputValue != null) {
                // The root cast happens after both lookups, so the missing-view check runs before
                // the root's class is checked.
                return new TwoTextBinding5((ConstraintLayout) rootView, inputTitle, inputValue);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    public static TwoTextBinding5 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is false, the caller must add getRoot to a parent itself; bind works
        // the same either way.
        View view = inflater.inflate(2131493188, parent, false);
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
