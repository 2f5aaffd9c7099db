/*
 * Binds a screen whose root is a CoordinatorLayout holding buttons, several linear layouts, an
 * empty-state view, a bottom bar, a list, a top bar and a toolbar. Both inflate overloads produce
 * the root and hand it to bind. bind resolves eleven children in a fixed order and builds the
 * binding once all of them exist; otherwise it throws, naming the first missing id. The root is
 * kept twice: as rootView for getRoot and as the public coordinator field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.BarrelsListTopBar;
import com.ixrozo.norvano.ListEmptyView;

public final class MainScreenBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final AppCompatButton retryButton;

  @NonNull
  public final ListEmptyView emptyView;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final RecyclerView listView;

  /**
   * The same CoordinatorLayout that getRoot returns, exposed as a field for callers.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final BarrelsListTopBar topBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout bodyLayout;

  /**
   * Private, so bind is the only way to build a binding, and bind only gets here with every
   * argument non-null.
   */
  private MainScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageButton backButton,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout footerLayout,
      @NonNull AppCompatButton retryButton, @NonNull ListEmptyView emptyView,
      @NonNull ImageButton menuButton, @NonNull ConstraintLayout bottomBar,
      @NonNull RecyclerView listView, @NonNull CoordinatorLayout coordinator,
      @NonNull BarrelsListTopBar topBar, @NonNull Toolbar toolbar,
      @NonNull LinearLayout bodyLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.retryButton = retryButton;
    this.emptyView = emptyView;
    this.menuButton = menuButton;
    this.bottomBar = bottomBar;
    this.listView = listView;
    this.coordinator = coordinator;
    this.topBar = topBar;
    this.toolbar = toolbar;
    this.bodyLayout = bodyLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with no parent and no attach, so the root's layout_ attributes get no
   * parent-made layout params.
   */
  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own CoordinatorLayout rather than
    // parent, which both bind and getRoot rely on.
    View root = inflater.inflate(2131492899, parent, false);
    // attachToParent true needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // The order matters only for reporting: the first of the eleven ids with no matching
    // descendant is the one named in the exception.
    missingId: {
      id = 2131296502;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = 2131296503;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131296504;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131296505;
      AppCompatButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = 2131296506;
      ListEmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = 2131296511;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = 2131296512;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = 2131296513;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // A ViewGroup root that is not a CoordinatorLayout fails here with a ClassCastException
      // after the first eight lookups. Later missing views, such as the toolbar, are then never
      // reported.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = 2131296523;
      BarrelsListTopBar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = 2131296527;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131296755;
      LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      return new MainScreenBinding((CoordinatorLayout) rootView, backButton, headerLayout,
          footerLayout, retryButton, emptyView, menuButton, bottomBar, listView, coordinator,
          topBar, toolbar, bodyLayout);
    }
    // id is left at the failed lookup, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
