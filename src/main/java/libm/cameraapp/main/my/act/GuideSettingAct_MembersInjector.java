/*
 * Copies a StreamGuidePreferencesRepository into GuideSettingAct's package-visible field. Each
 * time injectMembers runs, it asks the provider for an instance and hands it to the static setter.
 * Callers that already hold a repository instance can use that setter directly.
 */
package libm.cameraapp.main.my.act;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import libm.cameraapp.main.stream.compose.data.StreamGuidePreferencesRepository;

@QualifierMetadata
@DaggerGenerated
public final class GuideSettingAct_MembersInjector implements MembersInjector<GuideSettingAct> {
  /**
   * Consulted once per injectMembers call, not at construction.
   */
  private final Provider<StreamGuidePreferencesRepository> preferencesRepositoryProvider;

  public GuideSettingAct_MembersInjector(
      Provider<StreamGuidePreferencesRepository> preferencesRepositoryProvider) {
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  @Override
  public void injectMembers(GuideSettingAct instance) {
    injectPreferencesRepository(instance, preferencesRepositoryProvider.get());
  }

  public static void injectPreferencesRepository(GuideSettingAct instance,
      StreamGuidePreferencesRepository preferencesRepository) {
    instance.preferencesRepository = preferencesRepository;
  }
}
