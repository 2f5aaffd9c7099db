/*
 * Gives typed access to the five child views of a message row whose root is a ConstraintLayout.
 * The static bind method is the only way to get an instance. It looks up each child by id under
 * the given root and throws on the first one that is absent; otherwise it hands all five to the
 * private constructor. Every field is final, so a binding stays tied to the view tree it was built
 * from.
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

public final class AvatarMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final AutoSizeTextView messageText;

  private AvatarMessageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
      @NonNull ImageView badge, @NonNull TextView nameText, @NonNull TextView dateText,
      @NonNull AutoSizeTextView messageText) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.badge = badge;
    this.nameText = nameText;
    this.dateText = dateText;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Checks avatar, badge, name_text, date_text and message_text in that order. id is set before
   * each lookup, so the break leaves it holding the id that failed.
   */
  @NonNull
  public static AvatarMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.message_text;
      AutoSizeTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The cast runs only once all five children are found, so a root that is not a
      // ConstraintLayout raises ClassCastException instead of the missing-view error.
      return new AvatarMessageBinding((ConstraintLayout) rootView, avatar, badge, nameText,
          dateText, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
