/*
 * Builds Stream2ViewModel from seven providers: a Context, the player, network and IoT
 * repositories, the device check and player command use cases, and the guide preferences
 * repository. create and the constructor only store the providers, and nothing is resolved until
 * get. get calls each provider once, in constructor-argument order, and hands the results to
 * newInstance. Each get therefore yields a new view model holding whatever instances the providers
 * return at that moment. The empty scope metadata marks the binding as unscoped.
 */
package libm.cameraapp.main.stream.compose.presentation;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import libm.cameraapp.main.stream.compose.data.StreamGuidePreferencesRepository;
import libm.cameraapp.main.stream.data.NPlayerRepository;
import libm.cameraapp.main.stream.data.StreamIotRepository;
import libm.cameraapp.main.stream.data.StreamNetworkRepository;
import libm.cameraapp.main.stream.domain.NPlayerCommandUseCase;
import libm.cameraapp.main.stream.domain.StreamDeviceCheckUseCase;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class Stream2ViewModel_Factory implements Factory<Stream2ViewModel> {
  /**
   * The qualifier in the annotations applies to this Context, so the view model receives the
   * application context rather than an activity.
   */
  private Provider<Context> contextProvider;

  private Provider<NPlayerRepository> nPlayerRepositoryProvider;

  private Provider<StreamDeviceCheckUseCase> deviceCheckUseCaseProvider;

  private Provider<NPlayerCommandUseCase> commandUseCaseProvider;

  private Provider<StreamNetworkRepository> networkRepositoryProvider;

  private Provider<StreamIotRepository> iotRepositoryProvider;

  private Provider<StreamGuidePreferencesRepository> guidePreferencesRepositoryProvider;

  /**
   * The constructor only stores references; it resolves no provider here, so building the factory
   * does not construct any repository or use case.
   */
  public Stream2ViewModel_Factory(Provider<Context> contextProvider,
      Provider<NPlayerRepository> nPlayerRepositoryProvider,
      Provider<StreamDeviceCheckUseCase> deviceCheckUseCaseProvider,
      Provider<NPlayerCommandUseCase> commandUseCaseProvider,
      Provider<StreamNetworkRepository> networkRepositoryProvider,
      Provider<StreamIotRepository> iotRepositoryProvider,
      Provider<StreamGuidePreferencesRepository> guidePreferencesRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.nPlayerRepositoryProvider = nPlayerRepositoryProvider;
    this.deviceCheckUseCaseProvider = deviceCheckUseCaseProvider;
    this.commandUseCaseProvider = commandUseCaseProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.iotRepositoryProvider = iotRepositoryProvider;
    this.guidePreferencesRepositoryProvider = guidePreferencesRepositoryProvider;
  }

  public static Stream2ViewModel_Factory create(Provider<Context> contextProvider,
      Provider<NPlayerRepository> nPlayerRepositoryProvider,
      Provider<StreamDeviceCheckUseCase> deviceCheckUseCaseProvider,
      Provider<NPlayerCommandUseCase> commandUseCaseProvider,
      Provider<StreamNetworkRepository> networkRepositoryProvider,
      Provider<StreamIotRepository> iotRepositoryProvider,
      Provider<StreamGuidePreferencesRepository> guidePreferencesRepositoryProvider) {
    return new Stream2ViewModel_Factory(contextProvider, nPlayerRepositoryProvider, deviceCheckUseCaseProvider, commandUseCaseProvider, networkRepositoryProvider, iotRepositoryProvider, guidePreferencesRepositoryProvider);
  }

  @Override
  public Stream2ViewModel get() {
    // Dependencies are resolved at call time, so unscoped ones are created anew for each view
    // model while scoped ones are shared.
    return newInstance(contextProvider.get(), nPlayerRepositoryProvider.get(), deviceCheckUseCaseProvider.get(), commandUseCaseProvider.get(), networkRepositoryProvider.get(), iotRepositoryProvider.get(), guidePreferencesRepositoryProvider.get());
  }

  /**
   * Builds the view model directly from already-resolved dependencies; get and any caller that
   * already holds the instances both end here.
   */
  public static Stream2ViewModel newInstance(Context context, NPlayerRepository nPlayerRepository,
      StreamDeviceCheckUseCase deviceCheckUseCase, NPlayerCommandUseCase commandUseCase,
      StreamNetworkRepository networkRepository, StreamIotRepository iotRepository,
      StreamGuidePreferencesRepository guidePreferencesRepository) {
    return new Stream2ViewModel(context, nPlayerRepository, deviceCheckUseCase, commandUseCase, networkRepository, iotRepository, guidePreferencesRepository);
  }
}
