/*
 * Collects top-level helpers for a media and audio program. They cover perspective resampling of a
 * bit grid, choosing an audio encoder by probing the input route and scanning MediaCodecList,
 * downloading and atomically installing a verified speech model, little-endian and zlib stream
 * helpers, and reading emoji metadata from a font's meta table. Coroutine plumbing resumes
 * continuations and walks a lock-free linked segment list. The only mutable shared state is the
 * trace tag and reflected Method cache, which isTraceEnabled fills lazily on its first successful
 * call below API 29. Sentinel objects such as CLOSED are compared by identity, so their content
 * never matters.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.Process
import android.os.Trace
import android.os.ext.SdkExtensions
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.lifecycle.Lifecycle
import com.google.zxing.NotFoundException
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.PerspectiveTransform
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.ZipFile
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds the reflected TRACE_TAG_APP value; it stays 0 until isTraceEnabled's reflective lookup
 * succeeds for the first time.
 */
@JvmField
var traceTagApp: Long = 0

/**
 * A null value means the lookup has not succeeded yet, so isTraceEnabled repeats the reflection on
 * every call until it does.
 */
@JvmField
var isTagEnabledMethod: Method? = null

@JvmField
var traceBeginMethod: Method? = null

@JvmField
var traceEndMethod: Method? = null

@JvmField
val NO_DECISION = Symbol("NO_DECISION")

/**
 * findSegment tests a segment's next link against this object with ===, so a fresh Symbol instance
 * with the same arguments would not match.
 */
@JvmField
val CLOSED = Symbol("CLOSED")

@JvmField
val UNDEFINED = Symbol("UNDEFINED")

@JvmField
val REUSABLE_CLAIMED = Symbol("REUSABLE_CLAIMED")

@JvmField
val lock = Any()

// NUL-terminated version tags
@JvmField
val versionTagA = byteArrayOf('0'.code.toByte(), '1'.code.toByte(), '5'.code.toByte(), 0)

@JvmField
val versionTagB = byteArrayOf('0'.code.toByte(), '1'.code.toByte(), '0'.code.toByte(), 0)

@JvmField
val versionTagC = byteArrayOf('0'.code.toByte(), '0'.code.toByte(), '9'.code.toByte(), 0)

@JvmField
val versionTagD = byteArrayOf('0'.code.toByte(), '0'.code.toByte(), '5'.code.toByte(), 0)

@JvmField
val versionTagE = byteArrayOf('0'.code.toByte(), '0'.code.toByte(), '1'.code.toByte(), 0)

@JvmField
val versionTagF = byteArrayOf('0'.code.toByte(), '0'.code.toByte(), '1'.code.toByte(), 0)

@JvmField
val versionTagG = byteArrayOf('0'.code.toByte(), '0'.code.toByte(), '2'.code.toByte(), 0)

@JvmField
val NONE = Symbol("NONE")

@JvmField
val PENDING = Symbol("PENDING")

/**
 * A null intent and a launch from outside the app both yield null, so callers cannot tell "no
 * extra" from "refused caller".
 */
fun Activity.getActivityStringExtra(name: String): String? {
    val it = intent ?: return null
    return if (isLaunchedFromSelf()) {
        it.getStringExtra(name)
    } else {
        null
    }
}

/**
 * Builds a width by height output grid by mapping the centre of each output pixel through the
 * projective transform and sampling the source image at the mapped point; any sample that lands
 * too far outside the source aborts with NotFoundException.
 */
