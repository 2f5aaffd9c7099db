/*
 * Gives typed, non-null access to the views of the fragment_main layout: header buttons and
 * titles, secondary rows, a NorvanoViewPager with TabLayout, a Toolbar, several AutoSizeTextView
 * labels, a placeholder FrameLayout and a Guideline. The one-argument inflate forwards to the
 * three-argument one, which inflates the layout and passes its root to bind. bind resolves
 * twenty-three children by id in a fixed order and throws a NullPointerException naming the first
 * id it cannot find. headerLayout is the root view itself rather than a looked-up child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.adapters.NorvanoViewPager;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final FloatingActionButton fabAdd;

  /**
   * The root ConstraintLayout, set by cast in bind; getRoot returns the same object.
   */
  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final AutoSizeTextView headerTitle;

  @NonNull
  public final AutoSizeTextView headerSubtitle;

  @NonNull
  public final ConstraintLayout secondRow;

  @NonNull
  public final ConstraintLayout rootLayoutSecond;

  @NonNull
  public final LinearLayout mainRow;

  @NonNull
  public final ImageView subIcon;

  @NonNull
  public final FloatingActionButton subFab;

  @NonNull
  public final ConstraintLayout headerSecondaryLayout;

  /**
   * findChildViewById's generic result is assigned here without a check in that method, so if the
   * view with id fragmentPager is of another class, bind fails with ClassCastException at this
   * assignment.
   */
  @NonNull
  public final NorvanoViewPager fragmentPager;

  @NonNull
  public final AutoSizeTextView subMenuText1;

  @NonNull
  public final AutoSizeTextView subMenuText2;

  @NonNull
  public final ConstraintLayout viewPageRow;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final AutoSizeTextView subTitle;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AutoSizeTextView rightTextCompoundFirst;

  @NonNull
  public final AutoSizeTextView rightTextCompound;

  @NonNull
  public final AutoSizeTextView leftTextCompound;

  @NonNull
  public final AutoSizeTextView itemCountIndicator;

  @NonNull
  public final FrameLayout placeHolder;

  /**
   * A Guideline only positions other views and draws nothing. It still has to exist under the
   * mainGuide id, or bind fails.
   */
  @NonNull
  public final Guideline mainGuide;

  /**
   * Private; only bind calls it, after all twenty-three lookups succeeded, so no argument can be
   * null.
   */
  private MainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backButton,
      @NonNull FloatingActionButton fabAdd, @NonNull ConstraintLayout headerLayout,
      @NonNull AutoSizeTextView headerTitle, @NonNull AutoSizeTextView headerSubtitle,
      @NonNull ConstraintLayout secondRow, @NonNull ConstraintLayout rootLayoutSecond,
      @NonNull LinearLayout mainRow, @NonNull ImageView subIcon,
      @NonNull FloatingActionButton subFab, @NonNull ConstraintLayout headerSecondaryLayout,
      @NonNull NorvanoViewPager fragmentPager, @NonNull AutoSizeTextView subMenuText1,
      @NonNull AutoSizeTextView subMenuText2, @NonNull ConstraintLayout viewPageRow,
      @NonNull TabLayout tabs, @NonNull AutoSizeTextView subTitle, @NonNull Toolbar toolbar,
      @NonNull AutoSizeTextView rightTextCompoundFirst,
      @NonNull AutoSizeTextView rightTextCompound, @NonNull AutoSizeTextView leftTextCompound,
      @NonNull AutoSizeTextView itemCountIndicator, @NonNull FrameLayout placeHolder,
      @NonNull Guideline mainGuide) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.fabAdd = fabAdd;
    this.headerLayout = headerLayout;
    this.headerTitle = headerTitle;
    this.headerSubtitle = headerSubtitle;
    this.secondRow = secondRow;
    this.rootLayoutSecond = rootLayoutSecond;
    this.mainRow = mainRow;
    this.subIcon = subIcon;
    this.subFab = subFab;
    this.headerSecondaryLayout = headerSecondaryLayout;
    this.fragmentPager = fragmentPager;
    this.subMenuText1 = subMenuText1;
    this.subMenuText2 = subMenuText2;
    this.viewPageRow = viewPageRow;
    this.tabs = tabs;
    this.subTitle = subTitle;
    this.toolbar = toolbar;
    this.rightTextCompoundFirst = rightTextCompoundFirst;
    this.rightTextCompound = rightTextCompound;
    this.leftTextCompound = leftTextCompound;
    this.itemCountIndicator = itemCountIndicator;
    this.placeHolder = placeHolder;
    this.mainGuide = mainGuide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root passed to bind, which is also stored in headerLayout.
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and nothing attached, so the caller must add getRoot to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent false keeps the inflater from returning the parent instead of the inflated
    // root. Attaching is done below, which needs parent non-null when the flag is true.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // On a missing child view the block is left with that view's id.
    int id;
    missingId: {
      // Lookups start with backButton. If it alone is missing, the message names R.id.backButton's
      // resource name and nothing else is checked.
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.fabAdd;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      // headerLayout needs no null check: it is the root itself, taken by cast between the fabAdd
      // and headerTitle lookups. A root that is not a ConstraintLayout throws ClassCastException
      // here.
      ConstraintLayout headerLayout = (ConstraintLayout) rootView;

      id = R.id.headerTitle;
      AutoSizeTextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.headerSubtitle;
      AutoSizeTextView headerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (headerSubtitle == null) {
        break missingId;
      }

      id = R.id.secondRow;
      ConstraintLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.rootLayoutSecond;
      ConstraintLayout rootLayoutSecond = ViewBindings.findChildViewById(rootView, id);
      if (rootLayoutSecond == null) {
        break missingId;
      }

      id = R.id.mainRow;
      LinearLayout mainRow = ViewBindings.findChildViewById(rootView, id);
      if (mainRow == null) {
        break missingId;
      }

      id = R.id.subIcon;
      ImageView subIcon = ViewBindings.findChildViewById(rootView, id);
      if (subIcon == null) {
        break missingId;
      }

      id = R.id.subFab;
      FloatingActionButton subFab = ViewBindings.findChildViewById(rootView, id);
      if (subFab == null) {
        break missingId;
      }

      id = R.id.headerSecondaryLayout;
      ConstraintLayout headerSecondaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerSecondaryLayout == null) {
        break missingId;
      }

      // If several views are missing, only the earliest in this order is reported. For example,
      // with both fragmentPager and tabs absent, the message names fragmentPager.
      id = R.id.fragmentPager;
      NorvanoViewPager fragmentPager = ViewBindings.findChildViewById(rootView, id);
      if (fragmentPager == null) {
        break missingId;
      }

      id = R.id.subMenuText1;
      AutoSizeTextView subMenuText1 = ViewBindings.findChildViewById(rootView, id);
      if (subMenuText1 == null) {
        break missingId;
      }

      id = R.id.subMenuText2;
      AutoSizeTextView subMenuText2 = ViewBindings.findChildViewById(rootView, id);
      if (subMenuText2 == null) {
        break missingId;
      }

      id = R.id.viewPageRow;
      ConstraintLayout viewPageRow = ViewBindings.findChildViewById(rootView, id);
      if (viewPageRow == null) {
        break missingId;
      }

      // TabLayout comes from the Material components library. The same unchecked assignment rule
      // applies as for the pager.
      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.subTitle;
      AutoSizeTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      // The view under R.id.toolbar must be androidx.appcompat's Toolbar or a subclass, not the
      // platform android.widget.Toolbar, for this assignment to succeed.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.rightTextCompoundFirst;
      AutoSizeTextView rightTextCompoundFirst = ViewBindings.findChildViewById(rootView, id);
      if (rightTextCompoundFirst == null) {
        break missingId;
      }

      id = R.id.rightTextCompound;
      AutoSizeTextView rightTextCompound = ViewBindings.findChildViewById(rootView, id);
      if (rightTextCompound == null) {
        break missingId;
      }

      id = R.id.leftTextCompound;
      AutoSizeTextView leftTextCompound = ViewBindings.findChildViewById(rootView, id);
      if (leftTextCompound == null) {
        break missingId;
      }

      id = R.id.itemCountIndicator;
      AutoSizeTextView itemCountIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemCountIndicator == null) {
        break missingId;
      }

      id = R.id.placeHolder;
      FrameLayout placeHolder = ViewBindings.findChildViewById(rootView, id);
      if (placeHolder == null) {
        break missingId;
      }

      // Last lookup: once mainGuide is found, every field is known non-null and the constructor
      // below can run.
      id = R.id.mainGuide;
      Guideline mainGuide = ViewBindings.findChildViewById(rootView, id);
      if (mainGuide == null) {
        break missingId;
      }

      // rootView is cast again for the first argument; it is the same object as headerLayout.
      return new MainBinding((ConstraintLayout) rootView, backButton, fabAdd, headerLayout,
          headerTitle, headerSubtitle, secondRow, rootLayoutSecond, mainRow, subIcon, subFab,
          headerSecondaryLayout, fragmentPager, subMenuText1, subMenuText2, viewPageRow, tabs,
          subTitle, toolbar, rightTextCompoundFirst, rightTextCompound, leftTextCompound,
          itemCountIndicator, placeHolder, mainGuide);
    }
    // getResourceName converts the int id, such as R.id.toolbar, into its qualified resource name
    // for the message. The failure surfaces as a NullPointerException, so a caller catching it
    // must catch that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
