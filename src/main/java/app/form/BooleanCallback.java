package app.form;

public interface BooleanCallback {
    /**
     * Loads the tab's data for the host's block; force reloads even when data is shown.
     */
    void loadDataForBlock(boolean force);
}
