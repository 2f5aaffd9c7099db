/*
 * A single-method contract that takes the MainActivity to inject into.
 */
package app.form;

import com.ixrozo.norvano.activity.MainActivity;

public interface MainActivityInjector {
    void inject(MainActivity mainActivity);
}
