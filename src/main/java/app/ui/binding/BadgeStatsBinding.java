/*
 * Inflates or binds the room_stats layout and exposes its guideline, badge frame, stats container,
 * badge and five stat texts as typed fields. inflate creates the view tree and delegates to bind,
 * which resolves each child by ID in a fixed order and hands them to the private constructor. Any
 * missing child aborts binding with a NullPointerException naming that child's resource, so an
 * instance always holds every view. contentLayout and getRoot both return the root view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.Badge;
import com.ixrozo.norvano.R;

public final class BadgeStatsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Guideline guideline;

    /**
     * Not a separate child: bind sets this to the root view itself, so it is the same object
     * getRoot returns.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ConstraintLayout statsLayout;

    @NonNull
    public final Badge badge;

    @NonNull
    public final AutoSizeTextView statText1;

    @NonNull
    public final AutoSizeTextView statText2;

    @NonNull
    public final AutoSizeTextView statText3;

    @NonNull
    public final AutoSizeTextView statText4;

    @NonNull
    public final AutoSizeTextView statText5;

    private BadgeStatsBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
            @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout frameLayout,
            @NonNull ConstraintLayout statsLayout, @NonNull Badge badge,
            @NonNull AutoSizeTextView statText1, @NonNull AutoSizeTextView statText2,
            @NonNull AutoSizeTextView statText3, @NonNull AutoSizeTextView statText4,
            @NonNull AutoSizeTextView statText5) {
        this.rootView = rootView;
        this.guideline = guideline;
        this.contentLayout = contentLayout;
        this.frameLayout = frameLayout;
        this.statsLayout = statsLayout;
        this.badge = badge;
        this.statText1 = statText1;
        this.statText2 = statText2;
        this.statText3 = statText3;
        this.statText4 = statText4;
        this.statText5 = statText5;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BadgeStatsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while leaving attach false lets the inflated root take layout parameters
        // from parent; when attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.room_stats, parent, false);
        // Attaching here rather than in the inflate call keeps root as the inflated view, since
        // LayoutInflater returns parent instead when asked to attach.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BadgeStatsBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // A null from any lookup breaks out of this block to the throw below, with id still
        // holding the ID of that lookup. For example, if statText3 is absent, the message is built
        // from R.id.statText3 even though the five earlier lookups succeeded.
        missingId: {
            id = R.id.statsGuideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            // Taken from the root by cast with no lookup, so it never sets id and cannot reach the
            // missing-view path; a root that is not a ConstraintLayout fails here with
            // ClassCastException.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.badgeFrame;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.statsLayout;
            ConstraintLayout statsLayout = ViewBindings.findChildViewById(rootView, id);
            if (statsLayout == null) {
                break missingId;
            }

            id = R.id.badge;
            Badge badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            id = R.id.statText1;
            AutoSizeTextView statText1 = ViewBindings.findChildViewById(rootView, id);
            if (statText1 == null) {
                break missingId;
            }

            id = R.id.statText2;
            AutoSizeTextView statText2 = ViewBindings.findChildViewById(rootView, id);
            if (statText2 == null) {
                break missingId;
            }

            id = R.id.statText3;
            AutoSizeTextView statText3 = ViewBindings.findChildViewById(rootView, id);
            if (statText3 == null) {
                break missingId;
            }

            id = R.id.statText4;
            AutoSizeTextView statText4 = ViewBindings.findChildViewById(rootView, id);
            if (statText4 == null) {
                break missingId;
            }

            id = R.id.statText5;
            AutoSizeTextView statText5 = ViewBindings.findChildViewById(rootView, id);
            if (statText5 == null) {
                break missingId;
            }

            return new BadgeStatsBinding((ConstraintLayout) rootView, guideline, contentLayout,
                    frameLayout, statsLayout, badge, statText1, statText2, statText3, statText4,
                    statText5);
        }
        // getResourceName returns the full package:type/entry form, so a missing badge is reported
        // as "Missing required view with ID: " followed by the package, ":id/badge".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
