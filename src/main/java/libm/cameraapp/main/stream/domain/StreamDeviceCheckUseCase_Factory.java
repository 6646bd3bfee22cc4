/*
 * Dagger Factory that assembles StreamDeviceCheckUseCase from a StreamNetworkRepository and a
 * StreamIotRepository. Both providers are stored at construction and resolved inside get(),
 * network first and then IoT, and passed to newInstance in that argument order.
 */
package libm.cameraapp.main.stream.domain;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import libm.cameraapp.main.stream.data.StreamIotRepository;
import libm.cameraapp.main.stream.data.StreamNetworkRepository;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class StreamDeviceCheckUseCase_Factory implements Factory<StreamDeviceCheckUseCase> {
  private final Provider<StreamNetworkRepository> networkRepositoryProvider;

  private final Provider<StreamIotRepository> iotRepositoryProvider;

  /**
   * get() dereferences both providers, so neither may be null by the time get() is called.
   */
  public StreamDeviceCheckUseCase_Factory(
      Provider<StreamNetworkRepository> networkRepositoryProvider,
      Provider<StreamIotRepository> iotRepositoryProvider) {
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.iotRepositoryProvider = iotRepositoryProvider;
  }

  /**
   * Builds a new use case per call; with no scope recorded, nothing is cached here.
   */
  @Override
  public StreamDeviceCheckUseCase get() {
    return newInstance(networkRepositoryProvider.get(), iotRepositoryProvider.get());
  }

  public static StreamDeviceCheckUseCase newInstance(StreamNetworkRepository networkRepository,
      StreamIotRepository iotRepository) {
    return new StreamDeviceCheckUseCase(networkRepository, iotRepository);
  }
}
