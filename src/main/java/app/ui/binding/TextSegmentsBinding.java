/*
 * Binds a ConstraintLayout-rooted layout of four TextImageSegment views and three plain divider
 * views. inflate builds the tree unattached, optionally adds it to parent, and hands the root to
 * bind. bind resolves the seven children in ascending id order and constructs the binding only
 * when every one is present. Otherwise it throws a NullPointerException with the resource name of
 * the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.customViews.TextImageSegment;

public final class TextSegmentsBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    @NonNull
    public final TextImageSegment segmentOne;

    @NonNull
    public final TextImageSegment segmentTwo;

    @NonNull
    public final TextImageSegment segmentThree;

    /**
     * Typed as plain View, so any view class under this id is accepted and callers get no
     * divider-specific API.
     */
    @NonNull
    public final View dividerOne;

    @NonNull
    public final View dividerTwo;

    @NonNull
    public final View dividerThree;

    /**
     * Its id sorts after the dividers' ids, so it is looked up last even though it is the fourth
     * segment.
     */
    @NonNull
    public final TextImageSegment segmentFour;

    private TextSegmentsBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextImageSegment segmentOne, @NonNull TextImageSegment segmentTwo,
            @NonNull TextImageSegment segmentThree, @NonNull View dividerOne,
            @NonNull View dividerTwo, @NonNull View dividerThree,
            @NonNull TextImageSegment segmentFour) {
        this.rootView = rootView;
        this.segmentOne = segmentOne;
        this.segmentTwo = segmentTwo;
        this.segmentThree = segmentThree;
        this.dividerOne = dividerOne;
        this.dividerTwo = dividerTwo;
        this.dividerThree = dividerThree;
        this.segmentFour = segmentFour;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextSegmentsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, parent must be non-null; inflation never attaches, so the view
        // is added at most once, by the addView below.
        View root = inflater.inflate(2131493219, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextSegmentsBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = 2131296481;
            // Each result is cast to the declared type on assignment, so a view of the wrong class
            // under a matching id throws ClassCastException rather than taking the missing-id
            // path.
            TextImageSegment segmentOne = ViewBindings.findChildViewById(rootView, id);
            if (segmentOne == null) {
                break missingId;
            }

            id = 2131296729;
            TextImageSegment segmentTwo = ViewBindings.findChildViewById(rootView, id);
            if (segmentTwo == null) {
                break missingId;
            }

            id = 2131296997;
            TextImageSegment segmentThree = ViewBindings.findChildViewById(rootView, id);
            if (segmentThree == null) {
                break missingId;
            }

            id = 2131297107;
            View dividerOne = ViewBindings.findChildViewById(rootView, id);
            if (dividerOne == null) {
                break missingId;
            }

            id = 2131297108;
            View dividerTwo = ViewBindings.findChildViewById(rootView, id);
            if (dividerTwo == null) {
                break missingId;
            }

            id = 2131297109;
            View dividerThree = ViewBindings.findChildViewById(rootView, id);
            if (dividerThree == null) {
                break missingId;
            }

            // Failing here means the first six lookups all succeeded; the message then names
            // 2131297430.
            id = 2131297430;
            TextImageSegment segmentFour = ViewBindings.findChildViewById(rootView, id);
            if (segmentFour == null) {
                break missingId;
            }

            return new TextSegmentsBinding((ConstraintLayout) rootView, segmentOne, segmentTwo,
                    segmentThree, dividerOne, dividerTwo, dividerThree, segmentFour);
        }
        // id holds the last assigned value, which is always the id of the lookup that returned
        // null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
