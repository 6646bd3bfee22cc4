/*
 * Entry point in the activity component whose inject method fills Stream2Activity's injected
 * members; the base activity casts its component to this type.
 */
package libm.cameraapp.main.stream.compose.presentation;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = Stream2Activity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface Stream2Activity_GeneratedInjector {
  void inject(Stream2Activity stream2Activity);
}
