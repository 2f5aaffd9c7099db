/*
 * Binds a ConstraintLayout root and a set of required children: layouts, image views, a
 * FloatingActionButton, two InsightCardView instances, a CardView, a ClearableEditText and a
 * RecyclerView. bind resolves each child by id in a fixed order and builds the instance through
 * the private constructor. MainScreenBinding3 calls this bind on the root of an included layout,
 * so failures here surface while that screen is being bound. Fields are public final and assigned
 * once, so the binding only reflects the tree it was made from.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrozo.norvano.ClearableEditText;
import com.ixrozo.norvano.InsightCardView;
import com.ixrozo.norvano.R;

@SuppressWarnings("all")
public final class InsightListBinding implements ViewBinding {
  /**
   * Returned by getRoot and identical to bodyLayout, since bind casts the same root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by the id contentLayout beneath the root. Despite sharing a type with the root, it is a
   * different view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final FloatingActionButton addButton;

  /**
   * Set from the root itself in bind, not from a lookup, so it is the same object as getRoot().
   */
  @NonNull
  public final ConstraintLayout bodyLayout;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final InsightCardView cardOne;

  @NonNull
  public final InsightCardView cardTwo;

  @NonNull
  public final ConstraintLayout summaryLayout;

  @NonNull
  public final CardView searchCard;

  @NonNull
  public final ClearableEditText searchInput;

  @NonNull
  public final ImageView clearIcon;

  /**
   * Only located here; this class attaches no adapter or layout manager to it.
   */
  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final ConstraintLayout emptyLayout;

  private InsightListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout headerRow,
      @NonNull FloatingActionButton addButton, @NonNull ConstraintLayout bodyLayout,
      @NonNull ImageView emptyIcon, @NonNull InsightCardView cardOne,
      @NonNull InsightCardView cardTwo, @NonNull ConstraintLayout summaryLayout,
      @NonNull CardView searchCard, @NonNull ClearableEditText searchInput,
      @NonNull ImageView clearIcon, @NonNull RecyclerView itemList,
      @NonNull ConstraintLayout footerLayout, @NonNull ConstraintLayout emptyLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.headerRow = headerRow;
    this.addButton = addButton;
    this.bodyLayout = bodyLayout;
    this.emptyIcon = emptyIcon;
    this.cardOne = cardOne;
    this.cardTwo = cardTwo;
    this.summaryLayout = summaryLayout;
    this.searchCard = searchCard;
    this.searchInput = searchInput;
    this.clearIcon = clearIcon;
    this.itemList = itemList;
    this.footerLayout = footerLayout;
    this.emptyLayout = emptyLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * If any lookup fails, the exception names that inner id. When this is called from
   * MainScreenBinding3, that inner id reaches the caller rather than the id of the include.
   */
  @NonNull
  public static InsightListBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first one missing is reported.
    int id;
    // The labeled block lets every failed lookup share one exit. id keeps the value of the check
    // that broke out.
    missingId: {
      id = R.id.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.headerRow;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.addButton;
      FloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      // The root is cast here, after three lookups. A root that is not a ConstraintLayout passes
      // the contentLayout, headerRow and addButton checks and then fails with ClassCastException.
      // If one of those three is missing first, the missing-view message is thrown instead.
      ConstraintLayout bodyLayout = (ConstraintLayout) rootView;

      id = R.id.emptyIcon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.cardOne;
      InsightCardView cardOne = ViewBindings.findChildViewById(rootView, id);
      if (cardOne == null) {
        break missingId;
      }

      id = R.id.cardTwo;
      InsightCardView cardTwo = ViewBindings.findChildViewById(rootView, id);
      if (cardTwo == null) {
        break missingId;
      }

      // summaryLayout, footerLayout and emptyLayout share the ConstraintLayout type with
      // contentLayout. Only their ids tell them apart, so the ids and the constructor's argument
      // order must stay matched.
      id = R.id.summaryLayout;
      ConstraintLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryLayout == null) {
        break missingId;
      }

      id = R.id.searchCard;
      CardView searchCard = ViewBindings.findChildViewById(rootView, id);
      if (searchCard == null) {
        break missingId;
      }

      id = R.id.searchInput;
      ClearableEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.clearIcon;
      ImageView clearIcon = ViewBindings.findChildViewById(rootView, id);
      if (clearIcon == null) {
        break missingId;
      }

      id = R.id.itemList;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.emptyLayout;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      return new InsightListBinding((ConstraintLayout) rootView, contentLayout, headerRow, addButton,
          bodyLayout, emptyIcon, cardOne, cardTwo, summaryLayout, searchCard, searchInput, clearIcon,
          itemList, footerLayout, emptyLayout);
    }
    // getResourceName maps the failed id to its package:id/entry name for the message. An id
    // unknown to the resources would raise Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
