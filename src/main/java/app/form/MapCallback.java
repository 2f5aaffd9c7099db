/*
 * Callback that receives a result object together with a raw map of values.
 */
package app.form;

import java.util.Map;

public interface MapCallback {
    void onResult(Object result, Map values);
}