@Throws(NotFoundException::class)
fun rasterizeTransform(
    image: BitMatrix,
    width: Int,
    height: Int,
    transform: PerspectiveTransform,
): BitMatrix {
    // Non-positive sizes fail with the same exception as bad samples, before anything is
    // allocated.
    if (width <= 0 || height <= 0) {
        throw NotFoundException.getNotFoundInstance()
    }
    val output = BitMatrix(width, height)
    var i = 0
    // The row buffer stores interleaved x,y pairs, so its length is twice the width; width 3 gives
    // 6 floats.
    val max = 2 * width
    val points = FloatArray(max)
    while (i < height) {
        run {
            var j = 0
            val px = i + 0.5f
            // j / 2 is integer division, so j = 0 and j = 2 give x centres 0.5 and 1.5, all
            // sharing y = i + 0.5.
            while (j < max) {
                // Centre of the pixel
                points[j] = j / 2 + 0.5f
                points[j + 1] = px
                j += 2
            }
        }
        // Map the pixel centres through the perspective transform
        var k = 0
        while (k < max - 1) {
            val x = points[k]
            val y = points[k + 1]
            // Computes x' = (a*x + d*y + g) / (c*x + f*y + i) and y' = (b*x + e*y + h) / den; with
            // a = e = i = 1 and the rest 0, the centre (2.5, 0.5) maps to itself.
            val mapped = floatArrayOf(x, y).also { transform.transformPoints(it) }
            points[k] = mapped[0]
            points[k + 1] = mapped[1]
            k += 2
        }
        // Pull points lying just outside the image back onto its edge, from both ends
        val imageWidth = image.width
        val imageHeight = image.height
        // toInt truncates toward zero, so any coordinate in (-2, -1] becomes -1 and is clamped to
        // 0; a value equal to the image size is clamped to size - 1. The pass runs only while the
        // previous pair needed clamping, so it covers the run of edge points at the row start.
        var nudged = true
        var p = 0
        while (p < max - 1 && nudged) {
            val x = points[p].toInt()
            val y = points[p + 1].toInt()
            // A point more than one pixel beyond any edge fails the whole call rather than being
            // clamped.
            if (x < -1 || x > imageWidth || y < -1 || y > imageHeight) {
                throw NotFoundException.getNotFoundInstance()
            }
            if (x == -1) {
                points[p] = 0.0f
                nudged = true
            } else if (x != imageWidth) {
                nudged = false
            } else {
                points[p] = (imageWidth - 1).toFloat()
                nudged = true
            }
            if (y == -1) {
                points[p + 1] = 0.0f
                nudged = true
            } else if (y == imageHeight) {
                points[p + 1] = (imageHeight - 1).toFloat()
                nudged = true
            }
            p += 2
        }
        // Same clamping from the last pair backwards, covering the run of edge points at the row
        // end.
        nudged = true
        var q = max - 2
        while (q >= 0 && nudged) {
            val x = points[q].toInt()
            val y = points[q + 1].toInt()
            if (x < -1 || x > imageWidth || y < -1 || y > imageHeight) {
                throw NotFoundException.getNotFoundInstance()
            }
            if (x == -1) {
                points[q] = 0.0f
                nudged = true
            } else if (x != imageWidth) {
                nudged = false
            } else {
                points[q] = (imageWidth - 1).toFloat()
                nudged = true
            }
            if (y == -1) {
                points[q + 1] = 0.0f
                nudged = true
            } else if (y == imageHeight) {
                points[q + 1] = (imageHeight - 1).toFloat()
                nudged = true
            }
            q -= 2
        }
        // Every pair is sampled, including ones neither pass reached; any
        // ArrayIndexOutOfBoundsException raised by the lookup is converted into NotFoundException.
        for (s in points.indices step 2) {
            try {
                // s / 2 turns the float index back into an output column: index 4 is column 2 of
                // row i, which output.set sets when image.get returns true.
                if (image.get(points[s].toInt(), points[s + 1].toInt())) {
                    // Black(-ish) pixel
                    output.set(s / 2, i)
                }
            } catch (aioobe: ArrayIndexOutOfBoundsException) {
                // Some points were mapped outside the image, so no code can be sampled
                throw NotFoundException.getNotFoundInstance()
            }
        }
        i++
    }
    return output
}

/**
 * Selection depends on CodecType's declaration order because it switches on ordinal: ordinals 0 to
 * 2 share BasicEncoder(0), and ordinals 3 and 4 build AmrEncoder with a MIME type, a rate and a
 * fixed value table.
 */
fun createCodec(type: CodecType): Encoder {
    return when (type.ordinal) {
        0, 1, 2 -> BasicEncoder(0)
        3 -> AmrEncoder(
            "audio/3gpp", 8000,
            intArrayOf(4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200), 1
        )
        4 -> AmrEncoder(
            "audio/amr-wb", 16000,
            intArrayOf(6600, 8850, 12650, 14250, 15850, 18250, 19850, 23050, 23850), 2
        )
        5 -> RawEncoder(0)
        6 -> BasicEncoder(1)
        7 -> RawEncoder(1)
        8 -> BasicEncoder(2)
        else -> {
            // Only reachable if CodecType gains constants past ordinal 8.
            throw NoWhenBranchMatchedException()
        }
    }
}

/**
 * A non-exported activity cannot be started by other apps, so that case answers true at once.
 * Lookup failures fall through to the caller checks instead of failing.
 */
fun Activity.isLaunchedFromSelf(): Boolean {
    try {
        val pm = packageManager
        val component = componentName
        if (pm != null && component != null) {
            val info = pm.getActivityInfo(component, 0)
            if (!info.exported) {
                return true
            }
        }
    } catch (ignore: PackageManager.NameNotFoundException) {
    } catch (ignore: NullPointerException) {
    }

    // From API 34 the launching uid is compared with this process's uid.
    if (Build.VERSION.SDK_INT >= 34) {
        return this.launchedFromUid == Process.myUid()
    }

    // callingPackage is only set when the activity was started for a result, so an ordinary start
    // from this app still returns false here.
    val pkg = this.callingPackage
    return if (pkg != null) {
        pkg == this.packageName
    } else {
        false
    }
}

