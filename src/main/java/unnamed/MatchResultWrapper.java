/*
 * A full match of an update file name: the matcher that matched, the name, and the group values
 * (each group's text, or "" for a group that took no part), which the callers build on first use
 * and keep in groups.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public final class MatchResultWrapper {
    public final Matcher matcher;
    public final CharSequence input;
    public List<String> groups;

    public MatchResultWrapper(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    /** Group 0 (the whole name) followed by each capture group's text. */
    public List<String> groupValues() {
        List<String> values = new ArrayList<>();
        for (int i = 0; i <= matcher.groupCount(); i++) {
            int start = matcher.start(i);
            values.add(start < 0 ? "" : input.subSequence(start, matcher.end(i)).toString());
        }
        return values;
    }
}
