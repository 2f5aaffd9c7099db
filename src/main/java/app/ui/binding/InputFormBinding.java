/*
 * Binds a form rooted in a ConstraintLayout to typed fields: two input fields, a nested form
 * container, two constraint Groups, a status icon and eight text views. bind walks the ids in a
 * fixed order and throws on the first absent one, giving its resource name. Partway through, it
 * takes the root itself as contentContainer instead of looking it up. The result is a set of final
 * references into the tree passed to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.ixrozo.norvano.R;
import com.ixrozo.norvano.customViews.InputFieldTypeView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InputFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final InputFieldTypeView primaryField;

  @NonNull
  public final InputFieldTypeView secondaryField;

  /**
   * Looked up by id, unlike contentContainer, which is the root itself.
   */
  @NonNull
  public final ConstraintLayout formContainer;

  /**
   * A ConstraintLayout Group; it must be present under the root like any other bound child, or
   * bind throws.
   */
  @NonNull
  public final Group hintGroup;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final Group errorGroup;

  /**
   * Not looked up: bind assigns the cast root here, so this field and getRoot return the same
   * object.
   */
  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelFive;

  @NonNull
  public final TextView labelSix;

  private InputFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull InputFieldTypeView primaryField, @NonNull InputFieldTypeView secondaryField,
      @NonNull ConstraintLayout formContainer, @NonNull Group hintGroup,
      @NonNull ImageView statusIcon, @NonNull Group errorGroup,
      @NonNull ConstraintLayout contentContainer, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView labelOne, @NonNull TextView labelTwo,
      @NonNull TextView labelThree, @NonNull TextView labelFour, @NonNull TextView labelFive,
      @NonNull TextView labelSix) {
    this.rootView = rootView;
    this.primaryField = primaryField;
    this.secondaryField = secondaryField;
    this.formContainer = formContainer;
    this.hintGroup = hintGroup;
    this.statusIcon = statusIcon;
    this.errorGroup = errorGroup;
    this.contentContainer = contentContainer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Order is primaryField, secondaryField, formContainer, hintGroup, statusIcon, errorGroup, then
   * the root cast, then titleText, subtitleText and labelOne to labelSix. id is updated before
   * each lookup. For example, a layout missing statusIcon and labelTwo passes four lookups and
   * throws naming statusIcon alone.
   */
  @NonNull
  public static InputFormBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.primaryField;
      InputFieldTypeView primaryField = ViewBindings.findChildViewById(rootView, id);
      if (primaryField == null) {
        break missingId;
      }

      id = R.id.secondaryField;
      InputFieldTypeView secondaryField = ViewBindings.findChildViewById(rootView, id);
      if (secondaryField == null) {
        break missingId;
      }

      id = R.id.formContainer;
      ConstraintLayout formContainer = ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = R.id.hintGroup;
      Group hintGroup = ViewBindings.findChildViewById(rootView, id);
      if (hintGroup == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.errorGroup;
      Group errorGroup = ViewBindings.findChildViewById(rootView, id);
      if (errorGroup == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a ConstraintLayout passes the first
      // six id checks and then fails with ClassCastException. Any id missing among those six is
      // reported first.
      ConstraintLayout contentContainer = (ConstraintLayout) rootView;

      // From here on, a failure reports one of the eight text view ids, since the container step
      // never breaks out and never changes id.
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.labelOne;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.labelTwo;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.labelThree;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.labelFour;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.labelFive;
      TextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = R.id.labelSix;
      TextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      // Sixteen arguments are passed by position; rootView and contentContainer receive the same
      // object.
      return new InputFormBinding((ConstraintLayout) rootView, primaryField, secondaryField,
          formContainer, hintGroup, statusIcon, errorGroup, contentContainer, titleText,
          subtitleText, labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix);
    }
    // getResourceName converts the failing id into a readable name for the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
