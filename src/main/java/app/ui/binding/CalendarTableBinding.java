/*
 * Holds typed references to a calendar grid layout: a LinearLayout root and twenty-six
 * AutoSizeTextView cells found by the ids temp_0_0 through temp_4_2. Callers can pass an existing
 * view to bind, or let inflate build R.layout.calendar_table and then bind it. Both paths end in
 * bind, which looks up every cell in a fixed order. It either returns an instance with every view
 * set or throws an exception naming the first id it could not find. All fields are final, so the
 * references stay the ones found at bind time.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.R;

/**
 * Implements ViewBinding so generic code can call getRoot without knowing the concrete layout. The
 * constructor is private and only bind calls it, so every instance has passed all twenty-six
 * lookups.
 */
public final class CalendarTableBinding implements ViewBinding {
    /**
     * Same object as parkingTable when built by bind. It is kept private and exposed through
     * getRoot with the narrow LinearLayout type.
     */
    private final LinearLayout rootView;
    /**
     * The root view itself, which bind casts rather than searches for, so it is never looked up by
     * id.
     */
    public final LinearLayout parkingTable;
    /**
     * cell1 through cell7 are the views with ids temp_0_0 to temp_0_6, in that order. The number
     * in each field name is the position in lookup order and is not taken from the id suffix.
     */
    public final AutoSizeTextView cell1;
    public final AutoSizeTextView cell2;
    public final AutoSizeTextView cell3;
    public final AutoSizeTextView cell4;
    public final AutoSizeTextView cell5;
    public final AutoSizeTextView cell6;
    public final AutoSizeTextView cell7;
    /**
     * cell8 to cell11 hold temp_1_3 through temp_1_6. The ids temp_1_0 to temp_1_2 are never
     * looked up, so the ids jump here while the field numbers continue without a gap.
     */
    public final AutoSizeTextView cell8;
    public final AutoSizeTextView cell9;
    public final AutoSizeTextView cell10;
    public final AutoSizeTextView cell11;
    /**
     * cell12 to cell18 hold temp_2_0 through temp_2_6, a full run of seven ids.
     */
    public final AutoSizeTextView cell12;
    public final AutoSizeTextView cell13;
    public final AutoSizeTextView cell14;
    public final AutoSizeTextView cell15;
    public final AutoSizeTextView cell16;
    public final AutoSizeTextView cell17;
    public final AutoSizeTextView cell18;
    /**
     * cell19 holds temp_3_0 alone. temp_3_1 and temp_3_2 are skipped, so cell20 to cell23 hold
     * temp_3_3 through temp_3_6.
     */
    public final AutoSizeTextView cell19;
    public final AutoSizeTextView cell20;
    public final AutoSizeTextView cell21;
    public final AutoSizeTextView cell22;
    public final AutoSizeTextView cell23;
    /**
     * cell24 to cell26 hold temp_4_0 through temp_4_2, the last ids checked. The runs add up as 7
     * + 4 + 7 + 1 + 4 + 3 = 26 cells.
     */
    public final AutoSizeTextView cell24;
    public final AutoSizeTextView cell25;
    public final AutoSizeTextView cell26;

    /**
     * Only bind calls this, and only after all lookups succeed, so no argument is null here. The
     * parameter suffixes do not match the ids of the views passed in; for example temp17 receives
     * the view for temp_2_0. Any reordering must therefore follow argument positions in bind, not
     * the names.
     */
    private CalendarTableBinding(
            LinearLayout root,
            LinearLayout parkingTable,
            AutoSizeTextView temp00,
            AutoSizeTextView temp01,
            AutoSizeTextView temp02,
            AutoSizeTextView temp03,
            AutoSizeTextView temp04,
            AutoSizeTextView temp05,
            AutoSizeTextView temp06,
            AutoSizeTextView temp13,
            AutoSizeTextView temp14,
            AutoSizeTextView temp15,
            AutoSizeTextView temp16,
            AutoSizeTextView temp17,
            AutoSizeTextView temp18,
            AutoSizeTextView temp26,
            AutoSizeTextView temp27,
            AutoSizeTextView temp28,
            AutoSizeTextView temp29,
            AutoSizeTextView temp30,
            AutoSizeTextView temp31,
            AutoSizeTextView temp39,
            AutoSizeTextView temp40,
            AutoSizeTextView temp41,
            AutoSizeTextView temp42,
            AutoSizeTextView temp43,
            AutoSizeTextView temp44,
            AutoSizeTextView temp45
    ) {
        // bind passes the same LinearLayout for root and parkingTable, so both fields refer to one
        // view.
        this.rootView = root;
        this.parkingTable = parkingTable;
        // Assignment is purely positional: the third argument becomes cell1, the ninth becomes
        // cell7, and so on, matching the order in which bind passes its locals.
        this.cell1 = temp00;
        this.cell2 = temp01;
        this.cell3 = temp02;
        this.cell4 = temp03;
        this.cell5 = temp04;
        this.cell6 = temp05;
        this.cell7 = temp06;
        // The parameter names jump here (temp13 follows temp06), but the field numbers continue,
        // so cell8 takes the next argument after cell7.
        this.cell8 = temp13;
        this.cell9 = temp14;
        this.cell10 = temp15;
        this.cell11 = temp16;
        this.cell12 = temp17;
        this.cell13 = temp18;
        this.cell14 = temp26;
        this.cell15 = temp27;
        this.cell16 = temp28;
        this.cell17 = temp29;
        this.cell18 = temp30;
        this.cell19 = temp31;
        this.cell20 = temp39;
        this.cell21 = temp40;
        this.cell22 = temp41;
        this.cell23 = temp42;
        this.cell24 = temp43;
        this.cell25 = temp44;
        this.cell26 = temp45;
    }

