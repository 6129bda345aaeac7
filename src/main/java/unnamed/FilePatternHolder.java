/*
 * The one compiled-regex holder of the project (its files also name it RegexWrapper and, in
 * compiled form, a70): a java.util.regex.Pattern kept in a public field.
 */
package unnamed;

import java.util.regex.Pattern;

public final class FilePatternHolder {
    public final Pattern pattern;

    public FilePatternHolder(String regex) {
        this.pattern = Pattern.compile(regex);
    }
}
