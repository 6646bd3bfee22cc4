/*
 * Registers Stream2ViewModel with the view model map through two nested modules. BindsModule,
 * installed in the view model component, binds the instance into the map keyed by its class.
 * KeyModule, installed in the activity-retained component, adds the same class key with the value
 * true to the key set, so the class is recognized as injectable.
 */
package libm.cameraapp.main.stream.compose.presentation;

import androidx.lifecycle.ViewModel;
import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = Stream2ViewModel.class
)
public final class Stream2ViewModel_HiltModules {
  /**
   * Binding module for the ViewModel component.
   */
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(Stream2ViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(Stream2ViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(Stream2ViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