    /**
     * Finds each cell with ViewBindings.findChildViewById, which searches the children of the
     * given view rather than the view itself. Each lookup is nested inside the previous success,
     * so the first null ends the chain. missingId is reassigned just before every lookup, so on
     * failure it holds the id that returned null.
     */
    public static CalendarTableBinding bind(View view) {
        // The cast runs before any lookup. A root that is not a LinearLayout therefore fails with
        // ClassCastException rather than with the missing-view message.
        LinearLayout parkingTable = (LinearLayout) view;
        // Seeded with the first id so the failure path has a valid id from the start; it is
        // reassigned before every later lookup.
        int missingId = R.id.temp_0_0;
        AutoSizeTextView temp00 = ViewBindings.findChildViewById(view, R.id.temp_0_0);
        if (temp00 != null) {
            missingId = R.id.temp_0_1;
            AutoSizeTextView temp01 = ViewBindings.findChildViewById(view, R.id.temp_0_1);
            if (temp01 != null) {
                missingId = R.id.temp_0_2;
                AutoSizeTextView temp02 = ViewBindings.findChildViewById(view, R.id.temp_0_2);
                if (temp02 != null) {
                    missingId = R.id.temp_0_3;
                    AutoSizeTextView temp03 = ViewBindings.findChildViewById(view, R.id.temp_0_3);
                    // Worked case: if temp_0_0, temp_0_1 and temp_0_2 exist but temp_0_3 does not,
                    // this check fails with missingId equal to R.id.temp_0_3. Every later lookup
                    // is skipped and control drops straight to the throw.
                    if (temp03 != null) {
                        missingId = R.id.temp_0_4;
                        AutoSizeTextView temp04 = ViewBindings.findChildViewById(view, R.id.temp_0_4);
                        if (temp04 != null) {
                            missingId = R.id.temp_0_5;
                            AutoSizeTextView temp05 = ViewBindings.findChildViewById(view, R.id.temp_0_5);
                            if (temp05 != null) {
                                missingId = R.id.temp_0_6;
                                AutoSizeTextView temp06 = ViewBindings.findChildViewById(view, R.id.temp_0_6);
                                if (temp06 != null) {
                                    // The chain moves from temp_0_6 straight to temp_1_3. Ids
                                    // temp_1_0 to temp_1_2 are never checked, so whether they
                                    // exist in the layout has no effect on binding.
                                    missingId = R.id.temp_1_3;
                                    AutoSizeTextView temp13 = ViewBindings.findChildViewById(view, R.id.temp_1_3);
                                    if (temp13 != null) {
                                        missingId = R.id.temp_1_4;
                                        AutoSizeTextView temp14 = ViewBindings.findChildViewById(view, R.id.temp_1_4);
                                        if (temp14 != null) {
                                            missingId = R.id.temp_1_5;
                                            AutoSizeTextView temp15 = ViewBindings.findChildViewById(view, R.id.temp_1_5);
                                            if (temp15 != null) {
                                                missingId = R.id.temp_1_6;
                                                AutoSizeTextView temp16 = ViewBindings.findChildViewById(view, R.id.temp_1_6);
                                                if (temp16 != null) {
                                                    missingId = R.id.temp_2_0;
                                                    // The local named temp17 holds temp_2_0, and from
                                                    // here the local names no longer track the ids.
                                                    // Follow the R.id constants when adding or moving a
                                                    // cell.
                                                    AutoSizeTextView temp17 = ViewBindings.findChildViewById(view, R.id.temp_2_0);
                                                    if (temp17 != null) {
                                                        missingId = R.id.temp_2_1;
                                                        AutoSizeTextView temp18 = ViewBindings.findChildViewById(view, R.id.temp_2_1);
                                                        if (temp18 != null) {
                                                            missingId = R.id.temp_2_2;
                                                            AutoSizeTextView temp26 = ViewBindings.findChildViewById(view, R.id.temp_2_2);
                                                            if (temp26 != null) {
                                                                missingId = R.id.temp_2_3;
                                                                AutoSizeTextView temp27 = ViewBindings.findChildViewById(view, R.id.temp_2_3);
                                                                if (temp27 != null) {
                                                                    missingId = R.id.temp_2_4;
                                                                    AutoSizeTextView temp28 = ViewBindings.findChildViewById(view, R.id.temp_2_4);
                                                                    if (temp28 != null) {
                                                                        missingId = R.id.temp_2_5;
                                                                        AutoSizeTextView temp29 = ViewBindings.findChildViewById(view, R.id.temp_2_5);
                                                                        if (temp29 != null) {
                                                                            missingId = R.id.temp_2_6;
                                                                            AutoSizeTextView temp30 = ViewBindings.findChildViewById(view, R.id.temp_2_6);
                                                                            if (temp30 != null) {
                                                                                missingId = R.id.temp_3_0;
                                                                                AutoSizeTextView temp31 = ViewBindings.findChildViewById(view, R.id.temp_3_0);
                                                                                if (temp31 != null) {
                                                                                    // After temp_3_0 the chain jumps to temp_3_3,
                                                                                    // leaving temp_3_1 and temp_3_2 unchecked.
                                                                                    missingId = R.id.temp_3_3;
                                                                                    AutoSizeTextView temp39 = ViewBindings.findChildViewById(view, R.id.temp_3_3);
                                                                                    if (temp39 != null) {
                                                                                        missingId = R.id.temp_3_4;
                                                                                        AutoSizeTextView temp40 = ViewBindings.findChildViewById(view, R.id.temp_3_4);
                                                                                        if (temp40 != null) {
                                                                                            missingId = R.id.temp_3_5;
                                                                                            AutoSizeTextView temp41 = ViewBindings.findChildViewById(view, R.id.temp_3_5);
                                                                                            if (temp41 != null) {
                                                                                                missingId = R.id.temp_3_6;
                                                                                                AutoSizeTextView temp42 = ViewBindings.findChildViewById(view, R.id.temp_3_6);
                                                                                                if (temp42 != null) {
                                                                                                    missingId = R.id.temp_4_0;
                                                                                                    AutoSizeTextView temp43 = ViewBindings.findChildViewById(view, R.id.temp_4_0);
                                                                                                    if (temp43 != null) {
                                                                                                        missingId = R.id.temp_4_1;
                                                                                                        AutoSizeTextView temp44 = ViewBindings.findChildViewById(view, R.id.temp_4_1);
                                                                                                        if (temp44 != null) {
                                                                                                            missingId = R.id.temp_4_2;
                                                                                                            // temp_4_2 is the last required view. Control
                                                                                                            // reaches the return only when this lookup also
                                                                                                            // succeeds, so every cell argument is non-null.
                                                                                                            AutoSizeTextView temp45 = ViewBindings.findChildViewById(view, R.id.temp_4_2);
                                                                                                            if (temp45 != null) {
                                                                                                                // parkingTable is passed twice, once for the private
                                                                                                                // root returned by getRoot and once for the public
                                                                                                                // field, so both refer to the same object.
                                                                                                                return new CalendarTableBinding(
                                                                                                                        parkingTable,
                                                                                                                        parkingTable,
                                                                                                                        temp00,
                                                                                                                        temp01,
                                                                                                                        temp02,
                                                                                                                        temp03,
                                                                                                                        temp04,
                                                                                                                        temp05,
                                                                                                                        temp06,
                                                                                                                        temp13,
                                                                                                                        temp14,
                                                                                                                        temp15,
                                                                                                                        temp16,
                                                                                                                        temp17,
                                                                                                                        temp18,
                                                                                                                        temp26,
                                                                                                                        temp27,
                                                                                                                        temp28,
                                                                                                                        temp29,
                                                                                                                        temp30,
                                                                                                                        temp31,
                                                                                                                        temp39,
                                                                                                                        temp40,
                                                                                                                        temp41,
                                                                                                                        temp42,
                                                                                                                        temp43,
                                                                                                                        temp44,
                                                                                                                        temp45
                                                                                                                );
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the recorded id into
        // its full package:type/entry name, so the message points at the exact view, such as
        // id/temp_0_3 in the case traced above.
        String missingName = view.getResources().getResourceName(missingId);
        // No partially built binding is ever returned; a missing view always surfaces here as an
        // exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }

    /**
     * Inflates calendar_table with attachToRoot set to false, so parent only supplies
     * LayoutParams, then adds the root by hand when asked. Passing true for attachToParent
     * requires a non-null parent.
     */
    public static CalendarTableBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.calendar_table, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, so if bind throws, the inflated view stays
            // attached to parent.
            parent.addView(root);
        }
        // Binding the inflated root rather than parent keeps every lookup inside the new layout.
        return bind(root);
    }

    /**
     * Returns the same LinearLayout as parkingTable, typed as LinearLayout instead of View.
     */
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
