/*
 * Binds an already-inflated ConstraintLayout view holding an image, a guideline, a check box and
 * title and subtitle texts to typed fields. bind resolves the five children by ID in the order
 * shown and only reaches the private constructor when every one is found. A missing child makes
 * bind throw a NullPointerException whose message carries that child's resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class CheckableTextRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageView;

    /**
     * Kept as a field even though a Guideline only positions other views; its absence still fails
     * binding like any other child.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final AutoSizeTextView titleText;

    @NonNull
    public final AutoSizeTextView subtitleText;

    private CheckableTextRowBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imageView, @NonNull Guideline guideline, @NonNull CheckBox checkBox,
            @NonNull AutoSizeTextView titleText, @NonNull AutoSizeTextView subtitleText) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.guideline = guideline;
        this.checkBox = checkBox;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckableTextRowBinding bind(@NonNull View view) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Lookup order decides which ID is reported: with both the check box and the title
        // missing, id stops at R.id.checkableCheckBox, so only that one is named.
        missingId: {
            id = R.id.checkableImageView;
            ImageView imageView = ViewBindings.findChildViewById(view, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(view, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.checkableCheckBox;
            CheckBox checkBox = ViewBindings.findChildViewById(view, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.checkableTitleText;
            AutoSizeTextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.checkableSubtitleText;
            AutoSizeTextView subtitleText = ViewBindings.findChildViewById(view, id);
            if (subtitleText == null) {
                break missingId;
            }

            // Cast, not lookup: a root of another type throws ClassCastException instead of the
            // missing-view error.
            return new CheckableTextRowBinding((ConstraintLayout) view, imageView, guideline,
                    checkBox, titleText, subtitleText);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
