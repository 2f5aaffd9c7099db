/*
 * Builds and wires the app's dependency graph as nested components: an app component holding
 * cached services, an activity-retained component below it, and activity, fragment and view-model
 * components that builders create from their parents. Each child keeps references to its parents
 * and reads shared services through the app component's provider fields, which build a service on
 * its first request and reuse it afterwards. Integer-keyed switching providers decide what each
 * provider constructs. Activities and fragments receive their fields through inject overloads, and
 * view models come from a map keyed by class name.
 */
package com.ixrozo.norvano;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import analytics.AnalyticsDataSource;
import app.analytics.usecase.AnalyticsUseCases;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import app.barrel.BarrelFinder;
import app.barrel2.PrinoZaApi;
import app.barrel2.PrinoZaRepository;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import app.quameNex.DipRepository;
import errors.ErrorReporter;
import featureflags.FeatureFlagRepository;
import httpclient.HttpClient;
import images.UrlLoader;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import app.form.FragmentFieldSetter;
import app.form.LandingLoginFieldSetter;
import app.form.MainActivityFieldSetter;
import app.form.ProductActivityFieldSetter;
import interceptor.ApiInterceptor;
import joblist.JobsListActivity_MembersInjector;
import joblist.JobsListViewModelProvider;
import app.barcode.location.LocationBarcodeParser;
import prinoza.PrinoZaActivity_MembersInjector;
import network.ApiInterceptorModule_ProvideApiInterceptorFactory;
import network.AuthModule_ProvideAuthTokenStoreFactory;
import app.auth.AuthTokenStore;
import network.ErrorReportingModule_ProvideErrorReporterFactory;
import network.HttpClientModule_ProvideHttpClientFactory;
import network.SessionModule_ProvideSessionManagerFactory;
import app.analytics.LogOperationCancel;
import app.analytics.LogOperationFinish;
import app.analytics.LogOperationScreenView;
import app.analytics.LogOperationStart;
import app.analytics.SetAnalyticsDataSource;
import app.prefs.PreferencesStore;
import providers.AnalyticsModule_ProvideAnalyticsDataSourceFactory;
import providers.BarrelFinderModule_ProvideBarrelFinderFactory;
import providers.DatabaseModule_ProvideDatabaseFactory;
import providers.DipTableModule_ProvideDipRepositoryFactory;
import providers.FeatureFlagModule_ProvideFeatureFlagRepositoryFactory;
import providers.LaunchDarklyModule_ProvideLaunchDarklyClientFactory;
import providers.LocationBarcodeModule_ProvideLocationBarcodeParserFactory;
import providers.MoveBarrelApiModule_ProvideMoveBarrelApiFactory;
import providers.MoveBarrelModule_ProvideMoveBarrelRepositoryFactory;
import providers.PreferencesStoreModule_ProvidePreferencesStoreFactory;
import providers.SharedPreferencesModule_ProvideSharedPreferencesFactory;
import providers.VesselApiModule_ProvideVesselApiFactory;
import providers.VesselDataSourceModule_ProvideVesselDataSourceFactory;
import providers.WorkOrderModule_ProvideWorkOrderRepositoryFactory;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import scannerselectandmove.ScannerSelectAndMoveViewModelProvider;
import scannerselectbarrel.ScannerBralaZaFragment_MembersInjector;
import scannerselectbarrel.ScannerBralaZaViewModelProvider;
import scannerselectlocation.ScannerSelectLocationViewModelProvider;
import bralaza.BralaZaFragment_MembersInjector;
import bralaza.BralaZaViewModelProvider;
import selectlocation.SelectLocationFragment_MembersInjector;
import selectlocation.SelectLocationViewModelProvider;
import com.ixrozo.norvano.SessionManager;
import usecases.GetBarrelGroupListUseCase;
import usecases.GetVesselDataUseCase;
import datasource.VesselDataSource;
import app.vessel2.VesselApi;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import domain.WorkOrderRepository;

import S9.ScannerViewModelProvider;
import app.evdevex.EvdeVexFragment;
import app.evdevex.EvdeVexViewModel;
import X9.EvdeVexViewModelProvider;
import app.scanner2.ScanNavViewModelProvider;
import app.talrivex.TalriVexViewModelProvider;
import app.talrivex.TalriVexViewModel;

