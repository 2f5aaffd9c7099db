/*
 * Adds one tab-selection callback, given the selected position, to IBaseFragmentListener.
 */
package app.form;

import com.ixrozo.norvano.fragments.common.IBaseFragmentListener;

public interface BaseFragmentCallback extends IBaseFragmentListener {
    void onTabSelected(int position);
}
