package di.providers;

import h6.e_2;
import h6.h_2;

public final class StandaloneComponentProvider implements h_2 {
    public static final StandaloneComponentProvider INSTANCE = new StandaloneComponentProvider();

    private StandaloneComponentProvider() {
    }

    @Override
    public final Object a(e_2 resolver) {
        // The resolver is ignored, and every call returns a fresh G6.j_2.
        return new G6.j_2();
    }
}