fun checkStreamingSupport(ctx: Config) {
    val type = ctx.codecType
    // Without a sink the output must be streamed, so an encoder that cannot stream is reported
    // as IllegalArgumentException along with its MIME type.
    if (ctx.sink == null && !createCodec(type).supportsStreaming(ctx)) {
        throw IllegalArgumentException(
            "Streaming is not supported for encoder '${createCodec(type).mimeType()}'"
        )
    }
}

fun copyOutputBuffer(buffer: ByteBuffer, info: MediaCodec.BufferInfo): ByteArray {
    // Position and limit bound exactly the range MediaCodec marked valid: offset 16 and size 100
    // copy bytes 16 to 115. The buffer is left with position equal to its limit.
    buffer.position(info.offset)
    buffer.limit(info.offset + info.size)
    val dst = ByteArray(info.size)
    buffer.get(dst)
    return dst
}

/**
 * Suspends until [producer] is closed, then runs [block]; [block] also runs when the wait fails.
 */
suspend fun awaitClose(producer: ProducerScope<*>, block: () -> Unit) {
    // Outside the producer's context it reports via Checks.fail and returns without waiting, and
    // block is not run in that case.
    if (coroutineContext[Job] !== producer) {
        Checks.fail("awaitClose() can only be invoked from the producer context")
        return
    }
    try {
        // Suspends cancellably; the close handler registered on producer resumes the wait.
        suspendCancellableCoroutine<Unit> { cont ->
            producer.invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        // The finally means block runs after a normal resume, a cancellation or any exception
        // while waiting.
        block()
    }
}

/**
 * A null handler returns null without creating anything. Proxy.newProxyInstance only accepts
 * interfaces, so a class type throws IllegalArgumentException.
 */
fun newProxy(type: Class<*>, handler: InvocationHandler?): Any? {
    if (handler == null) {
        return null
    }
    // Class loader of this file's own classes
    val loader = object {}.javaClass.classLoader
    return type.cast(Proxy.newProxyInstance(loader, arrayOf(type), handler))
}

/**
 * The tag is read under viewModel.tags' monitor; a missing tag or one whose isAttached flag is
 * already set leaves everything untouched.
 */
fun attachSavedStateHandle(viewModel: ViewModel, registry: SavedStateRegistry, lifecycle: Lifecycle) {
    val tag = synchronized(viewModel.tags) {
        viewModel.tags.get("androidx.lifecycle.savedstate.vm.tag")
    }
    val controller = tag as SavedStateHandleController?
    if (controller != null && !controller.isAttached) {
        controller.attachToLifecycle(registry, lifecycle)
        val state = lifecycle.currentState
        // States other than INITIALIZED that compare below STARTED defer the work to a
        // RecreationObserver added to lifecycle; otherwise it is registered immediately.
        if (state != Lifecycle.State.INITIALIZED && state.compareTo(Lifecycle.State.STARTED) < 0) {
            lifecycle.addObserver(RecreationObserver(lifecycle, registry))
            return
        }
        registry.runOnNextRecreation(SavedStateHandleController.OnRecreation::class.java)
    }
}

/**
 * Both resume helpers wrap the outcome in a Kotlin Result and pass it to continuation.resumeWith.
 */
fun resumeWithFailure(continuation: Continuation<Any?>, e: Exception) {
    continuation.resumeWith(Result.failure<Any?>(e))
}

fun resumeWithValue(continuation: Continuation<Any?>, value: Any?) {
    continuation.resumeWith(Result.success(value))
}

fun truncateName(name: String): String {
    // Keeps at most 127 characters: a 200-character name yields its first 127, and shorter names
    // are returned as the same instance.
    return if (name.length <= 127) {
        name
    } else name.substring(0, 127)
}

@Throws(IOException::class)
fun writeLittleEndian(out: OutputStream, value: Long, size: Int) {
    val b = ByteArray(size)
    for (i in 0 until size) {
        // Writes the lowest size bytes, least significant first; 0x1234 with size 2 writes 0x34
        // then 0x12. Higher bytes are dropped, and size 0 writes nothing.
        b[i] = (value shr 8 * i and 0xffL).toByte()
    }
    out.write(b)
}

@Throws(IOException::class)
fun writeShortLittleEndian(out: ByteArrayOutputStream, value: Int) {
    // Only the low 16 bits survive, so -1 writes FF FF and 0x12345 writes 45 23.
    writeLittleEndian(out, value.toLong(), 2)
}

@Throws(IOException::class)
fun ByteArray.deflate(): ByteArray {
    // BEST_SPEED trades ratio for speed. Closing the stream through use finishes the deflate data
    // before toByteArray, and end() is still needed because a stream given its own Deflater does
    // not end it.
    val deflater = Deflater(Deflater.BEST_SPEED)
    val outputStream = ByteArrayOutputStream()
    try {
        DeflaterOutputStream(outputStream, deflater).use { it.write(this) }
    } finally {
        deflater.end()
    }
    return outputStream.toByteArray()
}

@Throws(Exception::class)
fun createEncoderSetup(requested: Config, listener: EncoderListener): EncoderSetup {
    var config = requested
    val encoder = createCodec(config.codecType)
    var device: AudioDeviceInfo? = config.device
    if (device == null) {
        // Probe the default input route with a short-lived recorder
        val minBufferSize = AudioRecord.getMinBufferSize(
            8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        // getMinBufferSize returns a negative error code for unsupported parameters, so probing
        // only proceeds with a positive size.
        if (minBufferSize > 0) {
            val record = try {
                AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize
                )
            } catch (e: Exception) {
                null
            }
            if (record != null) {
                // A recorder that failed to initialise is released at once and the device stays
                // null.
                if (record.state != AudioRecord.STATE_INITIALIZED) {
                    record.release()
                } else {
                    try {
                        // The route is read after recording starts so it reflects an active
                        // capture; any failure leaves device null and the configured channel count
                        // unchanged.
                        record.startRecording()
                        device = record.routedDevice
                    } catch (e: Exception) {
                    } finally {
                        // Stop and release run on every path, so the probe never keeps holding the
                        // input after this function.
                        try {
                            record.stop()
                        } catch (e: Exception) {
                        }
                        record.release()
                    }
                }
            }
        }
    }
    if (device != null) {
        // Only mono and stereo are supported
        val channelCounts = device.channelCounts.filter { it <= 2 }.toIntArray()
        // If the device reports no count of 2 or less, the requested count is kept; otherwise the
        // count nearest the requested one is taken.
        if (channelCounts.isNotEmpty()) {
            config = config.copy(channelCount = AudioChannels.nearest(channelCounts, config.channelCount))
        }
    }
    val format = encoder.createFormat(config)
    // Raw audio needs no platform encoder, so the capability search is skipped.
    if (encoder.mimeType() != "audio/raw") {
        // Codecs are tried in MediaCodecList order and the first match wins.
        // getCapabilitiesForType throws IllegalArgumentException for a type the codec lacks, which
        // just moves on to the next codec.
        for (info in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
            if (info.isEncoder) {
                try {
                    val capabilities = info.getCapabilitiesForType(encoder.mimeType())
                    if (capabilities != null && CodecSupport.isFormatSupported(capabilities, format)) {
                        val applied = CodecSupport.applyFormat(config, format)
                        return EncoderSetup(
                            CodecEncoder(applied, encoder, format, listener, info.name),
                            format,
                            applied
                        )
                    }
                } catch (e: IllegalArgumentException) {
                }
            }
        }
        // Reached only when no encoder accepted the format.
        throw Exception("No codec found for given config $format. You should try with other values.")
    }
    val applied = CodecSupport.applyFormat(config, format)
    return EncoderSetup(PassthroughEncoder(applied, encoder, format, listener), format, applied)
}

/**
 * Walks the segment list from [startFrom] to the first live segment whose id is at least [id],
 * appending new segments as needed. Returns [CLOSED] if the list has been closed.
 */
fun findSegment(id: Long, startFrom: PointerCountedNode): Any {
    var current: PointerCountedNode = startFrom
    val createNewSegment = Segment.FACTORY
    while (true) {
        // A segment qualifies when its pointer is at least id and canClean() is false; segments for
        // which canClean() returns true are stepped over even when their id matches.
        if (current.pointer >= id && !current.canClean()) {
            return current
        }
        // A volatile read, so links published by other threads' compare-and-swap are seen.
        val next = UnsafeHolder.unsafe.getObjectVolatile(current, Node.NEXT_OFFSET)
        if (next === CLOSED) {
            return CLOSED
        }
        if (next != null) {
            current = next as PointerCountedNode
            continue
        }
        // The candidate gets id current.pointer + 1, current as predecessor; it is simply dropped
        // if another thread wins the link.
        val newTail = createNewSegment.invoke(current.pointer + 1L, current)
        // Link the new segment unless another thread has already linked one
        while (true) {
            // On success, if current now reports canClean(), current.remove() is called before
            // moving on to the new tail.
            if (UnsafeHolder.unsafe.compareAndSwapObject(current, Node.NEXT_OFFSET, null, newTail)) {
                if (current.canClean()) {
                    current.remove()
                }
                current = newTail
                break
            }
            // A failed swap with a non-null link means another thread linked first; breaking lets
            // the outer loop re-read and follow that segment. A still-null link retries the swap.
            if (UnsafeHolder.unsafe.getObjectVolatile(current, Node.NEXT_OFFSET) != null) {
                break
            }
        }
    }
}

/**
 * MATCH_SYSTEM_ONLY limits matches to apps on the system image, so a third-party app declaring
 * this action still yields null.
 */
fun Context.resolvePickImages(): ResolveInfo? =
    packageManager.resolveActivity(
        Intent("com.google.android.gms.provider.action.PICK_IMAGES"),
        PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY
    )

fun getParcelableCompat(key: String, bundle: Bundle): Any? {
    // From API 34 the lookup goes to AccessibilityNodeUtils.getParcelable; older versions use the
    // untyped getParcelable and keep the result only when it is a BundledParcel, so a missing key
    // or another type gives null.
    if (Build.VERSION.SDK_INT >= 34) {
        return AccessibilityNodeUtils.getParcelable(key, bundle)
    }
    val item = bundle.getParcelable<Parcelable>(key)
    return if (BundledParcel::class.java.isInstance(item)) {
        item
    } else {
        null
    }
}

/**
 * Same system-only lookup as resolvePickImages, with a different action string.
 */
fun Context.resolvePickImagesAndroidX(): ResolveInfo? =
    packageManager.resolveActivity(
        Intent("androidx.activity.result.contract.action.PICK_IMAGES"),
        PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY
    )

fun PickVisualMedia.VisualMediaType.getMimeType(): String? {
    return if (this is PickVisualMedia.ImageOnly) {
        "image/*"
    } else if (this is PickVisualMedia.ImageAndVideo) {
        null
    } else {
        throw NoWhenBranchMatchedException()
    }
}

fun logReflectionError(methodName: String, ex: Exception) {
    // An InvocationTargetException means the invoked method itself threw: a RuntimeException cause
    // is rethrown as is and a checked cause is wrapped. Lookup or access failures are only logged
    // at verbose level.
    if (ex is InvocationTargetException) {
        val cause = ex.cause
        if (cause is RuntimeException) {
            throw cause
        }
        throw RuntimeException(cause)
    } else {
        Log.v("Trace", "Unable to call $methodName via reflection", ex)
    }
}

fun isTraceEnabled(): Boolean {
    // From API 29 the answer comes from Trace.isEnabled() and no reflection happens.
    if (Build.VERSION.SDK_INT >= 29) {
        return Trace.isEnabled()
    }
    try {
        var method = isTagEnabledMethod
        if (method == null) {
            // The tag is stored before the method is cached, so a cached method always has its tag
            // ready on later calls.
            traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
            method = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
            isTagEnabledMethod = method
        }
        return method!!.invoke(null, traceTagApp) as Boolean
    } catch (e: Exception) {
        // Because logReflectionError rethrows invocation failures, false is returned only when the
        // lookup itself failed.
        logReflectionError("isTagEnabled", e)
        return false
    }
}

fun isPhotoPickerAvailable(): Boolean {
    val osVersion = Build.VERSION.SDK_INT
    // API 33 and above always gives true, API 30 to 32 need SDK extension level 2 for R, and
    // anything older gives false.
    return osVersion >= 33 ||
        osVersion >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2
}

/**
 * Parses a version of the form `major.minor.patch[-description]`.
 *
 * @return the parsed version, or null if the string does not match.
 */
fun parseVersion(versionString: String?): Version? {
    if (versionString == null || versionString.isBlank()) {
        return null
    }

    // Minor and patch are required and only the suffix is optional: "1.2.3-beta" gives (1, 2, 3,
    // "beta") while "1.2" does not match. The pattern is recompiled on every call.
    val versionPattern = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?")

    val m = versionPattern.matcher(versionString)
    if (!m.matches()) {
        return null
    }
    // The groups are all digits, but a run too large for Int, such as "99999999999.0.0", makes
    // toInt throw NumberFormatException.
    val major = m.group(1)?.toInt() ?: return null
    val minor = m.group(2)?.toInt() ?: return null
    val patch = m.group(3)?.toInt() ?: return null
    // A missing suffix becomes an empty string rather than null.
    val suffix = if (m.group(4) != null) m.group(4) else ""
    return Version(major, minor, patch, suffix)
}

fun CoroutineContext.plusContext(context: CoroutineContext): CoroutineContext {
    // When context is EmptyCoroutineContext the receiver is returned unchanged; otherwise
    // context.fold folds the receiver in using CombiningFunction(1).
    return if (context === EmptyCoroutineContext) this
    else context.fold(this, CombiningFunction(1)) as CoroutineContext
}

/**
 * Returns the installed speech model directory, downloading, verifying and unpacking the model
 * archive first when no valid installation is present.
 */
@Throws(IOException::class, NoSuchAlgorithmException::class)
fun installSpeechModel(baseDir: File, cancelCheck: () -> Boolean, progressListener: ProgressListener): File {
    // The fast path needs the marker text plus two exact file sizes; any mismatch, such as a
    // truncated final.mdl, triggers a full reinstall.
    val modelDir = File(baseDir, "vosk-model-small-cn-0.22")
    val uuidFile = File(modelDir, "uuid")
    if (uuidFile.isFile &&
        uuidFile.readText().trim() == "vosk-model-small-cn-0.22-v1" &&
        File(modelDir, "am/final.mdl").length() == 15901896L &&
        File(modelDir, "graph/Gr.fst").length() == 26082259L
    ) {
        return modelDir
    }
    // All work goes into a staging directory and a .part archive, and the finally removes both, so
    // a failed or cancelled run leaves any previous install as it was.
    val stagingDir = File(baseDir, "vosk-model-small-cn-0.22.installing")
    val archiveFile = File(baseDir, "vosk-model-small-cn-0.22.zip.part")
    try {
        // Clears leftovers from an interrupted earlier run; a failure to recreate the directory
        // aborts the install.
        stagingDir.deleteRecursively()
        if (!stagingDir.mkdirs()) {
            throw IOException("Cannot create speech directory")
        }
        checkCancelled(cancelCheck)
        progressListener.onProgress(0)
        val digest = MessageDigest.getInstance("SHA-256")
        val connection = URL("https://alphacephei.com/vosk/models/vosk-model-small-cn-0.22.zip")
            .openConnection()
        // 15 s to connect and 30 s per blocking read.
        connection.connectTimeout = 15000
        connection.readTimeout = 30000
        connection.getInputStream().buffered().use { input ->
            FileOutputStream(archiveFile).buffered().use { output ->
                val buffer = ByteArray(65536)
                var total = 0L
                var lastPercent = 0
                while (true) {
                    // Cancellation is checked before every read, so it takes effect within one
                    // read of at most 64 KiB.
                    checkCancelled(cancelCheck)
                    val read = input.read(buffer)
                    if (read < 0) {
                        break
                    }
                    total += read.toLong()
                    // Aborts as soon as the stream exceeds the expected archive length, before the
                    // extra bytes are written.
                    if (total > 43898754L) {
                        throw IOException("Invalid archive length")
                    }
                    output.write(buffer, 0, read)
                    digest.update(buffer, 0, read)
                    // The percentage is taken against the fixed expected length: 21,949,377 bytes
                    // gives 50. A callback fires only when the whole percentage changes.
                    val percent = (100L * total / 43898754L).toInt()
                    if (percent != lastPercent) {
                        progressListener.onProgress(percent)
                    }
                    lastPercent = percent
                }
                if (total != 43898754L) {
                    throw IOException("Incomplete archive")
                }
            }
        }
        // Each digest byte becomes two lowercase hex digits, and the string must equal the
        // expected hash exactly.
        val hash = digest.digest().joinToString("") { String.format("%02x", it) }
        if (hash != "3af8b0e7e0f835ae9d414ce5df580237a3cfb08d586c9fbbb0f7ff29ad5b14ba") {
            throw IOException("Invalid speech archive")
        }
        ZipFile(archiveFile).use { zip ->
            val entries = zip.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                checkCancelled(cancelCheck)
                if (entry.isDirectory) {
                    continue
                }
                // Every file entry must sit under the model's top-level folder; that prefix is
                // stripped to place it inside the staging directory.
                if (!entry.name.startsWith("vosk-model-small-cn-0.22/")) {
                    throw IOException("Invalid model path")
                }
                val target = File(stagingDir, entry.name.removePrefix("vosk-model-small-cn-0.22/"))
                    .canonicalFile
                // Reject entries that would escape the staging directory
                if (!target.path.startsWith(stagingDir.canonicalPath + File.separator)) {
                    throw IOException("Invalid model path")
                }
                target.parentFile?.mkdirs()
                zip.getInputStream(entry).use { input ->
                    FileOutputStream(target).use { output ->
                        input.copyTo(output)
                    }
                }
            }
        }
        // The marker is written only after full extraction, so the fast-path check can never
        // accept a partial install.
        File(stagingDir, "uuid").writeText("vosk-model-small-cn-0.22-v1")
        checkCancelled(cancelCheck)
        // The old model is removed first because renameTo cannot be relied on to replace an
        // existing directory.
        if (modelDir.exists() && !modelDir.deleteRecursively()) {
            throw IOException("Cannot replace speech model")
        }
        if (!stagingDir.renameTo(modelDir)) {
            throw IOException("Cannot install speech model")
        }
        return modelDir
    } finally {
        archiveFile.delete()
        stagingDir.deleteRecursively()
    }
}

