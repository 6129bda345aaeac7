/*
 * The insets builder picked on API 30; it builds as InsetsBuilderApi29 does.
 */
package unnamed;

public class InsetsBuilderApi30 extends InsetsBuilderApi29 {
}
