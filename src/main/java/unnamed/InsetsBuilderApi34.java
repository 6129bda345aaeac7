/*
 * The insets builder picked on API 34 and up; it builds as InsetsBuilderApi31 does.
 */
package unnamed;

public class InsetsBuilderApi34 extends InsetsBuilderApi31 {
}
