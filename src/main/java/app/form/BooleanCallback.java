package app.form;

public interface BooleanCallback {
    /**
     * Receives the new boolean value; no other state is passed.
     */
    void onChanged(boolean value);
}
