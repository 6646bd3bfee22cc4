/*
 * Dagger Hilt component graph for the app, built from the builder that Hilt_App calls.
 * SingletonCImpl holds application-wide providers for four repositories, and child components nest
 * as activity-retained, then activity, then fragment or view, then view-with-fragment, with
 * view-model and service components hanging off the retained and singleton levels. Each child
 * keeps references to its ancestors so its providers can reach their bindings. Repository
 * providers are wrapped in DoubleCheck, so each is built once per singleton component, while each
 * get on the view-model provider builds a new Stream2ViewModel. Every builder needs its required
 * instance set before build, or build throws.
 */
package com.dorroren.niviewapp;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.google.common.collect.ImmutableMap;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;

import libm.cameraapp.main.my.act.GuideSettingAct;
import libm.cameraapp.main.my.act.GuideSettingAct_MembersInjector;
import libm.cameraapp.main.stream.compose.data.StreamGuidePreferencesRepository;
import libm.cameraapp.main.stream.compose.presentation.Stream2Activity;
import libm.cameraapp.main.stream.compose.presentation.Stream2ViewModel;
import libm.cameraapp.main.stream.compose.presentation.Stream2ViewModel_HiltModules;
import libm.cameraapp.main.stream.compose.presentation.Stream2ViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import libm.cameraapp.main.stream.compose.presentation.Stream2ViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import libm.cameraapp.main.stream.data.NPlayerRepository;
import libm.cameraapp.main.stream.data.NPlayerRepositoryImpl;
import libm.cameraapp.main.stream.data.StreamIotRepository;
import libm.cameraapp.main.stream.data.StreamIotRepositoryImpl;
import libm.cameraapp.main.stream.data.StreamNetworkRepository;
import libm.cameraapp.main.stream.data.StreamNetworkRepositoryImpl;
import libm.cameraapp.main.stream.domain.NPlayerCommandUseCase;
import libm.cameraapp.main.stream.domain.StreamDeviceCheckUseCase;

