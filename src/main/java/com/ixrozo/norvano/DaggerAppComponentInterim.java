package com.ixrozo.norvano;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import images.UrlLoader;

import android.content.SharedPreferences;
import app.form.LandingLoginFieldSetter;
import app.form.MainActivityFieldSetter;
import app.prefs.PreferencesStore;
import com.ixrozo.norvano.activity.LandingLoginActivity;
import com.ixrozo.norvano.activity.MainActivity;
import com.ixrozo.norvano.data.local.Database;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import domain.WorkOrderRepository;
import featureflags.FeatureFlagRepository;
import providers.DatabaseModule_ProvideDatabaseFactory;
import providers.FeatureFlagModule_ProvideFeatureFlagRepositoryFactory;
import providers.LaunchDarklyModule_ProvideLaunchDarklyClientFactory;
import providers.PreferencesStoreModule_ProvidePreferencesStoreFactory;
import providers.SharedPreferencesModule_ProvideSharedPreferencesFactory;
import providers.WorkOrderModule_ProvideWorkOrderRepositoryFactory;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/*
 * Build stage, not part of the program's design: DaggerAppComponent.java names every injected
 * screen and view model of the app, so it compiles only once all of them do. Until then
 * BaseApplication builds this copy of it, which holds the same graph cut down to what is in the
 * build, on the same ActivityComponent, FragmentComponent and AppComponent classes (whose lists of
 * injectors say what joins them). A part that brings an injected screen, fragment or view model
 * into the build adds its injector to ActivityComponent.java or FragmentComponent.java and copies
 * its lines from DaggerAppComponent.java into this file; when every line is here, BaseApplication
 * goes back to DaggerAppComponent, DaggerAppComponent.java comes into the build and this file is
 * deleted.
 */
