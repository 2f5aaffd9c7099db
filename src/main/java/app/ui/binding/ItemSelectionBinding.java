/*
 * Provides typed references to the views of a selectable list item: a check box, a divider, a
 * guideline, two constraint groups and six text views. bind resolves each by ID in a fixed order.
 * The first lookup that returns null ends the search and raises a NullPointerException with that
 * ID's resource name. The root must be a ConstraintLayout; it is kept both as rootView and as
 * container, which are the same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemSelectionBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final CheckBox checkBox;

    public final ConstraintLayout container;

    public final View divider;

    public final Group actionGroup;

    public final Group detailGroup;

    public final Guideline guideline;

    public final TextView footerText;

    public final TextView hintText;

    public final TextView statusText;

    public final TextView subtitleText;

    public final TextView titleText;

    public final TextView valueText;

    /**
     * Six TextView parameters sit side by side, so the call in bind must list them in this exact
     * order; a swap would compile and bind the wrong view to a field.
     */
    private ItemSelectionBinding(ConstraintLayout rootView, CheckBox checkBox,
            ConstraintLayout container, View divider, Group actionGroup, Group detailGroup,
            Guideline guideline, TextView footerText, TextView hintText, TextView statusText,
            TextView subtitleText, TextView titleText, TextView valueText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.container = container;
        this.divider = divider;
        this.actionGroup = actionGroup;
        this.detailGroup = detailGroup;
        this.guideline = guideline;
        this.footerText = footerText;
        this.hintText = hintText;
        this.statusText = statusText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSelectionBinding bind(@NonNull View rootView) {
        int id;
        // Any null lookup breaks out of this labeled block with id still holding the ID it tried,
        // and the code after the block turns that ID into the error message.
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            // container is the root cast, not a separate view. The cast throws ClassCastException
            // if the root is not a ConstraintLayout, after the three lookups above.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.actionGroup;
            // Group is a ConstraintLayout helper view, so it is found among the children like the
            // others.
            Group actionGroup = ViewBindings.findChildViewById(rootView, id);
            if (actionGroup == null) {
                break missingId;
            }

            id = R.id.detailGroup;
            Group detailGroup = ViewBindings.findChildViewById(rootView, id);
            if (detailGroup == null) {
                break missingId;
            }

            id = R.id.footerText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.hintText;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.valueText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // Reached only when all eleven lookups returned views, so every field of the result is
            // non-null.
            return new ItemSelectionBinding((ConstraintLayout) rootView, checkBox, container,
                    divider, actionGroup, detailGroup, guideline, footerText, hintText, statusText,
                    subtitleText, titleText, valueText);
        }
        // getResourceName gives the package:type/entry name for id, which makes the message
        // readable instead of a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