@Throws(InterruptedIOException::class)
fun checkCancelled(cancelCheck: () -> Boolean) {
    // A true result throws InterruptedIOException, which leaves installSpeechModel through its
    // cleanup finally.
    if (cancelCheck.invoke() as Boolean) {
        throw InterruptedIOException()
    }
}

/**
 * Reads the emoji metadata from the font's `meta` table.
 */
@Throws(IOException::class)
fun readMetadata(buffer: MappedByteBuffer): EmojiMetadata {
    // The duplicate shares content but has its own position and order, so the caller's buffer
    // state is untouched.
    val byteBuffer = buffer.duplicate()
    byteBuffer.order(ByteOrder.BIG_ENDIAN)
    // Skip the sfnt version, then read the table count and skip the search fields
    byteBuffer.position(byteBuffer.position() + 4)
    // The table count is read unsigned; more than 100 tables is treated as a corrupt font.
    val tableCount = byteBuffer.short.toInt() and 0xffff
    if (tableCount > 100) {
        throw IOException("Cannot read metadata.")
    }
    // Skips the searchRange, entrySelector and rangeShift fields of the table directory.
    byteBuffer.position(byteBuffer.position() + 6)
    var metaOffset = -1L
    for (index in 0 until tableCount) {
        // Each 16-byte table record holds a tag, a checksum (skipped), an offset and a length
        // (skipped).
        val tag = byteBuffer.int
        byteBuffer.position(byteBuffer.position() + 4)
        val offset = byteBuffer.int.toLong() and 0xffffffffL
        byteBuffer.position(byteBuffer.position() + 4)
        // 'meta'
        if (1835365473 == tag) {
            metaOffset = offset
            break
        }
    }

    if (metaOffset != -1L) {
        // Moves to the absolute metaOffset, since position + (metaOffset - position) equals
        // metaOffset.
        byteBuffer.position(byteBuffer.position() + (metaOffset - byteBuffer.position()).toInt())
        // Skips the meta header's version, flags and reserved fields to reach the data map count.
        byteBuffer.position(byteBuffer.position() + 12)
        val dataMapCount = byteBuffer.int.toLong() and 0xffffffffL
        var index = 0
        while (index < dataMapCount) {
            // Each data map gives a tag, an offset relative to the meta table start, and a length,
            // which is read and ignored.
            val tag = byteBuffer.int
            val dataOffset = byteBuffer.int.toLong() and 0xffffffffL
            byteBuffer.int
            // 'Emji' or 'emji'
            if (1164798569 == tag || 1701669481 == tag) {
                byteBuffer.position((dataOffset + metaOffset).toInt())
                val metadata = EmojiMetadata()
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                // The payload is read little-endian: the int at its start is added to find the
                // root, and the root's first int is subtracted to find the vtable start. For
                // data at 1000 holding 12, the root is 1012; if 1012 holds 8, that start is 1004.
                val rootOffset = byteBuffer.position() + byteBuffer.getInt(byteBuffer.position())
                metadata.buffer = byteBuffer
                metadata.position = rootOffset
                val vtableStart = rootOffset - byteBuffer.getInt(rootOffset)
                metadata.vtableStart = vtableStart
                metadata.vtableSize = byteBuffer.getShort(vtableStart).toInt()
                return metadata
            }
            index++
        }
    }
    // Reached when the font has no meta table or no matching data map.
    throw IOException("Cannot read metadata.")
}

