/*
 * Gives typed access to twenty child views inside a layout whose root is a LinearLayout. inflate
 * builds the view tree from a layout resource and hands it to bind, and bind looks up each child
 * by ID in a fixed order. A binding is returned only if every lookup finds its view. Every lookup
 * shares the idx variable, so when one returns null, idx still holds that ID and the thrown
 * NullPointerException names the first missing view. The fields are final and public, so callers
 * read views straight off the binding once bind returns.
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

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DetailFormBinding2 implements ViewBinding {
    /**
     * Returned by getRoot. It is the same object as contentLayout, because bind passes the root
     * for both.
     */
    private final LinearLayout rootView;

    public final CardView cardView;

    /**
     * Set from the root view itself in bind, not from a lookup, so it never refers to a separate
     * child.
     */
    public final LinearLayout contentLayout;

    public final Guideline topGuideline;

    public final FloatingActionButton fab;

    public final FrameLayout iconFrame;

    public final ImageView iconImage;

    public final ConstraintLayout headerLayout;

    public final ConstraintLayout detailsLayout;

    public final Switch enableSwitch;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView labelText;

    public final LinearLayout footerLayout;

    public final ConstraintLayout valueLayout;

    public final TextView valueText;

    public final TextView unitText;

    public final EditText inputEdit;

    public final ConstraintLayout actionLayout;

    public final Guideline bottomGuideline;

    public final TextView hintText;

    public final TextView counterText;

    /**
     * Private, so the only way to create an instance is bind, after it has checked every lookup;
     * no argument at that call site can be null.
     */
    private DetailFormBinding2(LinearLayout rootView, CardView cardView, LinearLayout contentLayout,
            Guideline topGuideline, FloatingActionButton fab, FrameLayout iconFrame, ImageView iconImage,
            ConstraintLayout headerLayout, ConstraintLayout detailsLayout, Switch enableSwitch, TextView titleText,
            TextView subtitleText, TextView labelText, LinearLayout footerLayout, ConstraintLayout valueLayout,
            TextView valueText, TextView unitText, EditText inputEdit, ConstraintLayout actionLayout,
            Guideline bottomGuideline, TextView hintText, TextView counterText) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.contentLayout = contentLayout;
        this.topGuideline = topGuideline;
        this.fab = fab;
        this.iconFrame = iconFrame;
        this.iconImage = iconImage;
        this.headerLayout = headerLayout;
        this.detailsLayout = detailsLayout;
        this.enableSwitch = enableSwitch;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.labelText = labelText;
        this.footerLayout = footerLayout;
        this.valueLayout = valueLayout;
        this.valueText = valueText;
        this.unitText = unitText;
        this.inputEdit = inputEdit;
        this.actionLayout = actionLayout;
        this.bottomGuideline = bottomGuideline;
        this.hintText = hintText;
        this.counterText = counterText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The parent is passed to the inflater only so the new view gets matching layout parameters;
     * the inflater does not attach it. The view is added with addView only when attachToParent is
     * true, so a null parent is fine unless attaching is requested, in which case addView throws
     * NullPointerException.
     */
    public static DetailFormBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        final int attachToKey = 2131493050;
        // Passing false here and calling addView below means the view is attached at most once,
        // and only on request.
        View root = inflater.inflate(attachToKey, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the freshly inflated tree, so a layout that lacks any expected ID fails
        // here with the missing-view exception rather than later on first use.
        return bind(root);
    }

    /**
     * Each lookup sits inside the previous null check, so the search stops at the first missing
     * view. For example, if the switch lookup returns null, idx stays at the switch's ID and none
     * of the later eleven IDs is searched.
     */
    public static DetailFormBinding2 bind(View view) {
        var idx = 2131296472;
        CardView cardView = ViewBindings.findChildViewById(view, idx);

        if (cardView != null) {
            // The cast runs only after the card is found. A root that is not a LinearLayout
            // therefore throws ClassCastException, but only when the card exists; a missing card
            // is reported first.
            LinearLayout linearLayout = (LinearLayout) view;

            // idx is reassigned inside each call, so its value always tracks the most recent
            // lookup; the error message at the end relies on this.
            Guideline topGuideline = ViewBindings.findChildViewById(view, idx = 2131296817);

            if (topGuideline != null) {
                FloatingActionButton fab = ViewBindings.findChildViewById(view, idx = 2131296870);

                if (fab != null) {
                    FrameLayout iconFrame = ViewBindings.findChildViewById(view, idx = 2131296904);

                    if (iconFrame != null) {
                        ImageView iconImage = ViewBindings.findChildViewById(view, idx = 2131297065);

                        if (iconImage != null) {
                            ConstraintLayout headerLayout = ViewBindings.findChildViewById(view,
                                    idx = 2131297141);

                            if (headerLayout != null) {
                                ConstraintLayout detailsLayout = ViewBindings.findChildViewById(view,
                                        idx = 2131297155);

                                if (detailsLayout != null) {
                                    // A null here leaves idx at this ID, so the exception names
                                    // the switch even though fourteen views were already found.
                                    Switch enableSwitch = ViewBindings.findChildViewById(view, idx = 2131297828);

                                    if (enableSwitch != null) {
                                        // With var, the explicit cast is what makes the local a
                                        // TextView; the locals declared with a type get it from
                                        // the generic return of findChildViewById instead.
                                        var titleText = (TextView) ViewBindings.findChildViewById(view, idx = 2131297829);

                                        if (titleText != null) {
                                            var subtitleText = (TextView) ViewBindings.findChildViewById(view, idx = 2131297894);

                                            if (subtitleText != null) {
                                                var labelText = (TextView) ViewBindings.findChildViewById(view, idx = 2131297895);

                                                if (labelText != null) {
                                                    LinearLayout footerLayout = ViewBindings
                                                            .findChildViewById(view, idx = 2131297896);

                                                    if (footerLayout != null) {
                                                        ConstraintLayout valueLayout = ViewBindings
                                                                .findChildViewById(view, idx = 2131297897);

                                                        if (valueLayout != null) {
                                                            TextView valueText = ViewBindings.findChildViewById(view,
                                                                    idx = 2131297898);

                                                            if (valueText != null) {
                                                                TextView unitText = ViewBindings.findChildViewById(view,
                                                                        idx = 2131297900);

                                                                if (unitText != null) {
                                                                    // The input field is required like every other view
                                                                    // here; there is no optional child, so any one
                                                                    // absent ID aborts the whole bind.
                                                                    EditText inputEdit = ViewBindings.findChildViewById(view,
                                                                            idx = 2131297901);

                                                                    if (inputEdit != null) {
                                                                        ConstraintLayout actionLayout =
                                                                                ViewBindings.findChildViewById(view,
                                                                                idx = 2131297902);

                                                                        if (actionLayout != null) {
                                                                            Guideline bottomGuideline =
                                                                                    ViewBindings.findChildViewById(view,
                                                                                    idx = 2131297940);

                                                                            if (bottomGuideline != null) {
                                                                                var hintText =
                                                                                        (TextView) ViewBindings.findChildViewById(view,
                                                                                        idx = 2131297996);

                                                                                if (hintText != null) {
                                                                                    var counterText =
                                                                                            (TextView) ViewBindings.findChildViewById(
                                                                                            view, idx = 2131298014);

                                                                                    // This is the last of the twenty checks, so reaching
                                                                                    // the constructor proves that every child was
                                                                                    // present.
                                                                                    if (counterText != null) {
                                                                                        // linearLayout fills both rootView and
                                                                                        // contentLayout, which is why those two fields
                                                                                        // always refer to the same view.
                                                                                        return new DetailFormBinding2(
                                                                                                linearLayout, cardView,
                                                                                                linearLayout,
                                                                                                topGuideline, fab,
                                                                                                iconFrame, iconImage,
                                                                                                headerLayout,
                                                                                                detailsLayout,
                                                                                                enableSwitch, titleText,
                                                                                                subtitleText,
                                                                                                labelText, footerLayout,
                                                                                                valueLayout,
                                                                                                valueText, unitText,
                                                                                                inputEdit,
                                                                                                actionLayout,
                                                                                                bottomGuideline, hintText,
                                                                                                counterText);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when some lookup returned null. getResourceName turns the ID held in idx
        // into its resource name for the message, and it throws Resources.NotFoundException if the
        // resources do not know the ID.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(idx)));

    }

}
