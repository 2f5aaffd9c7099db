/*
 * Binds a ConstraintLayout that holds a header LinearLayout above a RecyclerView. inflate creates
 * the layout and passes it to bind. bind finds the two children in order, throws with the first
 * missing id's name, and stores the root both as rootView and as constraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerListBinding4 implements ViewBinding {
    private final ConstraintLayout rootView;
    public final LinearLayout contentHeader;
    public final ConstraintLayout constraintLayout;
    public final RecyclerView inputList;

    private RecyclerListBinding4(ConstraintLayout rootView, LinearLayout contentHeader,
            ConstraintLayout constraintLayout, RecyclerView inputList) {
        this.rootView = rootView;
        this.contentHeader = contentHeader;
        this.constraintLayout = constraintLayout;
        this.inputList = inputList;
    }

    public static RecyclerListBinding4 bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = 2131296905;
        LinearLayout contentHeader = ViewBindings.findChildViewById(rootView, i);
        if (contentHeader != null) {
            // The cast runs only after the header is found, so a missing header is reported
            // without checking the root's class.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
            i = 2131297517;
            RecyclerView inputList = ViewBindings.findChildViewById(rootView, i);
            if (inputList != null) {
                // The root fills two constructor slots, so constraintLayout and getRoot return the
                // same view.
                return new RecyclerListBinding4(constraintLayout, contentHeader, constraintLayout, inputList);
            }
        }
        // i is the header's id if the first lookup failed, and the list's id if only the second
        // failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    public static RecyclerListBinding4 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates detached so parent's layout parameters apply, attaches only if asked, and then
        // binds.
        View view = inflater.inflate(2131493027, parent, false);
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
