/*
 * Binds a ConstraintLayout row of an image, an auto-sizing title, a delete button and a separator
 * view. bind resolves the four children in order and casts the root after the first one succeeds.
 * The root is stored both as rootView and as constraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class ImageButtonRowBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ImageView contentImage;
    public final ConstraintLayout constraintLayout;
    public final AutoSizeTextView contentTitle;
    public final ImageButton deleteAttachmentButton;
    /**
     * Plain View, so whatever view class sits under this id is accepted.
     */
    public final View seperatorView4;

    private ImageButtonRowBinding(ConstraintLayout rootView, ImageView contentImage, ConstraintLayout constraintLayout,
            AutoSizeTextView contentTitle, ImageButton deleteAttachmentButton, View seperatorView4) {
        this.rootView = rootView;
        this.contentImage = contentImage;
        this.constraintLayout = constraintLayout;
        this.contentTitle = contentTitle;
        this.deleteAttachmentButton = deleteAttachmentButton;
        this.seperatorView4 = seperatorView4;
    }

    public static ImageButtonRowBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = 2131296389;
        ImageView contentImage = ViewBindings.findChildViewById(rootView, i);
        if (contentImage != null) {
            // Cast only once contentImage is found, so a root of the wrong class goes unnoticed
            // when the first child is missing.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
            i = 2131296391;
            AutoSizeTextView contentTitle = ViewBindings.findChildViewById(rootView, i);
            if (contentTitle != null) {
                i = 2131296973;
                ImageButton deleteAttachmentButton = ViewBindings.findChildViewById(rootView, i);
                if (deleteAttachmentButton != null) {
                    i = 2131298076;
                    View seperatorView4 = ViewBindings.findChildViewById(rootView, i);
                    if (seperatorView4 != null) {
                        // The same root object fills both rootView and constraintLayout.
                        return new ImageButtonRowBinding(constraintLayout, contentImage, constraintLayout, contentTitle, deleteAttachmentButton, seperatorView4);
                    }
                }
            }
        }
        // Thrown with the id of the first child that was absent. For example, a row lacking only
        // the separator reports 2131298076.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
