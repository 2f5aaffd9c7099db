/*
 * Callbacks for page selection and title changes, with a nested cancel callback.
 */
package ui.callbacks;

public interface NavigationCallbacks {

    public interface CancelCallback{
        void onCancel();
    }

    void onPageSelected(int page);

    void onTitleChanged(String title);

}
