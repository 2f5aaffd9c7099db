/*
 * Binds a field layout whose root is a ProductDetailsFieldView. bind finds a Guideline, an
 * ImageView and three AutoSizeTextViews below that root by id, then casts the root to
 * ProductDetailsFieldView. Because the root field has that type, getRoot() returns the custom view
 * and callers need no cast. A missing child yields a NullPointerException naming its id. A root of
 * any other class yields a ClassCastException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.customViews.ProductDetailsFieldView;

public final class ProductDetailsFieldBinding implements ViewBinding {
  @NonNull
  private final ProductDetailsFieldView rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView image;

  @NonNull
  public final AutoSizeTextView titleText;

  @NonNull
  public final AutoSizeTextView valueText;

  @NonNull
  public final AutoSizeTextView detailText;

  private ProductDetailsFieldBinding(@NonNull ProductDetailsFieldView rootView,
      @NonNull Guideline guideline, @NonNull ImageView image,
      @NonNull AutoSizeTextView titleText, @NonNull AutoSizeTextView valueText,
      @NonNull AutoSizeTextView detailText) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.image = image;
    this.titleText = titleText;
    this.valueText = valueText;
    this.detailText = detailText;
  }

  @Override
  @NonNull
  public ProductDetailsFieldView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductDetailsFieldBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, reported if it is missing.
    int id;
    missingId: {
      // Lookups go guideline, image, title, value, then detail. When several are missing, the
      // earliest in this order is the one named.
      id = R.id.guideline_vert_50;
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline_vert_50);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.field_image;
      ImageView image = ViewBindings.findChildViewById(rootView, R.id.field_image);
      if (image == null) {
        break missingId;
      }

      id = R.id.title_text;
      AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.value_text;
      AutoSizeTextView valueText = ViewBindings.findChildViewById(rootView, R.id.value_text);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.detail_text;
      AutoSizeTextView detailText = ViewBindings.findChildViewById(rootView, R.id.detail_text);
      if (detailText == null) {
        break missingId;
      }

      // The cast comes after all five lookups succeed, so a missing child is reported before a
      // wrong root type.
      return new ProductDetailsFieldBinding((ProductDetailsFieldView) rootView, guideline, image,
          titleText, valueText, detailText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
