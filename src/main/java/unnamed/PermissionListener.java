/*
 * Receives the activity's permission results; the same contract as Flutter's
 * RequestPermissionsResultListener. Returns true when the result was handled.
 */
package unnamed;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
