/*
 * Gives typed access to the views of a screen whose root is a WindowInsetsCoordinatorLayout,
 * including a toolbar, tab layout, pager, two floating action buttons, a guideline and many
 * auto-sizing text views. Either inflate overload builds the tree and passes the root to bind.
 * bind looks up twenty-five descendants by id in ascending order and treats the root itself as the
 * coordinator field. It returns a binding only when every lookup succeeds; otherwise it throws a
 * NullPointerException naming the first id not found. The binding only holds references and adds
 * no behaviour of its own.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.adapters.NorvanoViewPager;
import com.ixrozo.norvano.fragments.WindowInsetsCoordinatorLayout;

public final class ToolbarScreenBinding2 implements ViewBinding {

    /**
     * Typed as WindowInsetsCoordinatorLayout so getRoot can return it without a cast; coordinator
     * refers to the same object.
     */
    private final WindowInsetsCoordinatorLayout rootView;

    /**
     * Declared as plain View, so bind accepts any view class for this id.
     */
    @NonNull
    public final View overlay;

    /**
     * ConstraintLayout's Guideline extends View, so findChildViewById can return it like any other
     * descendant.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final AutoSizeTextView titleText;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final FloatingActionButton addButton;

    /**
     * Not a descendant: bind assigns the root itself here.
     */
    @NonNull
    public final WindowInsetsCoordinatorLayout coordinator;

    @NonNull
    public final AutoSizeTextView subtitleText;

    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final ConstraintLayout footerLayout;

    @NonNull
    public final NorvanoViewPager pager;

    @NonNull
    public final ConstraintLayout tabContainer;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final AutoSizeTextView captionText;

    /**
     * This is the AppCompat Toolbar class, not android.widget.Toolbar, so a view of the framework
     * class under this id would fail the cast in bind.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AutoSizeTextView labelOne;

    @NonNull
    public final AutoSizeTextView labelTwo;

    /**
     * A second FloatingActionButton alongside addButton; the two are told apart only by their ids.
     */
    @NonNull
    public final FloatingActionButton fabSecondary;

    @NonNull
    public final AutoSizeTextView valueOne;

    @NonNull
    public final AutoSizeTextView valueTwo;

    @NonNull
    public final AutoSizeTextView valueThree;

    /**
     * Like the other layout fields, it is found by id anywhere below the root, not by its position
     * among the root's children.
     */
    @NonNull
    public final ConstraintLayout detailLayout;

    @NonNull
    public final ConstraintLayout bottomLayout;

    private ToolbarScreenBinding2(@NonNull WindowInsetsCoordinatorLayout rootView,
            @NonNull View overlay, @NonNull Guideline guideline, @NonNull ImageView icon,
            @NonNull ImageButton backButton, @NonNull AutoSizeTextView titleText,
            @NonNull FrameLayout frame, @NonNull FloatingActionButton addButton,
            @NonNull WindowInsetsCoordinatorLayout coordinator,
            @NonNull AutoSizeTextView subtitleText, @NonNull ConstraintLayout headerLayout,
            @NonNull ConstraintLayout contentLayout, @NonNull ImageView avatar,
            @NonNull ConstraintLayout footerLayout, @NonNull NorvanoViewPager pager,
            @NonNull ConstraintLayout tabContainer, @NonNull TabLayout tabs,
            @NonNull AutoSizeTextView captionText, @NonNull Toolbar toolbar,
            @NonNull AutoSizeTextView labelOne, @NonNull AutoSizeTextView labelTwo,
            @NonNull FloatingActionButton fabSecondary, @NonNull AutoSizeTextView valueOne,
            @NonNull AutoSizeTextView valueTwo, @NonNull AutoSizeTextView valueThree,
            @NonNull ConstraintLayout detailLayout, @NonNull ConstraintLayout bottomLayout) {
        // Only bind calls this private constructor, and it passes a non-null value for every
        // argument.
        this.rootView = rootView;
        this.overlay = overlay;
        this.guideline = guideline;
        this.icon = icon;
        this.backButton = backButton;
        this.titleText = titleText;
        this.frame = frame;
        this.addButton = addButton;
        this.coordinator = coordinator;
        this.subtitleText = subtitleText;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.avatar = avatar;
        this.footerLayout = footerLayout;
        this.pager = pager;
        this.tabContainer = tabContainer;
        this.tabs = tabs;
        this.captionText = captionText;
        this.toolbar = toolbar;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.fabSecondary = fabSecondary;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.detailLayout = detailLayout;
        this.bottomLayout = bottomLayout;
    }

    @Override
    @NonNull
    public WindowInsetsCoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * One-argument overload for callers with no parent; it delegates to the three-argument version
     * with null and false.
     */
    @NonNull
    public static ToolbarScreenBinding2 inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and false, nothing is attached and the root gets no layout params
        // generated from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarScreenBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached even when attachToParent is true, so the binding always wraps the
        // layout root. The view is added afterwards, which requires a non-null parent in that
        // case.
        View root = inflater.inflate(2131492918, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarScreenBinding2 bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = 2131296859;
            // Each lookup's result is cast to the declared type on assignment, so a wrong view
            // class under a matching id throws ClassCastException, not the missing-id exception.
            View overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            id = 2131296939;
            // If overlay was found but this id is absent, id now holds 2131296939, and that
            // resource's name ends up in the message.
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = 2131296960;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = 2131296975;
            // The view under this id must be an ImageButton or a subclass of it to pass the
            // assignment.
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = 2131296982;
            AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131297358;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = 2131297528;
            FloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
            if (addButton == null) {
                break missingId;
            }

            // No lookup here: the cast throws ClassCastException at once if the root is not a
            // WindowInsetsCoordinatorLayout, before the remaining eighteen ids are checked.
            WindowInsetsCoordinatorLayout coordinator = (WindowInsetsCoordinatorLayout) rootView;

            // Lookups resume after the cast, still in ascending id order, so the cast sits between
            // the seventh and eighth lookups.
            id = 2131297530;
            AutoSizeTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131297540;
            ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = 2131297541;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131297542;
            ImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = 2131297544;
            ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = 2131297551;
            // The view under this id must be a NorvanoViewPager, not just any pager, for the
            // assignment to succeed.
            NorvanoViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = 2131297552;
            ConstraintLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
            if (tabContainer == null) {
                break missingId;
            }

            id = 2131297553;
            // Material TabLayout, stored separately from tabContainer, whose id precedes it by
            // one.
            TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = 2131297554;
            AutoSizeTextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = 2131297555;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = 2131297556;
            AutoSizeTextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = 2131297557;
            AutoSizeTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = 2131297558;
            FloatingActionButton fabSecondary = ViewBindings.findChildViewById(rootView, id);
            if (fabSecondary == null) {
                break missingId;
            }

            id = 2131297559;
            AutoSizeTextView valueOne = ViewBindings.findChildViewById(rootView, id);
            if (valueOne == null) {
                break missingId;
            }

            id = 2131297560;
            AutoSizeTextView valueTwo = ViewBindings.findChildViewById(rootView, id);
            if (valueTwo == null) {
                break missingId;
            }

            id = 2131297561;
            AutoSizeTextView valueThree = ViewBindings.findChildViewById(rootView, id);
            if (valueThree == null) {
                break missingId;
            }

            id = 2131297834;
            ConstraintLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailLayout == null) {
                break missingId;
            }

            // Last lookup; reaching it means the other twenty-four were found.
            id = 2131298067;
            ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            // The root is passed twice, as rootView and as coordinator, so getRoot() and
            // coordinator return the same object.
            return new ToolbarScreenBinding2((WindowInsetsCoordinatorLayout) rootView, overlay,
                    guideline, icon, backButton, titleText, frame, addButton, coordinator,
                    subtitleText, headerLayout, contentLayout, avatar, footerLayout, pager,
                    tabContainer, tabs, captionText, toolbar, labelOne, labelTwo, fabSecondary,
                    valueOne, valueTwo, valueThree, detailLayout, bottomLayout);
        }
        // id still holds the value of the failed lookup; getResourceName turns it into the
        // package:type/entry name shown in the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout lacking any of the twenty-five ids therefore fails during bind, not later on
        // first use of a field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
