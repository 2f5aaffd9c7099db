/*
 * Three content types, each returning a MIME string from getValue. For example, Json gives
 * "application/json" and TextPlain gives "text/plain".
 */
package com.ixrozo.norvano;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MediaType {

    Json("application/json"),


    BinaryData("application/octet-stream"),


    TextPlain("text/plain");

    private static final EnumEntries ENTRIES=EnumEntriesKt.enumEntries(values());

    private final String value;

    public final String getValue() {
        return this.value;
    }

    MediaType(String value) {
        this.value = value;
    }
}
