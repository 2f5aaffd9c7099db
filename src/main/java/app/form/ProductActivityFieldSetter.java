/*
 * Static helper that writes a FeatureFlagRepository straight into a ProductActivity's
 * featureFlagRepository field, replacing any earlier value.
 */
package app.form;

import featureflags.FeatureFlagRepository;

import com.ixrozo.norvano.activity.ProductActivity;

public abstract class ProductActivityFieldSetter {

    public static void setFeatureFlagRepository(ProductActivity instance, FeatureFlagRepository featureFlagRepository) {
        instance.featureFlagRepository = featureFlagRepository;
    }
}
