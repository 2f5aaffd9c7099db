/*
 * Collects the views of a CoordinatorLayout-rooted layout, including a RecyclerView and a
 * CircularProgressBar, into final fields. inflate builds the tree and calls bind. bind fetches
 * twelve children one by one in a fixed order and casts the root, building the binding only if
 * every lookup succeeds. The constructor is private and bind stops at the first null, so any
 * instance holds all fourteen references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.CircularProgressBar;
import com.ixrozo.norvano.NorvanoAppButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Use these fields by their declared types rather than their names. coordinatorLayout holds an
 * ImageView, divider a ConstraintLayout and pageTitle a NorvanoAppButton. headerLayout is the
 * root CoordinatorLayout itself.
 */
public final class ListLoadingBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * It is fetched and null-checked like the visible children, so the layout must contain it or
   * bind fails.
   */
  @NonNull
  public final Guideline appbarContainer;

  @NonNull
  public final ImageView coordinatorLayout;

  @NonNull
  public final ConstraintLayout divider;

  @NonNull
  public final CoordinatorLayout headerLayout;

  @NonNull
  public final TextView leDataText;

  @NonNull
  public final CircularProgressBar leDataText1;

  @NonNull
  public final ConstraintLayout menuOverlay;

  @NonNull
  public final NorvanoAppButton pageTitle;

  @NonNull
  public final ConstraintLayout pageTitleText;

  /**
   * It is typed as plain View, so any view class under its id satisfies bind. A class mismatch for
   * any other field throws ClassCastException at its assignment.
   */
  @NonNull
  public final View pageTitleTextCentered;

  @NonNull
  public final AutoSizeTextView partnersList;

  @NonNull
  public final ImageView partnersView;

  @NonNull
  public final RecyclerView recyclerView;

  private ListLoadingBinding(@NonNull CoordinatorLayout rootView, @NonNull Guideline appbarContainer,
      @NonNull ImageView coordinatorLayout, @NonNull ConstraintLayout divider,
      @NonNull CoordinatorLayout headerLayout, @NonNull TextView leDataText,
      @NonNull CircularProgressBar leDataText1, @NonNull ConstraintLayout menuOverlay,
      @NonNull NorvanoAppButton pageTitle, @NonNull ConstraintLayout pageTitleText,
      @NonNull View pageTitleTextCentered, @NonNull AutoSizeTextView partnersList,
      @NonNull ImageView partnersView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.appbarContainer = appbarContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.divider = divider;
    this.headerLayout = headerLayout;
    this.leDataText = leDataText;
    this.leDataText1 = leDataText1;
    this.menuOverlay = menuOverlay;
    this.pageTitle = pageTitle;
    this.pageTitleText = pageTitleText;
    this.pageTitleTextCentered = pageTitleTextCentered;
    this.partnersList = partnersList;
    this.partnersView = partnersView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // The return type is CoordinatorLayout, so callers can use its methods without casting.
    return rootView;
  }

  @NonNull
  public static ListLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the view unattached. When attachToParent is true, addView runs before
    // bind, so the view stays in parent even if bind then throws.
    View root = inflater.inflate(2131493047, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListLoadingBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id left in id.
    int id;
    missingId: {
      // Lookups go in ascending id order. If 2131297062 and 2131297805 were both absent, the break
      // at the second lookup would leave id at 2131297062, and only that name would be reported.
      id = 2131296941;
      Guideline appbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appbarContainer == null) {
        break missingId;
      }

      id = 2131297062;
      ImageView coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = 2131297582;
      ConstraintLayout divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root is cast after three lookups, so a missing appbarContainer, coordinatorLayout or
      // divider is reported before a wrong root class would be.
      CoordinatorLayout headerLayout = (CoordinatorLayout) rootView;

      id = 2131297795;
      TextView leDataText = ViewBindings.findChildViewById(rootView, id);
      if (leDataText == null) {
        break missingId;
      }

      id = 2131297798;
      CircularProgressBar leDataText1 = ViewBindings.findChildViewById(rootView, id);
      if (leDataText1 == null) {
        break missingId;
      }

      id = 2131297799;
      ConstraintLayout menuOverlay = ViewBindings.findChildViewById(rootView, id);
      if (menuOverlay == null) {
        break missingId;
      }

      id = 2131297800;
      NorvanoAppButton pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = 2131297801;
      ConstraintLayout pageTitleText = ViewBindings.findChildViewById(rootView, id);
      if (pageTitleText == null) {
        break missingId;
      }

      id = 2131297802;
      View pageTitleTextCentered = ViewBindings.findChildViewById(rootView, id);
      if (pageTitleTextCentered == null) {
        break missingId;
      }

      id = 2131297803;
      AutoSizeTextView partnersList = ViewBindings.findChildViewById(rootView, id);
      if (partnersList == null) {
        break missingId;
      }

      id = 2131297804;
      ImageView partnersView = ViewBindings.findChildViewById(rootView, id);
      if (partnersView == null) {
        break missingId;
      }

      id = 2131297805;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ListLoadingBinding((CoordinatorLayout) rootView, appbarContainer, coordinatorLayout,
          divider, headerLayout, leDataText, leDataText1, menuOverlay, pageTitle, pageTitleText,
          pageTitleTextCentered, partnersList, partnersView, recyclerView);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message. An id
    // unknown to these resources makes this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
