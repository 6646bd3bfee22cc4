/*
 * Dagger Factory that builds StreamNetworkRepositoryImpl from an application Context. The Provider
 * is stored and resolved only inside get(), so the Context is fetched at each construction rather
 * than when the factory is created.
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
public final class StreamNetworkRepositoryImpl_Factory implements Factory<StreamNetworkRepositoryImpl> {
  private final Provider<Context> contextProvider;

  public StreamNetworkRepositoryImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * Returns a newly constructed repository on each call, and this factory caches nothing.
   */
  @Override
  public StreamNetworkRepositoryImpl get() {
    return newInstance(contextProvider.get());
  }

  public static StreamNetworkRepositoryImpl newInstance(Context context) {
    return new StreamNetworkRepositoryImpl(context);
  }
}
