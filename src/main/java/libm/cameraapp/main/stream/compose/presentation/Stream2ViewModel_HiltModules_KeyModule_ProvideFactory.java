/*
 * Supplies the key-set entry for Stream2ViewModel: get and the static provide both delegate to
 * KeyModule.provide, which always returns true. get boxes that result as a Boolean, while provide
 * returns the primitive.
 */
package libm.cameraapp.main.stream.compose.presentation;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class Stream2ViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static boolean provide() {
    return Stream2ViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final Stream2ViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new Stream2ViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
