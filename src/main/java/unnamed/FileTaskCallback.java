/*
 * Told which files a FileTaskRunner job has handled, once the job is done.
 */
package unnamed;

import java.io.File;
import java.util.List;

public interface FileTaskCallback {
    void onFinished(List<File> files);
}
