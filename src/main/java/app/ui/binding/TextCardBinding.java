/*
 * Holds the views of a card laid out in a ConstraintLayout: an icon, title, label, value and
 * amount texts, an inner card layout, action and footer panels, a list row and an action text.
 * bind resolves the ten children by id in declared order and casts the root at the end. The first
 * lookup that returns null stops the search, and its resource name goes into a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class TextCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconImage;

  /**
   * Bound from the id cardTitleText. Every other field in this class shares its id's name.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout cardLayout;

  /**
   * labelText and valueText are plain TextViews, while amountText and actionText are
   * AutoSizeTextView. If a view's class changes in the layout, the field type must change too, or
   * bind throws ClassCastException.
   */
  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final AutoSizeTextView amountText;

  @NonNull
  public final ConstraintLayout actionPanel;

  @NonNull
  public final LinearLayout listRow;

  @NonNull
  public final ConstraintLayout footerPanel;

  @NonNull
  public final AutoSizeTextView actionText;

  private TextCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage,
      @NonNull TextView titleText, @NonNull ConstraintLayout cardLayout,
      @NonNull TextView labelText, @NonNull TextView valueText,
      @NonNull AutoSizeTextView amountText, @NonNull ConstraintLayout actionPanel,
      @NonNull LinearLayout listRow, @NonNull ConstraintLayout footerPanel,
      @NonNull AutoSizeTextView actionText) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.cardLayout = cardLayout;
    this.labelText = labelText;
    this.valueText = valueText;
    this.amountText = amountText;
    this.actionPanel = actionPanel;
    this.listRow = listRow;
    this.footerPanel = footerPanel;
    this.actionText = actionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The caller supplies an inflated card. This class has no inflate method.
   */
  @NonNull
  public static TextCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // R.id.titleText is a different id, used in the activity_main binding. This lookup must stay
      // on cardTitleText to find the card's title.
      id = R.id.cardTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.cardLayout;
      ConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.amountText;
      AutoSizeTextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.actionPanel;
      ConstraintLayout actionPanel = ViewBindings.findChildViewById(rootView, id);
      if (actionPanel == null) {
        break missingId;
      }

      id = R.id.listRow;
      LinearLayout listRow = ViewBindings.findChildViewById(rootView, id);
      if (listRow == null) {
        break missingId;
      }

      id = R.id.footerPanel;
      ConstraintLayout footerPanel = ViewBindings.findChildViewById(rootView, id);
      if (footerPanel == null) {
        break missingId;
      }

      id = R.id.actionText;
      AutoSizeTextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned views.
      return new TextCardBinding((ConstraintLayout) rootView, iconImage, titleText, cardLayout,
          labelText, valueText, amountText, actionPanel, listRow, footerPanel, actionText);
    }
    // For example, if iconImage, titleText and cardLayout exist but labelText does not, id is
    // R.id.labelText when the block is left, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
