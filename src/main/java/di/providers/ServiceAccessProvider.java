package di.providers;

import h6.e_2;
import h6.h_2;

public final class ServiceAccessProvider implements h_2 {
    public static final ServiceAccessProvider INSTANCE = new ServiceAccessProvider();

    private ServiceAccessProvider() {
    }

    @Override
    public final Object a(e_2 resolver) {
        // The cast throws ClassCastException if the resolver returns anything other than G6.a_2.
        return new G6.b_2((G6.a_2) resolver.a(G6.a_2.class));
    }
}
