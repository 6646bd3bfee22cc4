/*
 * Holds the fully qualified Stream2ViewModel class name used as the lazy map key for the
 * BindsModule entry.
 */
package libm.cameraapp.main.stream.compose.presentation;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;

@IdentifierNameString
@DaggerGenerated
public final class Stream2ViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String viewModelClassName = "libm.cameraapp.main.stream.compose.presentation.Stream2ViewModel";
}
