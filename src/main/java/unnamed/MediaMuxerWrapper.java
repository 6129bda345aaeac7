/*
 * Wraps a MediaMuxer that is created lazily on the first addTrack and moves one way from adding
 * tracks to started to stopped. Tracks are added before start, samples are written only while
 * started, and release stops and frees the muxer. When needsCsd is set, codec-specific data
 * supplied separately is copied into any track format lacking csd-0 before that track is added.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class MediaMuxerWrapper implements MuxerSink {

    public final String path;


    public final int outputFormat;

    public final boolean needsCsd;

    public byte[] csd;

    public MediaMuxer muxer;

    public boolean hasCsd;

    public boolean started;

    public boolean stopped;

    public MediaMuxerWrapper(int muxerOutputFormat, String str, boolean keyFrameOnly) {
        str.getClass();

        path = str;

        needsCsd = keyFrameOnly;

        outputFormat = muxerOutputFormat;
    }

    @Override
    public final void setCodecSpecificData(byte[] codecSpecificData) {
        // Without needsCsd the data is dropped and hasCsd stays false.
        if (!needsCsd) {
            return;
        }
        hasCsd = true;

        csd = codecSpecificData;
    }

    @Override
    public final boolean canAddTrack(MediaFormat mediaFormat) {
        mediaFormat.getClass();

        // A track is ready when no CSD is required, its format already has csd-0, or CSD was
        // supplied earlier.
        return (!needsCsd || mediaFormat.containsKey("csd-0") || hasCsd);
    }

    @Override
    public final int addTrack(MediaFormat mediaFormat)
            throws IOException {
        mediaFormat.getClass();

        if ((started || stopped)) {
            // Returns -1 to refuse the track once the muxer has started or stopped.
            return -1;
        }
        if (muxer == null) {
            muxer = new MediaMuxer(path, outputFormat);
        }
        if (needsCsd && !mediaFormat.containsKey("csd-0")) {
            byte[] csdData = csd;

            if (csdData != null) {
                mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csdData));
            }
        }
        int trackIndex = muxer.addTrack(mediaFormat);

        return trackIndex;
    }

    @Override
    public final void writeSampleData(int trackIndex, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        // Samples written before start or after stop are silently dropped.
        if (!started || stopped) {
            return;
        }
        if (muxer != null) {
            muxer.writeSampleData(trackIndex, byteBuffer, bufferInfo);
        }
    }

    @Override
    public final void release() {
        try {
            // Calling release before start returns early here, but the finally block still
            // releases and clears any muxer that addTrack created.
            if (!started || stopped) {
                return;
            }
            started = false;

            stopped = true;

            if (muxer != null) {
                muxer.stop();
            }
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            muxer = null;
        }
    }

    @Override
    public final void start() {
        // start happens at most once and is refused after a release; if no track was added there
        // is no muxer, and it only sets the flag.
        if ((started || stopped)) {
            return;
        }
        started = true;

        if (muxer != null) {
            muxer.start();
        }
    }
}
