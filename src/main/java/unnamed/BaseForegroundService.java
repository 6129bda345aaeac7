/*
 * Abstract Service base whose static startMode is always zero.
 */
package unnamed;

import android.app.Service;

public abstract class BaseForegroundService extends Service {
    public static final int startMode;

    static {
        startMode = 0;
    }

}
