/*
 * Parent class that connects GuideSettingAct to the Hilt activity component. The constructor
 * registers a context-available listener, so field injection runs during onCreate before subclass
 * code touches injected fields. One lazily created component manager backs injection, the
 * view-model factory and the saved-state holder. After super.onCreate the saved-state holder is
 * fetched and given creation extras if it is invalid, and onDestroy clears it.
 */
package libm.cameraapp.main.my.act;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import libp.camera.com.ComBindAct;

abstract class Hilt_GuideSettingAct<B extends ViewDataBinding> extends ComBindAct<B> implements GeneratedComponentManagerHolder {
    /**
     * Together with componentLock, volatile enables double-checked locking in componentManager(),
     * so a single manager is created even under concurrent calls.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    private SavedStateHandleHolder savedStateHandleHolder;

    /**
     * Makes injectMembers a one-shot, so repeated context-available callbacks do not inject twice.
     */
    private boolean injected = false;

    Hilt_GuideSettingAct() {
        super();
        // Registered in the constructor so the listener is in place before the activity first
        // receives a context.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(@NonNull Context context) {
                injectMembers();
            }
        });
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so view models can be supplied from the activity component.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSavedStateHandle();
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The holder stays null when initSavedStateHandle skipped setup, hence the check.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    private void initSavedStateHandle() {
        // Setup is skipped when the Application does not implement GeneratedComponentManager.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            // Creation extras are supplied only when the holder reports itself invalid.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    public final ActivityComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void injectMembers() {
        // The flag is set before injecting, so a re-entrant call during inject returns without
        // injecting again.
        if (!injected) {
            injected = true;
            GuideSettingAct_GeneratedInjector injector = (GuideSettingAct_GeneratedInjector) generatedComponent();
            GuideSettingAct unsafeCasted = UnsafeCasts.unsafeCast(this);
            injector.inject(unsafeCasted);
        }
    }
}
