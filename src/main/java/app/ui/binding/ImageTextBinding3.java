/*
 * Exposes an ImageView and an AutoSizeTextView under a ConstraintLayout root. bind finds both by
 * ID in order and constructs the binding only when both are present; otherwise it throws and names
 * the first ID not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextBinding3 implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout contentLayout;

    public final ImageView iconImage;

    public final AutoSizeTextView labelText;

    private ImageTextBinding3(ConstraintLayout rootView, ConstraintLayout contentLayout, ImageView iconImage,
            AutoSizeTextView labelText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ImageTextBinding3 bind(View view) {
        // The cast runs before the lookups, so a root of another type throws ClassCastException
        // even when both children exist.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;

        var idx = 2131297758;
        ImageView imageView = ViewBindings.findChildViewById(view, idx);

        if (imageView != null) {
            // If this returns null, idx already holds this ID, so the message names the text view
            // rather than the image.
            AutoSizeTextView autoSizeTextView = ViewBindings.findChildViewById(view, idx = 2131297759);

            if (autoSizeTextView != null) {
                // constraintLayout is both rootView and contentLayout.
                return new ImageTextBinding3(constraintLayout, constraintLayout, imageView, autoSizeTextView);
            }
        }

        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(idx)));

    }

}
