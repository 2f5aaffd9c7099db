/*
 * Maps five constants to standard HTTP request header names. getValue returns the name; for
 * example, ContentType gives "Content-Type" and UserAgent gives "User-Agent".
 */
package com.ixrozo.norvano;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HttpHeader {
    Accept("Accept"),


    ContentType("Content-Type"),


    Authorization("Authorization"),


    AcceptEncoding("Accept-Encoding"),


    UserAgent("User-Agent");

    private static final EnumEntries ENTRIES=EnumEntriesKt.enumEntries(values());

    private final String value;

    public final String getValue() {
        return this.value;
    }

    HttpHeader(String value) {
        this.value = value;
    }
}
