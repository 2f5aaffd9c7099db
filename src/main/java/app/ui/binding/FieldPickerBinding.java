/*
 * Gives typed access to the views of the field_picker layout: a number picker with increment and
 * decrement buttons and their containers, title, value, label, unit and hint text, and a
 * CustomFieldView. The inflate overloads create the layout and hand its root to bind. bind looks
 * up each required child by ID in a fixed order and throws on the first one absent.
 * pickerContainer is not looked up: it is the root view itself, so it and getRoot return the same
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.customViews.CustomFieldView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FieldPickerBinding implements ViewBinding {
  /**
   * Same object as pickerContainer; it is kept as its own field so that getRoot can satisfy
   * ViewBinding.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout pickerContainer;

  public final CustomFieldView customField;

  public final LinearLayout pickerRow;

  public final NumberPicker numberPicker;

  public final ConstraintLayout decrementContainer;

  public final AppCompatImageButton decrementButton;

  public final AppCompatImageButton incrementButton;

  public final ConstraintLayout incrementContainer;

  public final AutoSizeTextView titleView;

  public final AutoSizeTextView valueView;

  public final TextView labelView;

  public final TextView unitView;

  public final TextView hintView;

  /**
   * The parameter order differs from the field order, and many parameters share a type (three
   * TextViews, two AutoSizeTextViews, two image buttons, three ConstraintLayouts). A swapped
   * argument compiles but binds the wrong view.
   */
  private FieldPickerBinding(ConstraintLayout rootView,
      AutoSizeTextView titleView, ConstraintLayout pickerContainer,
      CustomFieldView customField, LinearLayout pickerRow,
      NumberPicker numberPicker, ConstraintLayout decrementContainer,
      AppCompatImageButton decrementButton, AppCompatImageButton incrementButton,
      ConstraintLayout incrementContainer, AutoSizeTextView valueView,
      TextView labelView, TextView unitView, TextView hintView) {
    this.rootView = rootView;
    this.pickerContainer = pickerContainer;
    this.customField = customField;
    this.pickerRow = pickerRow;
    this.numberPicker = numberPicker;
    this.decrementContainer = decrementContainer;
    this.decrementButton = decrementButton;
    this.incrementButton = incrementButton;
    this.incrementContainer = incrementContainer;
    this.titleView = titleView;
    this.valueView = valueView;
    this.labelView = labelView;
    this.unitView = unitView;
    this.hintView = hintView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no parent-derived LayoutParams
   * until the caller adds it to a parent.
   */
  public static FieldPickerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FieldPickerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater build LayoutParams suited to
    // parent. It also makes inflate return the layout root rather than parent, which is the view
    // bind must receive. Attaching is then done explicitly.
    View root = inflater.inflate(R.layout.field_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FieldPickerBinding bind(View rootView) {
    int id;
    // Each missing child breaks out of this block with id set to that child's ID, so the message
    // after the block names the first absent view in this order.
    missingId: {
      id = R.id.titleView;
      AutoSizeTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only the children of rootView, so the root is
      // taken by cast instead. Because this cast runs after only the titleView lookup, a root that
      // is not a ConstraintLayout throws ClassCastException here, even if fieldView is also
      // missing.
      ConstraintLayout pickerContainer = (ConstraintLayout) rootView;

      // The resource ID fieldView backs the customField field, and later the ID hints backs
      // hintView.
      id = R.id.fieldView;
      CustomFieldView customField = ViewBindings.findChildViewById(rootView, id);
      if (customField == null) {
        break missingId;
      }

      id = R.id.pickerRow;
      LinearLayout pickerRow = ViewBindings.findChildViewById(rootView, id);
      if (pickerRow == null) {
        break missingId;
      }

      id = R.id.numberPicker;
      NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      id = R.id.decrementContainer;
      ConstraintLayout decrementContainer = ViewBindings.findChildViewById(rootView, id);
      if (decrementContainer == null) {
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

      id = R.id.incrementContainer;
      ConstraintLayout incrementContainer = ViewBindings.findChildViewById(rootView, id);
      if (incrementContainer == null) {
        break missingId;
      }

      id = R.id.valueView;
      AutoSizeTextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.unitView;
      TextView unitView = ViewBindings.findChildViewById(rootView, id);
      if (unitView == null) {
        break missingId;
      }

      id = R.id.hints;
      TextView hintView = ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      return new FieldPickerBinding((ConstraintLayout) rootView, titleView, pickerContainer,
          customField, pickerRow, numberPicker, decrementContainer, decrementButton,
          incrementButton, incrementContainer, valueView, labelView, unitView, hintView);
    }
    // Reached only through a break; getResourceName reports the failed ID as its resource name
    // rather than as an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
