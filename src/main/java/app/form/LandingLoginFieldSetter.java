/*
 * Static helper that writes a FeatureFlagRepository straight into a LandingLoginActivity's
 * featureFlagRepository field, replacing any value already there.
 */
package app.form;

import featureflags.FeatureFlagRepository;

import com.ixrozo.norvano.activity.LandingLoginActivity;

public abstract class LandingLoginFieldSetter {

    public static void setFeatureFlagRepository(LandingLoginActivity instance, FeatureFlagRepository featureFlagRepository) {
        instance.featureFlagRepository = featureFlagRepository;
    }
}
