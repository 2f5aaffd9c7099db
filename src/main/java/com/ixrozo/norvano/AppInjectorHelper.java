/*
 * Static setter that writes the given FeatureFlagRepository into App's field;
 * AppComponentImpl.injectApp passes the cached instance.
 */
package com.ixrozo.norvano;

import featureflags.FeatureFlagRepository;

public abstract class AppInjectorHelper {
    public static void injectAppRepository(App instance, FeatureFlagRepository featureFlagRepository) {
        instance.featureFlagRepository = featureFlagRepository;
    }
}
