/*
 * Entry point installed in the activity component. Hilt_GuideSettingAct casts its component to
 * this type and calls inject to fill GuideSettingAct's injected fields.
 */
package libm.cameraapp.main.my.act;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = GuideSettingAct.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface GuideSettingAct_GeneratedInjector {
  void inject(GuideSettingAct unsafeCasted);
}
