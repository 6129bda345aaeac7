/*
 * The insets builder picked on API 29; it builds as InsetsBuilder does.
 */
package unnamed;

public class InsetsBuilderApi29 extends InsetsBuilder {
}
