package di.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

public final class ArrayProvider implements ComponentFactory {
    public static final ArrayProvider INSTANCE = new ArrayProvider();

    private ArrayProvider() {
    }

    @Override
    public final Object create(ComponentContainer resolver) {
        // Raw Set, so element types are unchecked; it is handed directly to RemoteModelManager.
        Set set = resolver.setOf(com.google.mlkit.common.model.RemoteModelManager.RemoteModelManagerRegistration.class);
        return new com.google.mlkit.common.model.RemoteModelManager(set);
    }
}
