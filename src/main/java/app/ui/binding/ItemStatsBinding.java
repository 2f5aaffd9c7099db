/*
 * Gives typed access to a stats item's views: three stat text views, two value text views, a
 * label, a frame, a footer row and a content layout. bind looks up nine children by ID in order.
 * At the first one not found, it exits a labeled block and throws a NullPointerException naming
 * it. When all exist, the private constructor stores them together with the root ConstraintLayout.
 * Here content is a child found by R.id.statsContent, so it is a different view from the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemStatsBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout content;

    public final FrameLayout frame;

    public final LinearLayout footer;

    public final AutoSizeTextView statOne;

    public final AutoSizeTextView statThree;

    public final AutoSizeTextView statTwo;

    public final TextView labelText;

    public final AutoSizeTextView valueOne;

    public final AutoSizeTextView valueTwo;

    /**
     * Parameters run statOne, statThree, statTwo, not in numeric order. The call in bind follows
     * the same order, and because all three are AutoSizeTextView, a mismatch would compile and
     * swap fields.
     */
    private ItemStatsBinding(ConstraintLayout rootView, ConstraintLayout content,
            AutoSizeTextView statOne, AutoSizeTextView statThree, AutoSizeTextView statTwo,
            TextView labelText, FrameLayout frame, AutoSizeTextView valueOne,
            AutoSizeTextView valueTwo, LinearLayout footer) {
        this.rootView = rootView;
        this.content = content;
        this.statOne = statOne;
        this.statThree = statThree;
        this.statTwo = statTwo;
        this.labelText = labelText;
        this.frame = frame;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.footer = footer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStatsBinding bind(@NonNull View rootView) {
        int id;
        // Lookups happen in the written order and the first null breaks out with id naming that
        // view, so only one missing ID is ever reported.
        missingId: {
            id = R.id.statsContent;
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.statOne;
            AutoSizeTextView statOne = ViewBindings.findChildViewById(rootView, id);
            if (statOne == null) {
                break missingId;
            }

            id = R.id.statThree;
            AutoSizeTextView statThree = ViewBindings.findChildViewById(rootView, id);
            if (statThree == null) {
                break missingId;
            }

            id = R.id.statTwo;
            AutoSizeTextView statTwo = ViewBindings.findChildViewById(rootView, id);
            if (statTwo == null) {
                break missingId;
            }

            id = R.id.labelText;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.frame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = R.id.valueOne;
            AutoSizeTextView valueOne = ViewBindings.findChildViewById(rootView, id);
            if (valueOne == null) {
                break missingId;
            }

            id = R.id.valueTwo;
            AutoSizeTextView valueTwo = ViewBindings.findChildViewById(rootView, id);
            if (valueTwo == null) {
                break missingId;
            }

            id = R.id.footer;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the root is not a ConstraintLayout; it is
            // reached only after all nine lookups succeed.
            return new ItemStatsBinding((ConstraintLayout) rootView, content, statOne, statThree,
                    statTwo, labelText, frame, valueOne, valueTwo, footer);
        }
        // Reached only via break; the integer id becomes its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
