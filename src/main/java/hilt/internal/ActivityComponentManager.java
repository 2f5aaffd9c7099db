package hilt.internal;

import android.app.Activity;
import android.app.Application;

import androidx.activity.ComponentActivity;

public class ActivityComponentManager implements Fa.b_2 {
    protected final Activity activity;
    private volatile Object component;
    private final Object lock = new Object();
    private final Fa.b_2 holder;

    public interface ActivityEntryPoint {
        Ba.a_2 getBuilder();
    }

    public ActivityComponentManager(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException unless the activity is a ComponentActivity, because the
        // view-model holder requires one.
        holder = new ViewModelComponentManager((ComponentActivity) activity);
    }

    protected Object getActivityComponent() {
        // Fails fast. The message singles out the plain Application class, the usual sign of a
        // missing android:name in the manifest.
        if (!(activity.getApplication() instanceof Fa.b_2)) {
            throw new IllegalStateException(new StringBuilder()
                    .append("Hilt Activity must be attached to an @HiltAndroidApp Application. ")
                    .append(Application.class.equals(activity.getApplication().getClass())
                            ? "Did you forget to specify your Application's class name in your manifest's <application />'s android:name attribute?"
                            : "Found: " + String.valueOf(activity.getApplication().getClass()))
                    .toString());
        }
        return ((ActivityEntryPoint) wa.a_2.a(holder, ActivityEntryPoint.class)).getBuilder().b(activity).a();
    }

    public final ViewModelCreationHelper getActivityBuilder() {
        // This cast always holds, because the constructor only ever assigns a
        // ViewModelComponentManager.
        return ((ViewModelComponentManager) holder).getViewModelHelper();
    }

    @Override
    public Object y() {
        // Double-checked locking on the volatile field builds the component at most once; a null
        // result is rebuilt on the next call.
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
