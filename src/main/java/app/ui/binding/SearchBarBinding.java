/*
 * Gives typed access to a search screen: a content layout, a list container, a clearable text
 * input, a clear icon and an empty-state text. All sit under a ConstraintLayout root that is
 * exposed again as searchBarLayout. inflate builds the layout detached, optionally adds it to
 * parent, and hands it to bind. bind looks up the two layouts, casts the root, then looks up the
 * input, icon and text, throwing on the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.ClearableEditText;

public final class SearchBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ConstraintLayout listContainer;

  @NonNull
  public final ConstraintLayout searchBarLayout;

  @NonNull
  public final ClearableEditText searchInput;

  @NonNull
  public final ImageView clearIcon;

  @NonNull
  public final TextView emptyText;

  private SearchBarBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull ConstraintLayout listContainer, @NonNull ConstraintLayout searchBarLayout,
      @NonNull ClearableEditText searchInput, @NonNull ImageView clearIcon,
      @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.listContainer = listContainer;
    this.searchBarLayout = searchBarLayout;
    this.searchInput = searchInput;
    this.clearIcon = clearIcon;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must not be null, or addView throws NullPointerException;
    // the returned binding's root is the inflated layout either way.
    View root = inflater.inflate(2131492992, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    // id keeps the id of the first missing view for the error below.
    int id;
    missingId: {
      id = 2131296750;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131296763;
      ConstraintLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      // Casting here means a non-ConstraintLayout root that has both layouts fails with
      // ClassCastException before the input lookup runs.
      ConstraintLayout searchBarLayout = (ConstraintLayout) rootView;
      id = 2131296852;
      // searchInput must be a ClearableEditText; a plain EditText with this id makes the
      // assignment throw ClassCastException.
      ClearableEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = 2131297067;
      ImageView clearIcon = ViewBindings.findChildViewById(rootView, id);
      if (clearIcon == null) {
        break missingId;
      }

      id = 2131297972;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // searchBarLayout fills both the root and the public field, so getRoot() and searchBarLayout
      // return one object.
      return new SearchBarBinding(searchBarLayout, contentLayout, listContainer, searchBarLayout,
          searchInput, clearIcon, emptyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
