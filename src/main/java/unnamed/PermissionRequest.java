/*
 * One pending microphone-permission request with the callbacks waiting for its answer.
 */
package unnamed;

import java.util.ArrayList;

public final class PermissionRequest {
    public final ArrayList<PermissionCallback> callbacks = new ArrayList<>();
}
