/*
 * Base application class that owns the singleton Hilt component. A component manager builds the
 * graph through DaggerApp_HiltComponents_SingletonC, using this application as context. onCreate
 * runs member injection once, before the parent onCreate.
 */
package com.dorroren.niviewapp;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import libp.camera.com.ComApp;

abstract class Hilt_App extends ComApp implements GeneratedComponentManagerHolder {
  /**
   * The component is built lazily on the first generatedComponent call, not when the application object is
   * constructed.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerApp_HiltComponents_SingletonC.builder().setApplicationContextModule(new ApplicationContextModule(Hilt_App.this)).build();
    }
  });

  /**
   * Guards injectApp so injection runs at most once, even if it is called again.
   */
  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // Injection comes first so any injected state exists before the parent class's startup code
    // runs.
    injectApp();
    super.onCreate();
  }

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  protected void injectApp() {
    if (!injected) {
      // Calling generatedComponent here is what first builds the singleton component, through the
      // manager's supplier.
      injected = true;
      ((App_GeneratedInjector) this.generatedComponent()).injectApp((App) UnsafeCasts.unsafeCast(this));
    }
  }
}
