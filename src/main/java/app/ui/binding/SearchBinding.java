/*
 * Binds the search panel: a ConstraintLayout root containing a search button frame, an image
 * button, an error view, a results layout with its RecyclerView, an input layout holding a
 * ClearableEditText, and a searchRoot frame. inflate builds R.layout.search and passes it to bind.
 * bind resolves eight children by ID in order and throws a NullPointerException naming the first
 * absent one. The getLiveSearch accessors return these same fields under role-based names, so
 * either form reaches the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrozo.norvano.ClearableEditText;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.SearchErrorView;

public final class SearchBinding implements androidx.viewbinding.ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Filled from R.id.searchButton, not R.id.button, and cast to FrameLayout.
   */
  public final FrameLayout button;

  public final ImageButton button2;

  public final SearchErrorView errorView;

  public final ConstraintLayout resultsLayout;

  public final RecyclerView resultsList;

  /**
   * Same ConstraintLayout as rootView, so getLiveSearchRoot returns the binding root.
   */
  public final ConstraintLayout searchContainer;

  public final ConstraintLayout searchInputLayout;

  public final ClearableEditText searchInput;

  public final FrameLayout searchRoot;

  private SearchBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout button,
      @NonNull ImageButton button2, @NonNull SearchErrorView errorView,
      @NonNull ConstraintLayout resultsLayout, @NonNull RecyclerView resultsList,
      @NonNull ConstraintLayout searchContainer, @NonNull ConstraintLayout searchInputLayout,
      @NonNull ClearableEditText searchInput, @NonNull FrameLayout searchRoot) {
    this.rootView = rootView;
    this.button = button;
    this.button2 = button2;
    this.errorView = errorView;
    this.resultsLayout = resultsLayout;
    this.resultsList = resultsList;
    this.searchContainer = searchContainer;
    this.searchInputLayout = searchInputLayout;
    this.searchInput = searchInput;
    this.searchRoot = searchRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  // The live search panels (LiveSearchFragment, LiveSearchFragment2) name these views by their
  // role in the panel.
  @NonNull
  public ImageButton getLiveSearchBarcodeButton() {
    // Each accessor returns a field unchanged; none of them looks anything up again.
    return button2;
  }

  @NonNull
  public ConstraintLayout getLiveSearchSearchBoxContainer() {
    return searchInputLayout;
  }

  @NonNull
  public SearchErrorView getLiveSearchErrorView() {
    return errorView;
  }

  @NonNull
  public FrameLayout getLiveSearchTransBg() {
    // The frame named searchRoot is a child found by ID, while getLiveSearchRoot returns the
    // actual root, so the two names do not refer to the same view.
    return searchRoot;
  }

  @NonNull
  public ConstraintLayout getLiveSearchRoot() {
    return searchContainer;
  }

  @NonNull
  public ConstraintLayout getLiveSearchMainContent() {
    return resultsLayout;
  }

  @NonNull
  public RecyclerView getLiveSearchRecyclerview() {
    return resultsList;
  }

  @NonNull
  public ClearableEditText getLiveSearchTextField() {
    return searchInput;
  }

  @NonNull
  public static SearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps inflation from attaching the view, and parent only supplies layout
    // parameters. addView below needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID differs from the field name, so a missing button yields a message ending in
      // id/searchButton.
      id = R.id.searchButton;
      FrameLayout button = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button2;
      ImageButton button2 = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.errorView;
      SearchErrorView errorView = (SearchErrorView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.resultsLayout;
      ConstraintLayout resultsLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (resultsLayout == null) {
        break missingId;
      }

      id = R.id.resultsList;
      RecyclerView resultsList = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (resultsList == null) {
        break missingId;
      }

      // The container is the root itself, cast in the middle of the lookups. A root that is not a
      // ConstraintLayout throws ClassCastException before searchInputLayout is checked.
      ConstraintLayout searchContainer = (ConstraintLayout) rootView;

      id = R.id.searchInputLayout;
      ConstraintLayout searchInputLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (searchInputLayout == null) {
        break missingId;
      }

      id = R.id.searchInput;
      ClearableEditText searchInput = (ClearableEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.searchRoot;
      FrameLayout searchRoot = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (searchRoot == null) {
        break missingId;
      }

      // searchContainer fills both the root slot and the searchContainer slot.
      return new SearchBinding(searchContainer, button, button2, errorView,
          resultsLayout, resultsList, searchContainer, searchInputLayout, searchInput, searchRoot);
    }
    // Reached only via a break; id then holds the last ID tried, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
