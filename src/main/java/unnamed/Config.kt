/*
 * The recording configuration: the encoding, where the output goes (a file path, or null to hand
 * the encoded audio to the listener as a stream), the preferred input device (null = the default
 * route) and the audio parameters the encoder format is built from.
 */
package unnamed

import android.media.AudioDeviceInfo

data class Config(
    @JvmField val codecType: CodecType,
    @JvmField val sink: String?,
    @JvmField val device: AudioDeviceInfo?,
    @JvmField val channelCount: Int,
    @JvmField val sampleRate: Int,
    @JvmField val bitRate: Int,
)
