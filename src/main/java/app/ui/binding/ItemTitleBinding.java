/*
 * Binds a title item layout to typed references for its title and subtitle views. bind casts the
 * root to ConstraintLayout before any lookup. It then finds both text views by ID and throws a
 * NullPointerException naming the first one that is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemTitleBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout content;

    public final AutoSizeTextView subtitleText;

    public final TextView titleText;

    private ItemTitleBinding(ConstraintLayout rootView, ConstraintLayout content,
            AutoSizeTextView subtitleText, TextView titleText) {
        this.rootView = rootView;
        this.content = content;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTitleBinding bind(@NonNull View rootView) {
        // This runs before the labeled block, so a root of the wrong type throws
        // ClassCastException before any child lookup; content and rootView end up as the same
        // object.
        ConstraintLayout content = (ConstraintLayout) rootView;

        int id;
        missingId: {
            id = R.id.itemTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.itemSubtitleText;
            AutoSizeTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new ItemTitleBinding((ConstraintLayout) rootView, content, subtitleText, titleText);
        }
        // Reached only through a break, with id holding the ID that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
