/*
 * Enum whose two constants carry fixed strings: "view" for FullSize and "thumb" for Thumb.
 */
package com.ixrozo.norvano;

public enum ImageVariant {
    FullSize("view"),
    Thumb("thumb");

    private final String value;

    ImageVariant(String value) {
        this.value = value;
    }
}
