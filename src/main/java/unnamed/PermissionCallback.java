/*
 * A queued reply for one Dart call that waits for a permission answer.
 */
package unnamed;

public final class PermissionCallback {
    public final PendingResult result;

    public PermissionCallback(PendingResult result) {
        this.result = result;
    }
}
