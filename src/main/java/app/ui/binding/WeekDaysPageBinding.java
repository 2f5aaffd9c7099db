/*
 * Binds a page of seven day items, one per weekday. inflateInto inflates the layout straight into
 * a required parent and then binds the parent itself, so the binding's root is the parent, not a
 * wrapper. bind can also be called on any view that already holds the seven items. Lookups run in
 * field order, Friday first, and the first absent id is reported by a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.WeekDaysPageChildItem;

import java.util.Objects;

public final class WeekDaysPageBinding implements ViewBinding {
  /**
   * Typed as plain View, and bind never casts it, so any view passed to bind becomes the root
   * unchanged.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final WeekDaysPageChildItem friday;

  @NonNull
  public final WeekDaysPageChildItem monday;

  @NonNull
  public final WeekDaysPageChildItem saturday;

  @NonNull
  public final WeekDaysPageChildItem sunday;

  @NonNull
  public final WeekDaysPageChildItem thursday;

  @NonNull
  public final WeekDaysPageChildItem tuesday;

  @NonNull
  public final WeekDaysPageChildItem wednesday;

  private WeekDaysPageBinding(@NonNull View rootView, @NonNull WeekDaysPageChildItem friday,
      @NonNull WeekDaysPageChildItem monday, @NonNull WeekDaysPageChildItem saturday,
      @NonNull WeekDaysPageChildItem sunday, @NonNull WeekDaysPageChildItem thursday,
      @NonNull WeekDaysPageChildItem tuesday, @NonNull WeekDaysPageChildItem wednesday) {
    this.rootView = rootView;
    this.friday = friday;
    this.monday = monday;
    this.saturday = saturday;
    this.sunday = sunday;
    this.thursday = thursday;
    this.tuesday = tuesday;
    this.wednesday = wednesday;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WeekDaysPageBinding inflateInto(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked up front because the layout is inflated into parent and parent becomes the root; a
    // null parent throws NullPointerException with the message parent before anything is inflated.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the new views to parent because parent is non-null, and
    // its return value is parent, so the result is ignored and parent is bound directly.
    inflater.inflate(2131493237, parent);
    // bind searches all of parent's children, not just the newly inflated views.
    return bind(parent);
  }

  @NonNull
  public static WeekDaysPageBinding bind(@NonNull View rootView) {
    // id keeps the id of the first missing view for the error below.
    int id;
    missingId: {
      // Ids are checked in field order, Friday first, so if several items are missing the error
      // names Friday's id.
      id = 2131298083;
      WeekDaysPageChildItem friday = ViewBindings.findChildViewById(rootView, id);
      if (friday == null) {
        break missingId;
      }

      id = 2131298084;
      WeekDaysPageChildItem monday = ViewBindings.findChildViewById(rootView, id);
      if (monday == null) {
        break missingId;
      }

      id = 2131298085;
      WeekDaysPageChildItem saturday = ViewBindings.findChildViewById(rootView, id);
      if (saturday == null) {
        break missingId;
      }

      id = 2131298086;
      WeekDaysPageChildItem sunday = ViewBindings.findChildViewById(rootView, id);
      if (sunday == null) {
        break missingId;
      }

      id = 2131298087;
      WeekDaysPageChildItem thursday = ViewBindings.findChildViewById(rootView, id);
      if (thursday == null) {
        break missingId;
      }

      id = 2131298088;
      WeekDaysPageChildItem tuesday = ViewBindings.findChildViewById(rootView, id);
      if (tuesday == null) {
        break missingId;
      }

      id = 2131298089;
      WeekDaysPageChildItem wednesday = ViewBindings.findChildViewById(rootView, id);
      if (wednesday == null) {
        break missingId;
      }

      // rootView is stored uncast, so getRoot returns the view passed in, which for inflateInto is
      // the parent.
      return new WeekDaysPageBinding(rootView, friday, monday, saturday, sunday, thursday, tuesday,
          wednesday);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
