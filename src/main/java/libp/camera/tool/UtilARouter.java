/*
 * Nothing is opened here: the caller must still navigate the returned Postcard, and without
 * animate the two animation ids are ignored.
 */
package libp.camera.tool;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Builds a route to a screen by its path; with animate set, the screen opens with the two
 * transition animations.
 */
public class UtilARouter {

    public static Postcard build(String path, boolean animate, int enterAnim, int exitAnim) {
        Postcard postcard = ARouter.getInstance().build(path);
        if (animate) postcard.withTransition(enterAnim, exitAnim);
        return postcard;
    }
}
