/*
 * A saveImage request ready to run: the image bytes, the wanted name, the activity and the call's
 * result. It may wait on the activity for the storage permission (request 4814) before save().
 * The int argument is the call site's task number and is not used.
 */
package unnamed;

import cn.guangdian.guangdian_client.MainActivity;

public final class ImageSaver {
    private final byte[] bytes;
    private final String name;
    private final MainActivity activity;
    private final PendingResult result;

    public ImageSaver(byte[] bytes, String name, MainActivity activity, PendingResult result, int id) {
        this.bytes = bytes;
        this.name = name;
        this.activity = activity;
        this.result = result;
    }

    /** Writes the image to the album on a new thread; MediaSaveTask answers the result. */
    public void save() {
        new Thread(new MediaSaveTask(bytes, name, activity, result, 3)).start();
    }
}
