/*
 * Tells ARouter which class holds the routes of module main's one group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.util.Map;

/**
 * Route groups of module "main", in the form arouter-compiler generates (the processor is not run in
 * this build). ARouter finds this class by its name when it scans the app's classes. */
public class ARouter$$Root$$main implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The module is main but the group is master, so the class name and the key differ.
    // SplashActivity's /master/MasterAct resolves through this entry.
    routes.put("master", ARouter$$Group$$master.class);
  }
}
