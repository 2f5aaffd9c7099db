/*
 * Inflates and binds a card layout with two guidelines, an AppCompatButton, an image and two text
 * views. inflate creates the view from R.layout.detail_card, optionally adds it to a parent, then
 * hands it to bind. bind resolves each child by ID and throws a NullPointerException naming the
 * first absent one. The returned object keeps the root and the six children for direct field
 * access.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.ixrozo.norvano.R;

public final class DetailCardBinding implements androidx.viewbinding.ViewBinding {
  private final ConstraintLayout rootView;

  public final Guideline guideline7;

  public final Guideline guideline8;

  /**
   * bind casts the view found at R.id.imageButton7 to AppCompatButton, so the layout element must
   * be that type or a subclass.
   */
  public final AppCompatButton imageButton7;

  public final ImageView imageView15;

  public final TextView textView37;

  public final TextView textView38;

  private DetailCardBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline7,
      @NonNull Guideline guideline8, @NonNull AppCompatButton imageButton7,
      @NonNull ImageView imageView15, @NonNull TextView textView37, @NonNull TextView textView38) {
    this.rootView = rootView;
    this.guideline7 = guideline7;
    this.guideline8 = guideline8;
    this.imageButton7 = imageButton7;
    this.imageView15 = imageView15;
    this.textView37 = textView37;
    this.textView38 = textView38;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters without adding the
    // view; the optional addView below then attaches it. With attachToParent true, parent must be
    // non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.detail_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailCardBinding bind(@NonNull View rootView) {
    // Lookups follow declaration order. If both text views are absent, id still holds
    // R.id.textView37 at the break, so only that name appears in the message.
    int id;
    missingId: {
      id = R.id.guideline7;
      Guideline guideline7 = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guideline7 == null) {
        break missingId;
      }

      id = R.id.guideline8;
      Guideline guideline8 = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guideline8 == null) {
        break missingId;
      }

      id = R.id.imageButton7;
      AppCompatButton imageButton7 = (AppCompatButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageButton7 == null) {
        break missingId;
      }

      id = R.id.imageView15;
      ImageView imageView15 = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageView15 == null) {
        break missingId;
      }

      id = R.id.textView37;
      TextView textView37 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textView37 == null) {
        break missingId;
      }

      id = R.id.textView38;
      TextView textView38 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textView38 == null) {
        break missingId;
      }

      return new DetailCardBinding((ConstraintLayout) rootView, guideline7, guideline8, imageButton7,
          imageView15, textView37, textView38);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message, and
    // throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
