package di.providers;

import h6.e_2;
import h6.h_2;

public final class SetProvider implements h_2 {
    public static final SetProvider INSTANCE = new SetProvider();

    private SetProvider() {
    }

    @Override
    public final Object a(e_2 resolver) {
        // Uses resolver.b rather than resolver.a; a new G6.d_2 is built per call.
        return new G6.d_2(resolver.b(G6.j_2.class));
    }
}
