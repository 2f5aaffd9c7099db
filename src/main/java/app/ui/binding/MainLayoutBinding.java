/*
 * Binds a tree rooted at a WindowInsetsCoordinatorLayout that holds a toolbar, a view pager, a
 * segmented control, two NorvanoAppButtons, a floating action button and several text views.
 * inflate creates the tree from a layout resource, attaches it if asked, and passes it to bind.
 * bind fetches twenty children in ascending id order and casts the root. The private constructor
 * gets the views only when every lookup succeeds. The root appears twice in each instance: as the
 * private rootView returned by getRoot and as the public coordinatorLayout field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.ImageSegmentedControl;
import com.ixrozo.norvano.NorvanoAppButton;
import com.ixrozo.norvano.adapters.NorvanoViewPager;
import com.ixrozo.norvano.fragments.WindowInsetsCoordinatorLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainLayoutBinding implements ViewBinding {
  @NonNull
  private final WindowInsetsCoordinatorLayout rootView;

  @NonNull
  public final LinearLayout appbarContainer;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Toolbar fragmentToolbar;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final FloatingActionButton actionButton;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final LinearLayout pageFooter;

  @NonNull
  public final NorvanoAppButton appBackButton;

  @NonNull
  public final NorvanoAppButton appNextButton;

  @NonNull
  public final ImageSegmentedControl menuControl;

  @NonNull
  public final ConstraintLayout menuOverlay;

  /**
   * It is set from the same cast root as rootView, so changes made through either reference act on
   * one view.
   */
  @NonNull
  public final WindowInsetsCoordinatorLayout coordinatorLayout;

  @NonNull
  public final AutoSizeTextView pageTitle;

  @NonNull
  public final TextSwitcher pageTitleText;

  @NonNull
  public final ConstraintLayout pagerLayout;

  @NonNull
  public final NorvanoViewPager pager;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final TextView pageTitleTextCentered;

  @NonNull
  public final TextView subtitleText;

  /**
   * It is declared as plain View, so bind accepts any view class under this id. Every other child
   * is checked against its declared class by its assignment in bind.
   */
  @NonNull
  public final View divider;

  private MainLayoutBinding(@NonNull WindowInsetsCoordinatorLayout rootView,
      @NonNull LinearLayout appbarContainer, @NonNull FrameLayout frameLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull Toolbar fragmentToolbar,
      @NonNull LinearLayout content, @NonNull FloatingActionButton actionButton,
      @NonNull ConstraintLayout headerLayout, @NonNull LinearLayout pageFooter,
      @NonNull NorvanoAppButton appBackButton, @NonNull NorvanoAppButton appNextButton,
      @NonNull ImageSegmentedControl menuControl, @NonNull ConstraintLayout menuOverlay,
      @NonNull WindowInsetsCoordinatorLayout coordinatorLayout,
      @NonNull AutoSizeTextView pageTitle, @NonNull TextSwitcher pageTitleText,
      @NonNull ConstraintLayout pagerLayout, @NonNull NorvanoViewPager pager,
      @NonNull ConstraintLayout infoLayout, @NonNull TextView pageTitleTextCentered,
      @NonNull TextView subtitleText, @NonNull View divider) {
    this.rootView = rootView;
    this.appbarContainer = appbarContainer;
    this.frameLayout = frameLayout;
    this.contentLayout = contentLayout;
    this.fragmentToolbar = fragmentToolbar;
    this.content = content;
    this.actionButton = actionButton;
    this.headerLayout = headerLayout;
    this.pageFooter = pageFooter;
    this.appBackButton = appBackButton;
    this.appNextButton = appNextButton;
    this.menuControl = menuControl;
    this.menuOverlay = menuOverlay;
    this.coordinatorLayout = coordinatorLayout;
    this.pageTitle = pageTitle;
    this.pageTitleText = pageTitleText;
    this.pagerLayout = pagerLayout;
    this.pager = pager;
    this.infoLayout = infoLayout;
    this.pageTitleTextCentered = pageTitleTextCentered;
    this.subtitleText = subtitleText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public WindowInsetsCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no parent layout params and skips the attach branch, so the
    // caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. Attaching happens in the next step, before bind runs, so a
    // failing bind leaves root already added to parent.
    View root = inflater.inflate(2131492905, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id left in id.
    int id;
    missingId: {
      // A failure here leaves id at 2131296755, the first value tried. When several children are
      // missing, the message names the one earliest in this sequence.
      id = 2131296755;
      LinearLayout appbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appbarContainer == null) {
        break missingId;
      }

      id = 2131296917;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131296921;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131296922;
      Toolbar fragmentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fragmentToolbar == null) {
        break missingId;
      }

      id = 2131297149;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = 2131297511;
      FloatingActionButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131297512;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131297513;
      LinearLayout pageFooter = ViewBindings.findChildViewById(rootView, id);
      if (pageFooter == null) {
        break missingId;
      }

      id = 2131297514;
      NorvanoAppButton appBackButton = ViewBindings.findChildViewById(rootView, id);
      if (appBackButton == null) {
        break missingId;
      }

      id = 2131297515;
      NorvanoAppButton appNextButton = ViewBindings.findChildViewById(rootView, id);
      if (appNextButton == null) {
        break missingId;
      }

      id = 2131297518;
      ImageSegmentedControl menuControl = ViewBindings.findChildViewById(rootView, id);
      if (menuControl == null) {
        break missingId;
      }

      id = 2131297519;
      ConstraintLayout menuOverlay = ViewBindings.findChildViewById(rootView, id);
      if (menuOverlay == null) {
        break missingId;
      }

      // The cast is placed between the menuOverlay and pageTitle lookups. A root of another class
      // throws ClassCastException only after the twelve earlier children have been found.
      WindowInsetsCoordinatorLayout coordinatorLayout = (WindowInsetsCoordinatorLayout) rootView;

      id = 2131297521;
      AutoSizeTextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = 2131297522;
      TextSwitcher pageTitleText = ViewBindings.findChildViewById(rootView, id);
      if (pageTitleText == null) {
        break missingId;
      }

      id = 2131297523;
      ConstraintLayout pagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (pagerLayout == null) {
        break missingId;
      }

      id = 2131297524;
      // The pager is fetched like any other child. This binding sets up no adapter or pages on it.
      NorvanoViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = 2131297651;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = 2131297985;
      TextView pageTitleTextCentered = ViewBindings.findChildViewById(rootView, id);
      if (pageTitleTextCentered == null) {
        break missingId;
      }

      id = 2131298043;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131298092;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The already-cast coordinatorLayout fills both the rootView and coordinatorLayout
      // parameters, so no second cast is needed.
      return new MainLayoutBinding(coordinatorLayout, appbarContainer, frameLayout,
          contentLayout, fragmentToolbar, content, actionButton, headerLayout, pageFooter,
          appBackButton, appNextButton, menuControl, menuOverlay, coordinatorLayout, pageTitle,
          pageTitleText, pagerLayout, pager, infoLayout, pageTitleTextCentered, subtitleText,
          divider);
    }
    // The id left by the break becomes its resource name. An id unknown to these resources would
    // make getResourceName throw Resources.NotFoundException before the NullPointerException below
    // is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
