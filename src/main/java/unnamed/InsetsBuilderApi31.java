/*
 * The insets builder picked on API 31 to 33; it builds as InsetsBuilderApi30 does.
 */
package unnamed;

public class InsetsBuilderApi31 extends InsetsBuilderApi30 {
}
