/*
 * Binds an already inflated row layout to typed fields, so callers can reach its image, attachment
 * view and texts without repeated lookups. The static bind method finds seven child views by id in
 * a fixed order and stops at the first one that is absent. It then either builds an immutable
 * instance or throws with the missing view's resource name. The root must be a ConstraintLayout,
 * and getRoot hands that same object back.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AttachmentView;
import com.ixrozo.norvano.AutoSizeTextView;

public final class AttachmentItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final AttachmentView attachmentView;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final AutoSizeTextView countText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final AutoSizeTextView subtitleText;

  @NonNull
  public final TextView titleText;

  private AttachmentItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView thumbnail,
      @NonNull AttachmentView attachmentView, @NonNull TextView bodyText,
      @NonNull AutoSizeTextView countText, @NonNull TextView dateText,
      @NonNull AutoSizeTextView subtitleText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.attachmentView = attachmentView;
    this.bodyText = bodyText;
    this.countText = countText;
    this.dateText = dateText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Every lookup must succeed before an instance is built. Each field's declared type is enforced
   * at the assignment, so a view with the right id but the wrong class throws ClassCastException.
   */
  @NonNull
  public static AttachmentItemBinding bind(@NonNull View rootView) {
    // id keeps the id of the first missing view for the error below.
    int id;
    // A break from this labeled block skips the return and falls through to the throw, with id
    // still holding the id that was just looked up.
    missingId: {
      id = 2131297057;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = 2131297395;
      AttachmentView attachmentView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentView == null) {
        break missingId;
      }

      id = 2131297964;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = 2131297965;
      AutoSizeTextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = 2131298009;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = 2131298047;
      AutoSizeTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131298049;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast runs only after all seven views are found, so a root of another type fails with
      // ClassCastException rather than the missing-view error.
      return new AttachmentItemBinding((ConstraintLayout) rootView, thumbnail, attachmentView,
          bodyText, countText, dateText, subtitleText, titleText);
    }
    // getResourceName turns the int id into its package:type/entry form for the message, and
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
