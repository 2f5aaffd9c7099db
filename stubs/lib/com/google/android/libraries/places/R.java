// Part of the Places stand-in (see widget/AutocompleteSupportFragment.kt): the ids of the search
// bar's views, which the app looks up to style them. The stand-in has no resources, so the ids
// are view ids made at start.
package com.google.android.libraries.places;

import android.view.View;

public final class R {
    public static final class id {
        public static final int places_autocomplete_search_button = View.generateViewId();
        public static final int places_autocomplete_search_input = View.generateViewId();
        public static final int places_autocomplete_clear_button = View.generateViewId();
    }
}
