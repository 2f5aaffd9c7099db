/*
 * Binds the main screen layout, whose root is a WindowInsetsCoordinatorLayout, to eleven typed
 * fields. These are header, content, footer and tab containers, an add button, two app buttons, a
 * view pager, a toolbar and a divider. inflate, with or without a parent, builds the tree detached
 * and passes the root to bind. bind resolves ten child ids in order, casts the root for the
 * coordinator field and constructs the holder, or throws naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.NorvanoAppButton;
import com.ixrozo.norvano.adapters.NorvanoViewPager;
import com.ixrozo.norvano.fragments.WindowInsetsCoordinatorLayout;

public final class MainScreenBinding4 implements ViewBinding {
  @NonNull
  private final WindowInsetsCoordinatorLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  /**
   * A material FloatingActionButton, so the view with the id addButton must be that class or a
   * subclass of it.
   */
  @NonNull
  public final FloatingActionButton addButton;

  /**
   * Uses the id contentLayout, the same name CardItemBinding2 uses, but here the view is a
   * LinearLayout. The expected type depends on which layout the root came from.
   */
  @NonNull
  public final LinearLayout contentLayout;

  /**
   * primaryButton and secondaryButton share the project's button type and sit next to each other
   * in the constructor, so swapped arguments would compile; keep their order matched with bind.
   */
  @NonNull
  public final NorvanoAppButton primaryButton;

  @NonNull
  public final NorvanoAppButton secondaryButton;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final LinearLayout tabContainer;

  /**
   * Typed as the project's view pager class. A layout declaring a different pager class under this
   * id fails the assignment in bind.
   */
  @NonNull
  public final NorvanoViewPager viewPager;

  /**
   * The root itself, not a child, so it needs no id. It equals the value getRoot returns.
   */
  @NonNull
  public final WindowInsetsCoordinatorLayout coordinator;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Typed as a plain View, so any view class placed under the id divider satisfies bind.
   */
  @NonNull
  public final View divider;

  private MainScreenBinding4(@NonNull WindowInsetsCoordinatorLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull FloatingActionButton addButton,
      @NonNull LinearLayout contentLayout, @NonNull NorvanoAppButton primaryButton,
      @NonNull NorvanoAppButton secondaryButton, @NonNull ConstraintLayout footerLayout,
      @NonNull LinearLayout tabContainer, @NonNull NorvanoViewPager viewPager,
      @NonNull WindowInsetsCoordinatorLayout coordinator, @NonNull Toolbar toolbar,
      @NonNull View divider) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.addButton = addButton;
    this.contentLayout = contentLayout;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.footerLayout = footerLayout;
    this.tabContainer = tabContainer;
    this.viewPager = viewPager;
    this.coordinator = coordinator;
    this.toolbar = toolbar;
    this.divider = divider;
  }

  @Override
  @NonNull
  public WindowInsetsCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding4 inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attachment. Use the three-argument form to supply
    // a parent so the root gets LayoutParams from it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding4 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the layout root that bind casts. When
    // attachToParent is true the root is added afterwards through addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding4 bind(@NonNull View rootView) {
    // Any lookup that fails breaks out of the block to report the missing id.
    int id;
    missingId: {
      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.addButton;
      FloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.primaryButton;
      NorvanoAppButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      NorvanoAppButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.viewPager;
      NorvanoViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // No id is assigned because nothing is looked up. A root that is not a
      // WindowInsetsCoordinatorLayout throws ClassCastException here rather than producing the
      // missing-id message.
      WindowInsetsCoordinatorLayout coordinator = (WindowInsetsCoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new MainScreenBinding4((WindowInsetsCoordinatorLayout) rootView, headerLayout,
          addButton, contentLayout, primaryButton, secondaryButton, footerLayout, tabContainer,
          viewPager, coordinator, toolbar, divider);
    }
    // Reached only by a break. id names the first absent view, for example divider when every
    // earlier lookup succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
