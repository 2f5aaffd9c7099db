/*
 * Holds typed references to the views of an attachment item whose root is a ConstraintLayout. The
 * static bind method looks up each required child by resource id in a fixed order. It stops at the
 * first id it cannot find and throws with that resource's name; otherwise it builds an instance
 * whose public final fields expose the views. The root must already exist before bind is called,
 * and getRoot hands back that same root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AttachmentView;
import com.ixrozo.norvano.AutoSizeTextView;

public final class AttachmentItemBinding2 implements ViewBinding {
    /**
     * The same object as constraintLayout, because bind passes the one cast root into both
     * constructor parameters.
     */
    private final ConstraintLayout rootView;
    public final LinearLayout attachmentHeader;
    public final AttachmentView attachmentImage;
    public final ImageView attachmentImg;
    public final ConstraintLayout constraintLayout;
    public final TextView attachmentTitle;
    public final AutoSizeTextView attachmentTitleTwo;
    public final AutoSizeTextView attachmentPostedSubTitle;
    public final TextView attachmentPostedTitle;

    private AttachmentItemBinding2(ConstraintLayout rootView, LinearLayout attachmentHeader,
            AttachmentView attachmentImage, ImageView attachmentImg, ConstraintLayout constraintLayout,
            TextView attachmentTitle, AutoSizeTextView attachmentTitleTwo, AutoSizeTextView attachmentPostedSubTitle,
            TextView attachmentPostedTitle) {
        this.rootView = rootView;
        this.attachmentHeader = attachmentHeader;
        this.attachmentImage = attachmentImage;
        this.attachmentImg = attachmentImg;
        this.constraintLayout = constraintLayout;
        this.attachmentTitle = attachmentTitle;
        this.attachmentTitleTwo = attachmentTitleTwo;
        this.attachmentPostedSubTitle = attachmentPostedSubTitle;
        this.attachmentPostedTitle = attachmentPostedTitle;
    }

    /**
     * Each lookup runs only if the previous one succeeded, and i is reassigned just before each
     * lookup, so when the chain breaks i holds the id of the first missing view. For example, if
     * the header and image are found but attachmentImg is not, i is 2131297545 at the throw and
     * the message names that resource.
     */
    public static AttachmentItemBinding2 bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = 2131297117;
        LinearLayout attachmentHeader = ViewBindings.findChildViewById(rootView, i);
        if (attachmentHeader != null) {
            i = 2131297395;
            AttachmentView attachmentImage = ViewBindings.findChildViewById(rootView, i);
            if (attachmentImage != null) {
                i = 2131297545;
                ImageView attachmentImg = ViewBindings.findChildViewById(rootView, i);
                if (attachmentImg != null) {
                    // The root is cast only after the first three lookups succeed, so a root that
                    // is not a ConstraintLayout fails here with ClassCastException rather than
                    // with the missing-view error.
                    ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
                    i = 2131297547;
                    TextView attachmentTitle = ViewBindings.findChildViewById(rootView, i);
                    if (attachmentTitle != null) {
                        i = 2131297548;
                        AutoSizeTextView attachmentTitleTwo = ViewBindings.findChildViewById(rootView, i);
                        if (attachmentTitleTwo != null) {
                            i = 2131297549;
                            AutoSizeTextView attachmentPostedSubTitle = ViewBindings.findChildViewById(rootView, i);
                            if (attachmentPostedSubTitle != null) {
                                i = 2131297550;
                                TextView attachmentPostedTitle = ViewBindings.findChildViewById(rootView, i);
                                if (attachmentPostedTitle != null) {
                                    return new AttachmentItemBinding2(constraintLayout, attachmentHeader, attachmentImage, attachmentImg, constraintLayout, attachmentTitle, attachmentTitleTwo, attachmentPostedSubTitle, attachmentPostedTitle);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the int id into its
        // resource name for the message, and itself throws Resources.NotFoundException if the id
        // is unknown.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
