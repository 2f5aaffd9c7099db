/*
 * Gives typed access to the views of a card item with a badge, rooted at a CardView. bind checks
 * eight required children by ID one after another. The first one not found ends the search and
 * raises a NullPointerException naming that ID. When all are present, the private constructor
 * stores them with the root, and getRoot returns that same CardView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.Badge;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemCardBadgeBinding implements ViewBinding {
    private final CardView rootView;

    public final Badge badge;

    public final AutoSizeTextView detailText;

    public final AutoSizeTextView footerText;

    public final ImageView image;

    public final FrameLayout frame;

    public final LinearLayout row;

    public final AutoSizeTextView subtitleText;

    public final AutoSizeTextView titleText;

    /**
     * Several parameters share the type AutoSizeTextView, so the argument order in bind is the
     * only thing tying each text view to its field; swapping two of them still compiles.
     */
    private ItemCardBadgeBinding(CardView rootView, Badge badge, AutoSizeTextView detailText,
            AutoSizeTextView footerText, ImageView image, FrameLayout frame, LinearLayout row,
            AutoSizeTextView subtitleText, AutoSizeTextView titleText) {
        this.rootView = rootView;
        this.badge = badge;
        this.detailText = detailText;
        this.footerText = footerText;
        this.image = image;
        this.frame = frame;
        this.row = row;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCardBadgeBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump to the shared error path below, with id
        // holding the ID that was just tried.
        missingId: {
            id = R.id.cardFrame;
            // Field names do not always equal ID names: frame comes from R.id.cardFrame, and
            // footerText from R.id.cardFooterText.
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = R.id.detailText;
            AutoSizeTextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = R.id.cardFooterText;
            AutoSizeTextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.cardSubtitleText;
            AutoSizeTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.cardTitleText;
            AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.badge;
            Badge badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            id = R.id.row;
            LinearLayout row = ViewBindings.findChildViewById(rootView, id);
            if (row == null) {
                break missingId;
            }

            // The cast to CardView throws ClassCastException if the root is some other view type;
            // it is reached only after all eight lookups succeed.
            return new ItemCardBadgeBinding((CardView) rootView, badge, detailText, footerText, image,
                    frame, row, subtitleText, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
