/*
 * Gives typed access to a whole screen rooted in a CoordinatorLayout. The screen includes a
 * drawer, a navigation view with switches, a toolbar, a scroll view and a nested
 * InsightListBinding for an included layout. A caller either inflates the main_screen_3 layout
 * through inflate, which then calls bind, or calls bind on a view it already has. Either way the
 * private constructor receives every view, and the public final fields are fixed from then on.
 * bind resolves the included layout first and delegates its children to InsightListBinding.bind,
 * then looks up the remaining ids in a fixed order and throws on the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.activity.AppDrawerLayout;

public final class MainScreenBinding3 implements ViewBinding {
  /**
   * Returned by getRoot. coordinatorLayout holds the same object, because bind casts the root for
   * both.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Built from the view with id incLayInsightsCardLayout, so its getRoot is that included view,
   * not this screen's root. Its fields are resolved by its own bind.
   */
  @NonNull
  public final InsightListBinding insightBinding;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final ConstraintLayout panelOne;

  @NonNull
  public final ConstraintLayout panelTwo;

  @NonNull
  public final ConstraintLayout panelThree;

  @NonNull
  public final LinearLayout listContainer;

  @NonNull
  public final ConstraintLayout panelFour;

  @NonNull
  public final ConstraintLayout panelFive;

  @NonNull
  public final AutoSizeTextView autoTitle;

  /**
   * Located as a descendant of the CoordinatorLayout root through findChildViewById, so the drawer
   * is not the root of this tree.
   */
  @NonNull
  public final AppDrawerLayout drawerLayout;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final ImageView badgeIcon;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ConstraintLayout panelSix;

  @NonNull
  public final LinearLayout statusRow;

  @NonNull
  public final LinearLayout footerRow;

  @NonNull
  public final ConstraintLayout panelSeven;

  /**
   * Not found by id; bind assigns it by casting the root itself.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ConstraintLayout panelEight;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final NavigationView navigationView;

  /**
   * Declared as the framework android.widget.Switch. A view under this id of an unrelated class
   * would fail the implicit cast in bind.
   */
  @NonNull
  public final Switch darkModeSwitch;

  @NonNull
  public final AutoSizeTextView autoSubtitle;

  @NonNull
  public final Switch notificationSwitch;

  @NonNull
  public final AutoSizeTextView autoValue;

  @NonNull
  public final AutoSizeTextView autoLabel;

  @NonNull
  public final AutoSizeTextView autoHint;

  /**
   * Typed as plain View, so any view class with this id is accepted without a cast failure.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final ConstraintLayout panelNine;

  @NonNull
  public final AutoSizeTextView autoDetail;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView footerLabel;

  @NonNull
  public final AutoSizeTextView autoNote;

  @NonNull
  public final TextView versionText;

  /**
   * Only stores references and changes no view, so creating a binding has no visible effect on the
   * screen.
   */
  private MainScreenBinding3(@NonNull CoordinatorLayout rootView,
      @NonNull InsightListBinding insightBinding, @NonNull TextView primaryText,
      @NonNull TextView secondaryText, @NonNull ConstraintLayout panelOne,
      @NonNull ConstraintLayout panelTwo, @NonNull ConstraintLayout panelThree,
      @NonNull LinearLayout listContainer, @NonNull ConstraintLayout panelFour,
      @NonNull ConstraintLayout panelFive, @NonNull AutoSizeTextView autoTitle,
      @NonNull AppDrawerLayout drawerLayout, @NonNull ImageView leftIcon,
      @NonNull ImageView rightIcon, @NonNull ImageView badgeIcon, @NonNull ImageButton menuButton,
      @NonNull ImageView closeIcon, @NonNull ConstraintLayout panelSix,
      @NonNull LinearLayout statusRow, @NonNull LinearLayout footerRow,
      @NonNull ConstraintLayout panelSeven, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull ConstraintLayout panelEight, @NonNull NestedScrollView scrollView,
      @NonNull NavigationView navigationView, @NonNull Switch darkModeSwitch,
      @NonNull AutoSizeTextView autoSubtitle, @NonNull Switch notificationSwitch,
      @NonNull AutoSizeTextView autoValue, @NonNull AutoSizeTextView autoLabel,
      @NonNull AutoSizeTextView autoHint, @NonNull View dividerView,
      @NonNull ConstraintLayout panelNine, @NonNull AutoSizeTextView autoDetail,
      @NonNull TextView headerText, @NonNull Toolbar toolbar, @NonNull TextView footerText,
      @NonNull TextView footerLabel, @NonNull AutoSizeTextView autoNote,
      @NonNull TextView versionText) {
    this.rootView = rootView;
    this.insightBinding = insightBinding;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.panelOne = panelOne;
    this.panelTwo = panelTwo;
    this.panelThree = panelThree;
    this.listContainer = listContainer;
    this.panelFour = panelFour;
    this.panelFive = panelFive;
    this.autoTitle = autoTitle;
    this.drawerLayout = drawerLayout;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.badgeIcon = badgeIcon;
    this.menuButton = menuButton;
    this.closeIcon = closeIcon;
    this.panelSix = panelSix;
    this.statusRow = statusRow;
    this.footerRow = footerRow;
    this.panelSeven = panelSeven;
    this.coordinatorLayout = coordinatorLayout;
    this.panelEight = panelEight;
    this.scrollView = scrollView;
    this.navigationView = navigationView;
    this.darkModeSwitch = darkModeSwitch;
    this.autoSubtitle = autoSubtitle;
    this.notificationSwitch = notificationSwitch;
    this.autoValue = autoValue;
    this.autoLabel = autoLabel;
    this.autoHint = autoHint;
    this.dividerView = dividerView;
    this.panelNine = panelNine;
    this.autoDetail = autoDetail;
    this.headerText = headerText;
    this.toolbar = toolbar;
    this.footerText = footerText;
    this.footerLabel = footerLabel;
    this.autoNote = autoNote;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must add it itself.
   */
  @NonNull
  public static MainScreenBinding3 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attachToRoot false, so inflate returns the layout's own
   * root rather than the parent, and bind receives the CoordinatorLayout. When a parent is given,
   * it only supplies layout params, and attaching is done by hand with addView. With
   * attachToParent true and a null parent, addView throws NullPointerException.
   */
  @NonNull
  public static MainScreenBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_screen_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind's exceptions pass through unchanged. When attachToParent is true, a layout lacking a
    // required id fails here after its root has already been added to the parent.
    return bind(root);
  }

  /**
   * Returns a fully populated binding or throws, and lookup order decides which id is reported.
   * For example, with both navigation_view and settings_toolbar absent, the message names
   * navigation_view, which is looked up first.
   */
  @NonNull
  public static MainScreenBinding3 bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first one missing is reported.
    int id;
    // Each break leaves id at the lookup that failed, and control jumps to the message after the
    // block.
    missingId: {
      // The include is found first, and only its presence is checked here. Its own children are
      // checked by InsightListBinding.bind in the next step.
      id = R.id.incLayInsightsCardLayout;
      View incLayInsightsCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (incLayInsightsCardLayout == null) {
        break missingId;
      }
      // A missing child inside the include throws from InsightListBinding.bind with the inner id,
      // bypassing the labeled break and this method's message. An include root that is not a
      // ConstraintLayout throws ClassCastException there.
      InsightListBinding insightBinding = InsightListBinding.bind(incLayInsightsCardLayout);

      id = R.id.row_code_text;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.row_code_type_text;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = R.id.row_content_layout;
      ConstraintLayout panelOne = ViewBindings.findChildViewById(rootView, id);
      if (panelOne == null) {
        break missingId;
      }

      id = R.id.row_date_time_layout;
      ConstraintLayout panelTwo = ViewBindings.findChildViewById(rootView, id);
      if (panelTwo == null) {
        break missingId;
      }

      id = R.id.row_id_layout;
      ConstraintLayout panelThree = ViewBindings.findChildViewById(rootView, id);
      if (panelThree == null) {
        break missingId;
      }

      id = R.id.scannedCodeList;
      LinearLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.scannedCodeMainLayoutLayout;
      ConstraintLayout panelFour = ViewBindings.findChildViewById(rootView, id);
      if (panelFour == null) {
        break missingId;
      }

      id = R.id.scannedCodeNotePopUpLayoutLayout;
      ConstraintLayout panelFive = ViewBindings.findChildViewById(rootView, id);
      if (panelFive == null) {
        break missingId;
      }

      id = R.id.scannedCodeNotePopUpTitle;
      AutoSizeTextView autoTitle = ViewBindings.findChildViewById(rootView, id);
      if (autoTitle == null) {
        break missingId;
      }

      // findChildViewById searches each child subtree of the root, so views nested inside the
      // drawer are still reachable by later lookups. If an id occurs more than once, the first
      // match in child order is used.
      id = R.id.drawer_layout;
      AppDrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.logoLeft;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.logoRight;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.navIcon;
      ImageView badgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (badgeIcon == null) {
        break missingId;
      }

      id = R.id.navigation_menu;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.openNotesIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.openNotesLayout;
      ConstraintLayout panelSix = ViewBindings.findChildViewById(rootView, id);
      if (panelSix == null) {
        break missingId;
      }

      id = R.id.scannedDatePickerLayout;
      LinearLayout statusRow = ViewBindings.findChildViewById(rootView, id);
      if (statusRow == null) {
        break missingId;
      }

      id = R.id.scannedFilterLayout;
      LinearLayout footerRow = ViewBindings.findChildViewById(rootView, id);
      if (footerRow == null) {
        break missingId;
      }

      id = R.id.supportPhoneLayout;
      ConstraintLayout panelSeven = ViewBindings.findChildViewById(rootView, id);
      if (panelSeven == null) {
        break missingId;
      }

      // The root is cast only after the include and the earlier lookups succeed. A root that is
      // not a CoordinatorLayout fails here with ClassCastException, and the same cast is repeated
      // in the constructor call below.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.supportTextTitleLayout;
      ConstraintLayout panelEight = ViewBindings.findChildViewById(rootView, id);
      if (panelEight == null) {
        break missingId;
      }

      id = R.id.supportTextTitleScrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.navSwitchDarkMode;
      Switch darkModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (darkModeSwitch == null) {
        break missingId;
      }

      id = R.id.navSubheaderNotifications;
      AutoSizeTextView autoSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (autoSubtitle == null) {
        break missingId;
      }

      id = R.id.navSwitchNotifications;
      Switch notificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwitch == null) {
        break missingId;
      }

      id = R.id.navSubtitleNotifications;
      AutoSizeTextView autoValue = ViewBindings.findChildViewById(rootView, id);
      if (autoValue == null) {
        break missingId;
      }

      id = R.id.navSubtitleTorch;
      AutoSizeTextView autoLabel = ViewBindings.findChildViewById(rootView, id);
      if (autoLabel == null) {
        break missingId;
      }

      id = R.id.navSubtitleVibrate;
      AutoSizeTextView autoHint = ViewBindings.findChildViewById(rootView, id);
      if (autoHint == null) {
        break missingId;
      }

      // The lookup is not narrowed beyond View, so it can only fail because the id is absent.
      id = R.id.row_divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.report_header_layout;
      ConstraintLayout panelNine = ViewBindings.findChildViewById(rootView, id);
      if (panelNine == null) {
        break missingId;
      }

      id = R.id.row_data_text;
      AutoSizeTextView autoDetail = ViewBindings.findChildViewById(rootView, id);
      if (autoDetail == null) {
        break missingId;
      }

      id = R.id.row_info_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.settings_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.supportPhoneTitle;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.supportTextTitle;
      TextView footerLabel = ViewBindings.findChildViewById(rootView, id);
      if (footerLabel == null) {
        break missingId;
      }

      id = R.id.supportTextTitleText;
      AutoSizeTextView autoNote = ViewBindings.findChildViewById(rootView, id);
      if (autoNote == null) {
        break missingId;
      }

      id = R.id.terms_of_use_text_value;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. Many share a type, such as
      // ConstraintLayout or AutoSizeTextView, so a swap here would still compile and bind the
      // wrong views to fields.
      return new MainScreenBinding3((CoordinatorLayout) rootView, insightBinding, primaryText,
          secondaryText, panelOne, panelTwo, panelThree, listContainer, panelFour, panelFive,
          autoTitle, drawerLayout, leftIcon, rightIcon, badgeIcon, menuButton, closeIcon, panelSix,
          statusRow, footerRow, panelSeven, coordinatorLayout, panelEight, scrollView, navigationView,
          darkModeSwitch, autoSubtitle, notificationSwitch, autoValue, autoLabel, autoHint,
          dividerView, panelNine, autoDetail, headerText, toolbar, footerText, footerLabel,
          autoNote, versionText);
    }
    // getResourceName turns the failed id into its package:id/entry name. An id unknown to the
    // resources would raise Resources.NotFoundException instead of this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
