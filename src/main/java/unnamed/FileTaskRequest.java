/*
 * The folder a FileTaskRunner job works on (MediaSaveTask kind 0).
 */
package unnamed;

import java.io.File;

public final class FileTaskRequest {
    public final File directory;

    public FileTaskRequest(File directory) {
        this.directory = directory;
    }
}
