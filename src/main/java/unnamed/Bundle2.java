/*
 * What the host hands a Callback2 when its saved state becomes available; the state itself is
 * read from the host's saved-state registry.
 */
package unnamed;

public final class Bundle2 {
}
