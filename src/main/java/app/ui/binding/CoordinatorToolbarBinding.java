/*
 * Binds the activity_main layout, a CoordinatorLayout holding a toolbar and many panels, rows,
 * frames, icons and text views, into one object of final fields. Both inflate overloads build the
 * view tree and hand it to bind. bind resolves thirty children by id in a fixed order, casts the
 * root only after that, and throws naming the first id it cannot find. The root is stored twice,
 * as the private rootView returned by getRoot and as the public coordinatorRoot, so both refer to
 * the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class CoordinatorToolbarBinding implements ViewBinding {
  /**
   * The same object as coordinatorRoot. It stays private and is exposed only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView endIcon;

  @NonNull
  public final ImageView mapIcon;

  @NonNull
  public final LinearLayout bodyRow;

  @NonNull
  public final ConstraintLayout detailsPanel;

  /**
   * Looked up under the id middleLine. This is the only field in this class whose id differs from
   * its name.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final LinearLayout bottomRow;

  @NonNull
  public final FrameLayout leftFrame;

  @NonNull
  public final FrameLayout mapFrame;

  @NonNull
  public final AutoSizeTextView altitudeText;

  @NonNull
  public final LinearLayout headerRow;

  /**
   * Typed as a plain TextView, as is statusText, while most text fields here are AutoSizeTextView.
   * AutoSizeTextView methods are therefore not reachable through this field without a cast.
   */
  @NonNull
  public final TextView pointsText;

  @NonNull
  public final FrameLayout rightFrame;

  @NonNull
  public final ImageView middleIcon;

  @NonNull
  public final AutoSizeTextView distanceText;

  @NonNull
  public final AutoSizeTextView durationText;

  @NonNull
  public final AutoSizeTextView extraText;

  @NonNull
  public final AutoSizeTextView headingText;

  @NonNull
  public final ConstraintLayout infoPanel;

  @NonNull
  public final AutoSizeTextView noteText;

  @NonNull
  public final AutoSizeTextView routeText;

  @NonNull
  public final ConstraintLayout summaryPanel;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final AutoSizeTextView speedText;

  @NonNull
  public final AutoSizeTextView summaryText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView startIcon;

  @NonNull
  public final AutoSizeTextView titleText;

  @NonNull
  public final LinearLayout sideRow;

  /**
   * A second reference to the root, filled from the same cast value as rootView in bind.
   */
  @NonNull
  public final CoordinatorLayout coordinatorRoot;

  /**
   * Only bind calls this. Many neighbouring parameters share a type, so a swapped argument would
   * still compile and silently bind the wrong view; the argument order must match this list
   * exactly.
   */
  private CoordinatorToolbarBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout actionRow, @NonNull ImageView closeIcon, @NonNull ImageView endIcon,
      @NonNull ImageView mapIcon, @NonNull LinearLayout bodyRow,
      @NonNull ConstraintLayout detailsPanel, @NonNull Guideline guideline,
      @NonNull LinearLayout bottomRow, @NonNull FrameLayout leftFrame,
      @NonNull FrameLayout mapFrame, @NonNull AutoSizeTextView altitudeText,
      @NonNull LinearLayout headerRow, @NonNull TextView pointsText,
      @NonNull FrameLayout rightFrame, @NonNull ImageView middleIcon,
      @NonNull AutoSizeTextView distanceText, @NonNull AutoSizeTextView durationText,
      @NonNull AutoSizeTextView extraText, @NonNull AutoSizeTextView headingText,
      @NonNull ConstraintLayout infoPanel, @NonNull AutoSizeTextView noteText,
      @NonNull AutoSizeTextView routeText, @NonNull ConstraintLayout summaryPanel,
      @NonNull TextView statusText, @NonNull AutoSizeTextView speedText,
      @NonNull AutoSizeTextView summaryText, @NonNull Toolbar toolbar,
      @NonNull ImageView startIcon, @NonNull AutoSizeTextView titleText,
      @NonNull LinearLayout sideRow, @NonNull CoordinatorLayout coordinatorRoot) {
    this.rootView = rootView;
    this.actionRow = actionRow;
    this.closeIcon = closeIcon;
    this.endIcon = endIcon;
    this.mapIcon = mapIcon;
    this.bodyRow = bodyRow;
    this.detailsPanel = detailsPanel;
    this.guideline = guideline;
    this.bottomRow = bottomRow;
    this.leftFrame = leftFrame;
    this.mapFrame = mapFrame;
    this.altitudeText = altitudeText;
    this.headerRow = headerRow;
    this.pointsText = pointsText;
    this.rightFrame = rightFrame;
    this.middleIcon = middleIcon;
    this.distanceText = distanceText;
    this.durationText = durationText;
    this.extraText = extraText;
    this.headingText = headingText;
    this.infoPanel = infoPanel;
    this.noteText = noteText;
    this.routeText = routeText;
    this.summaryPanel = summaryPanel;
    this.statusText = statusText;
    this.speedText = speedText;
    this.summaryText = summaryText;
    this.toolbar = toolbar;
    this.startIcon = startIcon;
    this.titleText = titleText;
    this.sideRow = sideRow;
    this.coordinatorRoot = coordinatorRoot;
  }

  /**
   * Returns the CoordinatorLayout cast in bind, narrowing the View type that ViewBinding declares.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflater drops the root's layout_ attributes and nothing is attached.
   */
  @NonNull
  public static CoordinatorToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoordinatorToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Given true, the inflater would return the parent instead
    // of the inflated root. A non-null parent only supplies layout params, and attaching is done
    // by the explicit addView below, so bind always receives the activity_main root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    // Runs after any addView, so if a child is absent the exception is thrown after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Accepts any inflated activity_main root, including one inflated elsewhere. Lookups run in
   * field order and stop at the first null, so only the first absent id is ever reported.
   */
  @NonNull
  public static CoordinatorToolbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each step sets id before searching, so the failing id is still in id after a break out of
      // the labelled block.
      id = R.id.actionRow;
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.closeIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.endIcon;
      ImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = R.id.mapIcon;
      ImageView mapIcon = ViewBindings.findChildViewById(rootView, id);
      if (mapIcon == null) {
        break missingId;
      }

      id = R.id.bodyRow;
      LinearLayout bodyRow = ViewBindings.findChildViewById(rootView, id);
      if (bodyRow == null) {
        break missingId;
      }

      id = R.id.detailsPanel;
      ConstraintLayout detailsPanel = ViewBindings.findChildViewById(rootView, id);
      if (detailsPanel == null) {
        break missingId;
      }

      // The id differs from the field name, so renaming the field does not change which view is
      // found.
      id = R.id.middleLine;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.bottomRow;
      LinearLayout bottomRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      id = R.id.leftFrame;
      FrameLayout leftFrame = ViewBindings.findChildViewById(rootView, id);
      if (leftFrame == null) {
        break missingId;
      }

      id = R.id.mapFrame;
      FrameLayout mapFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapFrame == null) {
        break missingId;
      }

      id = R.id.altitudeText;
      AutoSizeTextView altitudeText = ViewBindings.findChildViewById(rootView, id);
      if (altitudeText == null) {
        break missingId;
      }

      id = R.id.headerRow;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.pointsText;
      TextView pointsText = ViewBindings.findChildViewById(rootView, id);
      if (pointsText == null) {
        break missingId;
      }

      id = R.id.rightFrame;
      FrameLayout rightFrame = ViewBindings.findChildViewById(rootView, id);
      if (rightFrame == null) {
        break missingId;
      }

      id = R.id.middleIcon;
      ImageView middleIcon = ViewBindings.findChildViewById(rootView, id);
      if (middleIcon == null) {
        break missingId;
      }

      id = R.id.distanceText;
      AutoSizeTextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.durationText;
      AutoSizeTextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.extraText;
      AutoSizeTextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      id = R.id.headingText;
      AutoSizeTextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = R.id.infoPanel;
      ConstraintLayout infoPanel = ViewBindings.findChildViewById(rootView, id);
      if (infoPanel == null) {
        break missingId;
      }

      id = R.id.noteText;
      AutoSizeTextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.routeText;
      AutoSizeTextView routeText = ViewBindings.findChildViewById(rootView, id);
      if (routeText == null) {
        break missingId;
      }

      id = R.id.summaryPanel;
      ConstraintLayout summaryPanel = ViewBindings.findChildViewById(rootView, id);
      if (summaryPanel == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.speedText;
      AutoSizeTextView speedText = ViewBindings.findChildViewById(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      id = R.id.summaryText;
      AutoSizeTextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.startIcon;
      ImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.titleText;
      AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.sideRow;
      LinearLayout sideRow = ViewBindings.findChildViewById(rootView, id);
      if (sideRow == null) {
        break missingId;
      }

      // The cast happens only after every lookup succeeds. A wrong root type with all children
      // present therefore throws ClassCastException rather than the missing-view exception.
      CoordinatorLayout coordinatorRoot = (CoordinatorLayout) rootView;

      // coordinatorRoot is passed as both the first and the last argument, so rootView and the
      // public coordinatorRoot receive the same view.
      return new CoordinatorToolbarBinding(coordinatorRoot, actionRow, closeIcon, endIcon,
          mapIcon, bodyRow, detailsPanel, guideline, bottomRow, leftFrame, mapFrame,
          altitudeText, headerRow, pointsText, rightFrame, middleIcon, distanceText, durationText,
          extraText, headingText, infoPanel, noteText, routeText, summaryPanel, statusText,
          speedText, summaryText, toolbar, startIcon, titleText, sideRow, coordinatorRoot);
    }
    // Reached only via break. For example, if actionRow through mapIcon are found and bodyRow is
    // not, id still holds R.id.bodyRow and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
