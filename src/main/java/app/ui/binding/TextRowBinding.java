/*
 * Binds a row layout rooted in a ConstraintLayout. bind finds an image, two TextViews and an
 * AutoSizeTextView by id in that order, and the private constructor only stores them. The first id
 * not found ends the search and is reported by resource name in a NullPointerException. The root
 * is cast last.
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

public final class TextRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  /**
   * Unlike firstText and secondText, this is an AutoSizeTextView. findChildViewById returns it
   * unchecked as that type, so a plain TextView under row_auto_size_text throws ClassCastException
   * in bind.
   */
  @NonNull
  public final AutoSizeTextView autoSizeText;

  private TextRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull TextView firstText, @NonNull TextView secondText,
      @NonNull AutoSizeTextView autoSizeText) {
    this.rootView = rootView;
    this.image = image;
    this.firstText = firstText;
    this.secondText = secondText;
    this.autoSizeText = autoSizeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextRowBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    missingId: {
      // When several views are missing, row_image is named before the texts, since it is checked
      // first.
      id = R.id.row_image;
      ImageView image = ViewBindings.findChildViewById(rootView, R.id.row_image);
      if (image == null) {
        break missingId;
      }

      id = R.id.row_first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, R.id.row_first_text);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.row_second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, R.id.row_second_text);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.row_auto_size_text;
      AutoSizeTextView autoSizeText = ViewBindings.findChildViewById(rootView,
          R.id.row_auto_size_text);
      if (autoSizeText == null) {
        break missingId;
      }

      // The root is cast after all four lookups, so a missing view takes precedence over a wrong
      // root type.
      return new TextRowBinding((ConstraintLayout) rootView, image, firstText, secondText,
          autoSizeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
