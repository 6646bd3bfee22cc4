/*
 * Dagger Factory for StreamIotRepositoryImpl, which takes no dependencies, so get() simply
 * delegates to newInstance and builds a fresh object each time.
 */
package libm.cameraapp.main.stream.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class StreamIotRepositoryImpl_Factory implements Factory<StreamIotRepositoryImpl> {
  @Override
  public StreamIotRepositoryImpl get() {
    return newInstance();
  }

  /**
   * Static entry point that needs no Provider, so a repository can be built by hand the same way
   * get() does.
   */
  public static StreamIotRepositoryImpl newInstance() {
    return new StreamIotRepositoryImpl();
  }

  private static final class InstanceHolder {
    static final StreamIotRepositoryImpl_Factory INSTANCE = new StreamIotRepositoryImpl_Factory();
  }
}
