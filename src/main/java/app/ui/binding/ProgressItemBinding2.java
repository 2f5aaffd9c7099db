/*
 * Wraps an already inflated ConstraintLayout item with two buttons, an action row, an image
 * button, two images, a name text, a progress bar and a status text. There is no inflate method,
 * so a caller creates the tree and passes its root to bind. bind finds the nine children in order
 * and either returns the binding or throws with the first missing view's resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;

public final class ProgressItemBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button leftButton;

  @NonNull
  public final Button rightButton;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final AutoSizeTextView nameText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusText;

  /**
   * Private and reached only from bind after all nine lookups have passed, which is what keeps the
   * public fields non-null.
   */
  private ProgressItemBinding2(@NonNull ConstraintLayout rootView, @NonNull Button leftButton,
      @NonNull Button rightButton, @NonNull LinearLayout actionRow,
      @NonNull ImageButton moreButton, @NonNull ImageView coverImage, @NonNull ImageView thumbImage,
      @NonNull AutoSizeTextView nameText, @NonNull ProgressBar progressBar,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.actionRow = actionRow;
    this.moreButton = moreButton;
    this.coverImage = coverImage;
    this.thumbImage = thumbImage;
    this.nameText = nameText;
    this.progressBar = progressBar;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a ViewGroup; for any other view every lookup returns null, so the first
   * lookup fails and leftButton's id is reported.
   */
  @NonNull
  public static ProgressItemBinding2 bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Example: if only the progress bar is absent, the first seven lookups succeed, id is left at
    // the progress bar's id, and the message names it.
    missingId: {
      id = 2131296461;
      Button leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = 2131296462;
      Button rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = 2131296463;
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = 2131296464;
      ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = 2131296465;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = 2131296466;
      ImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbImage == null) {
        break missingId;
      }

      id = 2131296467;
      AutoSizeTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = 2131296468;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131296470;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root is cast only after every lookup, so a ViewGroup root of another type that has all
      // nine children throws a ClassCastException here.
      return new ProgressItemBinding2((ConstraintLayout) rootView, leftButton, rightButton,
          actionRow, moreButton, coverImage, thumbImage, nameText, progressBar, statusText);
    }
    // getResourceName gives the package:type/entry name of the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
