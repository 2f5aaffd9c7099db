/*
 * Binds a plain title and an auto-sizing subtitle inside a ConstraintLayout root. bind finds both
 * by id under the root, throws naming the first one missing, and only then casts the root and
 * builds the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TitleSubtitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final AutoSizeTextView subtitle;

  private TitleSubtitleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title,
      @NonNull AutoSizeTextView subtitle) {
    this.rootView = rootView;
    this.title = title;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * If title is present but subtitle is not, id holds the subtitle id when the break runs, so the
   * message names subtitle.
   */
  @NonNull
  public static TitleSubtitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      AutoSizeTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      return new TitleSubtitleBinding((ConstraintLayout) rootView, title, subtitle);
    }
    // getResourceName maps that id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
