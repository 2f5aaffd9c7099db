/*
 * Binds a row layout made of a guideline, a checkbox and two auto-size text views under a
 * ConstraintLayout root. bind finds the four children by ID in order and throws on the first
 * missing one. The class only binds, so callers supply a view already inflated from the matching
 * layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class CheckableRowBinding4 implements androidx.viewbinding.ViewBinding {
  private final ConstraintLayout rootView;

  public final Guideline guideline6;

  public final CheckBox checkBox;

  public final AutoSizeTextView textView39;

  public final AutoSizeTextView textView40;

  private CheckableRowBinding4(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline6,
      @NonNull CheckBox checkBox, @NonNull AutoSizeTextView textView39,
      @NonNull AutoSizeTextView textView40) {
    this.rootView = rootView;
    this.guideline6 = guideline6;
    this.checkBox = checkBox;
    this.textView39 = textView39;
    this.textView40 = textView40;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckableRowBinding4 bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The Guideline is looked up like any other child, so a layout without guideline6 fails
      // binding even though a guideline draws nothing.
      id = R.id.guideline6;
      Guideline guideline6 = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guideline6 == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = (CheckBox) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.textView39;
      AutoSizeTextView textView39 = (AutoSizeTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textView39 == null) {
        break missingId;
      }

      id = R.id.textView40;
      AutoSizeTextView textView40 = (AutoSizeTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textView40 == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a wrong root type surfaces as
      // ClassCastException here rather than as the missing-view error.
      return new CheckableRowBinding4((ConstraintLayout) rootView, guideline6, checkBox, textView39,
          textView40);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
