/*
 * JVM tests of free functions in the package. They cover the speech-model download and install,
 * finding a table in a font file, the continuation resume helpers, awaitClose, segment lookup,
 * attaching a SavedStateHandle, rasterizing a perspective transform, and byte, zip, version and
 * proxy helpers. The companion installs a process-wide https handler once. Every https URL the
 * code opens then reads from served and increments opened, so a test chooses the download by
 * replacing served.
 */
package unnamed

import androidx.lifecycle.*
import androidx.lifecycle.Lifecycle.State.*
import com.google.zxing.NotFoundException
import com.google.zxing.common.*
import java.io.*
import java.net.*
import java.nio.*
import java.nio.channels.FileChannel
import java.nio.file.Files
import kotlin.coroutines.*
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.*
import org.junit.Assert.*
import org.junit.Test

class MediaUtilsJvmTest {
    companion object {
        /**
         * Until a test replaces it, every download fails with IOException("offline").
         */
        var served: () -> InputStream = { throw IOException("offline") }
        /**
         * Counts the input streams handed out. It is never reset, so speechModelInstall checks the
         * total.
         */
        var opened = 0

        init {
            // The model URL is fixed: serve https here.
            URL.setURLStreamHandlerFactory { p ->
                if (p != "https") null else object : URLStreamHandler() {
                    override fun openConnection(u: URL) = object : URLConnection(u) {
                        override fun connect() {}
                        override fun getInputStream() = served().also { opened++ }
                    }
                }
            }
        }
    }

    private fun tmp() = Files.createTempDirectory("media-utils").toFile()
    /**
     * Returns f after making its folders and setting its length to n with RandomAccessFile.
     */
    private fun sized(f: File, n: Long) = f.apply { parentFile!!.mkdirs(); RandomAccessFile(this, "rw").use { it.setLength(n) } }

    @Test
    fun speechModelInstall() {
        val base = tmp()
        val model = File(base, "vosk-model-small-cn-0.22")
        val progress = ArrayList<Int>()
        // Runs the install, expecting an IOException, and returns the exception; progress values
        // are appended to progress.
        fun failure(cancel: () -> Boolean = { false }) =
            assertThrows(IOException::class.java) { installSpeechModel(base, cancel) { progress.add(it) } }
        // Each serve writes a fresh file of n bytes, and every later open reads it.
        fun serve(n: Long) = sized(File(tmp(), "z"), n).let { served = { FileInputStream(it) } }
        val old = sized(File(model, "old"), 1)
        // A cancel check that is true from the start stops the install before any connection or
        // progress.
        assertTrue(failure { true } is InterruptedIOException)
        assertEquals(0, opened + progress.size)
        // Each length ends in a different error message, matching its prefix; progress is cleared
        // before each run.
        for ((n, message) in listOf(1000L to "Incomplete", 43898755L to "Invalid archive length", 43898754L to "Invalid speech")) {
            progress.clear()
            serve(n)
            assertTrue(failure().message!!.startsWith(message))
        }
        // progress now holds only the last run, which counted every percent from 0 to 100 in order
        // before failing.
        assertEquals((0..100).toList(), progress)
        var checks = 0
        // The cancel check returns false three times and then true, interrupting the install
        // partway through.
        assertTrue(failure { ++checks > 3 } is InterruptedIOException)
        // After these failures, base holds only the model folder, and the 1-byte old file in it is
        // unchanged.
        assertEquals(listOf(model.name), base.list()!!.toList())
        assertEquals(1, old.length())
        File(model, "uuid").writeText("vosk-model-small-cn-0.22-v1\n")
        sized(File(model, "am/final.mdl"), 15901896)
        sized(File(model, "graph/Gr.fst"), 26082259)
        // With the uuid (a trailing newline is accepted) and both files at these lengths, install
        // returns the folder without downloading. opened stays 4: three from the loop and one from
        // the interrupted run.
        assertEquals(model, installSpeechModel(base, { true }) {})
        assertEquals(4, opened)
    }

