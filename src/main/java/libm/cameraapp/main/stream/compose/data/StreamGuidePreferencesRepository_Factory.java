/*
 * Supplies StreamGuidePreferencesRepository to the dependency graph from a Context provider
 * qualified as the application context. create and the constructor only store the provider. Each
 * get resolves a context and passes it to newInstance, which calls the constructor, so the factory
 * itself makes a new repository on every call.
 */
package libm.cameraapp.main.stream.compose.data;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class StreamGuidePreferencesRepository_Factory implements Factory<StreamGuidePreferencesRepository> {
  private Provider<Context> contextProvider;

  public StreamGuidePreferencesRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static StreamGuidePreferencesRepository_Factory create(
      Provider<Context> contextProvider) {
    return new StreamGuidePreferencesRepository_Factory(contextProvider);
  }

  @Override
  public StreamGuidePreferencesRepository get() {
    return newInstance(contextProvider.get());
  }

  public static StreamGuidePreferencesRepository newInstance(Context context) {
    return new StreamGuidePreferencesRepository(context);
  }
}
