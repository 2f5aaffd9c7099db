/*
 * Binds the guided_row layout: a ConstraintLayout root holding two guidelines, an icon, and title
 * and subtitle text views. inflate builds the layout and passes its root to bind. bind looks up
 * each child by id and either returns a binding with every field set or throws naming the first id
 * it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;

public final class GuidedRowBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    /**
     * guideLeft and guideRight are found by id like the other children, so the layout must give
     * both guidelines the ids guide_left and guide_right for bind to succeed.
     */
    public final Guideline guideLeft;
    public final Guideline guideRight;
    /**
     * Holds the view with id iv_drawer_radio_button.
     */
    public final ImageView drawerIcon;
    public final TextView drawerTitle;
    public final TextView drawerSubtitle;

    private GuidedRowBinding(
            ConstraintLayout rootLayout,
            Guideline guideLeft,
            Guideline guideRight,
            ImageView drawerIcon,
            TextView drawerTitle,
            TextView drawerSubtitle
    ) {
        this.rootView = rootLayout;
        this.guideLeft = guideLeft;
        this.guideRight = guideRight;
        this.drawerIcon = drawerIcon;
        this.drawerTitle = drawerTitle;
        this.drawerSubtitle = drawerSubtitle;
    }

    /**
     * Five lookups run in a nested chain, each only after the previous one succeeds. The root is
     * cast to ConstraintLayout only inside the return, after all five children are found.
     */
    public static GuidedRowBinding bind(View view) {
        int missingId = R.id.guide_left;
        Guideline guideLeft = ViewBindings.findChildViewById(view, R.id.guide_left);
        if (guideLeft != null) {
            missingId = R.id.guide_right;
            Guideline guideRight = ViewBindings.findChildViewById(view, R.id.guide_right);
            if (guideRight != null) {
                missingId = R.id.iv_drawer_radio_button;
                ImageView drawerIcon = ViewBindings.findChildViewById(view, R.id.iv_drawer_radio_button);
                if (drawerIcon != null) {
                    missingId = R.id.tv_drawer_list_title;
                    TextView drawerTitle = ViewBindings.findChildViewById(view, R.id.tv_drawer_list_title);
                    if (drawerTitle != null) {
                        missingId = R.id.tv_drawer_list_subtitle;
                        TextView drawerSubtitle = ViewBindings.findChildViewById(view, R.id.tv_drawer_list_subtitle);
                        if (drawerSubtitle != null) {
                            return new GuidedRowBinding(
                                    (ConstraintLayout) view,
                                    guideLeft,
                                    guideRight,
                                    drawerIcon,
                                    drawerTitle,
                                    drawerSubtitle
                            );
                        }
                    }
                }
            }
        }
        // missingId holds the id whose lookup returned null. For example, a layout without
        // tv_drawer_list_subtitle fails after four successful lookups, and the message names that
        // id.
        String missingName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }

    /**
     * Inflates without attaching, then adds the root to parent when attachToParent is true, which
     * needs a non-null parent. The view is added before bind, so it stays attached even if bind
     * throws.
     */
    public static GuidedRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.guided_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
