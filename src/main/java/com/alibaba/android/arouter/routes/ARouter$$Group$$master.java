/*
 * Resolves /master/MasterAct to MainAct. SplashActivity opens this route for a saved user, and the
 * root class of module main points group master here.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import libm.cameraapp.main.MainAct;
import java.lang.Override;
import java.lang.String;
import java.util.Map;

/**
 * Routes of group "master", in the form arouter-compiler generates from the @Route annotations (the
 * processor is not run in this build): one entry per annotation. */
public class ARouter$$Group$$master implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group is master, not main. It follows the path rather than the module, and it must match
    // what ARouter$$Root$$main registers.
    atlas.put("/master/MasterAct", RouteMeta.build(RouteType.ACTIVITY, MainAct.class, "/master/MasterAct", "master", null, -1, -2147483648));
  }
}
