package libm.cameraapp.main.stream.compose.presentation;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.codegen.OriginatingElement;

@OriginatingElement(
    topLevelClass = Stream2ViewModel.class
)
public final class Stream2ViewModel_HiltModules {
  /**
   * Empty binding module for the ViewModel component.
   */
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    /**
     * The returned value is only a marker that puts Stream2ViewModel in the Hilt ViewModel key
     * set.
     */
    public static boolean provide() {
      return true;
    }
  }
}
