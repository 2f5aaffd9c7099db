package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AutoSizeTextBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout contentLayout;

    public final AutoSizeTextView titleText;

    private AutoSizeTextBinding(ConstraintLayout rootView, ConstraintLayout contentLayout,
            AutoSizeTextView titleText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The root is cast before any lookup. A root that is not a ConstraintLayout throws
     * ClassCastException before a missing titleText is ever checked.
     */
    public static AutoSizeTextBinding bind(View view) {
        ConstraintLayout constraintLayout = (ConstraintLayout) view;

        var idx = 2131297757;
        AutoSizeTextView autoSizeTextView = ViewBindings.findChildViewById(view, idx);

        if (autoSizeTextView != null) {
            // The root is passed twice, so rootView and contentLayout refer to the same view.
            return new AutoSizeTextBinding(constraintLayout, constraintLayout, autoSizeTextView);
        } else {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(idx)));

        }

    }

}
