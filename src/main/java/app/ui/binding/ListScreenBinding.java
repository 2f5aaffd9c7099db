/*
 * Binds a list screen consisting of a header block and a RecyclerView. The header carries a badge
 * image, an icon, a title text, a photo, three meta text views and an auto-size description.
 * inflate creates R.layout.list_screen and passes it to bind. bind resolves all ten children by ID
 * in a fixed order and throws on the first one it cannot find. The resulting object only holds
 * references and sets no content.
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
import androidx.recyclerview.widget.RecyclerView;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

public final class ListScreenBinding implements androidx.viewbinding.ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * A separate ConstraintLayout found by ID beneath the root, not the root itself. The header
   * child views are searched from the root, so they may sit anywhere in its tree.
   */
  public final ConstraintLayout header;

  /**
   * Bound only as a RecyclerView; bind sets neither an adapter nor a layout manager.
   */
  public final RecyclerView list;

  public final ImageView lvHeaderBadgeFishType;

  public final ImageView lvHeaderIconIcon;

  public final TextView lvHeaderTitleText;

  public final ImageView lvHeaderPicPhoto;

  public final TextView lvHeaderMetaDate;

  public final TextView lvHeaderMetaTime;

  public final TextView lvHeaderMetaCount;

  public final AutoSizeTextView headerDescription;

  private ListScreenBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout header,
      @NonNull RecyclerView list, @NonNull ImageView lvHeaderBadgeFishType,
      @NonNull ImageView lvHeaderIconIcon, @NonNull TextView lvHeaderTitleText,
      @NonNull ImageView lvHeaderPicPhoto, @NonNull TextView lvHeaderMetaDate,
      @NonNull TextView lvHeaderMetaTime, @NonNull TextView lvHeaderMetaCount,
      @NonNull AutoSizeTextView headerDescription) {
    this.rootView = rootView;
    this.header = header;
    this.list = list;
    this.lvHeaderBadgeFishType = lvHeaderBadgeFishType;
    this.lvHeaderIconIcon = lvHeaderIconIcon;
    this.lvHeaderTitleText = lvHeaderTitleText;
    this.lvHeaderPicPhoto = lvHeaderPicPhoto;
    this.lvHeaderMetaDate = lvHeaderMetaDate;
    this.lvHeaderMetaTime = lvHeaderMetaTime;
    this.lvHeaderMetaCount = lvHeaderMetaCount;
    this.headerDescription = headerDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root parent-derived layout parameters while
    // leaving attachment to the flag below. A true flag with a null parent throws from addView.
    View root = inflater.inflate(R.layout.list_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    int id;
    // Ten lookups run in declaration order, each storing its ID first, so the message names the
    // earliest missing view. With lvHeaderMetaTime and headerDescription both absent, the error
    // cites only lvHeaderMetaTime.
    missingId: {
      id = R.id.header;
      ConstraintLayout header = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.lvHeaderBadgeFishType;
      ImageView lvHeaderBadgeFishType = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (lvHeaderBadgeFishType == null) {
        break missingId;
      }

      id = R.id.lvHeaderIconIcon;
      ImageView lvHeaderIconIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (lvHeaderIconIcon == null) {
        break missingId;
      }

      id = R.id.lvHeaderTitleText;
      TextView lvHeaderTitleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (lvHeaderTitleText == null) {
        break missingId;
      }

      id = R.id.lvHeaderPicPhoto;
      ImageView lvHeaderPicPhoto = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (lvHeaderPicPhoto == null) {
        break missingId;
      }

      id = R.id.lvHeaderMetaDate;
      TextView lvHeaderMetaDate = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (lvHeaderMetaDate == null) {
        break missingId;
      }

      id = R.id.lvHeaderMetaTime;
      TextView lvHeaderMetaTime = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (lvHeaderMetaTime == null) {
        break missingId;
      }

      id = R.id.lvHeaderMetaCount;
      TextView lvHeaderMetaCount = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (lvHeaderMetaCount == null) {
        break missingId;
      }

      id = R.id.headerDescription;
      AutoSizeTextView headerDescription = (AutoSizeTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headerDescription == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, at the end, so a wrong root type only shows
      // once all ten children were found.
      return new ListScreenBinding((ConstraintLayout) rootView, header, list, lvHeaderBadgeFishType,
          lvHeaderIconIcon, lvHeaderTitleText, lvHeaderPicPhoto, lvHeaderMetaDate, lvHeaderMetaTime,
          lvHeaderMetaCount, headerDescription);
    }
    // Reached only through a break. getResourceName yields the package:type/entry form, so the
    // message ends with id/ and the missing view's entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
