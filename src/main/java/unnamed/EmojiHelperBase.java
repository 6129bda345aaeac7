/*
 * Contract of a view's emoji helper: turn emoji handling on or off, re-apply it, and give the
 * view's input filters with the helper's own filter added or removed.
 */
package unnamed;

import android.text.InputFilter;

public abstract class EmojiHelperBase {

    public abstract void refresh(boolean bool);

    public abstract void setEnabled(boolean bool);

    public abstract InputFilter[] getFilters(InputFilter[] filters);
}
