/*
 * Binds the map screen: a FrameLayout root holding a content frame, a guideline, a header, overlay
 * buttons, an empty-state TextView, a progress overlay with its ProgressBar, the map frame, a
 * sheet frame and its divider. One child is wrapped by bind in its own IncludedProgressBinding.
 * inflate builds R.layout.map_screen and passes it to bind. bind resolves eleven children in a
 * fixed order and throws a NullPointerException naming the first absent ID.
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
import androidx.constraintlayout.widget.Guideline;

import com.ixrozo.norvano.MapOverlayButtons;
import com.ixrozo.norvano.R;

public final class MapScreenBinding implements androidx.viewbinding.ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout content;

  public final Guideline guideline;

  public final ConstraintLayout mapHeader;

  public final MapOverlayButtons mapOverlayButtons;

  /**
   * Holds a nested binding, not a View, built by IncludedProgressBinding.bind from the view found
   * at R.id.cell_location_empty.
   */
  public final IncludedProgressBinding cell_location_empty;

  public final TextView empty;

  public final ConstraintLayout mapProgressBar;

  public final ProgressBar progress;

  /**
   * Unlike MapOverlayBinding, here the map frame is a child looked up by ID, not the root.
   */
  public final FrameLayout map;

  public final FrameLayout mapSheet;

  /**
   * Typed as plain View, so any view class at that ID passes the lookup without a cast.
   */
  public final View mapSheetDivider;

  private MapScreenBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content,
      @NonNull Guideline guideline, @NonNull ConstraintLayout mapHeader,
      @NonNull MapOverlayButtons mapOverlayButtons,
      @NonNull IncludedProgressBinding cell_location_empty,
      @NonNull TextView empty, @NonNull ConstraintLayout mapProgressBar,
      @NonNull ProgressBar progress, @NonNull FrameLayout map, @NonNull FrameLayout mapSheet,
      @NonNull View mapSheetDivider) {
    this.rootView = rootView;
    this.content = content;
    this.guideline = guideline;
    this.mapHeader = mapHeader;
    this.mapOverlayButtons = mapOverlayButtons;
    this.cell_location_empty = cell_location_empty;
    this.empty = empty;
    this.mapProgressBar = mapProgressBar;
    this.progress = progress;
    this.map = map;
    this.mapSheet = mapSheet;
    this.mapSheetDivider = mapSheetDivider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so parent only contributes layout parameters. Attaching is
    // up to attachToParent, which needs a non-null parent.
    View root = inflater.inflate(R.layout.map_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content;
      FrameLayout content = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.mapHeader;
      ConstraintLayout mapHeader = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapHeader == null) {
        break missingId;
      }

      id = R.id.mapOverlayButtons;
      MapOverlayButtons mapOverlayButtons = (MapOverlayButtons) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapOverlayButtons == null) {
        break missingId;
      }

      id = R.id.cell_location_empty;
      // Kept as a plain View because it is not stored directly; it is handed to
      // IncludedProgressBinding.bind on the next line.
      View cell_location_empty = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cell_location_empty == null) {
        break missingId;
      }
      // Called only after the null check, so the nested bind gets a non-null view. Any exception
      // it throws propagates out of this bind before the remaining lookups run.
      IncludedProgressBinding cell_location_empty_binding = IncludedProgressBinding.bind(cell_location_empty);

      id = R.id.empty;
      TextView empty = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.mapProgressBar;
      ConstraintLayout mapProgressBar = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapProgressBar == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.map;
      FrameLayout map = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.mapSheet;
      FrameLayout mapSheet = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapSheet == null) {
        break missingId;
      }

      id = R.id.mapSheetDivider;
      View mapSheetDivider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mapSheetDivider == null) {
        break missingId;
      }

      // Passes the nested binding rather than the raw view, in the sixth constructor slot.
      return new MapScreenBinding((FrameLayout) rootView, content, guideline, mapHeader,
          mapOverlayButtons, cell_location_empty_binding, empty, mapProgressBar, progress, map,
          mapSheet, mapSheetDivider);
    }
    // Only the IDs checked in this method reach this message; if progress is absent, the message
    // ends with id/progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
