/*
 * Binds a map overlay layout whose FrameLayout root is itself the map container, with overlay
 * buttons, a location card and a locations list card as children. inflate creates
 * R.layout.map_overlay. bind resolves the three children by ID, throwing a NullPointerException
 * for the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrozo.norvano.MapLocationCard;
import com.ixrozo.norvano.MapLocationsListCard;
import com.ixrozo.norvano.MapOverlayButtons;
import com.ixrozo.norvano.R;

public final class MapOverlayBinding implements androidx.viewbinding.ViewBinding {
  private final FrameLayout rootView;

  public final MapOverlayButtons mapOverlayButtons;

  /**
   * Same FrameLayout as rootView; getRoot and this field return one object.
   */
  public final FrameLayout map;

  public final MapLocationCard mapLocationCard;

  public final MapLocationsListCard mapSpotsListCard;

  private MapOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull MapOverlayButtons mapOverlayButtons, @NonNull FrameLayout map,
      @NonNull MapLocationCard mapLocationCard, @NonNull MapLocationsListCard mapSpotsListCard) {
    this.rootView = rootView;
    this.mapOverlayButtons = mapOverlayButtons;
    this.map = map;
    this.mapLocationCard = mapLocationCard;
    this.mapSpotsListCard = mapSpotsListCard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapOverlayBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so the failure path names the view that was absent.
    int id;
    missingId: {
      id = R.id.mapOverlayButtons;
      MapOverlayButtons mapOverlayButtons = (MapOverlayButtons) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapOverlayButtons == null) {
        break missingId;
      }

      // The map is the root itself, so it is cast rather than looked up. Because this happens
      // between lookups, a non-FrameLayout root throws ClassCastException before mapLocationCard
      // is checked.
      FrameLayout map = (FrameLayout) rootView;

      id = R.id.mapLocationCard;
      MapLocationCard mapLocationCard = (MapLocationCard) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapLocationCard == null) {
        break missingId;
      }

      id = R.id.mapSpotsListCard;
      // The field mapSpotsListCard is typed MapLocationsListCard, so the cast requires the layout
      // element at this ID to be that class.
      MapLocationsListCard mapSpotsListCard = (MapLocationsListCard) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapSpotsListCard == null) {
        break missingId;
      }

      return new MapOverlayBinding(map, mapOverlayButtons, map, mapLocationCard,
          mapSpotsListCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
