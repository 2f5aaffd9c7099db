/*
 * Binds a layout whose views are inflated straight into a caller-supplied parent, so the binding's
 * root is that parent rather than a newly created view. bind then requires one InsightView
 * descendant with a fixed id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.InsightView;

public final class InsightViewBinding implements ViewBinding {

    private final View rootView;

    @NonNull
    public final InsightView insightView;

    private InsightViewBinding(@NonNull View rootView,
            @NonNull InsightView insightView) {
        this.rootView = rootView;
        this.insightView = insightView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static InsightViewBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The annotation is not enforced at run time, so a null parent is rejected explicitly
        // before any inflation happens.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the inflated views to parent, which is why bind
        // receives parent and not the return value.
        inflater.inflate(2131493062, parent);
        return bind(parent);
    }

    @NonNull
    public static InsightViewBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = 2131297022;
            InsightView insightView = ViewBindings.findChildViewById(rootView, id);
            if (insightView == null) {
                break missingId;
            }

            return new InsightViewBinding(rootView, insightView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
