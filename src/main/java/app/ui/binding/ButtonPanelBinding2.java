/*
 * Binds a ConstraintLayout-rooted panel with three buttons, a text field, an inner layout, two
 * text views and a row container, keeping each as a public final field. Either inflate overload
 * creates the view tree and passes its root to bind. bind finds the eight children in a fixed
 * order and builds the binding only if every one exists. The constructor is private and reached
 * only from bind, so every field of a returned binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.ClearableEditText;

public final class ButtonPanelBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton firstButton;

  @NonNull
  public final AppCompatButton secondButton;

  @NonNull
  public final AppCompatButton thirdButton;

  @NonNull
  public final ClearableEditText searchField;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView countText;

  @NonNull
  public final AutoSizeTextView messageText;

  @NonNull
  public final LinearLayout buttonRow;

  /**
   * Stores the views as given; bind has already rejected nulls, so no checks are repeated here.
   */
  private ButtonPanelBinding2(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton firstButton, @NonNull AppCompatButton secondButton,
      @NonNull AppCompatButton thirdButton, @NonNull ClearableEditText searchField,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView countText,
      @NonNull AutoSizeTextView messageText, @NonNull LinearLayout buttonRow) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.searchField = searchField;
    this.contentLayout = contentLayout;
    this.countText = countText;
    this.messageText = messageText;
    this.buttonRow = buttonRow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached panel: with no parent, layout_ attributes on the layout's root get no
   * parent-made layout params, and nothing is attached.
   */
  @NonNull
  public static ButtonPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonPanelBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater so that inflate returns the layout's own root rather
    // than parent, and bind always runs on that root.
    View root = inflater.inflate(2131493199, parent, false);
    // attachToParent true requires a non-null parent, otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonPanelBinding2 bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in a fixed order and stop at the first null. If both the second button and the
    // count text are absent, only the second button is reported.
    missingId: {
      id = 2131296428;
      AppCompatButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = 2131296429;
      AppCompatButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = 2131296430;
      AppCompatButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = 2131296431;
      ClearableEditText searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = 2131296625;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131297002;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = 2131297003;
      AutoSizeTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = 2131297143;
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      // The root is cast only here, after all eight lookups. A ViewGroup root of another type that
      // holds all eight views fails at this point with a ClassCastException rather than a
      // missing-view message.
      return new ButtonPanelBinding2((ConstraintLayout) rootView, firstButton, secondButton,
          thirdButton, searchField, contentLayout, countText, messageText, buttonRow);
    }
    // Reached only through a break, with id left at the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
