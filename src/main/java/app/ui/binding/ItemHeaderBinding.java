/*
 * Bundles typed references to the views of a header item: a text header, four detail text views,
 * an icon, a guideline and two dividers. bind finds each required child by ID, starting with the
 * dividers. On the first miss it exits a labeled block and throws a NullPointerException that
 * names the missing ID. The root must be a ConstraintLayout and is stored twice, as rootView and
 * as content, so both fields point to the same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemHeaderBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout content;

    public final Guideline guideline;

    public final TextView headerText;

    public final AutoSizeTextView detailOne;

    public final AutoSizeTextView detailTwo;

    public final AutoSizeTextView detailThree;

    public final AutoSizeTextView detailFour;

    public final ImageView iconImage;

    public final View topDivider;

    public final View bottomDivider;

    /**
     * The four AutoSizeTextView parameters are positional and identical in type, so passing
     * detailOne through detailFour in another order would compile and quietly swap which view each
     * field holds.
     */
    private ItemHeaderBinding(ConstraintLayout rootView, ConstraintLayout content,
            Guideline guideline, TextView headerText, AutoSizeTextView detailOne,
            AutoSizeTextView detailTwo, AutoSizeTextView detailThree, AutoSizeTextView detailFour,
            ImageView iconImage, View topDivider, View bottomDivider) {
        this.rootView = rootView;
        this.content = content;
        this.guideline = guideline;
        this.headerText = headerText;
        this.detailOne = detailOne;
        this.detailTwo = detailTwo;
        this.detailThree = detailThree;
        this.detailFour = detailFour;
        this.iconImage = iconImage;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHeaderBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the written order; if both dividers were absent, only R.id.bottomDivider
        // would be named, because it is checked first.
        missingId: {
            id = R.id.bottomDivider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = R.id.topDivider;
            View topDivider = ViewBindings.findChildViewById(rootView, id);
            if (topDivider == null) {
                break missingId;
            }

            id = R.id.headerGuideline;
            // A Guideline is a view inside the ConstraintLayout, so it is found the same way as
            // the visible children.
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            // Not a lookup: content is the root itself. This cast throws ClassCastException for a
            // non-ConstraintLayout root once the four lookups above have passed.
            ConstraintLayout content = (ConstraintLayout) rootView;

            id = R.id.headerText;
            TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            id = R.id.detailOne;
            AutoSizeTextView detailOne = ViewBindings.findChildViewById(rootView, id);
            if (detailOne == null) {
                break missingId;
            }

            id = R.id.detailTwo;
            AutoSizeTextView detailTwo = ViewBindings.findChildViewById(rootView, id);
            if (detailTwo == null) {
                break missingId;
            }

            id = R.id.detailThree;
            AutoSizeTextView detailThree = ViewBindings.findChildViewById(rootView, id);
            if (detailThree == null) {
                break missingId;
            }

            id = R.id.detailFour;
            AutoSizeTextView detailFour = ViewBindings.findChildViewById(rootView, id);
            if (detailFour == null) {
                break missingId;
            }

            return new ItemHeaderBinding((ConstraintLayout) rootView, content, guideline,
                    headerText, detailOne, detailTwo, detailThree, detailFour, iconImage, topDivider,
                    bottomDivider);
        }
        // Reached only by a break, with id naming the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
