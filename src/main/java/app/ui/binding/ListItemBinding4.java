/*
 * Binds a LinearLayout row with an icon, a title and a value text into fields for direct access.
 * It works on a tree inflated elsewhere. bind needs all three children and throws a
 * NullPointerException with the resource name of the first absent one. It is the only path to the
 * private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrozo.norvano.AutoSizeTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemBinding4 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView entryValueIcon;

  /**
   * This is the same object that getRoot returns, because bind passes the cast root for both
   * constructor parameters.
   */
  @NonNull
  public final LinearLayout settingsEntry;

  @NonNull
  public final AutoSizeTextView entryTitle;

  @NonNull
  public final TextView entryValue;

  private ListItemBinding4(@NonNull LinearLayout rootView, @NonNull ImageView entryValueIcon,
      @NonNull LinearLayout settingsEntry, @NonNull AutoSizeTextView entryTitle,
      @NonNull TextView entryValue) {
    this.rootView = rootView;
    this.entryValueIcon = entryValueIcon;
    this.settingsEntry = settingsEntry;
    this.entryTitle = entryTitle;
    this.entryValue = entryValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding4 bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = 2131296498;
      ImageView entryValueIcon = ViewBindings.findChildViewById(rootView, id);
      if (entryValueIcon == null) {
        break missingId;
      }

      // This cast sits between lookups. If the icon is missing, the NullPointerException is thrown
      // even when the root is not a LinearLayout. If the icon is present, a wrong root class
      // throws ClassCastException before the title is checked.
      LinearLayout settingsEntry = (LinearLayout) rootView;

      id = 2131296500;
      AutoSizeTextView entryTitle = ViewBindings.findChildViewById(rootView, id);
      if (entryTitle == null) {
        break missingId;
      }

      id = 2131296501;
      TextView entryValue = ViewBindings.findChildViewById(rootView, id);
      if (entryValue == null) {
        break missingId;
      }

      return new ListItemBinding4(settingsEntry, entryValueIcon, settingsEntry, entryTitle,
          entryValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
