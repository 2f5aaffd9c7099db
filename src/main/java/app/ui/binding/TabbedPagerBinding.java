/*
 * Binds the tabbed pager screen, rooted at a WindowInsetsCoordinatorLayout, to its public views
 * plus a nested ToolbarContainerBinding for the included toolbar. Both inflate forms inflate the
 * layout without attaching it, optionally add the new root to the parent, and hand it to bind.
 * bind casts the root, then resolves sixteen ids in a fixed order, breaking to the shared throw on
 * the first miss. Only after every lookup succeeds is the private constructor called, so all
 * fields are set together.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.adapters.NorvanoViewPager;
import com.ixrozo.norvano.fragments.WindowInsetsCoordinatorLayout;

public final class TabbedPagerBinding implements ViewBinding {
  /**
   * Same object as contentLayout: bind passes the root view for both, so getRoot and contentLayout
   * are interchangeable.
   */
  @NonNull
  private final WindowInsetsCoordinatorLayout rootLayout;

  @NonNull
  public final WindowInsetsCoordinatorLayout contentLayout;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final AppCompatButton actionButton;

  /**
   * Holds the bindings for the children of the view with id include_toolbar; bind creates it right
   * after that view is found, before the remaining lookups.
   */
  @NonNull
  public final ToolbarContainerBinding includedBinding;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final AutoSizeTextView titleText;

  @NonNull
  public final ImageView iconStart;

  @NonNull
  public final ImageView iconEnd;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final View shadowView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ConstraintLayout pagerLayout;

  @NonNull
  public final AutoSizeTextView subtitleText;

  @NonNull
  public final NorvanoViewPager viewPager;

  private TabbedPagerBinding(@NonNull WindowInsetsCoordinatorLayout rootLayout,
      @NonNull WindowInsetsCoordinatorLayout contentLayout, @NonNull ConstraintLayout topLayout,
      @NonNull ConstraintLayout bottomLayout, @NonNull AppCompatButton actionButton,
      @NonNull ToolbarContainerBinding includedBinding, @NonNull Guideline guideline,
      @NonNull View dividerView, @NonNull ConstraintLayout headerLayout,
      @NonNull AutoSizeTextView titleText, @NonNull ImageView iconStart,
      @NonNull ImageView iconEnd, @NonNull FrameLayout frameLayout, @NonNull View shadowView,
      @NonNull TabLayout tabLayout, @NonNull ConstraintLayout pagerLayout,
      @NonNull AutoSizeTextView subtitleText, @NonNull NorvanoViewPager viewPager) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.topLayout = topLayout;
    this.bottomLayout = bottomLayout;
    this.actionButton = actionButton;
    this.includedBinding = includedBinding;
    this.guideline = guideline;
    this.dividerView = dividerView;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.iconStart = iconStart;
    this.iconEnd = iconEnd;
    this.frameLayout = frameLayout;
    this.shadowView = shadowView;
    this.tabLayout = tabLayout;
    this.pagerLayout = pagerLayout;
    this.subtitleText = subtitleText;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public WindowInsetsCoordinatorLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static TabbedPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form passes null and false, so the root is inflated without parent layout
    // params and is not attached anywhere; the caller must add getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabbedPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the new root rather than parent;
    // the attach happens separately below, which keeps bind working on this layout's own root.
    View root = inflater.inflate(R.layout.activity_tabbed_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabbedPagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast is the first step, so a root of another class fails with ClassCastException
      // before any id is checked.
      WindowInsetsCoordinatorLayout contentLayout = (WindowInsetsCoordinatorLayout) rootView;

      id = R.id.adapter_top_layout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.pager_bottom_layout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.pager_action_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.include_toolbar;
      // The include is found as a plain View and then bound as its own subtree; only a null result
      // here breaks out, while anything ToolbarContainerBinding.bind throws passes straight to the
      // caller.
      View includedContainer = ViewBindings.findChildViewById(rootView, id);
      if (includedContainer == null) {
        break missingId;
      }
      ToolbarContainerBinding includedBinding = ToolbarContainerBinding.bind(includedContainer);

      id = R.id.guideline7;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.adapter_header_main_layout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.adapter_title_txt;
      AutoSizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.icon_start;
      ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
      if (iconStart == null) {
        break missingId;
      }

      id = R.id.icon_end;
      ImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
      if (iconEnd == null) {
        break missingId;
      }

      // frameLayout holds the view with id badge_layout.
      id = R.id.badge_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // pagerLayout holds adapter_layout, which is distinct from headerLayout
      // (adapter_header_main_layout) and topLayout (adapter_top_layout).
      id = R.id.adapter_layout;
      ConstraintLayout pagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (pagerLayout == null) {
        break missingId;
      }

      id = R.id.adapter_subtitle_txt;
      AutoSizeTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.view_pager;
      NorvanoViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new TabbedPagerBinding((WindowInsetsCoordinatorLayout) rootView, contentLayout,
          topLayout, bottomLayout, actionButton, includedBinding, guideline, dividerView,
          headerLayout, titleText, iconStart, iconEnd, frameLayout, shadowView, tabLayout,
          pagerLayout, subtitleText, viewPager);
    }
    // Example: if tab_layout is the first absent id, the message is Missing required view with ID:
    // followed by its resource name, package:id/tab_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
