/*
 * Resolves /register/LoginAc to RegisterAct; SplashActivity opens this route when there is no
 * usable session.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import libm.cameraapp.login.act.RegisterAct;
import java.lang.Override;
import java.lang.String;
import java.util.Map;

/**
 * Routes of group "register", in the form arouter-compiler generates from the @Route annotations (the
 * processor is not run in this build): one entry per annotation. */
public class ARouter$$Group$$register implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path ends in LoginAc while the class is RegisterAct. Callers must use the path exactly,
    // as SplashActivity does, and group register must equal its first segment.
    atlas.put("/register/LoginAc", RouteMeta.build(RouteType.ACTIVITY, RegisterAct.class, "/register/LoginAc", "register", null, -1, -2147483648));
  }
}
