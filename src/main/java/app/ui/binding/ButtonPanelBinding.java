/*
 * Binds a panel layout to typed fields: two side panels, a content area, three buttons, and
 * several text and image views. Its root is not a view from the layout itself. inflate adds the
 * layout's views to a caller-supplied parent and then binds against that parent, so getRoot
 * returns the parent. bind can also be called directly on any view that already contains all
 * eleven ids. Lookups run in a fixed order, and the first absent id aborts construction with an
 * exception naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonPanelBinding implements ViewBinding {
  /**
   * Typed as View rather than a concrete layout because it is whatever was passed to bind, which
   * for inflate is the parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout rightPanel;

  @NonNull
  public final TextView label;

  @NonNull
  public final AppCompatButton primaryButton;

  @NonNull
  public final AutoSizeTextView description;

  @NonNull
  public final AppCompatButton secondaryButton;

  @NonNull
  public final TextView caption;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final AutoSizeTextView hint;

  private ButtonPanelBinding(@NonNull View rootView, @NonNull LinearLayout leftPanel,
      @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout rightPanel,
      @NonNull TextView label, @NonNull AppCompatButton primaryButton,
      @NonNull AutoSizeTextView description, @NonNull AppCompatButton secondaryButton,
      @NonNull TextView caption, @NonNull ImageView badge, @NonNull AppCompatButton actionButton,
      @NonNull AutoSizeTextView hint) {
    this.rootView = rootView;
    this.leftPanel = leftPanel;
    this.contentLayout = contentLayout;
    this.rightPanel = rightPanel;
    this.label = label;
    this.primaryButton = primaryButton;
    this.description = description;
    this.secondaryButton = secondaryButton;
    this.caption = caption;
    this.badge = badge;
    this.actionButton = actionButton;
    this.hint = hint;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent is required: the layout's views are attached to it, and it becomes the binding's root.
   */
  @NonNull
  public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a message of just parent, before anything is inflated or attached.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Views are inflated straight into the parent, which then serves as the root.
    inflater.inflate(R.layout.btn_panel, parent);
    // Binding against parent means the lookups search all of parent's children, not only the views
    // just added. A parent that already holds a view with one of these ids may have that view
    // picked instead.
    return bind(parent);
  }

  /**
   * Looks up the eleven children in field order, from left_panel to hint. id is assigned before
   * each lookup, so when one returns null the break leaves id holding that view's id. For example,
   * a layout lacking only panel_badge passes eight lookups and then throws naming panel_badge.
   */
  @NonNull
  public static ButtonPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.left_panel;
      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.right_panel;
      LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.panel_label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.primaryButton;
      AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.description;
      AutoSizeTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.panel_badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.actionButton;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.hint;
      AutoSizeTextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View type is accepted as the root here.
      return new ButtonPanelBinding(rootView, leftPanel, contentLayout, rightPanel, label,
          primaryButton, description, secondaryButton, caption, badge, actionButton, hint);
    }
    // Converts the failing numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
