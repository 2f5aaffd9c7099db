/*
 * Binds a ConstraintLayout root holding one MesuredHeightWebView, exposing the root both through
 * getRoot and as resizableLayout. bind looks up the web view first and casts the root only after
 * that view is found.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrozo.norvano.MesuredHeightWebView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WebViewBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MesuredHeightWebView webView;

  @NonNull
  public final ConstraintLayout resizableLayout;

  private WebViewBinding2(@NonNull ConstraintLayout rootView,
      @NonNull MesuredHeightWebView webView, @NonNull ConstraintLayout resizableLayout) {
    this.rootView = rootView;
    this.webView = webView;
    this.resizableLayout = resizableLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewBinding2 bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = 2131296507;
      MesuredHeightWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // If the web view is missing, the NullPointerException is thrown before this cast can reject
      // a root that is not a ConstraintLayout.
      ConstraintLayout resizableLayout = (ConstraintLayout) rootView;

      // The rootView and resizableLayout arguments are the same root view.
      return new WebViewBinding2((ConstraintLayout) rootView, webView, resizableLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
