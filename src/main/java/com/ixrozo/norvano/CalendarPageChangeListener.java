/*
 * Turns pager page selections into dates and reports each date to a CalendarNavigationControl
 * through its static helpers. Scroll and scroll-state callbacks do nothing.
 */
package com.ixrozo.norvano;

import androidx.viewpager.widget.ViewPager;

import java.util.Date;

public final class CalendarPageChangeListener implements ViewPager.OnPageChangeListener {
    final CalendarNavigationControl control;

    @Override
    public void onPageSelected(int position) {
        // Page 1 reports nothing. For any other page, a null adapter or a null date for that page
        // also ends the call without a dispatch.
        if (position != 1) {
            WeekPagerAdapter adapter = CalendarNavigationControl.getAdapter(this.control);
            if (adapter != null) {
                Date date = adapter.getDateForPage(position);
                if (date != null) {
                    CalendarNavigationControl.dispatchDateChanged(this.control, date);
                }
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    CalendarPageChangeListener(CalendarNavigationControl control) {
        this.control = control;
    }
}
