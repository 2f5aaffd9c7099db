/*
 * Gives typed access to a card laid out in a ConstraintLayout: a leading icon, a title, a trailing
 * icon, a status line and a detail text. bind finds each of the five children by id under the root
 * in a fixed order. It throws NullPointerException naming the first id it cannot find, and
 * otherwise builds the binding through the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView leadingIcon;

  @NonNull
  public final AutoSizeTextView titleText;

  @NonNull
  public final ImageView trailingIcon;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final AutoSizeTextView detailText;

  private CardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView leadingIcon,
      @NonNull AutoSizeTextView titleText, @NonNull ImageView trailingIcon,
      @NonNull TextView statusText, @NonNull AutoSizeTextView detailText) {
    this.rootView = rootView;
    this.leadingIcon = leadingIcon;
    this.titleText = titleText;
    this.trailingIcon = trailingIcon;
    this.statusText = statusText;
    this.detailText = detailText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The order leading_icon, title_text, trailing_icon, status_text, detail_text decides which id
   * is reported when several are missing: only the first absent one is named.
   */
  @NonNull
  public static CardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.leading_icon;
      ImageView leadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (leadingIcon == null) {
        break missingId;
      }

      id = R.id.title_text;
      AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.trailing_icon;
      ImageView trailingIcon = ViewBindings.findChildViewById(rootView, id);
      if (trailingIcon == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.detail_text;
      AutoSizeTextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root that is not a
      // ConstraintLayout but has all ids present fails here with ClassCastException.
      return new CardBinding((ConstraintLayout) rootView, leadingIcon, titleText, trailingIcon,
          statusText, detailText);
    }
    // getResourceName turns the id left in id by the break into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
