/*
 * Binds a ConstraintLayout-rooted layout holding a StockSegmentContainer and two text views.
 * inflate creates the tree without attaching, optionally adds it to parent, then calls bind. bind
 * resolves the three children by id and throws a NullPointerException naming the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.customViews.StockSegmentContainer;

public final class StockSegmentBinding implements ViewBinding {

  /**
   * Typed as ConstraintLayout, so the cast in bind decides the root type and getRoot returns it
   * without a cast.
   */
  private final ConstraintLayout rootView;

  @NonNull
  public final StockSegmentContainer segmentContainer;

  @NonNull
  public final AutoSizeTextView titleText;

  @NonNull
  public final TextView valueText;

  private StockSegmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull StockSegmentContainer segmentContainer, @NonNull AutoSizeTextView titleText,
      @NonNull TextView valueText) {
    this.rootView = rootView;
    this.segmentContainer = segmentContainer;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockSegmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view as the layout root; when true is
    // passed to this method, parent must be non-null for the addView below.
    View root = inflater.inflate(2131493218, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockSegmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = 2131297789;
      StockSegmentContainer segmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (segmentContainer == null) {
        break missingId;
      }

      id = 2131297974;
      AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131298022;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The cast happens only after all three lookups succeed, so a missing child is reported
      // before a wrong root type would be.
      return new StockSegmentBinding((ConstraintLayout) rootView, segmentContainer, titleText,
          valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
