/*
 * Binds a panel laid out in a ConstraintLayout. bind casts the given root, finds each required
 * child by id under it, and hands the views to the private constructor, so callers get them as
 * public final fields. The root is kept twice: once as the private field returned by getRoot and
 * once as contentLayout. When bind returns, every field is non-null; a missing view ends binding
 * with an exception instead.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class DetailPanelBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as contentLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AutoSizeTextView headlineText;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final LinearLayout leftColumn;

  @NonNull
  public final LinearLayout rightColumn;

  @NonNull
  public final AutoSizeTextView valueText;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final FrameLayout frameOne;

  @NonNull
  public final FrameLayout frameTwo;

  @NonNull
  public final TextView footerText;

  private DetailPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull AutoSizeTextView headlineText,
      @NonNull TextView captionText, @NonNull LinearLayout leftColumn,
      @NonNull LinearLayout rightColumn, @NonNull AutoSizeTextView valueText,
      @NonNull TextView unitText, @NonNull FrameLayout frameOne, @NonNull FrameLayout frameTwo,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.headlineText = headlineText;
    this.captionText = captionText;
    this.leftColumn = leftColumn;
    this.rightColumn = rightColumn;
    this.valueText = valueText;
    this.unitText = unitText;
    this.frameOne = frameOne;
    this.frameTwo = frameTwo;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root is cast before any lookup, so a root that is not a ConstraintLayout fails with
   * ClassCastException at once, before any id is checked.
   */
  @NonNull
  public static DetailPanelBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first one missing is reported.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;
    int id;
    // Each break leaves id set to the lookup that just failed, and control jumps past the block to
    // the message built from that id.
    missingId: {
      // Lookups run in this order, so which view is reported depends on it. If both the headline
      // and footer views were absent, the message would name userPictureMainLayoutSubTitle,
      // because it is checked first.
      id = R.id.userPictureMainLayoutSubTitle;
      AutoSizeTextView headlineText = ViewBindings.findChildViewById(rootView, id);
      if (headlineText == null) {
        break missingId;
      }

      id = R.id.userPictureMainLayoutTitle;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.userPictureMainLayoutTitleLeft;
      LinearLayout leftColumn = ViewBindings.findChildViewById(rootView, id);
      if (leftColumn == null) {
        break missingId;
      }

      id = R.id.userPictureMainLayoutTitleRight;
      LinearLayout rightColumn = ViewBindings.findChildViewById(rootView, id);
      if (rightColumn == null) {
        break missingId;
      }

      id = R.id.userPictureTextSubTitle;
      AutoSizeTextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.userPictureTextTitle;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      id = R.id.userPictureTopLayoutLeft;
      // findChildViewById takes its FrameLayout type from the assignment. A view with this id of
      // another class would raise ClassCastException here rather than the missing-view message.
      FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
      if (frameOne == null) {
        break missingId;
      }

      id = R.id.userPictureTopLayoutRight;
      FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      id = R.id.userPictureToolsTitle;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new DetailPanelBinding((ConstraintLayout) rootView, contentLayout, headlineText,
          captionText, leftColumn, rightColumn, valueText, unitText, frameOne, frameTwo,
          footerText);
    }
    // Reached only through a break. The resource name of the failed id, not its integer value, is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
