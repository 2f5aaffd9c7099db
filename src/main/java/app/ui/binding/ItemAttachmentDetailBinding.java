/*
 * Collects typed references to the views of an attachment detail layout, including a nine-view
 * work-order row, for callers that fill them in. bind looks up each required child by ID in a
 * fixed order and leaves a labeled block at the first miss, so the failing ID can be turned into a
 * resource name for the exception. The nine row views are found in a loop and stored in an array.
 * The private constructor unpacks that array by position and casts each element to its field type.
 * getRoot returns the root passed to bind, which must be a ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemAttachmentDetailBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout content;

    public final AutoSizeTextView descriptionText;

    public final FrameLayout actionFrame;

    public final TextView dateText;

    public final FrameLayout iconFrame;

    public final ImageView icon;

    public final LinearLayout firstRow;

    public final LinearLayout secondRow;

    public final AutoSizeTextView nameText;

    public final TextView sizeText;

    public final TextView statusText;

    public final TextView typeText;

    public final View workordersListRowColorRect;

    public final TextView workordersListRowCode;

    public final TextView workordersListRowAssignedto;

    public final TextView workordersListRowStatus;

    public final View workordersListRowStatusIcon;

    public final TextView workordersListRowSummaryText;

    public final TextView workordersListRowJobCount;

    public final TextView workordersListRowOptionalDate;

    public final ImageView workordersListChevron;

    /**
     * rowViews must have at least nine elements, in the order built in bind. Indices 0 and 4 are
     * kept as plain View and the others are cast, so a wrong element type at a cast index throws
     * ClassCastException and a shorter array throws ArrayIndexOutOfBoundsException.
     */
    private ItemAttachmentDetailBinding(ConstraintLayout rootView, ConstraintLayout content,
            AutoSizeTextView descriptionText, FrameLayout actionFrame, TextView dateText,
            FrameLayout iconFrame, ImageView icon, LinearLayout firstRow, LinearLayout secondRow,
            AutoSizeTextView nameText, TextView sizeText, TextView statusText, TextView typeText,
            View[] rowViews) {
        this.rootView = rootView;
        this.content = content;
        this.descriptionText = descriptionText;
        this.actionFrame = actionFrame;
        this.dateText = dateText;
        this.iconFrame = iconFrame;
        this.icon = icon;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.nameText = nameText;
        this.sizeText = sizeText;
        this.statusText = statusText;
        this.typeText = typeText;
        // These indices must match the positions in rowIds inside bind. For example, if the code
        // ID moved to position 2, the assigned-to view would be stored in workordersListRowCode
        // with no error, since both are TextViews.
        this.workordersListRowColorRect = rowViews[0];
        this.workordersListRowCode = (TextView) rowViews[1];
        this.workordersListRowAssignedto = (TextView) rowViews[2];
        this.workordersListRowStatus = (TextView) rowViews[3];
        this.workordersListRowStatusIcon = rowViews[4];
        this.workordersListRowSummaryText = (TextView) rowViews[5];
        this.workordersListRowJobCount = (TextView) rowViews[6];
        this.workordersListRowOptionalDate = (TextView) rowViews[7];
        this.workordersListChevron = (ImageView) rowViews[8];
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAttachmentDetailBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the written order and each miss breaks out with id still set, so only the
        // first missing view is named.
        missingId: {
            id = R.id.detailContent;
            // content here is a child looked up by R.id.detailContent, so it is a different object
            // from rootView.
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.firstRow;
            LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
            if (firstRow == null) {
                break missingId;
            }

            id = R.id.secondRow;
            LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
            if (secondRow == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.descriptionText;
            AutoSizeTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.actionFrame;
            FrameLayout actionFrame = ViewBindings.findChildViewById(rootView, id);
            if (actionFrame == null) {
                break missingId;
            }

            id = R.id.sizeText;
            TextView sizeText = ViewBindings.findChildViewById(rootView, id);
            if (sizeText == null) {
                break missingId;
            }

            id = R.id.detailStatusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.typeText;
            TextView typeText = ViewBindings.findChildViewById(rootView, id);
            if (typeText == null) {
                break missingId;
            }

            id = R.id.iconFrame;
            FrameLayout iconFrame = ViewBindings.findChildViewById(rootView, id);
            if (iconFrame == null) {
                break missingId;
            }

            id = R.id.nameText;
            AutoSizeTextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            // The work-order row views, in the order the constructor reads them.
            int[] rowIds = {R.id.workorders_list_row_color_rect, R.id.workorders_list_row_code, R.id.workorders_list_row_assignedto, R.id.workorders_list_row_status, R.id.workorders_list_row_status_icon, R.id.workorders_list_row_summary_text, R.id.workorders_list_row_job_count, R.id.workorders_list_row_optional_date, R.id.workorders_list_chevron};
            // The array length comes from rowIds, so it is nine; the constructor reads fixed
            // indices 0 through 8 and relies on that.
            View[] rowViews = new View[rowIds.length];
            for (int i = 0; i < rowIds.length; i++) {
                // id is assigned before each lookup, so a miss inside the loop leaves the failing
                // row ID in id for the message after the block.
                id = rowIds[i];
                rowViews[i] = ViewBindings.findChildViewById(rootView, id);
                if (rowViews[i] == null) {
                    // A labeled break leaves both the loop and the block at once; the partly
                    // filled array is then dropped.
                    break missingId;
                }
            }

            // The root cast throws ClassCastException if the root is not a ConstraintLayout; it
            // runs only after all lookups succeed.
            return new ItemAttachmentDetailBinding((ConstraintLayout) rootView, content,
                    descriptionText, actionFrame, dateText, iconFrame, icon, firstRow, secondRow,
                    nameText, sizeText, statusText, typeText, rowViews);
        }
        // Reached only through a break. getResourceName turns the integer ID into its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is an unchecked NullPointerException, so callers are not forced to catch it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
