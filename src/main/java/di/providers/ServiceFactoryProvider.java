package di.providers;

import h6.e_2;
import h6.h_2;

public final class ServiceFactoryProvider implements h_2 {
    public static final ServiceFactoryProvider INSTANCE = new ServiceFactoryProvider();

    private ServiceFactoryProvider() {
    }

    @Override
    public final Object a(e_2 resolver) {
        // Delegates to the static G6.a_2.a(); the resolver is never used.
        return G6.a_2.a();
    }
}
