/*
 * Binds an inflated detail layout whose root is a ConstraintLayout. bind looks up thirteen child
 * views by id in a fixed order and hands them, with the root, to the private constructor, which
 * only stores them. The first id that cannot be found stops the lookups and is reported by
 * resource name in a NullPointerException. When several views are missing, only the earliest in
 * the lookup order is named. The container field is not a separate child: bind fills it with the
 * root itself.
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

import com.ixrozo.norvano.AttachmentView;
import com.ixrozo.norvano.R;

public final class AttachmentDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final LinearLayout secondRow;

  @NonNull
  public final LinearLayout thirdRow;

  @NonNull
  public final AttachmentView attachment;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout innerContainer;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView quantityText;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView statusText;

  private AttachmentDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull LinearLayout firstRow, @NonNull LinearLayout secondRow,
      @NonNull LinearLayout thirdRow, @NonNull AttachmentView attachment,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout innerContainer,
      @NonNull TextView nameText, @NonNull TextView priceText, @NonNull TextView dateText,
      @NonNull TextView quantityText, @NonNull TextView totalText, @NonNull TextView noteText,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.image = image;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.thirdRow = thirdRow;
    this.attachment = attachment;
    this.container = container;
    this.innerContainer = innerContainer;
    this.nameText = nameText;
    this.priceText = priceText;
    this.dateText = dateText;
    this.quantityText = quantityText;
    this.totalText = totalText;
    this.noteText = noteText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentDetailsBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    // Each failed lookup breaks out of this labelled block with id still naming the view that
    // failed, which skips the return. Finishing the block normally is impossible, because it ends
    // in a return.
    missingId: {
      // Setting id before each lookup is what lets the code after the block report the right view.
      // A lookup added without its own id assignment would report the previous view's name
      // instead.
      id = R.id.attachment_image;
      ImageView image = ViewBindings.findChildViewById(rootView, R.id.attachment_image);
      if (image == null) {
        break missingId;
      }

      id = R.id.first_row;
      LinearLayout firstRow = ViewBindings.findChildViewById(rootView, R.id.first_row);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.second_row;
      LinearLayout secondRow = ViewBindings.findChildViewById(rootView, R.id.second_row);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.third_row;
      LinearLayout thirdRow = ViewBindings.findChildViewById(rootView, R.id.third_row);
      if (thirdRow == null) {
        break missingId;
      }

      id = R.id.attachment;
      AttachmentView attachment = ViewBindings.findChildViewById(rootView, R.id.attachment);
      if (attachment == null) {
        break missingId;
      }

      // The root is cast rather than searched for, because findChildViewById looks among the
      // root's children. A root that is not a ConstraintLayout throws ClassCastException here,
      // after the first five lookups and before the rest. So a missing image or row is still
      // reported first.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.inner_container;
      ConstraintLayout innerContainer = ViewBindings.findChildViewById(rootView,
          R.id.inner_container);
      if (innerContainer == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, R.id.nameText);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, R.id.priceText);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, R.id.dateText);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.quantityText;
      TextView quantityText = ViewBindings.findChildViewById(rootView, R.id.quantityText);
      if (quantityText == null) {
        break missingId;
      }

      id = R.id.totalText;
      TextView totalText = ViewBindings.findChildViewById(rootView, R.id.totalText);
      if (totalText == null) {
        break missingId;
      }

      id = R.id.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, R.id.noteText);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, R.id.statusText);
      if (statusText == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The same root is passed twice, as
      // rootView and as container.
      return new AttachmentDetailsBinding((ConstraintLayout) rootView, image, firstRow, secondRow,
          thirdRow, attachment, container, innerContainer, nameText, priceText, dateText,
          quantityText, totalText, noteText, statusText);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, when the
    // second_row lookup failed, the message ends in id/second_row.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
