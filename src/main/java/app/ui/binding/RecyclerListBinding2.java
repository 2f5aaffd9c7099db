/*
 * Binds a list layout's RecyclerView, its ConstraintLayout container, an icon, an overlay
 * FrameLayout and a badge image to non-null public fields. bind is the only place views are
 * resolved: it walks five ids in a fixed order and either builds the binding or throws, naming the
 * first absent id. inflate inflates the list layout into the caller's parent and then binds that
 * parent, so the root held by getRoot is the parent itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.R;

public final class RecyclerListBinding2 implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView listItems;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final ImageView badgeImage;

  private RecyclerListBinding2(@NonNull View rootView, @NonNull RecyclerView listItems,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView iconImage,
      @NonNull FrameLayout overlayFrame, @NonNull ImageView badgeImage) {
    this.rootView = rootView;
    this.listItems = listItems;
    this.contentLayout = contentLayout;
    this.iconImage = iconImage;
    this.overlayFrame = overlayFrame;
    this.badgeImage = badgeImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerListBinding2 bind(@NonNull View rootView) {
    int id;
    // Each step overwrites id before searching, so when a break fires, id is exactly the one that
    // came back null; if list_items and overlay are both absent, only list_items is reported,
    // because the walk stops there.
    missingId: {
      id = R.id.list_items;
      RecyclerView listItems = ViewBindings.findChildViewById(rootView, id);
      if (listItems == null) {
        break missingId;
      }

      id = R.id.list_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.list_icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.list_badge;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      return new RecyclerListBinding2(rootView, listItems, contentLayout, iconImage, overlayFrame,
          badgeImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RecyclerListBinding2 inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected with the message parent before inflating, since both the attach
    // and the bind need it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.recycler_list, parent);
    return bind(parent);
  }
}
