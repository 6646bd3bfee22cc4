/*
 * Application entry point: records the current and main process names, then lets Hilt_App inject
 * and continue startup.
 */
package com.dorroren.niviewapp;

import com.blankj.utilcode.util.ProcessUtils;

import dagger.hilt.android.HiltAndroidApp;

@HiltAndroidApp
public class App extends Hilt_App {
    @Override
    public void onCreate() {
        setCurrentProcessName(ProcessUtils.getCurrentProcessName());
        setMainProcessName("com.dorroren.niviewapp");
        super.onCreate();
    }
}