@DaggerGenerated
public final class DaggerApp_HiltComponents_SingletonC {
  /**
   * Each call gives a fresh builder, and each build makes an independent graph with its own
   * singleton instances.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder setApplicationContextModule(ApplicationContextModule applicationContextModule) {
      // Rejecting null here makes the failure point at the caller instead of at the first provider
      // that reads the module.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public App_HiltComponents.SingletonC build() {
      // Throws if setApplicationContextModule was never called, because three repository providers
      // read the context from this module.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builds the activity-retained component; a SavedStateHandleHolder must be set before build.
   */
  private static final class ActivityRetainedCBuilder implements App_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonC;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder
    ) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityRetainedC build() {
      // Fails at build time when savedStateHandleHolder was never supplied.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonC, savedStateHandleHolder);
    }
  }

  /**
   * Builds an activity component under a given singleton and retained component; the activity must
   * be set before build.
   */
  private static final class ActivityCBuilder implements App_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonC,
        ActivityRetainedCImpl activityRetainedC) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonC, activityRetainedC, activity);
    }
  }

  /**
   * Builds a fragment component, passing the three ancestor components down unchanged.
   */
  private static final class FragmentCBuilder implements App_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonC, ActivityRetainedCImpl activityRetainedC,
        ActivityCImpl activityC) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public App_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonC, activityRetainedC, activityC, fragment);
    }
  }

  /**
   * Builds a view component nested inside a fragment, so it carries all four ancestors.
   */
  private static final class ViewWithFragmentCBuilder implements App_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private final FragmentCImpl fragmentC;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonC,
        ActivityRetainedCImpl activityRetainedC, ActivityCImpl activityC, FragmentCImpl fragmentC) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;
      this.fragmentC = fragmentC;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonC, activityRetainedC, activityC, fragmentC, view);
    }
  }

  /**
   * Builds a view component attached directly to an activity rather than a fragment.
   */
  private static final class ViewCBuilder implements App_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonC, ActivityRetainedCImpl activityRetainedC,
        ActivityCImpl activityC) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonC, activityRetainedC, activityC, view);
    }
  }

  /**
   * Builds a view-model component; both the SavedStateHandle and the ViewModelLifecycle are
   * required.
   */
  private static final class ViewModelCBuilder implements App_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonC,
        ActivityRetainedCImpl activityRetainedC) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public App_HiltComponents.ViewModelC build() {
      // The handle is checked first, so if both are missing the reported requirement is
      // SavedStateHandle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonC, activityRetainedC, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builds a service component, which hangs directly off the singleton component.
   */
  private static final class ServiceCBuilder implements App_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonC;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public App_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonC, service);
    }
  }

  /**
   * Innermost view component; it exposes no builders and no bindings of its own, only ancestor
   * references.
   */
  private static final class ViewWithFragmentCImpl extends App_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private final FragmentCImpl fragmentC;

    /**
     * Self-reference lets this component be passed on the same way ancestors are, matching the
     * other component classes.
     */
    private final ViewWithFragmentCImpl viewWithFragmentC = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonC,
        ActivityRetainedCImpl activityRetainedC, ActivityCImpl activityC, FragmentCImpl fragmentC,
        View viewParam) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;
      this.fragmentC = fragmentC;


    }
  }

  /**
   * Fragment-scoped component whose only job here is to create view-with-fragment components.
   */
  private static final class FragmentCImpl extends App_HiltComponents.FragmentC {
    private final SingletonCImpl singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private final FragmentCImpl fragmentC = this;

    private FragmentCImpl(SingletonCImpl singletonC, ActivityRetainedCImpl activityRetainedC,
        ActivityCImpl activityC, Fragment fragment) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;


    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes itself as fragmentC so the new view component is tied to this fragment.
      return new ViewWithFragmentCBuilder(singletonC, activityRetainedC, activityC, fragmentC);
    }
  }

  /**
   * View component nested directly under an activity; like the fragment-nested one it adds no
   * bindings.
   */
  private static final class ViewCImpl extends App_HiltComponents.ViewC {
    private final SingletonCImpl singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private final ViewCImpl viewC = this;

    private ViewCImpl(SingletonCImpl singletonC, ActivityRetainedCImpl activityRetainedC,
        ActivityCImpl activityC, View viewParam) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;


    }
  }

  /**
   * Activity-scoped component: supplies the view-model factory pieces and performs member
   * injection for activities.
   */
  private static final class ActivityCImpl extends App_HiltComponents.ActivityC {
    private final SingletonCImpl singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC = this;

    private ActivityCImpl(SingletonCImpl singletonC, ActivityRetainedCImpl activityRetainedC,
        Activity activityParam) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;


    }

    /**
     * Pairs the set of Hilt view-model keys with a fresh ViewModelCBuilder, so the factory can
     * build one view-model component for each view model it creates.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory(
        ) {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonC, activityRetainedC));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Keys are class-name strings that LazyClassKeyMap resolves to classes; with one entry, a
      // lookup for Stream2ViewModel.class finds the Boolean from KeyModule.provide(), and any
      // other class misses.
      return LazyClassKeyMap.of(ImmutableMap.<String, Boolean>of(Stream2ViewModel_HiltModules_KeyModule_Provide_LazyMapKey.viewModelClassName, Stream2ViewModel_HiltModules.KeyModule.provide()));
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Every call returns a new builder tied to this activity component.
      return new ViewCBuilder(singletonC, activityRetainedC, activityC);
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonC, activityRetainedC);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Every call returns a new builder; the fragment component gets this activity component as
      // its parent.
      return new FragmentCBuilder(singletonC, activityRetainedC, activityC);
    }

    /**
     * Delegates to the private helper, which fills the activity's injected field.
     */
    @Override
    public void inject(GuideSettingAct act) {
      injectGuideSettingAct(act);
    }

    /**
     * Nothing is injected into Stream2Activity by this component, so the body is empty.
     */
    @Override
    public void inject(Stream2Activity arg0) {
    }

    private GuideSettingAct injectGuideSettingAct(GuideSettingAct instance) {
      // Goes through the singleton's DoubleCheck provider, so every GuideSettingAct and every
      // Stream2ViewModel share one StreamGuidePreferencesRepository.
      GuideSettingAct_MembersInjector.injectPreferencesRepository(instance, singletonC.guidePreferencesRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Retained component between the singleton and activity levels, holding one memoized
   * ActivityRetainedLifecycle.
   */
  private static final class ActivityRetainedCImpl extends App_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonC;

    private final ActivityRetainedCImpl activityRetainedC = this;

    private Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonC,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonC = singletonC;

      // Runs after singletonC is assigned, because the provider created in initialize captures it.
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes the first get create the lifecycle and every later get return that same
      // object.
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonC, activityRetainedC, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonC, activityRetainedC);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Returns the memoized lifecycle, so repeated calls on one retained component yield one
      // instance.
      return activityRetainedLifecycleProvider.get();
    }

    /**
     * Dispatches on a numeric id so one class can serve several bindings; id 0 is the only one
     * here.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonC;

      private final ActivityRetainedCImpl activityRetainedC;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonC, ActivityRetainedCImpl activityRetainedC, int id) {
        this.singletonC = singletonC;
        this.activityRetainedC = activityRetainedC;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 is a wiring mismatch and throws an AssertionError carrying that
          // id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * View-model component built once for each view model; it owns the provider that constructs
   * Stream2ViewModel.
   */
  private static final class ViewModelCImpl extends App_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ViewModelCImpl viewModelC = this;

    private Provider<Stream2ViewModel> stream2ViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonC, ActivityRetainedCImpl activityRetainedC,
        SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Not wrapped in DoubleCheck, so every get builds a new Stream2ViewModel.
      this.stream2ViewModelProvider = new SwitchingProvider<Stream2ViewModel>(singletonC, activityRetainedC, viewModelC, 0);
    }

    @Override
    public Map getHiltViewModelMap() {
      // Maps Stream2ViewModel's class-name key to its provider; the factory looks up the requested
      // view-model class here and calls get on the match.
      return LazyClassKeyMap.of(ImmutableMap.of(Stream2ViewModel_HiltModules_BindsModule_Binds_LazyMapKey.viewModelClassName, stream2ViewModelProvider));
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // No assisted-injection view models are bound, so this map is always empty.
      return ImmutableMap.<Class<?>, Object>of();
    }

    private NPlayerCommandUseCase provideNPlayerCommandUseCase() {
      // A new use case on each call, wrapping the shared singleton NPlayerRepository.
      return new NPlayerCommandUseCase(singletonC.nPlayerRepositoryProvider.get());
    }

    private StreamDeviceCheckUseCase provideStreamDeviceCheckUseCase() {
      // A new use case on each call, built on the singleton network and IoT repositories.
      return new StreamDeviceCheckUseCase(singletonC.streamNetworkRepositoryProvider.get(), singletonC.streamIotRepositoryProvider.get());
    }

    /**
     * Same dispatch pattern as the other SwitchingProviders, with access to the view-model
     * component for its use-case factories.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonC;

      private final ActivityRetainedCImpl activityRetainedC;

      private final ViewModelCImpl viewModelC;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonC, ActivityRetainedCImpl activityRetainedC,
          ViewModelCImpl viewModelC, int id) {
        this.singletonC = singletonC;
        this.activityRetainedC = activityRetainedC;
        this.viewModelC = viewModelC;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // libm.cameraapp.main.stream.compose.presentation.Stream2ViewModel 
          // Arguments must follow Stream2ViewModel's constructor order; the use cases are new per
          // view model, but they and the view model hold the same singleton repository instances.
          return (T) new Stream2ViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), singletonC.nPlayerRepositoryProvider.get(), viewModelC.provideStreamDeviceCheckUseCase(), viewModelC.provideNPlayerCommandUseCase(), singletonC.streamNetworkRepositoryProvider.get(), singletonC.streamIotRepositoryProvider.get(), singletonC.guidePreferencesRepositoryProvider.get());

          // Any id other than 0 throws an AssertionError carrying that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  private static final class ServiceCImpl extends App_HiltComponents.ServiceC {
    private final SingletonCImpl singletonC;

    private final ServiceCImpl serviceC = this;

    private ServiceCImpl(SingletonCImpl singletonC, Service serviceParam) {
      this.singletonC = singletonC;


    }
  }

  /**
   * Application-level component that owns the shared repository providers; each repository is
   * built lazily on the first get and then reused.
   */
  private static final class SingletonCImpl extends App_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonC = this;

    private Provider<StreamGuidePreferencesRepository> guidePreferencesRepositoryProvider;

    private Provider<NPlayerRepository> nPlayerRepositoryProvider;

    private Provider<StreamNetworkRepository> streamNetworkRepositoryProvider;

    private Provider<StreamIotRepository> streamIotRepositoryProvider;

    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // The providers only read applicationContextModule when get runs, so nothing is constructed
      // during initialization.
      initialize(applicationContextModuleParam);


    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Each id here must match its case in SwitchingProvider.get, or the wrong repository type
      // would be returned under an unchecked cast.
      this.guidePreferencesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<StreamGuidePreferencesRepository>(singletonC, 0));
      this.nPlayerRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NPlayerRepository>(singletonC, 1));
      this.streamNetworkRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<StreamNetworkRepository>(singletonC, 2));
      this.streamIotRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<StreamIotRepository>(singletonC, 3));
    }

    @Override
    public void injectApp(App App) {
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call starts a new retained component that shares this singleton component.
      return new ActivityRetainedCBuilder(singletonC);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each call returns a new service component builder rooted at this component.
      return new ServiceCBuilder(singletonC);
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonC;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonC, int id) {
        this.singletonC = singletonC;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Ids 0 to 3 choose which repository to construct; DoubleCheck around each provider
        // ensures every case runs at most once per component.
        switch (id) {
          case 0: // libm.cameraapp.main.stream.compose.data.StreamGuidePreferencesRepository 
          return (T) new StreamGuidePreferencesRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

          case 1: // libm.cameraapp.main.stream.data.NPlayerRepository 
          return (T) new NPlayerRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

          case 2: // libm.cameraapp.main.stream.data.StreamNetworkRepository 
          return (T) new StreamNetworkRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

          case 3: // libm.cameraapp.main.stream.data.StreamIotRepository 
          // The IoT repository is the only one built without the application context.
          return (T) new StreamIotRepositoryImpl();

          // An unknown id is a wiring mismatch and throws an AssertionError carrying that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
