/*
 * Lazily builds and caches the Hilt activity component for one Activity. The
 * ViewModelComponentManager holder supplies the ActivityComponentBuilder through an entry point,
 * and the builder receives this activity. The finished component is kept in a volatile field under
 * a lock, and getActivityBuilder reaches the same holder for its ViewModelCreationHelper.
 */
package hilt.internal;

import android.app.Activity;
import android.app.Application;

import androidx.activity.ComponentActivity;

public class ActivityComponentManager implements dagger.hilt.internal.GeneratedComponentManager {
    protected final Activity activity;
    private volatile Object component;
    private final Object lock = new Object();
    private final dagger.hilt.internal.GeneratedComponentManager holder;

    public interface ActivityEntryPoint {
        dagger.hilt.android.internal.builders.ActivityComponentBuilder getBuilder();
    }

    public ActivityComponentManager(Activity activity) {
        this.activity = activity;
        // The cast requires a ComponentActivity; any other Activity throws ClassCastException
        // here, at construction.
        holder = new ViewModelComponentManager((ComponentActivity) activity);
    }

    protected Object getActivityComponent() {
        // An Application that is not a Hilt component manager throws here; the message hints at
        // the manifest when the Application is the plain Application class.
        if (!(activity.getApplication() instanceof dagger.hilt.internal.GeneratedComponentManager)) {
            throw new IllegalStateException(new StringBuilder()
                    .append("Hilt Activity must be attached to an @HiltAndroidApp Application. ")
                    .append(Application.class.equals(activity.getApplication().getClass())
                            ? "Did you forget to specify your Application's class name in your manifest's <application />'s android:name attribute?"
                            : "Found: " + String.valueOf(activity.getApplication().getClass()))
                    .toString());
        }
        return ((ActivityEntryPoint) dagger.hilt.EntryPoints.get(holder, ActivityEntryPoint.class)).getBuilder().activity(activity).build();
    }

    public final ViewModelCreationHelper getActivityBuilder() {
        return ((ViewModelComponentManager) holder).getViewModelHelper();
    }

    @Override
    public Object generatedComponent() {
        // Double-checked locking: the volatile read skips the lock once the component exists, and
        // the inner check stops two racing threads from building it twice.
        if (component == null) {
            synchronized (lock) {
                if (component == null) {
                    component = getActivityComponent();
                }
            }
        }
        return component;
    }
}
