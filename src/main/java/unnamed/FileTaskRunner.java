/*
 * A job over the files of one folder (MediaSaveTask kind 0): execute hands the runner each regular
 * file of the request's folder whose whole name matches the pattern, then tells the callback which
 * files it handled. Anything the runner throws ends the job and reaches execute's caller.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface FileTaskRunner {
    void run(File file);

    static void execute(FileTaskRequest request, FileTaskRunner runner, FilePatternHolder pattern,
                        FileTaskCallback callback) {
        List<File> handled = new ArrayList<>();
        File[] files = request.directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && pattern.pattern.matcher(file.getName()).matches()) {
                    runner.run(file);
                    handled.add(file);
                }
            }
        }
        callback.onFinished(handled);
    }
}
