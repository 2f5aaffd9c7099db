/*
 * Callback for a fragment's result map, a selected tab index and a ProductMetric event.
 */
package com.ixrozo.norvano;

import androidx.fragment.app.Fragment;
import app.model2.ProductMetric;

import java.util.Map;

public interface FragmentActionListener {
    void onFragmentResult(Fragment fragment, Map result);

    void onTabSelected(int tabIndex);

    void onEvent(ProductMetric productMetric);
}
