/*
 * Holds typed references to the views of an item-detail layout whose root is a ConstraintLayout.
 * Only bind is offered here, so the caller inflates the layout and passes its root. bind looks up
 * twelve child ids in a fixed order and stops at the first one that is absent. When all are found,
 * it passes them with the cast root to the private constructor, which stores each in a final
 * field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class ItemDetailBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under the id detailTitleText, not titleText. It is typed as the project's
   * AutoSizeTextView, so the view declared for that id must be of that class or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final AutoSizeTextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final AutoSizeTextView valueText;

  @NonNull
  public final AutoSizeTextView labelText;

  /**
   * A child found under detailContentLayout, so it is a different view from the root that getRoot
   * returns. In SimpleMessageBinding, by contrast, contentLayout is the root itself.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final FrameLayout badgeFrame;

  @NonNull
  public final TextView countText;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final LinearLayout centerPanel;

  @NonNull
  public final LinearLayout rightPanel;

  /**
   * Takes the root first and then the twelve views in field order. Several parameters share a type
   * (three AutoSizeTextViews, three TextViews, three LinearLayouts), so arguments passed in the
   * wrong order would still compile; keep this list aligned with the call in bind.
   */
  private ItemDetailBinding2(@NonNull ConstraintLayout rootView,
      @NonNull AutoSizeTextView titleText, @NonNull TextView subtitleText,
      @NonNull ImageView iconImage, @NonNull AutoSizeTextView valueText,
      @NonNull AutoSizeTextView labelText, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView statusText, @NonNull FrameLayout badgeFrame, @NonNull TextView countText,
      @NonNull LinearLayout leftPanel, @NonNull LinearLayout centerPanel,
      @NonNull LinearLayout rightPanel) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.iconImage = iconImage;
    this.valueText = valueText;
    this.labelText = labelText;
    this.contentLayout = contentLayout;
    this.statusText = statusText;
    this.badgeFrame = badgeFrame;
    this.countText = countText;
    this.leftPanel = leftPanel;
    this.centerPanel = centerPanel;
    this.rightPanel = rightPanel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailBinding2 bind(@NonNull View rootView) {
    // Any lookup that fails breaks out of the block to report the missing id.
    int id;
    missingId: {
      // Three ids here carry a detail prefix (detailTitleText, detailIconImage,
      // detailContentLayout) while their field names do not. Search the layout for the prefixed
      // names when tracing a failure.
      id = R.id.detailTitleText;
      AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.detailIconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.valueText;
      AutoSizeTextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.labelText;
      AutoSizeTextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.detailContentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.badgeFrame;
      FrameLayout badgeFrame = ViewBindings.findChildViewById(rootView, id);
      if (badgeFrame == null) {
        break missingId;
      }

      id = R.id.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.leftPanel;
      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.centerPanel;
      LinearLayout centerPanel = ViewBindings.findChildViewById(rootView, id);
      if (centerPanel == null) {
        break missingId;
      }

      id = R.id.rightPanel;
      LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      return new ItemDetailBinding2((ConstraintLayout) rootView, titleText, subtitleText, iconImage,
          valueText, labelText, contentLayout, statusText, badgeFrame, countText, leftPanel,
          centerPanel, rightPanel);
    }
    // Reached only through a break, with id naming the first lookup in order that returned null.
    // getResourceName turns that integer into a readable package:type/name string for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
