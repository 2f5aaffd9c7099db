/*
 * Wraps an already inflated item view whose root is a ConstraintLayout and exposes its children as
 * final fields. There is no inflate method, so callers inflate the layout themselves and pass the
 * root to bind. bind looks up each child by ID and reports the first missing one by resource name;
 * otherwise it builds the binding through the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class GroupedItemBinding implements ViewBinding {
    /**
     * Shared with rightContainer, because bind passes the same cast root for both.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final Group group;

    @NonNull
    public final ConstraintLayout leftContainer;

    @NonNull
    public final ConstraintLayout rightContainer;

    @NonNull
    public final AutoSizeTextView primaryText;

    @NonNull
    public final TextView secondaryText;

    @NonNull
    public final LinearLayout row;

    /**
     * The parameter order differs from the field order, so arguments must follow the parameter
     * list. Several parameters share ConstraintLayout, so a swap would still compile.
     */
    private GroupedItemBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frame,
            @NonNull View divider, @NonNull LinearLayout row, @NonNull Group group,
            @NonNull ConstraintLayout leftContainer, @NonNull ConstraintLayout rightContainer,
            @NonNull AutoSizeTextView primaryText, @NonNull TextView secondaryText) {
        this.rootView = rootView;
        this.divider = divider;
        this.frame = frame;
        this.group = group;
        this.leftContainer = leftContainer;
        this.rightContainer = rightContainer;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.row = row;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GroupedItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.item_frame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = R.id.guideline;
            // Looked up as a plain View, so a view of any class with R.id.guideline satisfies this
            // step.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.row;
            LinearLayout row = ViewBindings.findChildViewById(rootView, id);
            if (row == null) {
                break missingId;
            }

            id = R.id.group;
            Group group = ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }

            id = R.id.left_container;
            ConstraintLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
            if (leftContainer == null) {
                break missingId;
            }

            // rightContainer is the root itself, taken by cast because the child lookup never
            // matches the root. A root that is not a ConstraintLayout throws ClassCastException
            // before the text views are checked.
            ConstraintLayout rightContainer = (ConstraintLayout) rootView;

            id = R.id.item_primary_text;
            AutoSizeTextView primaryText = ViewBindings.findChildViewById(rootView, id);
            if (primaryText == null) {
                break missingId;
            }

            id = R.id.item_secondary_text;
            TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            return new GroupedItemBinding((ConstraintLayout) rootView, frame, divider, row, group, leftContainer,
                    rightContainer, primaryText, secondaryText);
        }
        // On a break, id still holds the ID that failed, and its resource name goes into the
        // exception message. For example, it names R.id.row when the frame and divider were found
        // but the row was not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
