/*
 * Binds a pre-inflated row with a LinearLayout root, exposing the root again as container plus an
 * icon and an AutoSizeTextView label. bind throws naming the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class IconTextRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final AutoSizeTextView label;

    private IconTextRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
            @NonNull LinearLayout container, @NonNull AutoSizeTextView label) {
        this.rootView = rootView;
        this.icon = icon;
        this.container = container;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IconTextRowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.row_icon;
            // A null result covers both an absent ID and a root that is not a ViewGroup, since
            // findChildViewById then has no children to search.
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // The root is reused as container by cast, so a root of another class throws
            // ClassCastException here, after the icon lookup has passed.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.row_label;
            // The found view is cast to AutoSizeTextView on assignment, so a plain TextView under
            // R.id.row_label throws ClassCastException instead of breaking out.
            AutoSizeTextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            return new IconTextRowBinding((LinearLayout) rootView, icon, container, label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
