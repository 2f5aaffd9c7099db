/*
 * Wraps a ConstraintLayout root that holds two fragment containers and a ComposeView, giving them
 * as public final fields. inflate builds the tree from a layout resource and hands it to bind.
 * bind alone finds the children and calls the private constructor, so every instance has all three
 * views set. Each call to bind does fresh lookups and shares nothing with other instances.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentHostBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView configurationFragment;

  @NonNull
  public final FragmentContainerView dashboardFragment;

  @NonNull
  public final ComposeView fragmentCompose;

  private FragmentHostBinding2(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView configurationFragment,
      @NonNull FragmentContainerView dashboardFragment, @NonNull ComposeView fragmentCompose) {
    this.rootView = rootView;
    this.configurationFragment = configurationFragment;
    this.dashboardFragment = dashboardFragment;
    this.fragmentCompose = fragmentCompose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view. Attaching is done by hand below, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(2131493045, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostBinding2 bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = 2131297131;
      // The generic lookup returns whatever type the assignment expects. A view of another class
      // under this id throws ClassCastException here instead of taking the null break.
      FragmentContainerView configurationFragment = ViewBindings.findChildViewById(rootView, id);
      if (configurationFragment == null) {
        break missingId;
      }

      id = 2131297396;
      FragmentContainerView dashboardFragment = ViewBindings.findChildViewById(rootView, id);
      if (dashboardFragment == null) {
        break missingId;
      }

      id = 2131297656;
      ComposeView fragmentCompose = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCompose == null) {
        break missingId;
      }

      // The root is cast only here, after all three lookups pass, so a root that is not a
      // ConstraintLayout is reported only when no child is missing.
      return new FragmentHostBinding2((ConstraintLayout) rootView, configurationFragment,
          dashboardFragment, fragmentCompose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
