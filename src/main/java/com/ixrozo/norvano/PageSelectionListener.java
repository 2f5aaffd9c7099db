/*
 * Callback that receives the selected page's position together with its title.
 */
package com.ixrozo.norvano;

public interface PageSelectionListener {
    void onPageSelected(int pos, String title);
}
