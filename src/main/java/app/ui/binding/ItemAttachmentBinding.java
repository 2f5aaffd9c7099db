/*
 * Holds typed references to the views of an attachment item layout, so callers can reach them
 * without repeated lookups. The static bind method looks up each required child by ID and stops at
 * the first one that is missing, reporting it by resource name. Otherwise it hands all the views
 * to the private constructor, and getRoot returns the root passed to bind. The root must be a
 * ConstraintLayout, and the content field is that same root object, not a separate child.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AttachmentView;
import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemAttachmentBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final AttachmentView attachmentView;

    public final ConstraintLayout content;

    public final AutoSizeTextView descriptionText;

    public final TextView dateText;

    public final AutoSizeTextView nameText;

    public final AutoSizeTextView sizeText;

    public final ImageView thumbnail;

    /**
     * Private, so instances come only from bind, after every view has been found non-null.
     */
    private ItemAttachmentBinding(ConstraintLayout rootView, AttachmentView attachmentView,
            ConstraintLayout content, AutoSizeTextView descriptionText, TextView dateText,
            AutoSizeTextView nameText, AutoSizeTextView sizeText, ImageView thumbnail) {
        this.rootView = rootView;
        this.attachmentView = attachmentView;
        this.content = content;
        this.descriptionText = descriptionText;
        this.dateText = dateText;
        this.nameText = nameText;
        this.sizeText = sizeText;
        this.thumbnail = thumbnail;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAttachmentBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the ID just
        // tried, so the code after the block can name exactly which view was missing. Lookups run
        // in the order written, so when several views are missing only the first is reported.
        missingId: {
            id = R.id.image;
            // The thumbnail field is filled from the view whose ID is R.id.image.
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.attachmentView;
            AttachmentView attachmentView = ViewBindings.findChildViewById(rootView, id);
            if (attachmentView == null) {
                break missingId;
            }

            // A cast, not a lookup: if the root is not a ConstraintLayout this throws
            // ClassCastException, but only after the two lookups above have succeeded.
            ConstraintLayout content = (ConstraintLayout) rootView;

            id = R.id.attachmentDescriptionText;
            AutoSizeTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.attachmentNameText;
            AutoSizeTextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.attachmentDateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.attachmentSizeText;
            AutoSizeTextView sizeText = ViewBindings.findChildViewById(rootView, id);
            if (sizeText == null) {
                break missingId;
            }

            return new ItemAttachmentBinding((ConstraintLayout) rootView, attachmentView, content,
                    descriptionText, dateText, nameText, sizeText, thumbnail);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
