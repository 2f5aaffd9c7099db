package hilt.internal;

public abstract class SingletonComponentHolder implements Ga.f_2 {
    public static xa.a_2 getSingletonComponent() {
        // provideRegistry creates a new Ca.f_2 on every call.
        return (xa.a_2) Ga.e_2.c(ViewModelComponentManager.ComponentBuilderModule.provideRegistry());
    }
}
