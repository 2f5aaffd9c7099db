package app.form;

import app.main.HostActivity;
import app.model2.Extraction;
import app.model2.FieldValue;

public interface ProductCallback extends HostActivity {
    /**
     * The boxed Double may be null, unlike the primitive amount beside it.
     */
    void onValueChanged(Double value, double amount, FieldValue fieldValue);

    Extraction getExtraction();

    boolean isValid();

    /** True while the process is shown read-only, so its parcels can't be changed. */
    default boolean isLocked() {
        return false;
    }
}
