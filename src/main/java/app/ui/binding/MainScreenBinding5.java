/*
 * Gives typed access to the views of one screen layout whose root is a CoordinatorLayout. Either
 * inflate overload builds the tree and passes its root to bind. bind looks up fifteen views by
 * fixed id in ascending id order and builds the binding only if all are present; otherwise it
 * throws a NullPointerException naming the first missing id. One child is wrapped in a nested
 * ToolbarContainerBinding, and the container field is the root itself rather than a child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.ImageSegmentedControl;
import com.ixrozo.norvano.NorvanoAppButton;
import com.ixrozo.norvano.adapters.NorvanoViewPager;

public final class MainScreenBinding5 implements ViewBinding {

    /**
     * Same object as container, kept typed as CoordinatorLayout so getRoot needs no cast.
     */
    private final CoordinatorLayout rootView;

    @NonNull
    public final ConstraintLayout header;

    /**
     * A nested binding rather than a raw view, so callers reach the panel's own children through
     * it.
     */
    @NonNull
    public final ToolbarContainerBinding panel;

    @NonNull
    public final LinearLayout buttonRow;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final ConstraintLayout footer;

    @NonNull
    public final LinearLayout actionBar;

    @NonNull
    public final NorvanoAppButton primaryButton;

    @NonNull
    public final NorvanoAppButton secondaryButton;

    @NonNull
    public final ImageSegmentedControl segmentControl;

    @NonNull
    public final AutoSizeTextView titleText;

    @NonNull
    public final TextSwitcher switcher;

    @NonNull
    public final NorvanoViewPager pager;

    /**
     * The root view itself, not a descendant found by id.
     */
    @NonNull
    public final CoordinatorLayout container;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final View divider;

    private MainScreenBinding5(@NonNull CoordinatorLayout rootView,
            @NonNull ConstraintLayout header, @NonNull ToolbarContainerBinding panel,
            @NonNull LinearLayout buttonRow, @NonNull FloatingActionButton fab,
            @NonNull ConstraintLayout footer, @NonNull LinearLayout actionBar,
            @NonNull NorvanoAppButton primaryButton, @NonNull NorvanoAppButton secondaryButton,
            @NonNull ImageSegmentedControl segmentControl, @NonNull AutoSizeTextView titleText,
            @NonNull TextSwitcher switcher, @NonNull NorvanoViewPager pager,
            @NonNull CoordinatorLayout container, @NonNull TextView statusText,
            @NonNull TextView subtitleText, @NonNull View divider) {
        this.rootView = rootView;
        this.header = header;
        this.panel = panel;
        this.buttonRow = buttonRow;
        this.fab = fab;
        this.footer = footer;
        this.actionBar = actionBar;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.segmentControl = segmentControl;
        this.titleText = titleText;
        this.switcher = switcher;
        this.pager = pager;
        this.container = container;
        this.statusText = statusText;
        this.subtitleText = subtitleText;
        this.divider = divider;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainScreenBinding5 inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent and no attaching, so the inflater generates no layout params for
        // the root from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainScreenBinding5 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and adds the view itself afterwards; passing parent still
        // lets the inflater build layout params for the root. With attachToParent true, parent
        // must be non-null.
        View root = inflater.inflate(2131492917, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainScreenBinding5 bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = 2131296756;
            ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = 2131296918;
            // Looked up as a plain View because it is handed to another binding's bind instead of
            // being stored directly.
            View panel = ViewBindings.findChildViewById(rootView, id);
            if (panel == null) {
                break missingId;
            }
            // Runs before the remaining lookups, so any exception thrown inside the nested bind
            // ends this call before later ids are checked.
            ToolbarContainerBinding binding_panel = ToolbarContainerBinding.bind(panel);

            id = 2131297149;
            LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
            if (buttonRow == null) {
                break missingId;
            }

            id = 2131297511;
            FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = 2131297512;
            ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = 2131297513;
            LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
            if (actionBar == null) {
                break missingId;
            }

            id = 2131297514;
            NorvanoAppButton primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = 2131297515;
            NorvanoAppButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = 2131297518;
            ImageSegmentedControl segmentControl = ViewBindings.findChildViewById(rootView, id);
            if (segmentControl == null) {
                break missingId;
            }

            id = 2131297521;
            AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131297522;
            TextSwitcher switcher = ViewBindings.findChildViewById(rootView, id);
            if (switcher == null) {
                break missingId;
            }

            id = 2131297524;
            NorvanoViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            // No lookup: the root is cast, so a root that is not a CoordinatorLayout fails with
            // ClassCastException here even when every earlier view was found.
            CoordinatorLayout container = (CoordinatorLayout) rootView;

            // Lookups continue after the cast. Their order only decides which id is reported when
            // several views are missing: if both statusText and divider are absent, the message
            // names 2131298047.
            id = 2131298047;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = 2131298049;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131298092;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // The root is passed twice, once as rootView and once as container, so both fields
            // point at the same view.
            return new MainScreenBinding5((CoordinatorLayout) rootView, header, binding_panel,
                    buttonRow, fab, footer, actionBar, primaryButton, secondaryButton, segmentControl,
                    titleText, switcher, pager, container, statusText, subtitleText, divider);
        }
        // getResourceName turns the numeric id back into its package:type/entry name for the
        // message; id is whatever value was assigned just before the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers see a NullPointerException, not a more specific exception type, when the layout
        // lacks a required view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
