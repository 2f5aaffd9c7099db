/*
 * A ConstraintLayout cell for one weekday. It inflates week_day_page_item into itself and shows
 * the day's text and a selection highlight. The constructor looks up both child views once and
 * keeps them in final fields. bindDay sets the text, colour, typeface and highlight visibility in
 * one call, while setSelectionState changes only the highlight.
 */
package com.ixrozo.norvano;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class WeeKDaysPageChildItem extends ConstraintLayout {
   private HashMap _$_findViewCache;
   private final View selectionHighlight;
   private final TextView dayValueView;

   // Caches findViewById lookups by view id.
   public View _$_findCachedViewById(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      // A stored null and an absent key both come back as null here, so an id that findViewById
      // can't resolve is searched again on every call.
      View cached = (View)this._$_findViewCache.get(id);
      View view;
      if ((View)cached == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(id, view);
      } else {
         view = (View)cached;
      }

      return view;
   }

   public final void bindDay(String text, boolean selected, boolean highlighted) {
      Intrinsics.checkParameterIsNotNull(text, "text");
      this.dayValueView.setText((CharSequence)text);
      TextView valueView = this.dayValueView;
      // Highlighted days use darkGreen and all others use the text colour.
      valueView.setTextColor(ContextCompat.getColor(this.getContext(), highlighted ? R.color.darkGreen : R.color.text));
      // Typeface lookup is skipped while isInEditMode reports a design-time preview, so
      // TypefaceProvider is used only at run time.
      if (!this.isInEditMode()) {
         Typeface typeface;
         if (highlighted) {
            TypefaceProvider provider = TypefaceProvider.INSTANCE;
            typeface = provider.getHighlightTypeface();
         } else {
            TypefaceProvider provider = TypefaceProvider.INSTANCE;
            typeface = provider.getDefaultTypeface();
         }

         this.dayValueView.setTypeface(typeface);
      }

      // selected ^ true is !selected, so the highlight is hidden for unselected days. For example,
      // selected=true gives setHidden(false) and the highlight shows.
      ActivityUtils.setHidden(this.selectionHighlight, selected ^ true);
   }

   public final void setSelectionState(boolean selected) {
      ActivityUtils.setHidden(this.selectionHighlight, selected ^ true);
   }

   public WeeKDaysPageChildItem(Context context, AttributeSet set) {
      super(context, set);
      Intrinsics.checkParameterIsNotNull(context, "context");
      // Inflation must come before the lookups below, because both ids live in the children added
      // here.
      ViewGroup.inflate(context, R.layout.week_day_page_item, this);
      View view = this._$_findCachedViewById(ViewIds.week_day_selection_highlight);
      Intrinsics.checkExpressionValueIsNotNull(view, "week_day_selection_highlight");
      this.selectionHighlight = view;
      view = this._$_findCachedViewById(ViewIds.week_day_value);
      Intrinsics.checkExpressionValueIsNotNull(view, "week_day_value");
      this.dayValueView = (TextView)view;
   }
}
