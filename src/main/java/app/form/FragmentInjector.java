/*
 * A single-method contract that takes the BarcodeScannerBaseActivity to inject into.
 */
package app.form;

import com.ixrozo.norvano.activity.BarcodeScannerBaseActivity;

public interface FragmentInjector {
    void inject(BarcodeScannerBaseActivity barcodeScannerBaseActivity);
}
