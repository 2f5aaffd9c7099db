/*
 * A single-method contract that takes the LandingLoginActivity to inject into.
 */
package app.form;

import com.ixrozo.norvano.activity.LandingLoginActivity;

public interface LandingLoginInjector {
    void inject(LandingLoginActivity landingLoginActivity);
}
