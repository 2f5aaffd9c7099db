/*
 * Holds typed references to the views of the details_screen layout. Its root is a
 * WindowInsetsCoordinatorLayout containing an app bar, a collapsing toolbar, a header image, a
 * calendar navigation control, a selection panel with two buttons, a list container, a progress
 * bar and a floating action button. inflate delegates to inflateAttached with no parent;
 * inflateAttached builds the layout and bind resolves every child by id in a fixed order. bind
 * either returns an instance with all fields non-null or throws naming the first missing id. The
 * root is reachable both through getRoot and through the rootCoordinator field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.CalendarNavigationControl;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.fragments.WindowInsetsCoordinatorLayout;

/**
 * Only bind calls the private constructor, so every instance came through the full chain of
 * lookups.
 */
public final class DetailScreenBinding implements ViewBinding {
    /**
     * Same object as rootCoordinator; getRoot returns it with the concrete coordinator type.
     */
    private final WindowInsetsCoordinatorLayout rootView;
    public final AppBarLayout appBar;
    public final ImageView cameras;
    /**
     * Holds the view found by R.id.clContainer.
     */
    public final ConstraintLayout constraintLayout;
    /**
     * Holds the view found by R.id.detail_calendar_navigation.
     */
    public final CalendarNavigationControl calendarNavigation;
    public final ImageView detailsHeaderImage;
    public final FloatingActionButton fab;
    /**
     * Holds the view found by R.id.flListContainer, typed as ConstraintLayout.
     */
    public final ConstraintLayout listContainer;
    public final ProgressBar progressBarDetail;
    public final AutoSizeTextView subText;
    public final ConstraintLayout selectionContainer;
    public final Button selectionParkingHistory;
    public final ConstraintLayout selectionPanel;
    /**
     * Not looked up by id: bind casts the passed view into it, so it is always the root.
     */
    public final WindowInsetsCoordinatorLayout rootCoordinator;
    public final Button selectionViewMap;
    public final Toolbar toolbar;
    public final CollapsingToolbarLayout toolbarLayout;

