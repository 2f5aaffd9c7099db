/*
 * Binds a card layout rooted in a ConstraintLayout with three ImageViews, one AutoSizeTextView and
 * two TextViews. bind checks the ids in a fixed order and throws a NullPointerException naming the
 * first missing one. On success it builds the binding, whose container field is the root itself.
 * The constructor only stores the references and does no checks.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class ProductCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView firstImage;

  /**
   * Same object as the root; bind fills it by casting, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final AutoSizeTextView autoSizeText;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  private ProductCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView firstImage,
      @NonNull ConstraintLayout container, @NonNull ImageView secondImage,
      @NonNull ImageView thirdImage, @NonNull AutoSizeTextView autoSizeText,
      @NonNull TextView firstText, @NonNull TextView secondText) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.container = container;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.autoSizeText = autoSizeText;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductCardBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    missingId: {
      id = R.id.first_image;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, R.id.first_image);
      if (firstImage == null) {
        break missingId;
      }

      // container is the cast root, placed between the first and second lookups. If first_image
      // exists but the root is not a ConstraintLayout, a ClassCastException is thrown before the
      // remaining ids are checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.second_image;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, R.id.second_image);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.third_image;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, R.id.third_image);
      if (thirdImage == null) {
        break missingId;
      }

      // findChildViewById returns its result unchecked as the assigned type. A plain TextView
      // under auto_size_text would therefore throw ClassCastException here rather than the
      // missing-view exception.
      id = R.id.auto_size_text;
      AutoSizeTextView autoSizeText = ViewBindings.findChildViewById(rootView,
          R.id.auto_size_text);
      if (autoSizeText == null) {
        break missingId;
      }

      id = R.id.first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, R.id.first_text);
      if (firstText == null) {
        break missingId;
      }

      // The second text is looked up under card_second_text while the first uses first_text. Both
      // ids must match the layout exactly as written.
      id = R.id.card_second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, R.id.card_second_text);
      if (secondText == null) {
        break missingId;
      }

      // rootView is cast a second time here; both casts give the same object.
      return new ProductCardBinding((ConstraintLayout) rootView, firstImage, container,
          secondImage, thirdImage, autoSizeText, firstText, secondText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
