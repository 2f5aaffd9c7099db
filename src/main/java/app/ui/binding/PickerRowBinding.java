/*
 * Gives typed access to a picker_row layout: a title, a number picker, decrement and increment
 * buttons and a value view. The inflate overloads build the layout and pass its root to bind. bind
 * looks up the five children by ID, reports the first missing one, and uses the root itself as
 * pickerContainer.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PickerRowBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AutoSizeTextView titleView;

  public final NumberPicker numberPicker;

  public final AppCompatImageButton decrementButton;

  public final AppCompatImageButton incrementButton;

  public final AutoSizeTextView valueView;

  /**
   * The root view itself, the same object getRoot returns, because a child search cannot find the
   * root.
   */
  public final ConstraintLayout pickerContainer;

  /**
   * Positional arguments include two AutoSizeTextViews and two image buttons, so swapping either
   * pair compiles but binds the wrong views.
   */
  private PickerRowBinding(ConstraintLayout rootView, AutoSizeTextView titleView,
      NumberPicker numberPicker, AppCompatImageButton decrementButton,
      AppCompatImageButton incrementButton, AutoSizeTextView valueView,
      ConstraintLayout pickerContainer) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.numberPicker = numberPicker;
    this.decrementButton = decrementButton;
    this.incrementButton = incrementButton;
    this.valueView = valueView;
    this.pickerContainer = pickerContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, leaving the caller to add the root to a parent.
   */
  public static PickerRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PickerRowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent lends its LayoutParams type during inflation while attachToParent false keeps the
    // returned view the row root; attaching is done afterwards via addView.
    View root = inflater.inflate(R.layout.picker_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PickerRowBinding bind(View rootView) {
    int id;
    // A missing child breaks out with id still set to its ID, so the message names the first
    // absent view: a row without numberPicker and valueView reports numberPicker.
    missingId: {
      id = R.id.titleView;
      AutoSizeTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.numberPicker;
      NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      id = R.id.decrementButton;
      AppCompatImageButton decrementButton = ViewBindings.findChildViewById(rootView, id);
      if (decrementButton == null) {
        break missingId;
      }

      id = R.id.incrementButton;
      AppCompatImageButton incrementButton = ViewBindings.findChildViewById(rootView, id);
      if (incrementButton == null) {
        break missingId;
      }

      id = R.id.valueView;
      AutoSizeTextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only the children of rootView, so the root is
      // obtained by cast. The cast throws ClassCastException when the root is not a
      // ConstraintLayout.
      ConstraintLayout pickerContainer = (ConstraintLayout) rootView;

      return new PickerRowBinding((ConstraintLayout) rootView, titleView, numberPicker,
          decrementButton, incrementButton, valueView, pickerContainer);
    }
    // Reached only through a break; getResourceName supplies the readable name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
