/*
 * Static helper that writes a FeatureFlagRepository straight into a BarcodeScannerBaseActivity's
 * featureFlagRepository field, replacing any value already there.
 */
package app.form;

import featureflags.FeatureFlagRepository;

import com.ixrozo.norvano.activity.BarcodeScannerBaseActivity;

public abstract class FragmentFieldSetter {

    public static void setFeatureFlagRepository(BarcodeScannerBaseActivity instance, FeatureFlagRepository featureFlagRepository) {
        instance.featureFlagRepository = featureFlagRepository;
    }
}
