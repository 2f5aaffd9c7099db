/*
 * Inflates or wraps the R.layout.detail_form view tree and exposes its views as final fields that
 * are resolved once, so callers can read them without repeated lookups. The inflate overloads
 * create the tree and pass it to bind. bind looks up each required child by ID. If every child is
 * found, it builds the binding through the private constructor; otherwise it throws, naming the
 * first ID it could not find. The root must be a CoordinatorLayout, and it is stored both as the
 * private root and as the public coordinator field. Instances never reassign their fields, so each
 * field keeps referring to the same view object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrozo.norvano.R;

public final class DetailFormBinding implements ViewBinding {
    /**
     * The root of the bound tree, returned by getRoot. It is the same object as coordinator,
     * because bind passes one cast view for both arguments.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final CardView card;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ConstraintLayout header;

    @NonNull
    public final FrameLayout progressFrame;

    @NonNull
    public final FrameLayout overlayFrame;

    @NonNull
    public final Switch toggle;

    @NonNull
    public final TextView caption;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final LinearLayout actionRow;

    @NonNull
    public final ConstraintLayout inputContainer;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final CoordinatorLayout coordinator;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final EditText input;

    @NonNull
    public final ConstraintLayout footer;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final Guideline midGuideline;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    /**
     * Private so that instances come only from bind, which has already checked that every argument
     * was found. The constructor stores each reference without further checks.
     */
    private DetailFormBinding(@NonNull CoordinatorLayout rootView, @NonNull CardView card,
            @NonNull LinearLayout contentLayout, @NonNull Guideline guideline,
            @NonNull FloatingActionButton fab, @NonNull FrameLayout frame, @NonNull ImageView image,
            @NonNull ConstraintLayout container, @NonNull ConstraintLayout header,
            @NonNull FrameLayout progressFrame, @NonNull FrameLayout overlayFrame,
            @NonNull Switch toggle, @NonNull TextView caption, @NonNull TextView detailText,
            @NonNull TextView errorText, @NonNull LinearLayout actionRow,
            @NonNull ConstraintLayout inputContainer, @NonNull TextView hintText,
            @NonNull CoordinatorLayout coordinator, @NonNull TextView footerText,
            @NonNull EditText input, @NonNull ConstraintLayout footer, @NonNull Toolbar toolbar,
            @NonNull Guideline midGuideline, @NonNull TextView subtitleText,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.card = card;
        this.contentLayout = contentLayout;
        this.guideline = guideline;
        this.fab = fab;
        this.frame = frame;
        this.image = image;
        this.container = container;
        this.header = header;
        this.progressFrame = progressFrame;
        this.overlayFrame = overlayFrame;
        this.toggle = toggle;
        this.caption = caption;
        this.detailText = detailText;
        this.errorText = errorText;
        this.actionRow = actionRow;
        this.inputContainer = inputContainer;
        this.hintText = hintText;
        this.coordinator = coordinator;
        this.footerText = footerText;
        this.input = input;
        this.footer = footer;
        this.toolbar = toolbar;
        this.midGuideline = midGuideline;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    /**
     * Returns the top-level view of the bound tree, which is the same view bind received.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so no container is available to build layout parameters for the
     * root, and the new view is returned unattached.
     */
    @NonNull
    public static DetailFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DetailFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout parameters suited
        // to parent, while attachment is left to the explicit addView below. When parent is null,
        // no such parameters are made.
        View root = inflater.inflate(R.layout.detail_form, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after attachment, so a missing child throws while the new view is
        // already inside parent.
        return bind(root);
    }

    @NonNull
    public static DetailFormBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress. Each step assigns it before searching, so after
        // a break it still names the view that was missing.
        int id;
        // The labeled block is the single failure exit. Any null lookup breaks out to the code
        // after the block, while success returns from inside it, so the throw below runs only when
        // a view is missing.
        missingId: {
            id = R.id.card;
            // findChildViewById searches the root's children and their descendants, not the root
            // itself, and returns null when no view has the ID. The result is cast to the declared
            // type on assignment, so a view of another class under this ID fails with
            // ClassCastException rather than the missing-ID error.
            CardView card = ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            // Lookups run in a fixed sequence and stop at the first miss, so when several IDs are
            // absent only the earliest in this sequence is reported. For example, if card is found
            // but R.id.empty_container is absent, id equals R.id.empty_container at the break.
            id = R.id.empty_container;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.left_guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.fab_add_wash;
            FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.frame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.card_content;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.header;
            ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.loading_overlay;
            FrameLayout progressFrame = ViewBindings.findChildViewById(rootView, id);
            if (progressFrame == null) {
                break missingId;
            }

            id = R.id.overlay_frame;
            FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
            if (overlayFrame == null) {
                break missingId;
            }

            id = R.id.toggle;
            Switch toggle = ViewBindings.findChildViewById(rootView, id);
            if (toggle == null) {
                break missingId;
            }

            id = R.id.caption;
            TextView caption = ViewBindings.findChildViewById(rootView, id);
            if (caption == null) {
                break missingId;
            }

            id = R.id.detail_text;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = R.id.error_text;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.toolbar_icons;
            LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
            if (actionRow == null) {
                break missingId;
            }

            id = R.id.input_container;
            ConstraintLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
            if (inputContainer == null) {
                break missingId;
            }

            id = R.id.hint_text;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            // The coordinator is the root view itself, obtained by cast rather than lookup because
            // findChildViewById never matches the root. A root of any other class throws
            // ClassCastException here, after the earlier lookups have already succeeded.
            CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

            id = R.id.pnl_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.input;
            EditText input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            id = R.id.parent;
            ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.right_guideline;
            Guideline midGuideline = ViewBindings.findChildViewById(rootView, id);
            if (midGuideline == null) {
                break missingId;
            }

            id = R.id.wd_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The same cast root goes in as both rootView and coordinator, so getRoot and the
            // coordinator field return one object. Arguments must follow the constructor's
            // parameter order exactly: many share a type, so a swap would still compile.
            return new DetailFormBinding(coordinator, card, contentLayout, guideline, fab, frame,
                    image, container, header, progressFrame, overlayFrame, toggle, caption,
                    detailText, errorText, actionRow, inputContainer, hintText, coordinator,
                    footerText, input, footer, toolbar, midGuideline, subtitleText, titleText);
        }
        // getResourceName turns the numeric ID into its package:type/entry form, so the message
        // names the layout ID instead of a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // The inflate methods do not catch this exception, so it reaches their callers unchanged.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
