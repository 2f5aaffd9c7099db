/*
 * Describes a source of selectable items in which only applyState has to be implemented. Every
 * other method defaults by delegating to a static in ItemSourceDefaults. isAllowed and
 * isSelectable return true, and getTitle, getIcon and getAttributes return null. mapFor turns a
 * null attribute result into an empty map.
 */
package com.ixrozo.norvano;

import app.form.InputField;
import app.model2.FieldModel;
import app.model2.SimpleSearchResult;

import java.util.Map;

public interface ItemSource {
    void applyState(FieldModel fieldModel, boolean value);

    default boolean isAllowed(SimpleSearchResult simpleSearchResult, int code) {
        return ItemSourceDefaults.isAllowed(this, simpleSearchResult, code);
    }

    default boolean isSelectable(int defaultValue) {
        return ItemSourceDefaults.isSelectable(this, defaultValue);
    }

    default String getTitle(int defaultValue) {
        return ItemSourceDefaults.getTitle(this, defaultValue);
    }

    default InputField getIcon(int position) {
        return ItemSourceDefaults.getIcon(this, position);
    }
    default Map getAttributes(int index) {
        return ItemSourceDefaults.getAttributes(this, index);
    }

    /**
     * Static forms of the defaults, which take the source as their first argument. They ignore the
     * source and index arguments.
     */
    public abstract class ItemSourceDefaults {

        public static boolean isAllowed(ItemSource itemSource, SimpleSearchResult simpleSearchResult, int code) {
            return true;
        }

        public static boolean isSelectable(ItemSource itemSource, int defaultValue) {
            return true;
        }

        public static String getTitle(ItemSource itemSource, int defaultValue) {
            return null;
        }

        public static InputField getIcon(ItemSource itemSource, int position) {
            return null;
        }

        public static Map getAttributes(ItemSource itemSource, int code) {
            return null;
        }

        /** The attributes under the name the form screens call, as an empty map where there are none. */
        public static Map mapFor(ItemSource itemSource, int code) {
            Map attributes = getAttributes(itemSource, code);
            // Collections.emptyMap is immutable, so callers must not add entries to the map
            // returned in the null case.
            return attributes != null ? attributes : java.util.Collections.emptyMap();
        }
    }
}
