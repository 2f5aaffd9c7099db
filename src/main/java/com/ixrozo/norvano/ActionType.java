/*
 * Defines five record actions, each paired with a fixed lowercase string that getValue returns.
 * For example, Delete gives "delete".
 */
package com.ixrozo.norvano;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ActionType {
    Create("create"),


    Save("save"),


    Suspend("suspend"),


    Correct("correct"),


    Delete("delete");

    private static final EnumEntries ENTRIES=EnumEntriesKt.enumEntries(values());

    private final String value;

    public final String getValue() {
        return this.value;
    }

    ActionType(String value) {
        this.value = value;
    }
}