@Throws(IOException::class)
fun InputStream.readFully(bytesToRead: Int): ByteArray? {
    var bytesRead = 0
    val buffer = ByteArray(bytesToRead)
    // read may return fewer bytes than requested, so it loops until the buffer is full. An early
    // end of stream fails through Checks.fail, and 0 bytes returns an empty array.
    while (bytesRead < bytesToRead) {
        val result: Int = this.read(buffer, bytesRead, bytesToRead - bytesRead)
        if (result < 0) {
            Checks.fail("Not enough bytes to read: $bytesToRead")
            return null
        }
        bytesRead += result
    }
    return buffer
}

@Throws(IOException::class)
fun FileInputStream.inflateFully(bytesRead: Int, uncompressedLength: Int): ByteArray {
    val inflater = Inflater()
    try {
        val dst = ByteArray(uncompressedLength)
        var totalBytesRead = 0
        var totalBytesInflated = 0
        // Compressed data is read in chunks of 2048 bytes
        val buffer = ByteArray(2048)
        // Stops at the end of the compressed stream, when a preset dictionary is needed, or once
        // bytesRead compressed bytes have been consumed.
        while (!inflater.finished() && !inflater.needsDictionary() && totalBytesRead < bytesRead) {
            val byteCount = this.read(buffer)
            if (byteCount < 0) {
                throw IllegalStateException(
                    "Invalid zip data. Stream ended after " +
                        "$totalBytesRead bytes. Expected $bytesRead bytes"
                )
            }
            inflater.setInput(buffer, 0, byteCount)
            try {
                // Output resumes at totalBytesInflated and is capped at the space left, so dst is
                // never overrun.
                val inflatedBytes: Int = inflater.inflate(dst, totalBytesInflated,
                    uncompressedLength - totalBytesInflated)
                totalBytesInflated += inflatedBytes
            } catch (e: DataFormatException) {
                throw IllegalStateException(e.message)
            }
            totalBytesRead += byteCount
        }
        // Success needs both the exact compressed byte count and a finished inflater; either
        // mismatch throws IllegalStateException.
        if (totalBytesRead != bytesRead) {
            throw IllegalStateException(
                "Didn't read enough bytes during decompression." +
                    " expected=$bytesRead actual=$totalBytesRead"
            )
        }
        if (!inflater.finished()) {
            throw IllegalStateException("Inflater did not finish")
        }
        return dst
    } finally {
        // end() frees the inflater's native memory on every path.
        inflater.end()
    }
}

