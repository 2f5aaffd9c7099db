/*
 * Binds the view_stats_view_row layout: a ConstraintLayout root containing a left Guideline, two
 * AutoSizeTextView titles on the left and a right-hand ConstraintLayout with two more. inflate
 * creates the tree and passes the root to bind. bind finds the six children by id in order and
 * throws a NullPointerException with the resource name of the first one missing. No public field
 * aliases the root; it is reachable only through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class StatsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A layout helper that draws nothing. It is still a required child, so a layout without it makes
   * bind fail.
   */
  @NonNull
  public final Guideline rowLeftGuideline;

  @NonNull
  public final AutoSizeTextView viewStatsTitle;

  @NonNull
  public final AutoSizeTextView viewStatsTitlePrev;

  /**
   * Looked up as a child by id, so it is a separate view from the root even though both are
   * ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout viewStatsViewRowRight;

  @NonNull
  public final AutoSizeTextView viewStatsTitleRight;

  @NonNull
  public final AutoSizeTextView viewStatsTitleRightPrev;

  private StatsBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline rowLeftGuideline,
      @NonNull AutoSizeTextView viewStatsTitle, @NonNull AutoSizeTextView viewStatsTitlePrev,
      @NonNull ConstraintLayout viewStatsViewRowRight,
      @NonNull AutoSizeTextView viewStatsTitleRight,
      @NonNull AutoSizeTextView viewStatsTitleRightPrev) {
    this.rootView = rootView;
    this.rowLeftGuideline = rowLeftGuideline;
    this.viewStatsTitle = viewStatsTitle;
    this.viewStatsTitlePrev = viewStatsTitlePrev;
    this.viewStatsViewRowRight = viewStatsViewRowRight;
    this.viewStatsTitleRight = viewStatsTitleRight;
    this.viewStatsTitleRightPrev = viewStatsTitleRightPrev;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the row itself. Attaching happens below
    // and only then needs a non-null parent.
    View root = inflater.inflate(R.layout.view_stats_view_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsBinding bind(@NonNull View rootView) {
    // On a missing child view the block is left with that view's id.
    int id;
    missingId: {
      id = R.id.rowLeftGuideline;
      Guideline rowLeftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rowLeftGuideline == null) {
        break missingId;
      }

      id = R.id.viewStatsTitle;
      AutoSizeTextView viewStatsTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewStatsTitle == null) {
        break missingId;
      }

      id = R.id.viewStatsTitlePrev;
      AutoSizeTextView viewStatsTitlePrev = ViewBindings.findChildViewById(rootView, id);
      if (viewStatsTitlePrev == null) {
        break missingId;
      }

      id = R.id.viewStatsViewRowRight;
      ConstraintLayout viewStatsViewRowRight = ViewBindings.findChildViewById(rootView, id);
      if (viewStatsViewRowRight == null) {
        break missingId;
      }

      id = R.id.viewStatsTitleRight;
      AutoSizeTextView viewStatsTitleRight = ViewBindings.findChildViewById(rootView, id);
      if (viewStatsTitleRight == null) {
        break missingId;
      }

      // Final lookup. If only this view is missing, the first five lookups have already run and
      // the message names R.id.viewStatsTitleRightPrev.
      id = R.id.viewStatsTitleRightPrev;
      AutoSizeTextView viewStatsTitleRightPrev = ViewBindings.findChildViewById(rootView, id);
      if (viewStatsTitleRightPrev == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only after all lookups pass. A wrongly typed root
      // with all children present therefore fails with ClassCastException at this point.
      return new StatsBinding((ConstraintLayout) rootView, rowLeftGuideline, viewStatsTitle,
          viewStatsTitlePrev, viewStatsViewRowRight, viewStatsTitleRight, viewStatsTitleRightPrev);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