public abstract class DaggerAppComponentInterim {
  /**
   * Entry point. The returned builder needs applicationModule set before build().
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  public static final class AppComponentBuilder {
    private ApplicationContextModule applicationContextModule;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder applicationModule(ApplicationContextModule applicationContextModule) {
      // Null is rejected here, so a missing module fails at this call and not later inside
      // build().
      this.applicationContextModule = (ApplicationContextModule) Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public AppComponent build() {
      // Fails when applicationModule() was never called. Every provider that needs a context reads it from
      // this module.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new AppComponentImpl(applicationContextModule);
    }
  }

  /**
   * Builds one ViewModelComponentImpl per view model scope. The setters reject null, and build()
   * fails unless both savedStateHandle and viewModelLifecycle were set.
   */
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelComponentBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = (SavedStateHandle) Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
      this.viewModelLifecycle = (ViewModelLifecycle) Preconditions.checkNotNull(lifecycle);
      return this;
    }

    @Override
    public ViewModelComponent build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelComponentImpl(appComponentImpl, activityRetainedComponentImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  private static final class ActivityComponentImpl extends ActivityComponent {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl = this;

    private final Activity activity;

    private ActivityComponentImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
      Activity activityParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activity = activityParam;
    }

    @Override
    public Activity getActivity() {
      return activity;
    }

    @Override
    public void inject(SpotlightActivity activity) {
      BaseActivityInjector.injectRepository(activity, (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());
    }

    @Override
    public void inject(LandingLoginActivity instance) {
      BaseActivityInjector.injectRepository(instance, (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());
      LandingLoginFieldSetter.setFeatureFlagRepository(instance, (FeatureFlagRepository) appComponentImpl.provideFeatureFlagRepositoryProvider.get());
    }

    @Override
    public void inject(MainActivity instance) {
      BaseActivityInjector.injectRepository(instance, (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());
      MainActivityFieldSetter.setFeatureFlagRepository(instance, (FeatureFlagRepository) appComponentImpl.provideFeatureFlagRepositoryProvider.get());
      MainActivityFieldSetter.setWorkOrderRepository(instance, (WorkOrderRepository) appComponentImpl.provideWorkOrderRepositoryProvider.get());
    }

    @Override
    public void inject(com.ixrozo.norvano.activity.ProductActivity instance) {
      BaseActivityInjector.injectRepository(instance, (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());
      app.form.ProductActivityFieldSetter.setFeatureFlagRepository(instance, (FeatureFlagRepository) appComponentImpl.provideFeatureFlagRepositoryProvider.get());
    }

    @Override
    public void inject(com.ixrozo.norvano.ui.evdeVex.EvdeVexActivity activity) {
    }

    @Override
    public void inject(com.ixrozo.norvano.ui.vessel.VesselActivity activity) {
    }

    @Override
    public Map getViewModelKeys() {
      return LazyClassKeyMap.of(MapBuilder.<String, Object>newMapBuilder(0)
          .put("app.evdevex.EvdeVexViewModel", X9.EvdeVexViewModelProvider.get())
          .put("app.talrivex.TalriVexViewModel", app.talrivex.TalriVexViewModelProvider.get())
          .build());
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder(appComponentImpl, activityRetainedComponentImpl));
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentComponentBuilder(appComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelComponentBuilder(appComponentImpl, activityRetainedComponentImpl);
    }
  }

  private static final class ViewModelComponentImpl extends ViewModelComponent {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final SavedStateHandle savedStateHandle;

    private final ViewModelComponentImpl viewModelComponentImpl = this;

    private ViewModelComponentImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
      SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.savedStateHandle = savedStateHandleParam;
    }

    @Override
    public Map getHiltViewModelMap() {
      return LazyClassKeyMap.of(MapBuilder.<String, Object>newMapBuilder(0)
          .put("app.evdevex.EvdeVexViewModel", (Provider) () -> new app.evdevex.EvdeVexViewModel(providers.DipTableModule_ProvideDipRepositoryFactory.provideDipRepository(), savedStateHandle))
          .put("app.talrivex.TalriVexViewModel", (Provider) () -> new app.talrivex.TalriVexViewModel(new usecases.GetBarrelGroupListUseCase(appComponentImpl.vesselDataSource()), savedStateHandle))
          .build());
    }

    @Override
    public Map getHiltViewModelAssistedMap() {
      return Collections.emptyMap();
    }
  }

  private static final class FragmentComponentImpl extends FragmentComponent {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private final FragmentComponentImpl fragmentComponentImpl = this;

    private FragmentComponentImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, Fragment fragmentParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public void inject(app.evdevex.EvdeVexFragment fragment) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityComponentImpl.getHiltInternalFactoryFactory();
    }
  }

  /**
   * Builds an ActivityComponentImpl under one retained component. The activity must be set before
   * build(), and null is rejected.
   */
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private Activity activity;

    private ActivityComponentBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      this.activity = (Activity) Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(appComponentImpl, activityRetainedComponentImpl, activity);
    }
  }

  /**
   * Builds a FragmentComponentImpl under one activity component. build() fails if fragment() was
   * never called, and null is rejected.
   */
  private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private Fragment fragment;

    private FragmentComponentBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
      this.fragment = (Fragment) Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FragmentComponent build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(appComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
    }
  }

  /**
   * Requires a SavedStateHandleHolder before build(). Null is rejected in the setter.
   */
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedComponentBuilder(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public ActivityRetainedComponentBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = (SavedStateHandleHolder) Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public ActivityRetainedComponent build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedComponentImpl(appComponentImpl, savedStateHandleHolder);
    }
  }

  /**
   * Sits between the app and activity components. All activity components built from it share its
   * single ActivityRetainedLifecycle.
   */
  private static final class ActivityRetainedComponentImpl extends ActivityRetainedComponent {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    private Provider activityComponentCacheProvider;

    private ActivityRetainedComponentImpl(AppComponentImpl appComponentImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.appComponentImpl = appComponentImpl;

      initialize(savedStateHandleHolderParam);
    }

    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck caches the first result, so getActivityComponentCache() returns the same cache
      // for the life of this component.
      this.activityComponentCacheProvider = DoubleCheck.provider(new ActivityRetainedSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, 0));
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return (ActivityRetainedLifecycle) activityComponentCacheProvider.get();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder(appComponentImpl, activityRetainedComponentImpl);
    }

    /**
     * Only id 0 exists. Any other id throws AssertionError.
     */
    private static final class ActivityRetainedSwitchingProvider implements Provider {
      private final AppComponentImpl appComponentImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final int id;

      ActivityRetainedSwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        switch (id) {
          case 0:
          return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  private static final class AppComponentImpl extends AppComponent {
    private final ApplicationContextModule appModule;

    private final AppComponentImpl appComponentImpl = this;

    /** The vessel details source of the vessel screen: VesselApi on the app's HTTP client. */
    datasource.VesselDataSource vesselDataSource() {
      PreferencesStore prefs = (PreferencesStore) providePreferencesStoreProvider.get();
      httpclient.HttpClient client = network.HttpClientModule_ProvideHttpClientFactory.provideHttpClient(prefs, SessionManager.INSTANCE,
          network.ApiInterceptorModule_ProvideApiInterceptorFactory.provideApiInterceptor(network.AuthModule_ProvideAuthTokenStoreFactory.provideAuthTokenStore(prefs), network.ErrorReportingModule_ProvideErrorReporterFactory.provideErrorReporter()));
      return providers.VesselDataSourceModule_ProvideVesselDataSourceFactory.provideVesselDataSource(providers.VesselApiModule_ProvideVesselApiFactory.provideVesselApi(client), prefs);
    }

    private Provider provideUrlLoaderProvider;

    private Provider provideSharedPreferencesProvider;

    private Provider providePreferencesStoreProvider;

    private Provider provideLaunchDarklyClientProvider;

    private Provider provideFeatureFlagRepositoryProvider;

    private Provider provideDatabaseProvider;

    private Provider provideWorkOrderRepositoryProvider;

    private AppComponentImpl(ApplicationContextModule appModuleParam) {
      this.appModule = appModuleParam;
      this.provideSharedPreferencesProvider = DoubleCheck.provider(new Provider() {
        @Override
        public Object get() {
          return SharedPreferencesModule_ProvideSharedPreferencesFactory.provideSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(appModule));
        }
      });
      this.providePreferencesStoreProvider = DoubleCheck.provider(new Provider() {
        @Override
        public Object get() {
          return PreferencesStoreModule_ProvidePreferencesStoreFactory.providePreferencesStore((SharedPreferences) provideSharedPreferencesProvider.get());
        }
      });
      this.provideLaunchDarklyClientProvider = DoubleCheck.provider(new Provider() {
        @Override
        public Object get() {
          return LaunchDarklyModule_ProvideLaunchDarklyClientFactory.provideLaunchDarklyClient(ApplicationContextModule_ProvideContextFactory.provideContext(appModule), (PreferencesStore) providePreferencesStoreProvider.get());
        }
      });
      this.provideFeatureFlagRepositoryProvider = DoubleCheck.provider(new Provider() {
        @Override
        public Object get() {
          return FeatureFlagModule_ProvideFeatureFlagRepositoryFactory.provideFeatureFlagRepository((com.launchdarkly.sdk.android.LDClient) provideLaunchDarklyClientProvider.get(), (PreferencesStore) providePreferencesStoreProvider.get());
        }
      });
      this.provideDatabaseProvider = DoubleCheck.provider(new Provider() {
        @Override
        public Object get() {
          return DatabaseModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(appModule));
        }
      });
      this.provideWorkOrderRepositoryProvider = DoubleCheck.provider(new Provider() {
        @Override
        public Object get() {
          return WorkOrderModule_ProvideWorkOrderRepositoryFactory.provideWorkOrderRepository((Database) provideDatabaseProvider.get());
        }
      });
      this.provideUrlLoaderProvider = DoubleCheck.provider(new Provider() {
        @Override
        public Object get() {
          return new UrlLoader();
        }
      });
    }

    @Override
    public UrlLoader urlLoader() {
      return (UrlLoader) provideUrlLoaderProvider.get();
    }

    @Override
    public FeatureFlagRepository getFeatureFlagRepository() {
      return (FeatureFlagRepository) provideFeatureFlagRepositoryProvider.get();
    }

    @Override
    public PreferencesStore getPreferencesStore() {
      return (PreferencesStore) providePreferencesStoreProvider.get();
    }

    @Override
    public void inject(App app) {
    }

    @Override
    public Set getDisableFragmentGetContextFix() {
      return Collections.emptySet();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedComponentBuilder(appComponentImpl);
    }
  }
}
