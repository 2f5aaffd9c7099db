/*
 * Inflates and binds a screen with a FrameLayout root holding nine required children: a Toolbar,
 * an AppBarLayout, a Guideline, a MapOverlayButtons view, an included sub-layout, a title
 * TextView, a ConstraintLayout, a ProgressBar and an inner FrameLayout. bind walks these children
 * in a fixed order and throws at the first one missing. The included sub-layout is found as a
 * plain View and handed to IncludedProgressBinding.bind, and that nested binding is stored instead
 * of the raw view. The toolbar and overlay-button IDs match those in MapScreenBinding2.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.ixrozo.norvano.MapOverlayButtons;

public final class ToolbarScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final MapOverlayButtons overlayButtons;

  /**
   * Holds the nested binding for the included sub-layout rather than the included root view
   * itself.
   */
  @NonNull
  public final IncludedProgressBinding includedProgress;

  @NonNull
  public final TextView titleView;

  /**
   * Unlike several other bindings here, contentLayout is a child found by ID, not the root cast.
   * Since the root is a FrameLayout, this is always a different object from getRoot().
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * This FrameLayout is found by ID below the root, so it is separate from the FrameLayout
   * returned by getRoot().
   */
  @NonNull
  public final FrameLayout frameLayout;

  private ToolbarScreenBinding(@NonNull FrameLayout rootView, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout appBarLayout, @NonNull Guideline guideline,
      @NonNull MapOverlayButtons overlayButtons, @NonNull IncludedProgressBinding includedProgress,
      @NonNull TextView titleView, @NonNull ConstraintLayout contentLayout,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.appBarLayout = appBarLayout;
    this.guideline = guideline;
    this.overlayButtons = overlayButtons;
    this.includedProgress = includedProgress;
    this.titleView = titleView;
    this.contentLayout = contentLayout;
    this.progressBar = progressBar;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching; the caller receives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives this layout's own FrameLayout root. The
    // parent, if given, only supplies layout params, and attaching afterwards requires it to be
    // non-null.
    View root = inflater.inflate(2131492912, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarScreenBinding bind(@NonNull View rootView) {
    int id;
    // All nine checks break to the single throw after the block. id is set before each lookup, so
    // the message always names the ID of the first child that was not found.
    missingId: {
      id = 2131296382;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131296457;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = 2131296954;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = 2131297177;
      MapOverlayButtons overlayButtons = ViewBindings.findChildViewById(rootView, id);
      if (overlayButtons == null) {
        break missingId;
      }

      id = 2131297179;
      // Looked up as a plain View because only its nested binding is kept. The null check must
      // come first so that the nested bind is never handed null.
      View includedProgress = ViewBindings.findChildViewById(rootView, id);
      if (includedProgress == null) {
        break missingId;
      }
      // The nested bind runs before the title, content, progress and frame lookups. Any exception
      // it throws therefore surfaces ahead of a missing-view error for those later children.
      IncludedProgressBinding binding_includedProgress = IncludedProgressBinding.bind(includedProgress);

      id = 2131297181;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131297182;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131297183;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131297184;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after every child, including the nested binding, has
      // been resolved.
      return new ToolbarScreenBinding((FrameLayout) rootView, toolbar, appBarLayout, guideline,
          overlayButtons, binding_includedProgress, titleView, contentLayout, progressBar,
          frameLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
