/*
 * Binds a ConstraintLayout holding one text view, with an inflate method that creates the layout
 * and a bind method that checks the single child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SingleTextBinding3 implements ViewBinding {
    private final ConstraintLayout rootView;
    public final TextView tileFooterTitleText;

    private SingleTextBinding3(ConstraintLayout rootView, TextView tileFooterTitleText) {
        this.rootView = rootView;
        this.tileFooterTitleText = tileFooterTitleText;
    }

    public static SingleTextBinding3 bind(View rootView) {
        // The same id number that ImageTextTilesBinding binds as tileTitleFour; here it is stored
        // under the name tileFooterTitleText.
        int i = 2131298041;
        TextView tileFooterTitleText = ViewBindings.findChildViewById(rootView, i);
        if (tileFooterTitleText != null) {
            // The root is cast only when the child is present.
            return new SingleTextBinding3((ConstraintLayout) rootView, tileFooterTitleText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    public static SingleTextBinding3 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached, attached to parent only when attachToParent is true, and
        // then bound.
        View view = inflater.inflate(2131492946, parent, false);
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
