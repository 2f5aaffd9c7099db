/*
 * Callback given an Area, plus a label and a value string, on selection.
 */
package app.form;

import app.stock2.Area;

public interface StringCallback {
    void onSelected(Area area, String label, String value);
}
