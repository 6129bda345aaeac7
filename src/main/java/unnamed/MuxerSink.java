/*
 * Where an encoder's output goes when it is written into a container: codec-specific data, tracks
 * added before start, samples written while started, and release at the end.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface MuxerSink {
    void setCodecSpecificData(byte[] codecSpecificData);

    boolean canAddTrack(MediaFormat mediaFormat);

    int addTrack(MediaFormat mediaFormat) throws IOException;

    void writeSampleData(int trackIndex, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

    void release();

    void start();
}
