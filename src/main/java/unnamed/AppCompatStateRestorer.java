/*
 * Callback that restores the in-app browser activity's AppCompat state once a saved-state bundle
 * becomes available.
 */
package unnamed;

import com.pichillilorenzo.flutter_inappwebview_android.in_app_browser.InAppBrowserActivity;

public final class AppCompatStateRestorer implements Callback2 {
    public final InAppBrowserActivity activity;


    public AppCompatStateRestorer(InAppBrowserActivity inAppBrowserActivity) {
        this.activity = inAppBrowserActivity;
    }

    @Override
    public final void onAvailable(Bundle2 bundle2) {
        InAppBrowserActivity inAppBrowserActivity = this.activity;
        AppCompatDelegate delegate = inAppBrowserActivity.getDelegate();
        delegate.installViewFactory();
        // Queries the registry under "androidx:appcompat" between the two delegate calls, in that
        // order.
        inAppBrowserActivity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
        delegate.onCreate();
    }
}
