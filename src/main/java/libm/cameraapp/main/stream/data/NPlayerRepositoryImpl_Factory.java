/*
 * Dagger Factory that builds NPlayerRepositoryImpl from an application Context supplied by a
 * Provider. get() resolves the Context and passes it to newInstance, which can also be called
 * directly.
 */
package libm.cameraapp.main.stream.data;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class NPlayerRepositoryImpl_Factory implements Factory<NPlayerRepositoryImpl> {
  private final Provider<Context> contextProvider;

  public NPlayerRepositoryImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * Constructs a new repository on every call, because this class keeps no instance of its own.
   */
  @Override
  public NPlayerRepositoryImpl get() {
    return newInstance(contextProvider.get());
  }

  public static NPlayerRepositoryImpl newInstance(Context context) {
    return new NPlayerRepositoryImpl(context);
  }
}