    /**
     * Arguments are assigned by position. bind passes rootCoordinator both as the first argument
     * and as the fourteenth.
     */
    private DetailScreenBinding(
            WindowInsetsCoordinatorLayout root,
            AppBarLayout appBar,
            ImageView cameras,
            ConstraintLayout constraintLayout,
            CalendarNavigationControl calendarNavigation,
            ImageView detailsHeaderImage,
            FloatingActionButton fab,
            ConstraintLayout listContainer,
            ProgressBar progressBarDetail,
            AutoSizeTextView subText,
            ConstraintLayout selectionContainer,
            Button selectionParkingHistory,
            ConstraintLayout selectionPanel,
            WindowInsetsCoordinatorLayout rootCoordinator,
            Button selectionViewMap,
            Toolbar toolbar,
            CollapsingToolbarLayout toolbarLayout
    ) {
        this.rootView = root;
        this.appBar = appBar;
        this.cameras = cameras;
        this.constraintLayout = constraintLayout;
        this.calendarNavigation = calendarNavigation;
        this.detailsHeaderImage = detailsHeaderImage;
        this.fab = fab;
        this.listContainer = listContainer;
        this.progressBarDetail = progressBarDetail;
        this.subText = subText;
        this.selectionContainer = selectionContainer;
        this.selectionParkingHistory = selectionParkingHistory;
        this.selectionPanel = selectionPanel;
        this.rootCoordinator = rootCoordinator;
        this.selectionViewMap = selectionViewMap;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    /**
     * Each lookup uses ViewBindings.findChildViewById, which searches below the passed view, and
     * runs only after the previous one succeeds. The first null therefore ends the chain, with
     * missingId holding that id. Fifteen children are looked up by id, from appBar to
     * toolbar_layout, and the root is obtained by a cast.
     */
    public static DetailScreenBinding bind(View view) {
        int missingId = R.id.appBar;
        AppBarLayout appBar = ViewBindings.findChildViewById(view, R.id.appBar);
        if (appBar != null) {
            missingId = R.id.cameras;
            ImageView cameras = ViewBindings.findChildViewById(view, R.id.cameras);
            if (cameras != null) {
                missingId = R.id.clContainer;
                ConstraintLayout clContainer = ViewBindings.findChildViewById(view, R.id.clContainer);
                if (clContainer != null) {
                    missingId = R.id.detail_calendar_navigation;
                    CalendarNavigationControl calendarNavigation = ViewBindings.findChildViewById(view, R.id.detail_calendar_navigation);
                    if (calendarNavigation != null) {
                        missingId = R.id.detailsHeaderImage;
                        ImageView headerImage = ViewBindings.findChildViewById(view, R.id.detailsHeaderImage);
                        if (headerImage != null) {
                            missingId = R.id.fab;
                            FloatingActionButton fab = ViewBindings.findChildViewById(view, R.id.fab);
                            if (fab != null) {
                                missingId = R.id.flListContainer;
                                ConstraintLayout listContainer = ViewBindings.findChildViewById(view, R.id.flListContainer);
                                if (listContainer != null) {
                                    missingId = R.id.progressBar_detail;
                                    ProgressBar progressBar = ViewBindings.findChildViewById(view, R.id.progressBar_detail);
                                    if (progressBar != null) {
                                        missingId = R.id.sub_text;
                                        AutoSizeTextView subText = ViewBindings.findChildViewById(view, R.id.sub_text);
                                        if (subText != null) {
                                            missingId = R.id.selection_container;
                                            ConstraintLayout selectionContainer = ViewBindings.findChildViewById(view, R.id.selection_container);
                                            if (selectionContainer != null) {
                                                missingId = R.id.selection_parking_history;
                                                Button selectionParkingHistory = ViewBindings.findChildViewById(view, R.id.selection_parking_history);
                                                if (selectionParkingHistory != null) {
                                                    missingId = R.id.selection_panel;
                                                    ConstraintLayout selectionPanel = ViewBindings.findChildViewById(view, R.id.selection_panel);
                                                    if (selectionPanel != null) {
                                                        // The root cast runs only after twelve lookups
                                                        // succeed. A root of the wrong type therefore raises
                                                        // ClassCastException only when those twelve views
                                                        // exist; if an earlier view is missing, the
                                                        // missing-id message is thrown instead.
                                                        WindowInsetsCoordinatorLayout rootCoordinator = (WindowInsetsCoordinatorLayout) view;
                                                        missingId = R.id.selection_view_map;
                                                        Button selectionViewMap = ViewBindings.findChildViewById(view, R.id.selection_view_map);
                                                        if (selectionViewMap != null) {
                                                            missingId = R.id.toolbar;
                                                            Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
                                                            if (toolbar != null) {
                                                                missingId = R.id.toolbar_layout;
                                                                CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(view, R.id.toolbar_layout);
                                                                // toolbar_layout is the last required view; reaching
                                                                // the return means all fifteen lookups succeeded.
                                                                if (toolbarLayout != null) {
                                                                    // rootCoordinator fills both the root slot and the
                                                                    // rootCoordinator slot.
                                                                    return new DetailScreenBinding(
                                                                            rootCoordinator,
                                                                            appBar,
                                                                            cameras,
                                                                            clContainer,
                                                                            calendarNavigation,
                                                                            headerImage,
                                                                            fab,
                                                                            listContainer,
                                                                            progressBar,
                                                                            subText,
                                                                            selectionContainer,
                                                                            selectionParkingHistory,
                                                                            selectionPanel,
                                                                            rootCoordinator,
                                                                            selectionViewMap,
                                                                            toolbar,
                                                                            toolbarLayout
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
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup. For example, if fab is absent, missingId is R.id.fab
        // and the message ends with that id's full resource name.
        String missingName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }

    /**
     * Convenience form with no parent and no attach. With a null parent, the layout_ attributes on
     * the layout's root are not turned into LayoutParams.
     */
    public static DetailScreenBinding inflate(LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    public static DetailScreenBinding inflateAttached(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is always false here. Attaching is done by hand below, so bind receives the
        // inflated root rather than the parent.
        View root = inflater.inflate(R.layout.details_screen, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true. The view is attached before
            // bind, so a bind failure leaves it inside parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the coordinator cast in bind, the same object as rootCoordinator.
     */
    @Override
    public WindowInsetsCoordinatorLayout getRoot() {
        return rootView;
    }
}
