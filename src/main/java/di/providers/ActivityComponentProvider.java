package di.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Stateless, so one shared INSTANCE serves every call; each call builds a new ModelFileHelper.
 */
public final class ActivityComponentProvider implements ComponentFactory {
    public static final ActivityComponentProvider INSTANCE = new ActivityComponentProvider();

    private ActivityComponentProvider() {
    }

    @Override
    public final Object create(ComponentContainer resolver) {
        return new com.google.mlkit.common.sdkinternal.model.ModelFileHelper(resolver.get(com.google.mlkit.common.sdkinternal.MlKitContext.class));
    }
}
