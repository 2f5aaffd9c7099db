/*
 * Inflates a screen layout with a FrameLayout root and binds four required children: a Toolbar and
 * views of the MapOverlayButtons, MapLocationCard and MapLocationsListCard types. The one-argument
 * inflate builds a detached tree, and the three-argument form can add it to a parent. Both end in
 * bind, which resolves the children in order and throws at the first one missing. The toolbar and
 * overlay-button IDs are the same values that ToolbarScreenBinding looks up.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.MapLocationCard;
import com.ixrozo.norvano.MapLocationsListCard;
import com.ixrozo.norvano.MapOverlayButtons;

public final class MapScreenBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MapOverlayButtons overlayButtons;

  @NonNull
  public final MapLocationCard locationCard;

  @NonNull
  public final MapLocationsListCard locationsListCard;

  private MapScreenBinding2(@NonNull FrameLayout rootView, @NonNull Toolbar toolbar,
      @NonNull MapOverlayButtons overlayButtons, @NonNull MapLocationCard locationCard,
      @NonNull MapLocationsListCard locationsListCard) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.overlayButtons = overlayButtons;
    this.locationCard = locationCard;
    this.locationsListCard = locationsListCard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapScreenBinding2 inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller must place the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapScreenBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is this layout's root rather than the
    // parent, because bind needs that root to cast to FrameLayout. Attaching follows through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(2131492911, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapScreenBinding2 bind(@NonNull View rootView) {
    int id;
    // Every lookup failure breaks to one throw after the block, and id holds the ID of the lookup
    // that failed. For example, when the toolbar and overlay buttons are found but the location
    // card is not, the message names the card's ID.
    missingId: {
      id = 2131296382;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131297177;
      MapOverlayButtons overlayButtons = ViewBindings.findChildViewById(rootView, id);
      if (overlayButtons == null) {
        break missingId;
      }

      id = 2131297187;
      MapLocationCard locationCard = ViewBindings.findChildViewById(rootView, id);
      if (locationCard == null) {
        break missingId;
      }

      id = 2131297196;
      MapLocationsListCard locationsListCard = ViewBindings.findChildViewById(rootView, id);
      if (locationsListCard == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all four children are found, so a wrong root
      // type surfaces as ClassCastException only on an otherwise complete layout.
      return new MapScreenBinding2((FrameLayout) rootView, toolbar, overlayButtons, locationCard,
          locationsListCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
