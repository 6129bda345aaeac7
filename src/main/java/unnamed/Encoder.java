/*
 * An audio encoding strategy: its MIME type ("audio/raw" when no platform codec is needed), the
 * MediaFormat it builds from a Config, and whether its output can be streamed without a file.
 */
package unnamed;

import android.media.MediaFormat;

public interface Encoder {
    boolean supportsStreaming(Config config);

    MediaFormat createFormat(Config config);

    String mimeType();
}
