/*
 * The input filter an emoji helper adds to its TextView. Emoji would be replaced by spans drawn
 * from an emoji font; this build has no emoji font loaded, so typed text is accepted unchanged.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

public final class EmojiInputFilter implements InputFilter {
    private final TextView textView;

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    /** Null keeps the typed text as it is. */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return null;
    }
}
