package com.jalvara.inreverse2.ui.main;

import android.app.Application;

/**
 * The base class that Hilt generates for the @HiltAndroidApp application. The app's own injection
 * runs through ApplicationGraph, so nothing is injected here.
 */
public abstract class Hilt_InreverseApplication extends Application {
}
