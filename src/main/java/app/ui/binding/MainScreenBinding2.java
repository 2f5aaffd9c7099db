/*
 * Binds the main screen layout, whose root is a WindowInsetsCoordinatorLayout, and exposes twelve
 * descendant views plus the root again as mainLayoutRoot. Both inflate overloads end in bind; the
 * one-argument form inflates with no parent and leaves the root detached. bind looks up the
 * children by id one by one and stops at the first absent view, throwing a NullPointerException
 * with that view's resource name. The binding therefore exists only when every child was found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.fragments.WindowInsetsCoordinatorLayout;

public final class MainScreenBinding2 implements ViewBinding {
  /**
   * rootView backs getRoot(); mainLayoutRoot below holds the same object.
   */
  @NonNull
  private final WindowInsetsCoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final FloatingActionButton cameraButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final AppCompatButton footerPrimaryButton;

  @NonNull
  public final AppCompatButton footerSecondaryButton;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final ConstraintLayout mainContent;

  @NonNull
  public final WindowInsetsCoordinatorLayout mainLayoutRoot;

  @NonNull
  public final ConstraintLayout mainToolbarLayout;

  @NonNull
  public final AutoSizeTextView mainToolbarSubtitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Several parameters share a type: four ConstraintLayouts, two LinearLayouts, two
   * AppCompatButtons and two WindowInsetsCoordinatorLayouts. Also, recyclerView comes before
   * mainLayoutRoot, unlike the field order. A call that swaps same-typed arguments would still
   * compile and wire the wrong view, so the call in bind follows this exact order.
   */
  private MainScreenBinding2(@NonNull WindowInsetsCoordinatorLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull FloatingActionButton cameraButton,
      @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout footerLayout,
      @NonNull AppCompatButton footerPrimaryButton, @NonNull AppCompatButton footerSecondaryButton,
      @NonNull ConstraintLayout mainContainer, @NonNull ConstraintLayout mainContent,
      @NonNull RecyclerView recyclerView, @NonNull WindowInsetsCoordinatorLayout mainLayoutRoot,
      @NonNull ConstraintLayout mainToolbarLayout,
      @NonNull AutoSizeTextView mainToolbarSubtitle, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.cameraButton = cameraButton;
    this.contentLayout = contentLayout;
    this.footerLayout = footerLayout;
    this.footerPrimaryButton = footerPrimaryButton;
    this.footerSecondaryButton = footerSecondaryButton;
    this.mainContainer = mainContainer;
    this.mainContent = mainContent;
    this.recyclerView = recyclerView;
    this.mainLayoutRoot = mainLayoutRoot;
    this.mainToolbarLayout = mainToolbarLayout;
    this.mainToolbarSubtitle = mainToolbarSubtitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public WindowInsetsCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build the root's layout params from, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded; the root is added with addView after inflation, which
    // throws if attachToParent is true and parent is null.
    View root = inflater.inflate(2131492904, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding2 bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null, so when several views are absent
      // only the earliest one is reported.
      id = 2131296755;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = 2131296870;
      FloatingActionButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = 2131296871;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131296872;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131296873;
      AppCompatButton footerPrimaryButton = ViewBindings.findChildViewById(rootView, id);
      if (footerPrimaryButton == null) {
        break missingId;
      }

      id = 2131296874;
      AppCompatButton footerSecondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (footerSecondaryButton == null) {
        break missingId;
      }

      id = 2131296875;
      ConstraintLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = 2131296876;
      ConstraintLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = 2131296877;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // mainLayoutRoot is the root itself, so no lookup can fail for it; the cast throws
      // ClassCastException if the bound view is of another type, and runs only after the nine
      // lookups before it succeeded.
      WindowInsetsCoordinatorLayout mainLayoutRoot = (WindowInsetsCoordinatorLayout) rootView;

      id = 2131296879;
      ConstraintLayout mainToolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbarLayout == null) {
        break missingId;
      }

      id = 2131296880;
      AutoSizeTextView mainToolbarSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbarSubtitle == null) {
        break missingId;
      }

      id = 2131296881;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as mainLayoutRoot, in the constructor's
      // parameter order.
      return new MainScreenBinding2((WindowInsetsCoordinatorLayout) rootView, bottomBar,
          cameraButton, contentLayout, footerLayout, footerPrimaryButton, footerSecondaryButton,
          mainContainer, mainContent, recyclerView, mainLayoutRoot, mainToolbarLayout,
          mainToolbarSubtitle, toolbar);
    }
    // For example, if cameraButton is absent, id still holds the value set just before its lookup,
    // so the message names that view's resource rather than bottomBar's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
