/*
 * Java entry points for kotlin's joinToString and toList, whose default-argument forms Java cannot
 * call. The mask says which of prefix, postfix, limit, truncated and transform take their default.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class JoinUtils {
    private JoinUtils() {
    }

    public static String joinToString(Iterable<?> items, CharSequence separator, Object prefix, Object postfix,
                                      Object transform, int mask) {
        return CollectionsKt.joinToString(items, separator,
                (mask & 2) != 0 ? "" : (CharSequence) prefix,
                (mask & 4) != 0 ? "" : (CharSequence) postfix,
                -1, "...", null);
    }

    public static <T> List<T> toList(Iterable<? extends T> items) {
        return CollectionsKt.toList(items);
    }
}
