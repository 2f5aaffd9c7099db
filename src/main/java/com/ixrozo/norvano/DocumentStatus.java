/*
 * Gives a document two states, Draft and Finished. getValue returns each state's lowercase string,
 * "draft" or "finished".
 */
package com.ixrozo.norvano;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DocumentStatus {
    Draft("draft"),


    Finished("finished");

    private static final EnumEntries ENTRIES=EnumEntriesKt.enumEntries(values());

    private final String value;

    public final String getValue() {
        return this.value;
    }

    DocumentStatus(String value) {
        this.value = value;
    }
}