import com.ixrozo.norvano.activity.BarcodeScannerBaseActivity;
import com.ixrozo.norvano.activity.LandingLoginActivity;
import com.ixrozo.norvano.activity.MainActivity;
import com.ixrozo.norvano.activity.ProductActivity;
import com.ixrozo.norvano.data.local.Database;
import com.ixrozo.norvano.ui.evdeVex.EvdeVexActivity;
import com.ixrozo.norvano.ui.prinoZa.PrinoZaActivity;
import com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove.ScannerSelectAndMoveFragment;
import com.ixrozo.norvano.ui.prinoZa.scannerBralaZa.ScannerBralaZaFragment;
import com.ixrozo.norvano.ui.prinoZa.scannerSelectLocation.ScannerSelectLocationFragment;
import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaFragment;
import com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationFragment;
import com.ixrozo.norvano.ui.vessel.VesselActivity;
import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Abstract holder for the nested component classes and the static builder() entry point; it is
 * never instantiated itself.
 */
public abstract class DaggerAppComponent {
  /**
   * Entry point. The returned builder needs applicationModule set before build().
   */
  public static AppComponentBuilder builder() {
    // Each call returns a new builder with no module set.
    return new AppComponentBuilder();
  }

  public static final class AppComponentBuilder {
    /**
     * Stays null until applicationModule() is called; build() checks it.
     */
    private ApplicationContextModule applicationContextModule;

    /**
     * The constructor is private, so builder() is the only way to get one.
     */
    private AppComponentBuilder() {
    }

    /**
     * Null throws at once through checkNotNull. Calling this again replaces the stored module, and
     * build() uses the last one set.
     */
    public AppComponentBuilder applicationModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public AppComponent build() {
      // Fails when applicationModule() was never called. Every provider that needs a context reads it from
      // this module.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // Each build() yields a separate AppComponentImpl with its own provider caches, so two
      // builds produce two independent sets of app-wide services.
      return new AppComponentImpl(applicationContextModule);
    }
  }

