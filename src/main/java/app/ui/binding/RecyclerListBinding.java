/*
 * Binds an existing ConstraintLayout holding a RecyclerView list, an empty-state image and text,
 * an inner ConstraintLayout with id iv_root, three BlockFieldPairView items, a LinearLayout and a
 * guideline. bind looks each one up by id in that order. It either returns an instance with every
 * field non-null or throws naming the first id it could not find. There is no inflate method, so
 * the caller inflates the layout and passes its root in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.BlockFieldPairView;
import com.ixrozo.norvano.R;

public final class RecyclerListBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to ConstraintLayout. It is a different object from ivRoot,
     * which is a child found by id.
     */
    private final ConstraintLayout rootView;
    public final RecyclerView list;
    public final ImageView blankImage;
    public final AutoSizeTextView blankText;
    /**
     * Holds the child with id iv_root: a ConstraintLayout below the root, not the object getRoot
     * returns.
     */
    public final ConstraintLayout ivRoot;
    /**
     * The three BlockFieldPairView fields hold the ids bfp_counted_at_dock, bfp_dock_hold_count
     * and bfp_transit_count, in that order.
     */
    public final BlockFieldPairView countedAtDock;
    public final BlockFieldPairView dockHoldCount;
    public final BlockFieldPairView transitCount;
    public final LinearLayout holdsLayout;
    /**
     * Holds the view with id guideline2.
     */
    public final Guideline guideline;

    /**
     * Arguments are assigned by position. bind passes the cast root first and the iv_root child
     * fifth, so swapping those two would mix up getRoot and ivRoot.
     */
    private RecyclerListBinding(
            ConstraintLayout root,
            RecyclerView rv,
            ImageView iv,
            AutoSizeTextView tv,
            ConstraintLayout root2,
            BlockFieldPairView bfp1,
            BlockFieldPairView bfp2,
            BlockFieldPairView bfp3,
            LinearLayout ll,
            Guideline guideline
    ) {
        this.rootView = root;
        this.list = rv;
        this.blankImage = iv;
        this.blankText = tv;
        this.ivRoot = root2;
        this.countedAtDock = bfp1;
        this.dockHoldCount = bfp2;
        this.transitCount = bfp3;
        this.holdsLayout = ll;
        this.guideline = guideline;
    }

    /**
     * Nine lookups run in sequence, each only after the previous one succeeds. The root cast
     * happens inside the return, so it is reached only when all nine are found.
     */
    public static RecyclerListBinding bind(View view) {
        int missingId = R.id.rv_recycler_list;
        RecyclerView list = ViewBindings.findChildViewById(view, R.id.rv_recycler_list);
        if (list != null) {
            missingId = R.id.iv_blank_list;
            ImageView blankImage = ViewBindings.findChildViewById(view, R.id.iv_blank_list);
            if (blankImage != null) {
                missingId = R.id.tv_blank_list;
                AutoSizeTextView blankText = ViewBindings.findChildViewById(view, R.id.tv_blank_list);
                if (blankText != null) {
                    missingId = R.id.iv_root;
                    // The local named root here is the iv_root child, not the view passed to bind.
                    ConstraintLayout root = ViewBindings.findChildViewById(view, R.id.iv_root);
                    if (root != null) {
                        missingId = R.id.bfp_counted_at_dock;
                        BlockFieldPairView countedAtDock = ViewBindings.findChildViewById(view, R.id.bfp_counted_at_dock);
                        if (countedAtDock != null) {
                            missingId = R.id.bfp_dock_hold_count;
                            BlockFieldPairView dockHoldCount = ViewBindings.findChildViewById(view, R.id.bfp_dock_hold_count);
                            if (dockHoldCount != null) {
                                missingId = R.id.bfp_transit_count;
                                BlockFieldPairView transitCount = ViewBindings.findChildViewById(view, R.id.bfp_transit_count);
                                if (transitCount != null) {
                                    missingId = R.id.ll_holds_layout;
                                    LinearLayout holdsLayout = ViewBindings.findChildViewById(view, R.id.ll_holds_layout);
                                    if (holdsLayout != null) {
                                        missingId = R.id.guideline2;
                                        Guideline guideline = ViewBindings.findChildViewById(view, R.id.guideline2);
                                        if (guideline != null) {
                                            return new RecyclerListBinding(
                                                    (ConstraintLayout) view,
                                                    list,
                                                    blankImage,
                                                    blankText,
                                                    root,
                                                    countedAtDock,
                                                    dockHoldCount,
                                                    transitCount,
                                                    holdsLayout,
                                                    guideline
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: a layout lacking ll_holds_layout passes the first seven lookups. missingId is
        // then set to R.id.ll_holds_layout, the lookup returns null, and control falls through to
        // here with that id's name in the message.
        String missingName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
