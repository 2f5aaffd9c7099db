/*
 * Gives typed access to a keypad screen whose root is a CoordinatorLayout. It holds a display
 * panel, fourteen numbered buttons, backspace, clear and enter controls, twelve cells and four
 * footer cells, an input field, text views, a history panel and a toolbar. Either inflate overload
 * builds the tree detached and passes the root to bind. bind resolves thirty-nine child ids one
 * after another and fails on the first that is absent. Otherwise the private constructor stores
 * every view in a final field, and getRoot returns the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class KeypadBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout coordinatorRoot;

  @NonNull
  public final LinearLayout displayPanel;

  /**
   * keyButton1 through keyButton14 share the Button type and sit in adjacent constructor
   * parameters, so a misordered argument in bind would still compile. When adding or removing a
   * key, keep the field, the parameter and the argument in matching positions.
   */
  @NonNull
  public final Button keyButton1;

  @NonNull
  public final Button keyButton2;

  @NonNull
  public final Button keyButton3;

  @NonNull
  public final Button keyButton4;

  @NonNull
  public final Button keyButton5;

  @NonNull
  public final Button keyButton6;

  @NonNull
  public final Button keyButton7;

  @NonNull
  public final Button keyButton8;

  @NonNull
  public final Button keyButton9;

  @NonNull
  public final Button keyButton10;

  @NonNull
  public final Button keyButton11;

  @NonNull
  public final Button keyButton12;

  @NonNull
  public final Button keyButton13;

  @NonNull
  public final Button keyButton14;

  /**
   * backspaceButton and enterButton are ImageButtons, while clearButton and the numbered keys are
   * Buttons. The layout must use matching classes for each id, or the assignment in bind fails
   * with ClassCastException.
   */
  @NonNull
  public final ImageButton backspaceButton;

  @NonNull
  public final Button clearButton;

  /**
   * cell1 to cell12 are looked up after clearButton and before enterButton. footerCell1 to
   * footerCell4 form a separate group of four, found after inputField.
   */
  @NonNull
  public final ConstraintLayout cell1;

  @NonNull
  public final ConstraintLayout cell2;

  @NonNull
  public final ConstraintLayout cell3;

  @NonNull
  public final ConstraintLayout cell4;

  @NonNull
  public final ConstraintLayout cell5;

  @NonNull
  public final ConstraintLayout cell6;

  @NonNull
  public final ConstraintLayout cell7;

  @NonNull
  public final ConstraintLayout cell8;

  @NonNull
  public final ConstraintLayout cell9;

  @NonNull
  public final ConstraintLayout cell10;

  @NonNull
  public final ConstraintLayout cell11;

  @NonNull
  public final ConstraintLayout cell12;

  @NonNull
  public final ImageButton enterButton;

  @NonNull
  public final LinearLayout historyPanel;

  /**
   * The binding only stores this reference and sets no text, listeners or input type on it; all
   * behaviour comes from the layout or from callers.
   */
  @NonNull
  public final EditText inputField;

  @NonNull
  public final ConstraintLayout footerCell1;

  @NonNull
  public final ConstraintLayout footerCell2;

  @NonNull
  public final ConstraintLayout footerCell3;

  @NonNull
  public final ConstraintLayout footerCell4;

  /**
   * Typed as the project's AutoSizeTextView rather than a plain TextView, so the view with the id
   * resultText must be declared with that class.
   */
  @NonNull
  public final AutoSizeTextView resultText;

  @NonNull
  public final TextView hintText;

  /**
   * Not a child view. bind casts the root into this field, so it is the same object getRoot
   * returns, and it needs no id lookup.
   */
  @NonNull
  public final CoordinatorLayout rootCoordinator;

  /**
   * Looked up under keypadToolbar, not toolbar, unlike MainScreenBinding4, whose toolbar field
   * uses the id toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Takes the root first and then all forty public views in field order. bind supplies them
   * positionally, so inserting a view means adding it at the same position in the fields, in this
   * list and in the call.
   */
  private KeypadBinding(@NonNull CoordinatorLayout coordinatorRoot,
      @NonNull LinearLayout displayPanel, @NonNull Button keyButton1, @NonNull Button keyButton2,
      @NonNull Button keyButton3, @NonNull Button keyButton4, @NonNull Button keyButton5,
      @NonNull Button keyButton6, @NonNull Button keyButton7, @NonNull Button keyButton8,
      @NonNull Button keyButton9, @NonNull Button keyButton10, @NonNull Button keyButton11,
      @NonNull Button keyButton12, @NonNull Button keyButton13, @NonNull Button keyButton14,
      @NonNull ImageButton backspaceButton, @NonNull Button clearButton,
      @NonNull ConstraintLayout cell1, @NonNull ConstraintLayout cell2,
      @NonNull ConstraintLayout cell3, @NonNull ConstraintLayout cell4,
      @NonNull ConstraintLayout cell5, @NonNull ConstraintLayout cell6,
      @NonNull ConstraintLayout cell7, @NonNull ConstraintLayout cell8,
      @NonNull ConstraintLayout cell9, @NonNull ConstraintLayout cell10,
      @NonNull ConstraintLayout cell11, @NonNull ConstraintLayout cell12,
      @NonNull ImageButton enterButton, @NonNull LinearLayout historyPanel,
      @NonNull EditText inputField, @NonNull ConstraintLayout footerCell1,
      @NonNull ConstraintLayout footerCell2, @NonNull ConstraintLayout footerCell3,
      @NonNull ConstraintLayout footerCell4, @NonNull AutoSizeTextView resultText,
      @NonNull TextView hintText, @NonNull CoordinatorLayout rootCoordinator,
      @NonNull Toolbar toolbar) {
    this.coordinatorRoot = coordinatorRoot;
    this.displayPanel = displayPanel;
    this.keyButton1 = keyButton1;
    this.keyButton2 = keyButton2;
    this.keyButton3 = keyButton3;
    this.keyButton4 = keyButton4;
    this.keyButton5 = keyButton5;
    this.keyButton6 = keyButton6;
    this.keyButton7 = keyButton7;
    this.keyButton8 = keyButton8;
    this.keyButton9 = keyButton9;
    this.keyButton10 = keyButton10;
    this.keyButton11 = keyButton11;
    this.keyButton12 = keyButton12;
    this.keyButton13 = keyButton13;
    this.keyButton14 = keyButton14;
    this.backspaceButton = backspaceButton;
    this.clearButton = clearButton;
    this.cell1 = cell1;
    this.cell2 = cell2;
    this.cell3 = cell3;
    this.cell4 = cell4;
    this.cell5 = cell5;
    this.cell6 = cell6;
    this.cell7 = cell7;
    this.cell8 = cell8;
    this.cell9 = cell9;
    this.cell10 = cell10;
    this.cell11 = cell11;
    this.cell12 = cell12;
    this.enterButton = enterButton;
    this.historyPanel = historyPanel;
    this.inputField = inputField;
    this.footerCell1 = footerCell1;
    this.footerCell2 = footerCell2;
    this.footerCell3 = footerCell3;
    this.footerCell4 = footerCell4;
    this.resultText = resultText;
    this.hintText = hintText;
    this.rootCoordinator = rootCoordinator;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return coordinatorRoot;
  }

  /**
   * Shorthand for inflating with no parent and no attachment. Because the inflater gets a null
   * parent, the root receives no LayoutParams from a parent during inflation.
   */
  @NonNull
  public static KeypadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeypadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates detached so the returned view is the layout root rather than parent.
    // Attaching, when requested, happens afterwards through addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.keypad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeypadBinding bind(@NonNull View rootView) {
    // Any lookup that fails breaks out of the block to report the missing id.
    int id;
    missingId: {
      // Lookups run in field order from displayPanel to hintText, then the toolbar, and the first
      // null ends the search. A layout missing both keyButton3 and cell7 therefore reports only
      // keyButton3.
      id = R.id.displayPanel;
      LinearLayout displayPanel = ViewBindings.findChildViewById(rootView, id);
      if (displayPanel == null) {
        break missingId;
      }

      id = R.id.keyButton1;
      Button keyButton1 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton1 == null) {
        break missingId;
      }

      id = R.id.keyButton2;
      Button keyButton2 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton2 == null) {
        break missingId;
      }

      id = R.id.keyButton3;
      Button keyButton3 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton3 == null) {
        break missingId;
      }

      id = R.id.keyButton4;
      Button keyButton4 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton4 == null) {
        break missingId;
      }

      id = R.id.keyButton5;
      Button keyButton5 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton5 == null) {
        break missingId;
      }

      id = R.id.keyButton6;
      Button keyButton6 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton6 == null) {
        break missingId;
      }

      id = R.id.keyButton7;
      Button keyButton7 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton7 == null) {
        break missingId;
      }

      id = R.id.keyButton8;
      Button keyButton8 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton8 == null) {
        break missingId;
      }

      id = R.id.keyButton9;
      Button keyButton9 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton9 == null) {
        break missingId;
      }

      id = R.id.keyButton10;
      Button keyButton10 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton10 == null) {
        break missingId;
      }

      id = R.id.keyButton11;
      Button keyButton11 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton11 == null) {
        break missingId;
      }

      id = R.id.keyButton12;
      Button keyButton12 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton12 == null) {
        break missingId;
      }

      id = R.id.keyButton13;
      Button keyButton13 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton13 == null) {
        break missingId;
      }

      id = R.id.keyButton14;
      Button keyButton14 = ViewBindings.findChildViewById(rootView, id);
      if (keyButton14 == null) {
        break missingId;
      }

      id = R.id.backspaceButton;
      ImageButton backspaceButton = ViewBindings.findChildViewById(rootView, id);
      if (backspaceButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      Button clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.cell1;
      ConstraintLayout cell1 = ViewBindings.findChildViewById(rootView, id);
      if (cell1 == null) {
        break missingId;
      }

      id = R.id.cell2;
      ConstraintLayout cell2 = ViewBindings.findChildViewById(rootView, id);
      if (cell2 == null) {
        break missingId;
      }

      id = R.id.cell3;
      ConstraintLayout cell3 = ViewBindings.findChildViewById(rootView, id);
      if (cell3 == null) {
        break missingId;
      }

      id = R.id.cell4;
      ConstraintLayout cell4 = ViewBindings.findChildViewById(rootView, id);
      if (cell4 == null) {
        break missingId;
      }

      id = R.id.cell5;
      ConstraintLayout cell5 = ViewBindings.findChildViewById(rootView, id);
      if (cell5 == null) {
        break missingId;
      }

      id = R.id.cell6;
      ConstraintLayout cell6 = ViewBindings.findChildViewById(rootView, id);
      if (cell6 == null) {
        break missingId;
      }

      id = R.id.cell7;
      ConstraintLayout cell7 = ViewBindings.findChildViewById(rootView, id);
      if (cell7 == null) {
        break missingId;
      }

      id = R.id.cell8;
      ConstraintLayout cell8 = ViewBindings.findChildViewById(rootView, id);
      if (cell8 == null) {
        break missingId;
      }

      id = R.id.cell9;
      ConstraintLayout cell9 = ViewBindings.findChildViewById(rootView, id);
      if (cell9 == null) {
        break missingId;
      }

      id = R.id.cell10;
      ConstraintLayout cell10 = ViewBindings.findChildViewById(rootView, id);
      if (cell10 == null) {
        break missingId;
      }

      id = R.id.cell11;
      ConstraintLayout cell11 = ViewBindings.findChildViewById(rootView, id);
      if (cell11 == null) {
        break missingId;
      }

      id = R.id.cell12;
      ConstraintLayout cell12 = ViewBindings.findChildViewById(rootView, id);
      if (cell12 == null) {
        break missingId;
      }

      id = R.id.enterButton;
      ImageButton enterButton = ViewBindings.findChildViewById(rootView, id);
      if (enterButton == null) {
        break missingId;
      }

      id = R.id.historyPanel;
      LinearLayout historyPanel = ViewBindings.findChildViewById(rootView, id);
      if (historyPanel == null) {
        break missingId;
      }

      id = R.id.inputField;
      EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.footerCell1;
      ConstraintLayout footerCell1 = ViewBindings.findChildViewById(rootView, id);
      if (footerCell1 == null) {
        break missingId;
      }

      id = R.id.footerCell2;
      ConstraintLayout footerCell2 = ViewBindings.findChildViewById(rootView, id);
      if (footerCell2 == null) {
        break missingId;
      }

      id = R.id.footerCell3;
      ConstraintLayout footerCell3 = ViewBindings.findChildViewById(rootView, id);
      if (footerCell3 == null) {
        break missingId;
      }

      id = R.id.footerCell4;
      ConstraintLayout footerCell4 = ViewBindings.findChildViewById(rootView, id);
      if (footerCell4 == null) {
        break missingId;
      }

      id = R.id.resultText;
      AutoSizeTextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // No id is assigned because this is a cast, not a lookup. A root of another type fails here
      // with ClassCastException, and only after the thirty-eight earlier lookups have succeeded.
      CoordinatorLayout rootCoordinator = (CoordinatorLayout) rootView;

      // The toolbar is the only lookup after the root cast, so a missing keypadToolbar is reported
      // only when the root type is already correct.
      id = R.id.keypadToolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new KeypadBinding((CoordinatorLayout) rootView, displayPanel, keyButton1, keyButton2,
          keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8, keyButton9,
          keyButton10, keyButton11, keyButton12, keyButton13, keyButton14, backspaceButton,
          clearButton, cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11,
          cell12, enterButton, historyPanel, inputField, footerCell1, footerCell2, footerCell3,
          footerCell4, resultText, hintText, rootCoordinator, toolbar);
    }
    // id holds the last lookup tried, which is the first missing view. getResourceName turns it
    // into a package:type/name string, and the exception names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
