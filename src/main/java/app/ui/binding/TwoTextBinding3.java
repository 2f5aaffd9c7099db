/*
 * Binds an existing ConstraintLayout holding two text views, found by id in order. The first
 * absent view makes bind throw NullPointerException naming its resource; otherwise the returned
 * binding keeps both views and the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TwoTextBinding3 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  private TwoTextBinding3(@NonNull ConstraintLayout rootView, @NonNull TextView firstText,
      @NonNull TextView secondText) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoTextBinding3 bind(@NonNull View rootView) {
    // id keeps the id of the first missing view for the error below.
    int id;
    missingId: {
      id = 2131298115;
      // firstText is checked first, so with both texts missing the error names its id.
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131298116;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // The root is cast only after both texts are found, so a wrong root type surfaces as
      // ClassCastException here.
      return new TwoTextBinding3((ConstraintLayout) rootView, firstText, secondText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
