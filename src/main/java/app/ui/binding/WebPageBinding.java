/*
 * Binds a CoordinatorLayout page that holds a toolbar, a WebView, a NorvanoAppButton and a
 * TextView. inflate builds the tree from a layout resource, attaches it when asked, and calls
 * bind. bind fetches eight children in ascending id order and casts the root between the fifth and
 * sixth lookups. It returns a binding only when all succeed, and coordinatorLayout and the private
 * root are then the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ixrozo.norvano.NorvanoAppButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WebPageBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout appbarContainer;

  @NonNull
  public final ConstraintLayout appTermsLayout;

  @NonNull
  public final NorvanoAppButton buttonsBar;

  @NonNull
  public final ConstraintLayout buttonLayout;

  @NonNull
  public final TextView buttonsBar1;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout fragmentAppbarContainer;

  @NonNull
  public final Toolbar fragmentToolbar;

  @NonNull
  public final WebView webView;

  private WebPageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout appbarContainer, @NonNull ConstraintLayout appTermsLayout,
      @NonNull NorvanoAppButton buttonsBar, @NonNull ConstraintLayout buttonLayout,
      @NonNull TextView buttonsBar1, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull LinearLayout fragmentAppbarContainer, @NonNull Toolbar fragmentToolbar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.appbarContainer = appbarContainer;
    this.appTermsLayout = appTermsLayout;
    this.buttonsBar = buttonsBar;
    this.buttonLayout = buttonLayout;
    this.buttonsBar1 = buttonsBar1;
    this.coordinatorLayout = coordinatorLayout;
    this.fragmentAppbarContainer = fragmentAppbarContainer;
    this.fragmentToolbar = fragmentToolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebPageBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent layout params and no attaching, so this overload never reaches
    // the addView branch.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree comes back unattached, so the attachToParent check below alone decides attaching.
    View root = inflater.inflate(2131492906, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebPageBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id left in id.
    int id;
    missingId: {
      // If appbarContainer is absent, id still holds this value at the break and the message names
      // it. The later ids are never tried.
      id = 2131296755;
      LinearLayout appbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appbarContainer == null) {
        break missingId;
      }

      id = 2131297028;
      ConstraintLayout appTermsLayout = ViewBindings.findChildViewById(rootView, id);
      if (appTermsLayout == null) {
        break missingId;
      }

      id = 2131297029;
      NorvanoAppButton buttonsBar = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBar == null) {
        break missingId;
      }

      id = 2131297030;
      ConstraintLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = 2131297031;
      TextView buttonsBar1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBar1 == null) {
        break missingId;
      }

      // The root is cast only after five children are found, so a missing child among those is
      // reported ahead of a wrong root class.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = 2131297033;
      LinearLayout fragmentAppbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentAppbarContainer == null) {
        break missingId;
      }

      id = 2131297034;
      Toolbar fragmentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fragmentToolbar == null) {
        break missingId;
      }

      id = 2131297035;
      // The view must be a WebView or a subclass. Any other view class under this id makes the
      // assignment throw ClassCastException.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new WebPageBinding((CoordinatorLayout) rootView, appbarContainer, appTermsLayout,
          buttonsBar, buttonLayout, buttonsBar1, coordinatorLayout, fragmentAppbarContainer,
          fragmentToolbar, webView);
    }
    // This is reached only through a break, so id always holds the last value assigned before the
    // failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
