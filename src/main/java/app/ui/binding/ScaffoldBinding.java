/*
 * Binds a ConstraintLayout-rooted screen with a floating action button, a toolbar, several nested
 * ConstraintLayouts and FrameLayouts, and an AppCompat button, keeping each as a public final
 * field. Both inflate overloads create the view tree and pass its root to bind. bind looks up
 * eleven children in a fixed order and builds the binding only when all of them are present. The
 * root is exposed twice: through getRoot() and as mainLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ScaffoldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind assigns it from the root by a cast.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final FloatingActionButton addButton;

  @NonNull
  public final ConstraintLayout listLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout filterLayout;

  @NonNull
  public final FrameLayout filterFrame;

  @NonNull
  public final ConstraintLayout sortLayout;

  @NonNull
  public final FrameLayout sortFrame;

  @NonNull
  public final AppCompatButton applyButton;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final FrameLayout footerFrame;

  @NonNull
  public final FrameLayout overlayFrame;

  /**
   * Takes every view already resolved; it is reached only from bind, so no argument is null.
   */
  private ScaffoldBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout mainLayout,
      @NonNull FloatingActionButton addButton, @NonNull ConstraintLayout listLayout,
      @NonNull Toolbar toolbar, @NonNull ConstraintLayout filterLayout,
      @NonNull FrameLayout filterFrame, @NonNull ConstraintLayout sortLayout,
      @NonNull FrameLayout sortFrame, @NonNull AppCompatButton applyButton,
      @NonNull ConstraintLayout footerLayout, @NonNull FrameLayout footerFrame,
      @NonNull FrameLayout overlayFrame) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.addButton = addButton;
    this.listLayout = listLayout;
    this.toolbar = toolbar;
    this.filterLayout = filterLayout;
    this.filterFrame = filterFrame;
    this.sortLayout = sortLayout;
    this.sortFrame = sortFrame;
    this.applyButton = applyButton;
    this.footerLayout = footerLayout;
    this.footerFrame = footerFrame;
    this.overlayFrame = overlayFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the layout root gets no layout params from a parent.
   */
  @NonNull
  public static ScaffoldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScaffoldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root, not parent; bind needs
    // that root to cast and to search.
    View root = inflater.inflate(2131492900, parent, false);
    // attachToParent true with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScaffoldBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // This cast runs before any lookup. A root that is not a ConstraintLayout throws a
      // ClassCastException before any child is searched, so no missing-view message is ever
      // produced for it.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = 2131296649;
      FloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = 2131296716;
      ConstraintLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = 2131296771;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131296857;
      ConstraintLayout filterLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterLayout == null) {
        break missingId;
      }

      id = 2131296906;
      FrameLayout filterFrame = ViewBindings.findChildViewById(rootView, id);
      if (filterFrame == null) {
        break missingId;
      }

      id = 2131296911;
      ConstraintLayout sortLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortLayout == null) {
        break missingId;
      }

      id = 2131296917;
      FrameLayout sortFrame = ViewBindings.findChildViewById(rootView, id);
      if (sortFrame == null) {
        break missingId;
      }

      // This id and the next are the ones RecyclerScreenBinding binds as actionButton and
      // emptyLayout, with matching view types.
      id = 2131297526;
      AppCompatButton applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = 2131297527;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131297708;
      FrameLayout footerFrame = ViewBindings.findChildViewById(rootView, id);
      if (footerFrame == null) {
        break missingId;
      }

      id = 2131298078;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      // The root is cast again here, but the cast at the top has already succeeded, so this one
      // cannot fail.
      return new ScaffoldBinding((ConstraintLayout) rootView, mainLayout, addButton, listLayout,
          toolbar, filterLayout, filterFrame, sortLayout, sortFrame, applyButton, footerLayout,
          footerFrame, overlayFrame);
    }
    // id still holds the last lookup tried, which is the first one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