    @Test
    fun readMetadataFindsEmojiTableOrFails() {
        // Builds a 68-byte file: fourteen big-endian ints, with tag and map placed in the header,
        // then 8, 6 and 4 written little-endian at offsets 56, 60 and 64. The file is mapped
        // read-only.
        fun font(tag: Int, map: Int): MappedByteBuffer {
            val b = ByteBuffer.allocate(68)
            listOf(0x10000, 0x10000, 0, tag, 0, 28, 40, 1, 0, 0, 1, map, 28, 12).forEach { b.putInt(it) }
            b.order(ByteOrder.LITTLE_ENDIAN).putInt(8).putInt(6).putInt(4)
            val file = File(tmp(), "f").apply { writeBytes(b.array()) }
            return FileChannel.open(file.toPath()).use { it.map(FileChannel.MapMode.READ_ONLY, 0, 68) }
        }
        val meta = 1835365473
        for (map in listOf(1164798569, 1701669481)) {
            val found = readMetadata(font(meta, map))
            // For both map values, the result starts at 64, where the 4 sits, with vtableStart 60
            // and vtableSize 6, and the int at 56 reads 8.
            assertEquals(listOf(64, 60, 6, 8), listOf(found.position, found.vtableStart, found.vtableSize, found.buffer.getInt(56)))
        }
        // A zero tag or a zero map value makes the lookup fail with IOException.
        for ((tag, map) in listOf(0 to 1164798569, meta to 0)) {
            assertThrows(IOException::class.java) { readMetadata(font(tag, map)) }
        }
    }

    private val log = ArrayList<Any?>()

    /**
     * Logs the exception if there is one, otherwise the value, then runs then; the context
     * defaults to empty.
     */
    private inner class Rec(override val context: CoroutineContext = EmptyCoroutineContext, val then: () -> Unit = {}) :
        Continuation<Any?> {
        override fun resumeWith(result: Result<Any?>) {
            log.add(result.exceptionOrNull() ?: result.getOrNull())
            then()
        }
    }

