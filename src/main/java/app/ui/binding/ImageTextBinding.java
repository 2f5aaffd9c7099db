/*
 * Binds an existing ConstraintLayout that contains an image view with id iv_icon and a text view
 * with id position_text. There is no inflate method, so callers must pass an already inflated view
 * to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class ImageTextBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ImageView icon;
    public final AutoSizeTextView label;

    private ImageTextBinding(ConstraintLayout root, ImageView icon, AutoSizeTextView label) {
        this.rootView = root;
        this.icon = icon;
        this.label = label;
    }

    /**
     * Throws naming iv_icon if the icon is absent; otherwise throws naming position_text if the
     * label is absent. The cast to ConstraintLayout happens only after both children are found.
     */
    public static ImageTextBinding bind(View container) {
        int missingId = R.id.iv_icon;
        ImageView icon = ViewBindings.findChildViewById(container, R.id.iv_icon);
        if (icon != null) {
            missingId = R.id.position_text;
            AutoSizeTextView label = ViewBindings.findChildViewById(container, R.id.position_text);
            if (label != null) {
                return new ImageTextBinding((ConstraintLayout) container, icon, label);
            }
        }
        String missingName = container.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
