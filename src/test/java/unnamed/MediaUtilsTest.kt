/*
 * Robolectric tests for the media helpers. They cover the codec picked for each CodecType, the
 * streaming check, encoder setup against a shadowed codec list and input device, and how the muxer
 * wrapper behaves across start and release. They also cover photo-picker availability by SDK and
 * extension level, caller checks on activity string extras, and trace and reflection error
 * handling. sdk() rewrites Build.VERSION.SDK_INT through reflection, so a test sets the level
 * before it calls the code that branches on it. Codecs are added to ShadowMediaCodecList before
 * createEncoderSetup runs, so the lookup can find them.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.pm.*
import android.media.*
import android.os.Build
import android.os.ext.SdkExtensions
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import java.io.*
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import unnamed.CodecType.*

@RunWith(RobolectricTestRunner::class)
class MediaUtilsTest {
    // Overrides nothing, so it relies on the interface's default members; these tests check only
    // the returned setup, not any callbacks.
    private val listener = object : EncoderListener {}

    // Lets version branches run without changing the runner's configured SDK.
    private fun sdk(n: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", n)

    // Sample rate 44100 and the last value 9000 are fixed here; the AMR case below shows setup
    // replacing both, with 8000 and 7950.
    private fun config(type: CodecType, sink: String?, channels: Int, device: AudioDeviceInfo? = null) =
        Config(type, sink, device, channels, 44100, 9000)

    // The capabilities come from a format that production code built, so the codec's MIME type
    // matches what the lookup asks for.
    private fun addCodec(name: String, encoder: Boolean, format: MediaFormat) = ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(encoder).build()
        ).build()
    )

    @Test
    fun encoderChoice() {
        // Gives one MIME type per CodecType entry in declaration order, so adding or reordering
        // entries changes this string.
        assertEquals(
            "audio/mp4a-latm audio/mp4a-latm audio/mp4a-latm audio/3gpp audio/amr-wb audio/raw audio/flac audio/raw audio/opus",
            CodecType.entries.joinToString(" ") { createCodec(it).mimeType() }
        )
        // Raw PCM16 may stream with no sink, and WAV passes once it has a file sink; only WAV with
        // a null sink is rejected, naming its MIME type.
        checkStreamingSupport(config(PCM16, null, 1))
        checkStreamingSupport(config(WAV, "a.wav", 1))
        val e = assertThrows(IllegalArgumentException::class.java) { checkStreamingSupport(config(WAV, null, 1)) }
        assertEquals("Streaming is not supported for encoder 'audio/raw'", e.message)
        // PCM16 gets a passthrough encoder, so no codec from the list is involved.
        assertTrue(createEncoderSetup(config(PCM16, null, 2), listener).encoder is PassthroughEncoder)
        // The mic's port reports no positional channel masks, only index masks 1, 3 and 0x3f, so
        // only the index masks describe its channels.
        val mic = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_MIC).build()
        val port = ReflectionHelpers.getField<Any>(mic, "mPort")
        ReflectionHelpers.setField(port, "mChannelMasks", intArrayOf())
        ReflectionHelpers.setField(port, "mChannelIndexMasks", intArrayOf(1, 3, 0x3f))
        // Six channels are requested, but setup settles on 2 for this device.
        assertEquals(2, createEncoderSetup(config(PCM16, null, 6, mic), listener).config.channelCount)
        val amr = config(AMR_NB, "a.3gp", 2)
        val format = createCodec(AMR_NB).createFormat(amr)
        // Registers an AAC encoder, an AMR-NB decoder and an AMR-NB encoder; only the last is both
        // an encoder and of the right type, and it must be the one picked.
        addCodec("aac.encoder", true, createCodec(AAC_LC).createFormat(amr))
        addCodec("amr.decoder", false, format)
        addCodec("amr.encoder", true, format)
        // No AMR-WB encoder is registered, so setup fails with a message that starts with "No
        // codec found".
        val none = assertThrows(Exception::class.java) { createEncoderSetup(config(AMR_WB, null, 1), listener) }
        assertTrue(none.message!!.startsWith("No codec found"))
        val setup = createEncoderSetup(amr, listener)
        assertEquals("amr.encoder", (setup.encoder as CodecEncoder).codecName)
        // Setup rewrites the requested config: 2 channels become 1, 44100 becomes 8000 and 9000
        // becomes 7950, while type and sink stay as given.
        assertEquals(Config(AMR_NB, "a.3gp", null, 1, 8000, 7950), setup.config)
        // Offset 16 and size 100 over a 128-byte buffer holding 0..127 should yield exactly the
        // bytes 16..115.
        val info = MediaCodec.BufferInfo().apply { set(16, 100, 0, 0) }
        assertArrayEquals(ByteArray(100) { (it + 16).toByte() }, copyOutputBuffer(ByteBuffer.wrap(ByteArray(128) { it.toByte() }), info))
    }

    @Test
    fun muxerLifecycle() {
        val out = File.createTempFile("mux", ".mp4")
        // With the last argument true, canAddTrack waits for codec-specific data; the false case
        // at the end shows the difference.
        val muxer = MediaMuxerWrapper(0, out.path, true)
        val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)
        assertFalse(muxer.canAddTrack(format))
        muxer.setCodecSpecificData(byteArrayOf(0x12, 0x10))
        assertTrue(muxer.canAddTrack(format))
        // addTrack puts the stored bytes into the format as csd-0.
        val track = muxer.addTrack(format)
        assertEquals(ByteBuffer.wrap(byteArrayOf(0x12, 0x10)), format.getByteBuffer("csd-0"))
        val info = MediaCodec.BufferInfo().apply { set(0, 4, 0, 0) }
        fun write() = muxer.writeSampleData(track, ByteBuffer.allocate(4), info)
        // A write before start does not throw.
        write()
        muxer.start()
        // Once the muxer is started, addTrack returns -1 instead of adding a track.
        assertEquals(-1, muxer.addTrack(format))
        write()
        muxer.release()
        // release clears the inner muxer; the later start and write must not throw.
        assertNull(muxer.muxer)
        muxer.start()
        write()
        // Three 4-byte writes were made, yet the file holds 4 bytes, so only one of them reached
        // the underlying muxer.
        assertEquals(4, out.length())
        // With false, setting the data leaves hasCsd false, and tracks can be added anyway.
        MediaMuxerWrapper(0, out.path, false).run { setCodecSpecificData(byteArrayOf(1)); assertTrue(!hasCsd && canAddTrack(format)) }
    }

    @Test
    fun photoPickerSupport() {
        // At the runner's default SDK the picker counts as available.
        assertTrue(isPhotoPickerAvailable())
        sdk(30)
        // On SDK 30 the R extension level decides: level 1 is not enough, level 2 is.
        for (level in 1..2) {
            ReflectionHelpers.setStaticField(SdkExtensions::class.java, "R_EXTENSION_INT", level)
            assertEquals(level == 2, isPhotoPickerAvailable())
        }
        sdk(29)
        assertFalse(isPhotoPickerAvailable())
        val context = RuntimeEnvironment.getApplication()
        // Nothing resolves PICK_IMAGES yet, so no activity comes back.
        assertNull(context.resolvePickImages())
        // Registers one handler per action prefix, with application flags 0 and 1; flag 1 is
        // ApplicationInfo.FLAG_SYSTEM.
        for ((flags, action) in listOf(0 to "com.google.android.gms.provider", 1 to "androidx.activity.result.contract")) {
            val info = ResolveInfo().apply { activityInfo = ActivityInfo() }
            info.activityInfo.apply { name = "P$flags"; packageName = "p$flags"; applicationInfo = ApplicationInfo() }.applicationInfo.flags = flags
            shadowOf(context.packageManager).addResolveInfoForIntent(Intent("$action.action.PICK_IMAGES"), info)
        }
        // resolvePickImages still returns null with the flags-0 handler present, while the
        // AndroidX lookup returns P1, the handler with flags 1.
        assertNull(context.resolvePickImages())
        assertEquals("P1", context.resolvePickImagesAndroidX()!!.activityInfo.name)
        assertEquals("image/*", PickVisualMedia.ImageOnly.getMimeType())
        assertNull(PickVisualMedia.ImageAndVideo.getMimeType())
        assertThrows(NoWhenBranchMatchedException::class.java) { PickVisualMedia.VideoOnly.getMimeType() }
    }

    // Adds or replaces the activity's package-manager entry, so its exported flag can be switched
    // in the middle of a test.
    private fun register(activity: Activity, isExported: Boolean) =
        shadowOf(activity.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = activity.componentName.className
            packageName = activity.packageName
            exported = isExported
        })

    @Test
    fun stringExtraOnlyForOwnLaunches() {
        val activity = Robolectric.buildActivity(Activity::class.java, Intent().putExtra("k", "v")).get()
        val extra = { activity.getActivityStringExtra("k") }
        register(activity, true)
        sdk(33)
        // On SDK 33 with no calling package set, the extra is withheld.
        assertNull(extra())
        // A caller from another package is refused too; only a launch from the activity's own
        // package gets the value.
        shadowOf(activity).setCallingPackage("other")
        assertNull(extra())
        shadowOf(activity).setCallingPackage(activity.packageName)
        assertEquals("v", extra())
        // On SDK 35 an exported activity withholds the extra even from its own package; once
        // registered as unexported, it returns the value again.
        sdk(35)
        assertNull(extra())
        register(activity, false)
        assertEquals("v", extra())
        // A null intent gives null instead of throwing.
        activity.intent = null
        assertNull(extra())
    }

    @Test
    fun traceCheckAndReflectionErrors() {
        // On the default SDK, isTraceEnabled follows ShadowTrace's switch.
        for (on in listOf(true, false)) {
            ShadowTrace.setEnabled(on)
            assertEquals(on, isTraceEnabled())
        }
        // On SDK 28 the call takes the reflective path, which resolves traceTagApp to 1 shl 12
        // (4096) and looks up isTagEnabledMethod.
        sdk(28)
        isTraceEnabled()
        assertEquals(1L shl 12, traceTagApp)
        assertNotNull(isTagEnabledMethod)
        // An unchecked cause inside InvocationTargetException is rethrown as is, while a checked
        // cause comes back wrapped in a RuntimeException.
        for (cause in listOf(IllegalStateException(), IOException())) {
            val e = assertThrows(RuntimeException::class.java) { logReflectionError("m", InvocationTargetException(cause)) }
            assertSame(cause, if (cause is RuntimeException) e else e.cause)
        }
        // Other reflection failures are only logged and do not throw.
        logReflectionError("m", NoSuchMethodException())
    }
}