@Throws(IOException::class)
fun InputStream.readLittleEndianLong(size: Int): Long {
    val byteArray = this.readFully(size)
    var value = 0L
    for (i in 0 until size) {
        // Bytes are combined least significant first: 0x34 then 0x12 with size 2 give 0x1234. Each
        // byte is masked with 0xFF, so 0xFF adds 255, not -1.
        value += (byteArray!![i].toInt() and 0xFF).toLong() shl 8 * i
    }
    return value
}

/**
 * Resumes [continuation] with [result], dispatching it when its dispatcher requires that and
 * otherwise running it on the current thread's event loop.
 */
fun resumeCancellable(result: Result<Any?>, continuation: Continuation<Any?>) {
    val dispatcher = continuation.context[ContinuationInterceptor]
    if (dispatcher is CoroutineDispatcher) {
        val context = continuation.context
        // When the dispatcher needs dispatch, the resume is handed to it instead of running here;
        // the cancellation check then happens on the dispatcher's thread.
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, Runnable { resumeUnlessCancelled(result, continuation) })
            return
        }
        val queue = resumeQueue.get()
        // A resume is already running on this thread: queue the continuation instead of nesting
        if (queue != null) {
            queue.addLast(Runnable { resumeUnlessCancelled(result, continuation) })
        } else {
            val ownQueue = ArrayDeque<Runnable>()
            resumeQueue.set(ownQueue)
            try {
                resumeUnlessCancelled(result, continuation)
                // Drains continuations queued by nested calls through the branch above, running
                // them on this thread until the queue is empty.
                while (true) {
                    (ownQueue.removeFirstOrNull() ?: break).run()
                }
            } catch (e: Throwable) {
                // Any throwable raised while resuming or draining goes to the context's
                // CoroutineExceptionHandler, and is rethrown when there is none.
                context[CoroutineExceptionHandler]?.handleException(context, e) ?: throw e
            } finally {
                resumeQueue.set(null)
            }
        }
        return
    }
    // Continuations without a CoroutineDispatcher are resumed directly, with no dispatch or loop.
    continuation.resumeWith(result)
}

/**
 * The current thread's queue of resumes waiting for the running resumeCancellable; null when none
 * is running.
 */
private val resumeQueue = ThreadLocal<ArrayDeque<Runnable>?>()

/**
 * Resumes [continuation] with [result], or with its Job's cancellation exception when that Job is
 * no longer active.
 */
private fun resumeUnlessCancelled(result: Result<Any?>, continuation: Continuation<Any?>) {
    // ensureActive throws the Job's cancellation exception when the context's Job is no longer
    // active, and does nothing when there is no Job.
    val cause = runCatching { continuation.context.ensureActive() }.exceptionOrNull()
    if (cause != null) {
        continuation.resumeWith(Result.failure(cause))
    } else {
        continuation.resumeWith(result)
    }
}
