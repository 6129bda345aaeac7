/*
 * The project's compiled-regex holder: a java.util.regex.Pattern kept in a public field.
 */
package unnamed;

import java.util.regex.Pattern;

public final class FilePatternHolder {
    public final Pattern pattern;

    public FilePatternHolder(String regex) {
        this.pattern = Pattern.compile(regex);
    }
}