  /**
   * Collects the two inputs a ViewModelComponentImpl needs. A new one is made on each
   * getViewModelComponentBuilder or getHiltInternalFactoryFactory call, bound to that activity's
   * app and retained components.
   */
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * This field and viewModelLifecycle stay null until their setters run; null arguments throw in
     * the setters rather than at build().
     */
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelComponentBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(lifecycle);
      return this;
    }

    @Override
    public ViewModelComponent build() {
      // build() throws unless both setters were called. Each build() makes a new
      // ViewModelComponentImpl with its own set of providers.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelComponentImpl(appComponentImpl, activityRetainedComponentImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Per-activity component. It keeps the activity and its parent components, creates analytics and
   * vessel use cases on demand, and fills activity fields from the app component's cached
   * services.
   */
  private static final class ActivityComponentImpl extends ActivityComponent {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * Self-reference handed to FragmentComponentBuilder, so fragment injection can call
     * analyticsUseCases() and reuse this component's view-model factory.
     */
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

    /**
     * This method and the other small factories below create a new object on every call, each
     * wrapping the app component's single cached AnalyticsDataSource.
     */
    private LogOperationStart logOperationStart() {
      return new LogOperationStart((AnalyticsDataSource) appComponentImpl.provideAnalyticsDataSourceProvider.get());
    }

    private SetAnalyticsDataSource setAnalyticsDataSource() {
      return new SetAnalyticsDataSource((AnalyticsDataSource) appComponentImpl.provideAnalyticsDataSourceProvider.get());
    }

    /**
     * Builds five new use-case objects per call, in the constructor's order: set, start, finish,
     * cancel, screen view. All five share one AnalyticsDataSource, but each caller, such as
     * SelectLocationFragment and BralaZaFragment, gets its own AnalyticsUseCases.
     */
    private AnalyticsUseCases analyticsUseCases() {
      return new AnalyticsUseCases(setAnalyticsDataSource(), logOperationStart(), logOperationFinish(), logOperationCancel(), logOperationScreenView());
    }

    /**
     * Both values come from cached app providers, so this activity sees the same instances as the
     * other activities injected here.
     */
    private BarcodeScannerBaseActivity injectBaseActivity(BarcodeScannerBaseActivity instance) {
      BaseActivityInjector.injectRepository(instance, (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());
      FragmentFieldSetter.setFeatureFlagRepository(instance, (FeatureFlagRepository) appComponentImpl.provideFeatureFlagRepositoryProvider.get());
      return instance;
    }

    private LogOperationScreenView logOperationScreenView() {
      return new LogOperationScreenView((AnalyticsDataSource) appComponentImpl.provideAnalyticsDataSourceProvider.get());
    }

    private LogOperationFinish logOperationFinish() {
      return new LogOperationFinish((AnalyticsDataSource) appComponentImpl.provideAnalyticsDataSourceProvider.get());
    }

    private LogOperationCancel logOperationCancel() {
      return new LogOperationCancel((AnalyticsDataSource) appComponentImpl.provideAnalyticsDataSourceProvider.get());
    }

    /**
     * Returns a new use case on each call, built over the cached VesselDataSource;
     * injectMainActivity is its only caller here.
     */
    private GetVesselDataUseCase getVesselDataUseCase() {
      return new GetVesselDataUseCase((VesselDataSource) appComponentImpl.provideVesselDataSourceProvider.get());
    }

    /**
     * Sets four fields: the preference store, feature flags, a fresh GetVesselDataUseCase and the
     * shared WorkOrderRepository. Only the use case is a new object for each injection.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      BaseActivityInjector.injectRepository(instance, (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());
      MainActivityFieldSetter.setFeatureFlagRepository(instance, (FeatureFlagRepository) appComponentImpl.provideFeatureFlagRepositoryProvider.get());
      MainActivity_MembersInjector.injectGetVesselDataUseCase(instance, getVesselDataUseCase());
      MainActivityFieldSetter.setWorkOrderRepository(instance, (WorkOrderRepository) appComponentImpl.provideWorkOrderRepositoryProvider.get());
      return instance;
    }

    /**
     * PrinoZaActivity receives only analytics use cases. Unlike the other activities, it is not
     * given the preference store here.
     */
    private PrinoZaActivity injectPrinoZaActivity(PrinoZaActivity instance) {
      PrinoZaActivity_MembersInjector.injectAnalyticsUseCases(instance, analyticsUseCases());
      return instance;
    }

    /**
     * Sets the same two cached services as the ProductActivity and LandingLoginActivity helpers,
     * using a JobsList-specific setter for the feature flags.
     */
    private JobsListActivity injectJobsListActivity(JobsListActivity instance) {
      BaseActivityInjector.injectRepository(instance, (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());
      JobsListActivity_MembersInjector.injectFeatureFlagRepository(instance, (FeatureFlagRepository) appComponentImpl.provideFeatureFlagRepositoryProvider.get());
      return instance;
    }

    private ProductActivity injectProductActivity(ProductActivity instance) {
      BaseActivityInjector.injectRepository(instance, (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());
      ProductActivityFieldSetter.setFeatureFlagRepository(instance, (FeatureFlagRepository) appComponentImpl.provideFeatureFlagRepositoryProvider.get());
      return instance;
    }

    /**
     * SpotlightActivity receives only the preference store.
     */
    private SpotlightActivity injectSpotlightActivity(SpotlightActivity instance) {
      BaseActivityInjector.injectRepository(instance, (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());
      return instance;
    }

    private LandingLoginActivity injectLandingLoginActivity(LandingLoginActivity instance) {
      BaseActivityInjector.injectRepository(instance, (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());
      LandingLoginFieldSetter.setFeatureFlagRepository(instance, (FeatureFlagRepository) appComponentImpl.provideFeatureFlagRepositoryProvider.get());
      return instance;
    }

    /**
     * Injecting VesselActivity sets no fields.
     */
    @Override
    public void inject(VesselActivity activity) {
    }

    /**
     * Each public overload forwards to its private helper. The helper's return value is dropped
     * because the fields are set on the instance passed in.
     */
    @Override
    public void inject(SpotlightActivity activity) {
      injectSpotlightActivity(activity);
    }

    @Override
    public void inject(LandingLoginActivity activity) {
      injectLandingLoginActivity(activity);
    }

    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    /**
     * EvdeVexActivity has no injected members, so nothing is done here.
     */
    @Override
    public void inject(EvdeVexActivity activity) {
    }

    @Override
    public void inject(JobsListActivity activity) {
      injectJobsListActivity(activity);
    }

    @Override
    public void inject(ProductActivity activity) {
      injectProductActivity(activity);
    }

    @Override
    public void inject(BarcodeScannerBaseActivity activity) {
      injectBaseActivity(activity);
    }

    @Override
    public void inject(PrinoZaActivity activity) {
      injectPrinoZaActivity(activity);
    }

    /**
     * Builds a new ten-entry map on every call. It is keyed by view-model class name from
     * ActivityClassNames, with values from each view-model provider's static get();
     * LazyClassKeyMap lets these string keys stand in for the classes.
     */
    @Override
    public Map getViewModelKeys() {
      return LazyClassKeyMap.of(MapBuilder.<String, Object>newMapBuilder(10).put(ActivityClassNames.SCANNER_CLASS, ScannerViewModelProvider.get()).put(ActivityClassNames.DIP_CALC_CLASS, EvdeVexViewModelProvider.get()).put(ActivityClassNames.JOB_LIST_CLASS, JobsListViewModelProvider.get()).put(ActivityClassNames.SCANNER_SELECT_AND_MOVE_CLASS, ScannerSelectAndMoveViewModelProvider.get()).put(ActivityClassNames.SCANNER_SELECT_BARREL_CLASS, ScannerBralaZaViewModelProvider.get()).put(ActivityClassNames.SCANNER_SELECT_LOCATION_CLASS, ScannerSelectLocationViewModelProvider.get()).put(ActivityClassNames.SELECT_BARREL_CLASS, BralaZaViewModelProvider.get()).put(ActivityClassNames.SELECT_LOCATION_CLASS, SelectLocationViewModelProvider.get()).put(ActivityClassNames.SCAN_NAV_CLASS, ScanNavViewModelProvider.get()).put(ActivityClassNames.BARREL_GROUP_LIST_CLASS, TalriVexViewModelProvider.get()).build());
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call builds a new factory from a fresh key map and a new ViewModelComponentBuilder
      // tied to this activity's app and retained components.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder(appComponentImpl, activityRetainedComponentImpl));
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      // Each fragment gets its own builder bound to this activity component; that is how fragment
      // injection reaches analyticsUseCases().
      return new FragmentComponentBuilder(appComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a new builder on each call. View models built from it share the app's cached
      // services but each gets the SavedStateHandle passed to its own builder.
      return new ViewModelComponentBuilder(appComponentImpl, activityRetainedComponentImpl);
    }

    /**
     * Keys for getViewModelKeys. These strings are identical to ViewModelClassNames; change
     * both together so the two maps stay keyed by the same names.
     */
    private abstract static class ActivityClassNames {
      static String SCANNER_CLASS = "app.scanner.ScannerViewModel";

      static String DIP_CALC_CLASS = "app.evdevex.EvdeVexViewModel";

      static String BARREL_GROUP_LIST_CLASS = "app.talrivex.TalriVexViewModel";

      static String SCAN_NAV_CLASS = "app.scanner2.ScanNavViewModel";

      static String JOB_LIST_CLASS = "com.ixrozo.norvano.ui.workOrder.jobList.JobsListViewModel";

      static String SCANNER_SELECT_AND_MOVE_CLASS = "com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove.ScannerSelectAndMoveViewModel";

      static String SCANNER_SELECT_BARREL_CLASS = "com.ixrozo.norvano.ui.prinoZa.scannerBralaZa.ScannerBralaZaViewModel";

      static String SCANNER_SELECT_LOCATION_CLASS = "com.ixrozo.norvano.ui.prinoZa.scannerSelectLocation.ScannerSelectLocationViewModel";

      static String SELECT_BARREL_CLASS = "com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaViewModel";

      static String SELECT_LOCATION_CLASS = "com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationViewModel";
    }
  }

  /**
   * Per-view-model component created by ViewModelComponentBuilder.build(). It keeps the
   * SavedStateHandle that view models 1, 6 and 9 receive, and ten providers that initialize()
   * fills.
   */
  private static final class ViewModelComponentImpl extends ViewModelComponent {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final SavedStateHandle savedStateHandle;

    private final ViewModelComponentImpl viewModelComponentImpl = this;

    /**
     * These provider fields are raw, so get() returns Object. Each one is a
     * ViewModelSwitchingProvider whose id selects the constructor it calls.
     */
    private Provider scannerViewModelProvider;

    private Provider evdeVexViewModelProvider;

    private Provider jobsListViewModelProvider;

    private Provider scannerSelectAndMoveViewModelProvider;

    private Provider scannerBralaZaViewModelProvider;

    private Provider scannerSelectLocationViewModelProvider;

    private Provider bralaZaViewModelProvider;

    private Provider selectLocationViewModelProvider;

    private Provider scanNavViewModelProvider;

    private Provider talriVexViewModelProvider;

    private ViewModelComponentImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
      SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
    }

    /**
     * Builds a new GetBarrelGroupListUseCase on each call over the cached VesselDataSource; only
     * case 9 calls it.
     */
    private GetBarrelGroupListUseCase getTalriVexUseCase() {
      return new GetBarrelGroupListUseCase((VesselDataSource) appComponentImpl.provideVesselDataSourceProvider.get());
    }

    /**
     * Ids 0 to 9 must match the cases in ViewModelSwitchingProvider.get(). For example,
     * evdeVexViewModelProvider gets id 1, so its get() builds EvdeVexViewModel. None of these
     * providers is wrapped in DoubleCheck, so every get() returns a new view model.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.scannerViewModelProvider = new ViewModelSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
      this.evdeVexViewModelProvider = new ViewModelSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
      this.jobsListViewModelProvider = new ViewModelSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
      this.scannerSelectAndMoveViewModelProvider = new ViewModelSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
      this.scannerBralaZaViewModelProvider = new ViewModelSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
      this.scannerSelectLocationViewModelProvider = new ViewModelSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
      this.bralaZaViewModelProvider = new ViewModelSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
      this.selectLocationViewModelProvider = new ViewModelSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 7);
      this.scanNavViewModelProvider = new ViewModelSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 8);
      this.talriVexViewModelProvider = new ViewModelSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 9);
    }

    @Override
    public Map getHiltViewModelMap() {
      // Holds the same ten keys as getViewModelKeys. The values are this component's own
      // providers, so lookups return instances tied to this component.
      return LazyClassKeyMap.of(MapBuilder.<String, Object>newMapBuilder(10).put(ViewModelClassNames.SCANNER_CLASS, scannerViewModelProvider).put(ViewModelClassNames.DIP_CALC_CLASS, evdeVexViewModelProvider).put(ViewModelClassNames.JOB_LIST_CLASS, jobsListViewModelProvider).put(ViewModelClassNames.SCANNER_SELECT_AND_MOVE_CLASS, scannerSelectAndMoveViewModelProvider).put(ViewModelClassNames.SCANNER_SELECT_BARREL_CLASS, scannerBralaZaViewModelProvider).put(ViewModelClassNames.SCANNER_SELECT_LOCATION_CLASS, scannerSelectLocationViewModelProvider).put(ViewModelClassNames.SELECT_BARREL_CLASS, bralaZaViewModelProvider).put(ViewModelClassNames.SELECT_LOCATION_CLASS, selectLocationViewModelProvider).put(ViewModelClassNames.SCAN_NAV_CLASS, scanNavViewModelProvider).put(ViewModelClassNames.BARREL_GROUP_LIST_CLASS, talriVexViewModelProvider).build());
    }

    @Override
    public Map getHiltViewModelAssistedMap() {
      // No view model here is registered for assisted creation, so this map is always empty.
      return Collections.emptyMap();
    }

    /**
     * One class serves all ten view-model providers, and id selects the case. The stored
     * components let the switch reach app services and the owning component's handle and use-case
     * factory.
     */
    private static final class ViewModelSwitchingProvider implements Provider {
      private final AppComponentImpl appComponentImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final ViewModelComponentImpl viewModelComponentImpl;

      private final int id;

      ViewModelSwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl,
          ViewModelComponentImpl viewModelComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.viewModelComponentImpl = viewModelComponentImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        // Example: id 3 builds ScannerSelectAndMoveViewModel from the cached LocationBarcodeParser
        // and BarrelFinder. Because the app providers cache, these are the same instances that ids
        // 4 to 7 receive wherever they ask for them.
        switch (id) {
          case 0:
          // Ids 0 and 8 construct their view models with no dependencies.
          return new app.scanner.ScannerViewModel();

          case 1:
          return new EvdeVexViewModel((DipRepository) appComponentImpl.provideDipRepositoryProvider.get(), viewModelComponentImpl.savedStateHandle);

          case 2:
          return new com.ixrozo.norvano.ui.workOrder.jobList.JobsListViewModel((WorkOrderRepository) appComponentImpl.provideWorkOrderRepositoryProvider.get());

          case 3:
          return new com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove.ScannerSelectAndMoveViewModel((LocationBarcodeParser) appComponentImpl.provideLocationBarcodeParserProvider.get(), (BarrelFinder) appComponentImpl.provideBarrelFinderProvider.get());

          case 4:
          return new com.ixrozo.norvano.ui.prinoZa.scannerBralaZa.ScannerBralaZaViewModel((BarrelFinder) appComponentImpl.provideBarrelFinderProvider.get());

          case 5:
          return new com.ixrozo.norvano.ui.prinoZa.scannerSelectLocation.ScannerSelectLocationViewModel((LocationBarcodeParser) appComponentImpl.provideLocationBarcodeParserProvider.get());

          case 6:
          return new com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaViewModel((PrinoZaRepository) appComponentImpl.providePrinoZaRepositoryProvider.get(), (BarrelFinder) appComponentImpl.provideBarrelFinderProvider.get(), (LocationBarcodeParser) appComponentImpl.provideLocationBarcodeParserProvider.get(), viewModelComponentImpl.savedStateHandle);

          case 7:
          return new com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationViewModel((LocationBarcodeParser) appComponentImpl.provideLocationBarcodeParserProvider.get());

          case 8:
          return new app.scanner2.ScanNavViewModel();

          case 9:
          // The use case is new for each view model but wraps the shared VesselDataSource, and the
          // handle is this component's own.
          return new TalriVexViewModel(viewModelComponentImpl.getTalriVexUseCase(), viewModelComponentImpl.savedStateHandle);

          // initialize() passes only ids 0 to 9, so this is reached only if a provider is given an
          // id that has no case.
          default: throw new AssertionError(id);
        }
      }
    }

    private abstract static class ViewModelClassNames {
      static String SCANNER_CLASS = "app.scanner.ScannerViewModel";

      static String DIP_CALC_CLASS = "app.evdevex.EvdeVexViewModel";

      static String BARREL_GROUP_LIST_CLASS = "app.talrivex.TalriVexViewModel";

      static String SCAN_NAV_CLASS = "app.scanner2.ScanNavViewModel";

      static String JOB_LIST_CLASS = "com.ixrozo.norvano.ui.workOrder.jobList.JobsListViewModel";

      static String SCANNER_SELECT_AND_MOVE_CLASS = "com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove.ScannerSelectAndMoveViewModel";

      static String SCANNER_SELECT_BARREL_CLASS = "com.ixrozo.norvano.ui.prinoZa.scannerBralaZa.ScannerBralaZaViewModel";

      static String SCANNER_SELECT_LOCATION_CLASS = "com.ixrozo.norvano.ui.prinoZa.scannerSelectLocation.ScannerSelectLocationViewModel";

      static String SELECT_BARREL_CLASS = "com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaViewModel";

      static String SELECT_LOCATION_CLASS = "com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationViewModel";
    }
  }

  /**
   * Per-fragment component. App services come through appComponentImpl, while analytics use cases
   * and the view-model factory come through the owning activity component.
   */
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

    /**
     * ScannerBralaZaFragment receives only the cached preference store.
     */
    private ScannerBralaZaFragment injectScannerBralaZaFragment(ScannerBralaZaFragment instance) {
      ScannerBralaZaFragment_MembersInjector.injectPreferencesStore(instance, (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());
      return instance;
    }

    /**
     * Gets a new AnalyticsUseCases from the activity component, not one shared with the activity
     * or with other fragments.
     */
    private SelectLocationFragment injectSelectLocationFragment(SelectLocationFragment instance) {
      SelectLocationFragment_MembersInjector.injectAnalyticsUseCases(instance, activityComponentImpl.analyticsUseCases());
      return instance;
    }

    /**
     * Sets the cached feature flags, then a fresh AnalyticsUseCases built by the activity
     * component.
     */
    private BralaZaFragment injectBralaZaFragment(BralaZaFragment instance) {
      BralaZaFragment_MembersInjector.injectFeatureFlagRepository(instance, (FeatureFlagRepository) appComponentImpl.provideFeatureFlagRepositoryProvider.get());
      BralaZaFragment_MembersInjector.injectAnalyticsUseCases(instance, activityComponentImpl.analyticsUseCases());
      return instance;
    }

    @Override
    public void inject(ScannerBralaZaFragment fragment) {
      injectScannerBralaZaFragment(fragment);
    }

    /**
     * This overload and the next two, for ScannerSelectLocationFragment and EvdeVexFragment, are
     * empty, so these three fragment types get no fields set.
     */
    @Override
    public void inject(ScannerSelectAndMoveFragment fragment) {
    }

    @Override
    public void inject(ScannerSelectLocationFragment fragment) {
    }

    @Override
    public void inject(SelectLocationFragment fragment) {
      injectSelectLocationFragment(fragment);
    }

    @Override
    public void inject(EvdeVexFragment fragment) {
    }

    @Override
    public void inject(BralaZaFragment fragment) {
      injectBralaZaFragment(fragment);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // A fragment's view models use the same key map contents and parent components as its
      // activity's, although each call builds a new factory.
      return activityComponentImpl.getHiltInternalFactoryFactory();
    }
  }

  /**
   * Made by ActivityRetainedComponentImpl.activityComponentBuilder(); it holds the activity until
   * build() is called.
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
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponent build() {
      // Throws unless activity() was called. Each build() gives a new ActivityComponentImpl that
      // shares the parent components passed in.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(appComponentImpl, activityRetainedComponentImpl, activity);
    }
  }

  /**
   * Made for each fragment by ActivityComponentImpl.fragmentComponentBuilder(), already bound to
   * that activity component.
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
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FragmentComponent build() {
      // Throws unless fragment() was called with a non-null Fragment.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(appComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
    }
  }

  /**
   * Made by AppComponentImpl.retainedComponentBuilder(); build() requires a
   * SavedStateHandleHolder.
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
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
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

    /**
     * Provider for this component's ActivityRetainedLifecycle; the DoubleCheck wrapper caches the
     * first result.
     */
    private Provider activityComponentCacheProvider;

    private ActivityRetainedComponentImpl(AppComponentImpl appComponentImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.appComponentImpl = appComponentImpl;

      initialize(savedStateHandleHolderParam);
    }

    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is the only case that ActivityRetainedSwitchingProvider handles.
      this.activityComponentCacheProvider = DoubleCheck.provider(new ActivityRetainedSwitchingProvider(appComponentImpl, activityRetainedComponentImpl, 0));
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Returns the cached lifecycle. The cast is needed because the Provider type is raw.
      return (ActivityRetainedLifecycle) activityComponentCacheProvider.get();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new builder on each call; all activity components made from these builders share
      // this retained component.
      return new ActivityComponentBuilder(appComponentImpl, activityRetainedComponentImpl);
    }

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
          // Creates the lifecycle; the DoubleCheck wrapper set up in initialize() makes this run
          // at most once per retained component.
          return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Root component with twenty provider fields, each filled in initialize() with a
   * DoubleCheck-wrapped SwitchingProvider. Each service is therefore built on its first get() and
   * reused for the life of this component.
   */
  private static final class AppComponentImpl extends AppComponent {
    /**
     * Source of the application context for the SharedPreferences, LaunchDarkly client and
     * Database cases.
     */
    private final ApplicationContextModule appModule;

    private final AppComponentImpl appComponentImpl = this;

    /**
     * These provider fields are raw, so get() returns Object and each caller casts. If an id in
     * initialize() pointed at the wrong case, the mismatch would surface as a ClassCastException
     * at run time, not at compile time.
     */
    private Provider provideSharedPreferencesProvider;

    private Provider providePreferencesStoreProvider;

    private Provider provideLaunchDarklyClientProvider;

    private Provider provideFeatureFlagRepositoryProvider;

    private Provider provideSessionManagerProvider;

    private Provider provideAuthTokenStoreProvider;

    private Provider provideErrorReporterProvider;

    private Provider provideApiInterceptorProvider;

    private Provider provideHttpClientProvider;

    private Provider provideVesselApiProvider;

    private Provider provideVesselDataSourceProvider;

    private Provider provideDatabaseProvider;

    private Provider provideWorkOrderRepositoryProvider;

    private Provider provideAnalyticsDataSourceProvider;

    private Provider provideDipRepositoryProvider;

    private Provider provideLocationBarcodeParserProvider;

    private Provider provideBarrelFinderProvider;

    private Provider providePrinoZaApiProvider;

    private Provider providePrinoZaRepositoryProvider;

    private Provider provideUrlLoaderProvider;

    private AppComponentImpl(ApplicationContextModule appModuleParam) {

      this.appModule = appModuleParam;
      initialize(appModuleParam);

    }

    /**
     * On the first request this also builds the LaunchDarkly client and the preference store,
     * since the feature flag repository depends on them.
     */
    private App injectApp(App instance) {
      AppInjectorHelper.injectAppRepository(instance, (FeatureFlagRepository) provideFeatureFlagRepositoryProvider.get());
      return instance;
    }

    /**
     * Assignment order does not matter: SwitchingProvider reads sibling fields only inside get(),
     * and nothing calls get() until all twenty fields are set. Each id must match the case that
     * builds the field's type; for example, provideHttpClientProvider uses id 6, whose case calls
     * provideHttpClient.
     */
    private void initialize(final ApplicationContextModule appModuleParam) {
      this.provideSharedPreferencesProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 3));
      this.providePreferencesStoreProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 2));
      this.provideLaunchDarklyClientProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 1));
      this.provideFeatureFlagRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 0));
      this.provideSessionManagerProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 7));
      this.provideAuthTokenStoreProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 9));
      this.provideErrorReporterProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 10));
      this.provideApiInterceptorProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 8));
      this.provideHttpClientProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 6));
      this.provideVesselApiProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 5));
      this.provideVesselDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 4));
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 12));
      this.provideWorkOrderRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 11));
      this.provideAnalyticsDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 13));
      this.provideDipRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 14));
      this.provideLocationBarcodeParserProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 15));
      this.provideBarrelFinderProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 16));
      this.providePrinoZaApiProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 18));
      this.providePrinoZaRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 17));
      this.provideUrlLoaderProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 19));
    }

    @Override
    public void inject(App app) {
      injectApp(app);
    }

    @Override
    public FeatureFlagRepository getFeatureFlagRepository() {
      // Entry-point getters such as this one return the same cached instance that injected classes
      // receive.
      return (FeatureFlagRepository) provideFeatureFlagRepositoryProvider.get();
    }

    @Override
    public PreferencesStore getPreferencesStore() {
      return (PreferencesStore) providePreferencesStoreProvider.get();
    }

    @Override
    public UrlLoader urlLoader() {
      return (UrlLoader) provideUrlLoaderProvider.get();
    }

    @Override
    public Set getDisableFragmentGetContextFix() {
      // Returns an immutable empty set.
      return Collections.emptySet();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call makes a new retained component with its own lifecycle cache; all of them share
      // this component's cached services.
      return new ActivityRetainedComponentBuilder(appComponentImpl);
    }

    /**
     * Maps ids 0 to 19 to module factory calls. A case pulls its dependencies through the other
     * cached providers, so a single request can build a chain of services.
     */
    private static final class SwitchingProvider implements Provider {
      private final AppComponentImpl appComponentImpl;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        // Example: the first getFeatureFlagRepository() runs id 0, which asks for the LaunchDarkly
        // client (id 1). That asks for the preference store (id 2), which asks for
        // SharedPreferences (id 3), built from the app context. When id 0 then asks for the
        // preference store itself, DoubleCheck returns the instance already made.
        switch (id) {
          case 0:
          return FeatureFlagModule_ProvideFeatureFlagRepositoryFactory.provideFeatureFlagRepository((com.launchdarkly.sdk.android.LDClient) appComponentImpl.provideLaunchDarklyClientProvider.get(), (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());

          case 1:
          return LaunchDarklyModule_ProvideLaunchDarklyClientFactory.provideLaunchDarklyClient(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.appModule), (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());

          case 2:
          return PreferencesStoreModule_ProvidePreferencesStoreFactory.providePreferencesStore((SharedPreferences) appComponentImpl.provideSharedPreferencesProvider.get());

          case 3:
          return SharedPreferencesModule_ProvideSharedPreferencesFactory.provideSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.appModule));

          case 4:
          return VesselDataSourceModule_ProvideVesselDataSourceFactory.provideVesselDataSource((VesselApi) appComponentImpl.provideVesselApiProvider.get(), (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());

          case 5:
          return VesselApiModule_ProvideVesselApiFactory.provideVesselApi((HttpClient) appComponentImpl.provideHttpClientProvider.get());

          case 6:
          // Built from the preference store, the session manager (id 7) and the interceptor (id
          // 8). VesselApi (id 5) and PrinoZaApi (id 18) both receive this one cached HttpClient.
          return HttpClientModule_ProvideHttpClientFactory.provideHttpClient((PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get(), (SessionManager) appComponentImpl.provideSessionManagerProvider.get(), (ApiInterceptor) appComponentImpl.provideApiInterceptorProvider.get());

          case 7:
          return SessionModule_ProvideSessionManagerFactory.provideSessionManager();

          case 8:
          // Depends on the auth token store (id 9), which itself reads the preference store, and
          // on the error reporter (id 10).
          return ApiInterceptorModule_ProvideApiInterceptorFactory.provideApiInterceptor((AuthTokenStore) appComponentImpl.provideAuthTokenStoreProvider.get(), (ErrorReporter) appComponentImpl.provideErrorReporterProvider.get());

          case 9:
          return AuthModule_ProvideAuthTokenStoreFactory.provideAuthTokenStore((PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());

          case 10:
          return ErrorReportingModule_ProvideErrorReporterFactory.provideErrorReporter();

          case 11:
          // The repository wraps the single cached Database that id 12 builds from the application
          // context.
          return WorkOrderModule_ProvideWorkOrderRepositoryFactory.provideWorkOrderRepository((Database) appComponentImpl.provideDatabaseProvider.get());

          case 12:
          return DatabaseModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.appModule));

          case 13:
          return AnalyticsModule_ProvideAnalyticsDataSourceFactory.provideAnalyticsDataSource();

          case 14:
          return DipTableModule_ProvideDipRepositoryFactory.provideDipRepository();

          case 15:
          return LocationBarcodeModule_ProvideLocationBarcodeParserFactory.provideLocationBarcodeParser((PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());

          case 16:
          return BarrelFinderModule_ProvideBarrelFinderFactory.provideBarrelFinder();

          case 17:
          // Needs PrinoZaApi (id 18) and the preference store; both come from cached providers.
          return MoveBarrelModule_ProvideMoveBarrelRepositoryFactory.providePrinoZaRepository((PrinoZaApi) appComponentImpl.providePrinoZaApiProvider.get(), (PreferencesStore) appComponentImpl.providePreferencesStoreProvider.get());

          case 18:
          return MoveBarrelApiModule_ProvideMoveBarrelApiFactory.providePrinoZaApi((HttpClient) appComponentImpl.provideHttpClientProvider.get());

          case 19:
          // UrlLoader is constructed directly with no module method, yet it is still cached by its
          // DoubleCheck wrapper.
          return new UrlLoader();

          // Ids outside 0 to 19 throw AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
