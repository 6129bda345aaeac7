/*
 * Stand-in for the in-app browser activity of the flutter_inappwebview plug-in (not served by any
 * registry): an Activity with an AppCompat delegate and a saved-state registry, both set by
 * whoever hosts it.
 */
package com.pichillilorenzo.flutter_inappwebview_android.in_app_browser;

import android.app.Activity;

import unnamed.AppCompatDelegate;
import unnamed.SavedStateRegistry;

public class InAppBrowserActivity extends Activity {
    public AppCompatDelegate delegate;
    public SavedStateRegistry savedStateRegistry = new SavedStateRegistry();

    public AppCompatDelegate getDelegate() {
        return delegate;
    }

    public SavedStateRegistry getSavedStateRegistry() {
        return savedStateRegistry;
    }
}
