/*
 * Binds an existing task row under a ConstraintLayout root that is also exposed as rowLayout. The
 * row holds a checkbox, a guideline, two images, an action button and four auto-sizing texts. bind
 * walks nine child ids in a fixed order, casts the root after the seventh, and throws
 * NullPointerException naming the first absent id. The fields are final and set once in the
 * constructor, so the binding keeps the views found at bind time.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class TaskRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final AutoSizeTextView titleText;

  @NonNull
  public final ImageButton actionButton;

  @NonNull
  public final AutoSizeTextView subText;

  @NonNull
  public final ConstraintLayout rowLayout;

  @NonNull
  public final AutoSizeTextView notesText;

  @NonNull
  public final AutoSizeTextView footerText;

  private TaskRowBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkbox,
      @NonNull Guideline guideline, @NonNull ImageView backgroundImage,
      @NonNull ImageView iconImage, @NonNull AutoSizeTextView titleText,
      @NonNull ImageButton actionButton, @NonNull AutoSizeTextView subText,
      @NonNull ConstraintLayout rowLayout, @NonNull AutoSizeTextView notesText,
      @NonNull AutoSizeTextView footerText) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.guideline = guideline;
    this.backgroundImage = backgroundImage;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.actionButton = actionButton;
    this.subText = subText;
    this.rowLayout = rowLayout;
    this.notesText = notesText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskRowBinding bind(@NonNull View rootView) {
    // id keeps the id of the first missing view for the error below.
    int id;
    missingId: {
      // The checkbox comes first, so a layout missing every child reports the checkbox's id.
      id = 2131296692;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = 2131296945;
      // The guideline is required like the visible views, even though it only positions others.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = 2131297057;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = 2131297460;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131297461;
      // titleText must be an AutoSizeTextView; a plain TextView with this id makes the assignment
      // throw ClassCastException.
      AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131297462;
      // actionButton is typed ImageButton, a narrower type than the two ImageView fields above.
      ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131297463;
      AutoSizeTextView subText = ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      // The root is cast after seven successful lookups. A root of another type fails here with
      // ClassCastException, and notes and footer are never checked.
      ConstraintLayout rowLayout = (ConstraintLayout) rootView;
      id = 2131297466;
      AutoSizeTextView notesText = ViewBindings.findChildViewById(rootView, id);
      if (notesText == null) {
        break missingId;
      }

      id = 2131297467;
      AutoSizeTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // rowLayout is passed as both root and field, so getRoot() and rowLayout return the same
      // view.
      return new TaskRowBinding(rowLayout, checkbox, guideline, backgroundImage, iconImage,
          titleText, actionButton, subText, rowLayout, notesText, footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
