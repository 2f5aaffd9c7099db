/*
 * Binds a pre-inflated icon-and-label view whose root is a ConstraintLayout, exposing the root as
 * container along with two looked-up children. bind throws naming the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;

public final class IconLabelBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView label;

    private IconLabelBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
            @NonNull ConstraintLayout container, @NonNull TextView label) {
        this.rootView = rootView;
        this.icon = icon;
        this.container = container;
        this.label = label;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IconLabelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // container is the root cast rather than looked up, since findChildViewById only
            // searches below the root. It is the same object getRoot returns.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.label_text;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            return new IconLabelBinding((ConstraintLayout) rootView, icon, container, label);
        }
        // If R.id.icon is found but R.id.label_text is not, id holds R.id.label_text here, and its
        // resource name ends the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
