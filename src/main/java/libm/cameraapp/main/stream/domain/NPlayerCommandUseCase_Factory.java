/*
 * Dagger Factory for NPlayerCommandUseCase with no scope recorded. Each get() call resolves the
 * NPlayerRepository provider and wraps the result in a new use case through newInstance.
 */
package libm.cameraapp.main.stream.domain;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import libm.cameraapp.main.stream.data.NPlayerRepository;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class NPlayerCommandUseCase_Factory implements Factory<NPlayerCommandUseCase> {
  /**
   * Resolved lazily in get(); whether the same repository comes back each time depends on the
   * provider passed in.
   */
  private final Provider<NPlayerRepository> repositoryProvider;

  public NPlayerCommandUseCase_Factory(Provider<NPlayerRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public NPlayerCommandUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static NPlayerCommandUseCase newInstance(NPlayerRepository repository) {
    return new NPlayerCommandUseCase(repository);
  }
}
