/*
 * A single-method contract that takes the ProductActivity to inject into.
 */
package app.form;

import com.ixrozo.norvano.activity.ProductActivity;

public interface ProductActivityInjector {
    void inject(ProductActivity productActivity);
}