    @Test
    fun resumeHelpersDispatchQueueAndCancel() {
        val boom = IllegalStateException()
        val un = Dispatchers.Unconfined
        val tasks = ArrayList<Runnable>()
        resumeWithValue(Rec(), 1)
        resumeWithFailure(Rec(), boom)
        resumeCancellable(Result.success(2), Rec())
        // A cancelled Job in the context delivers a CancellationException instead of 3; the test
        // removes that entry before comparing.
        resumeCancellable(Result.success(3), Rec(un + Job().apply { cancel() }))
        assertTrue(log.removeAt(3) is CancellationException)
        // This dispatcher only queues the block, so 4 is logged last, when the queued task runs.
        resumeCancellable(Result.success(4), Rec(object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) { tasks.add(block) }
        }))
        // A resume started from inside another resume on Unconfined runs after the outer body
        // finishes, so "outer" comes before 6.
        resumeCancellable(Result.success(5), Rec(un) { resumeCancellable(Result.success(6), Rec(un)); log.add("outer") })
        tasks.single().run()
        assertEquals(listOf(1, boom, 2, 5, "outer", 6, 4), log)
    }

    @Test
    fun awaitCloseRunsBlockOnCloseAndCancel(): Unit = runBlocking {
        var runs = 0
        lateinit var scope: ProducerScope<Int>
        val cancelled = produce<Int> { scope = this; awaitClose(this) { runs++ } }
        yield()
        // A second awaitClose on the same scope fails with IllegalStateException, and its block
        // never runs; runs would otherwise reach 11.
        assertTrue(runCatching { awaitClose(scope) { runs += 10 } }.exceptionOrNull() is IllegalStateException)
        cancelled.cancel()
        yield()
        assertEquals(1, runs)
        // The block runs once on cancellation and once more when the channel is closed, bringing
        // runs to 2.
        val closed = produce<Int> { launch { channel.close() }; awaitClose(this) { runs++ } }
        assertTrue(closed.receiveCatching().isClosed)
        yield()
        assertEquals(2, runs)
    }

    @Test
    fun findSegmentWalksAndAppends() {
        val head = Segment(0, null, 0)
        // Looking up id 3 from head creates segments 1, 2 and 3 along the way; looking up an
        // existing id returns the same object.
        val third = findSegment(3, head) as PointerCountedNode
        val first = head.next as Segment
        val second = first.next as Segment
        assertEquals(listOf(1L, 2L, 3L), listOf(first, second, third).map { it.pointer })
        assertSame(second, findSegment(2, head))
        // Once every slot of segment 1 is cleaned, searching for id 1 returns segment 2.
        repeat(Constants.SLOT_COUNT) { first.onSlotCleaned(it, EmptyCoroutineContext) }
        assertSame(second, findSegment(1, first))
        third.next = CLOSED
        // When the chain ends in CLOSED, a search beyond it returns CLOSED.
        assertSame(CLOSED, findSegment(5, head))
    }

    /**
     * A lifecycle with a fixed state that only records observers, so the test can inspect and fire
     * them by hand.
     */
    private class FakeLifecycle(override val currentState: State) : Lifecycle() {
        val observers = ArrayList<LifecycleObserver>()
        override fun addObserver(o: LifecycleObserver) { observers.add(o) }
        override fun removeObserver(o: LifecycleObserver) { observers.remove(o) }
    }

    /**
     * Trace: an untagged ViewModel adds no observer. In CREATED, nothing is registered yet; firing
     * ON_START on the second observer registers the OnRecreation class and removes that observer.
     * In INITIALIZED or STARTED, the class is registered right away, and one observer is added.
     */
    @Test
    fun attachSavedStateHandleNowOrOnStart() {
        val registry = SavedStateRegistry()
        val recreate = setOf(SavedStateHandleController.OnRecreation::class.java.name)
        fun attach(state: Lifecycle.State, tagged: Boolean = true) = FakeLifecycle(state).also {
            val vm = ViewModel()
            if (tagged) vm.tags["androidx.lifecycle.savedstate.vm.tag"] = SavedStateHandleController()
            registry.toRecreate.clear()
            attachSavedStateHandle(vm, registry, it)
        }
        assertTrue(attach(CREATED, false).observers.isEmpty())
        val created = attach(CREATED)
        assertTrue(registry.toRecreate.isEmpty())
        val owner = object : LifecycleOwner { override val lifecycle get() = created }
        (created.observers[1] as LifecycleEventObserver).onStateChanged(owner, Lifecycle.Event.ON_START)
        assertEquals(recreate, registry.toRecreate)
        assertEquals(1, created.observers.size)
        for (state in listOf(INITIALIZED, STARTED)) {
            assertEquals(1, attach(state).observers.size)
            assertEquals(recreate, registry.toRecreate)
        }
    }

    @Test
    fun rasterizeTransformSamplesNudgesAndRejects() {
        fun shifted(dx: Float) = PerspectiveTransform.squareToQuadrilateral(dx, 0f, 1 + dx, 0f, 1 + dx, 1f, dx, 1f)
        // A 4×1 image with its two end pixels set; the identity transform must reproduce it
        // exactly.
        val image = BitMatrix(4, 1).apply { set(0, 0); set(3, 0) }
        assertEquals(image, rasterizeTransform(image, 4, 1, shifted(0f)))
        // A shift of -1.7 still yields an image, with the first three pixels set. A shift of -2.6,
        // or a width of 0, throws NotFoundException.
        val nudged = rasterizeTransform(image, 4, 1, shifted(-1.7f))
        assertEquals(listOf(true, true, true, false), (0..3).map { nudged.get(it, 0) })
        for ((w, dx) in listOf(4 to -2.6f, 0 to 0f)) {
            assertThrows(NotFoundException::class.java) { rasterizeTransform(image, w, 1, shifted(dx)) }
        }
    }

    @Test
    fun byteHelpersVersionNameAndProxy() {
        val out = ByteArrayOutputStream()
        // 0x1234 in two little-endian bytes is 34 12, and the short -1 is FF FF. Reading three of
        // those bytes back little-endian gives 0xFF1234.
        writeLittleEndian(out, 0x1234, 2)
        writeShortLittleEndian(out, -1)
        assertArrayEquals(byteArrayOf(0x34, 0x12, -1, -1), out.toByteArray())
        assertEquals(0xFF1234L, ByteArrayInputStream(out.toByteArray()).readLittleEndianLong(3))
        // Asking for more bytes than the stream holds throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { ByteArrayInputStream(ByteArray(3)).readFully(4) }
        val data = ByteArray(5000) { (it % 7).toByte() }
        val packed = data.deflate()
        val file = File(tmp(), "z").apply { writeBytes(packed) }
        // A 5000-byte array compressed with deflate must inflate back unchanged. Cut to 9 bytes,
        // it fails with a message naming both lengths.
        assertArrayEquals(data, FileInputStream(file).use { it.inflateFully(packed.size, 5000) })
        file.writeBytes(packed.copyOf(9))
        val cut = assertThrows(IllegalStateException::class.java) { FileInputStream(file).use { it.inflateFully(packed.size, 5000) } }
        assertEquals("Invalid zip data. Stream ended after 9 bytes. Expected ${packed.size} bytes", cut.message)
        // Parsing needs major.minor.patch, with an optional dash suffix; "1.2", a blank string and
        // null all give null.
        val versions = listOf("1.2.3-beta", "10.0.7", "1.2", " ", null).map { parseVersion(it) }
        assertEquals(listOf(Version(1, 2, 3, "beta"), Version(10, 0, 7, ""), null, null, null), versions)
        // A 200-character name is cut to 127 characters.
        assertEquals(127, truncateName("n".repeat(200)).length)
        // A null handler gives no proxy; with a handler, each call on the proxy goes to the
        // handler.
        assertNull(newProxy(Runnable::class.java, null))
        var calls = 0
        (newProxy(Runnable::class.java) { _, _, _ -> calls++ } as Runnable).run()
        assertEquals(1, calls)
    }
}
