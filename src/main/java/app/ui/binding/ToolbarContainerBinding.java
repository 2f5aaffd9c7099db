/*
 * Binds a FrameLayout-rooted screen with header and body frames and a toolbar. bind finds the
 * three children by id in that order and throws naming the first missing one. It then casts the
 * root, exposing it both through getRoot and as the container field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.ixrozo.norvano.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolbarContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final FrameLayout body;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The root itself, not a child: bind fills it from the same cast as rootView.
   */
  @NonNull
  public final FrameLayout container;

  private ToolbarContainerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout header,
      @NonNull FrameLayout body, @NonNull Toolbar toolbar, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.header = header;
    this.body = body;
    this.toolbar = toolbar;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.body;
      FrameLayout body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Cast only after all three lookups succeed, so a root that is not a FrameLayout fails with
      // ClassCastException rather than a missing-view error.
      FrameLayout container = (FrameLayout) rootView;

      return new ToolbarContainerBinding((FrameLayout) rootView, header, body, toolbar, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
