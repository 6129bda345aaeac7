/*
 * Callback that restores the in-app browser activity's AppCompat state once the activity's context
 * becomes available.
 */
package unnamed;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.pichillilorenzo.flutter_inappwebview_android.in_app_browser.InAppBrowserActivity;

public final class AppCompatStateRestorer implements OnContextAvailableListener {
    public final InAppBrowserActivity activity;


    public AppCompatStateRestorer(InAppBrowserActivity inAppBrowserActivity) {
        this.activity = inAppBrowserActivity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        InAppBrowserActivity inAppBrowserActivity = this.activity;
        AppCompatDelegate delegate = inAppBrowserActivity.getDelegate();
        delegate.installViewFactory();
        // Queries the registry under "androidx:appcompat" between the two delegate calls, in that
        // order.
        inAppBrowserActivity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
        delegate.onCreate();
    }
}
