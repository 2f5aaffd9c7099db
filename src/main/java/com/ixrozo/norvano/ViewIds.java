/*
 * Copies five R.id values into static constants of the same names, so code can reach them through
 * this class.
 */
package com.ixrozo.norvano;

/**
 * The view ids of the onboarding screen.
 */
public final class ViewIds {
    public static final int boarding_container = R.id.boarding_container;
    public static final int boarding_dots_container = R.id.boarding_dots_container;
    public static final int btn_boarding_one = R.id.btn_boarding_one;
    public static final int btn_boarding_two = R.id.btn_boarding_two;
    public static final int tv_on_boarding_title = R.id.tv_on_boarding_title;

    /**
     * No instances: the class holds constants only.
     */
    private ViewIds() {
    }
}
