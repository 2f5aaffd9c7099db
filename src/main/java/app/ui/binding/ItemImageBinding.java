/*
 * Holds typed references to an image item's title, badge image, thumbnail and info row, so callers
 * can set them directly. bind looks each one up by ID; at the first one missing, it leaves a
 * labeled block and throws a NullPointerException naming that ID. Otherwise the private
 * constructor stores the views. content and the root are the same ConstraintLayout object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemImageBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout content;

    public final AutoSizeTextView titleText;

    public final ImageView badgeImage;

    public final ImageView thumbnail;

    public final LinearLayout infoRow;

    private ItemImageBinding(ConstraintLayout rootView, ConstraintLayout content,
            AutoSizeTextView titleText, ImageView badgeImage, ImageView thumbnail,
            LinearLayout infoRow) {
        this.rootView = rootView;
        this.content = content;
        this.titleText = titleText;
        this.badgeImage = badgeImage;
        this.thumbnail = thumbnail;
        this.infoRow = infoRow;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemImageBinding bind(@NonNull View rootView) {
        int id;
        // id is set before every lookup, so a break leaves it pointing at the view that was not
        // found.
        missingId: {
            id = R.id.badgeImage;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            // This casts the root rather than looking up a child; a root of another type throws
            // ClassCastException after the badge lookup has succeeded.
            ConstraintLayout content = (ConstraintLayout) rootView;

            // The titleText field comes from the ID R.id.imageTitleText.
            id = R.id.imageTitleText;
            AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.infoRow;
            LinearLayout infoRow = ViewBindings.findChildViewById(rootView, id);
            if (infoRow == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            return new ItemImageBinding((ConstraintLayout) rootView, content, titleText, badgeImage,
                    thumbnail, infoRow);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
