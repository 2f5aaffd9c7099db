/*
 * Binds the map edit page's views to typed fields. inflate builds the layout from
 * fragment_maps_edit and hands the result to bind. bind looks up eight required children by id, in
 * a fixed order, and casts each one to its field's type. The first id it cannot find stops the
 * lookup and is reported as a NullPointerException naming that resource. A view found with the
 * wrong class throws ClassCastException instead. The root itself must be a FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.MapOverlayButtons;
import com.ixrozo.norvano.R;

/**
 * The map edit page (fragment_maps_edit): the map and the place search fragments, the pin over the
 * map, the top bar with the search, the map buttons and the bottom bar with the address.
 */
public final class FragmentMapsEditBinding implements androidx.viewbinding.ViewBinding {
  private final FrameLayout rootView;

  /**
   * The map buttons (map_buttons_container).
   */
  public final MapOverlayButtons mapButtonsContainer;

  /**
   * Holds the pin shown over the map (map_edit_pin_container).
   */
  public final ConstraintLayout mapEditPinContainer;

  /**
   * Top bar container (fl_topmenu).
   */
  public final FrameLayout flTopmenu;

  /**
   * Container with the id place_auto_layout.
   */
  public final FrameLayout placeAutoLayout;

  /**
   * Holds the search bar (map_edit_search_bar_container).
   */
  public final FrameLayout mapEditSearchBarContainer;

  /**
   * Instructions text (map_edit_instructions_label).
   */
  public final TextView mapEditInstructionsLabel;

  /**
   * Typed only as View, so any class of view with the id search_view is accepted without a cast.
   */
  public final View searchView;

  /**
   * Progress indicator (map_edit_progress_bar).
   */
  public final ProgressBar mapEditProgressBar;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private FragmentMapsEditBinding(@NonNull FrameLayout rootView,
      @NonNull MapOverlayButtons mapButtonsContainer, @NonNull ConstraintLayout mapEditPinContainer,
      @NonNull FrameLayout flTopmenu, @NonNull FrameLayout placeAutoLayout,
      @NonNull FrameLayout mapEditSearchBarContainer, @NonNull TextView mapEditInstructionsLabel,
      @NonNull View searchView, @NonNull ProgressBar mapEditProgressBar) {
    this.rootView = rootView;
    this.mapButtonsContainer = mapButtonsContainer;
    this.mapEditPinContainer = mapEditPinContainer;
    this.flTopmenu = flTopmenu;
    this.placeAutoLayout = placeAutoLayout;
    this.mapEditSearchBarContainer = mapEditSearchBarContainer;
    this.mapEditInstructionsLabel = mapEditInstructionsLabel;
    this.searchView = searchView;
    this.mapEditProgressBar = mapEditProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static FragmentMapsEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the root gets layout params from it, but attaches nothing yet. The root is
    // added explicitly below only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_maps_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapsEditBinding bind(@NonNull View rootView) {
    int id;
    // Every break skips the return and falls through to the throw, with id still set to the lookup
    // that failed.
    missingId: {
      id = R.id.map_buttons_container;
      // The explicit cast checks the class at run time. A view of another class under this id
      // throws ClassCastException rather than being taken as missing.
      MapOverlayButtons mapButtonsContainer = (MapOverlayButtons) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapButtonsContainer == null) {
        break missingId;
      }

      id = R.id.map_edit_pin_container;
      ConstraintLayout mapEditPinContainer = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapEditPinContainer == null) {
        break missingId;
      }

      id = R.id.fl_topmenu;
      FrameLayout flTopmenu = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (flTopmenu == null) {
        break missingId;
      }

      id = R.id.place_auto_layout;
      FrameLayout placeAutoLayout = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (placeAutoLayout == null) {
        break missingId;
      }

      id = R.id.map_edit_search_bar_container;
      FrameLayout mapEditSearchBarContainer = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapEditSearchBarContainer == null) {
        break missingId;
      }

      id = R.id.map_edit_instructions_label;
      TextView mapEditInstructionsLabel = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapEditInstructionsLabel == null) {
        break missingId;
      }

      id = R.id.search_view;
      View searchView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.map_edit_progress_bar;
      ProgressBar mapEditProgressBar = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapEditProgressBar == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded.
      return new FragmentMapsEditBinding((FrameLayout) rootView, mapButtonsContainer,
          mapEditPinContainer, flTopmenu, placeAutoLayout, mapEditSearchBarContainer,
          mapEditInstructionsLabel, searchView, mapEditProgressBar);
    }
    // Turns the failed id into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
