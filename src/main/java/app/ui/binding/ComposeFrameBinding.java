/*
 * Wraps a FrameLayout root that holds a single ComposeView. inflate creates the layout and then
 * calls bind, and bind can also be used on an already inflated view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ComposeFrameBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final ComposeView composeView;

    private ComposeFrameBinding(FrameLayout rootView, ComposeView composeView) {
        this.rootView = rootView;
        this.composeView = composeView;
    }

    public static ComposeFrameBinding bind(View rootView) {
        // Only one lookup happens, so on failure this is always the id reported.
        int i = 2131296799;
        ComposeView composeView = ViewBindings.findChildViewById(rootView, i);
        if (composeView != null) {
            return new ComposeFrameBinding((FrameLayout) rootView, composeView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    public static ComposeFrameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false lets parent supply layout parameters without attaching
        // the view; attaching is left to the step below, and the view is then bound the same way
        // as an externally inflated one.
        View view = inflater.inflate(2131493026, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null or this call throws
            // NullPointerException.
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
