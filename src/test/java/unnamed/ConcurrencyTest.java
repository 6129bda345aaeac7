/*
 * Plain JUnit tests of coroutine and lock-free helpers. They cover context merging and folding, an
 * executor-backed dispatcher, a one-shot sequence, pointer-counted segments linked by Unsafe
 * compare-and-swap, continuation wrappers, a result callback and a key-value pair. PendingResult
 * and Continuation callbacks append to the shared calls list, and tests compare that list in
 * order.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.*;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.*;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.*;
import org.junit.Test;

public class ConcurrencyTest {
    /**
     * A new list for each test, since JUnit creates a fresh instance per test method.
     */
    private final List<Object> calls = new ArrayList<>();

    private PendingResult result() {
        return new PendingResult() {
            public void success(Object r) { calls.add(r); }
            public void error(String c, String m, Object d) { calls.add(c + ":" + m); }
            public void notImplemented() { calls.add("none"); }
        };
    }

    /**
     * Records the raw object passed to resumeWith, so failures appear as Result.Failure entries.
     */
    private Continuation<Object> completion() {
        return new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object r) { calls.add(r); }
        };
    }

    @Test
    public void contextMergeMatchesPlusAndFoldsToText() {
        // With argument 1, CombiningFunction acts as the context plus operation. Merging into the
        // empty context must return the right-hand context itself.
        CombiningFunction merge = new CombiningFunction(1);
        CoroutineContext name = new CoroutineName("a"), other = new CoroutineName("b");
        CoroutineContext job = JobKt.Job(null), disp = Dispatchers.getUnconfined();
        assertSame(name, merge.invoke(EmptyCoroutineContext.INSTANCE, name));
        // The cases add a Job, replace one CoroutineName with another, and place a dispatcher
        // before or after other elements. Both equality and text must match plus, so element order
        // is checked too.
        CoroutineContext[][] cases = {{name, job}, {name.plus(job), other}, {disp, name}, {job.plus(disp), name}};
        for (CoroutineContext[] c : cases) {
            Object merged = merge.invoke(c[0], c[1]);
            assertEquals(c[0].plus(c[1]), merged);
            assertEquals(c[0].plus(c[1]).toString(), merged.toString());
        }
        CoroutineContext all = name.plus(job).plus(disp);
        // With argument 0, folding yields the elements' text without brackets. Wrapping it in
        // brackets must equal the combined context's toString.
        assertEquals(all.toString(), "[" + all.fold("", new CombiningFunction(0)) + "]");
        assertEquals(name.plus(disp), disp.fold(name, merge));
    }

    @Test
    public void executorDispatcherRunsFallsBackClosesAndCompares() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        ExecutorDispatcher dispatcher = new ExecutorDispatcher(pool);
        CountDownLatch ran = new CountDownLatch(3);
        // Three countdowns are expected: one from the working pool, and one from each of the two
        // rejected dispatches, which still run the block.
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, ran::countDown);
        Job job = JobKt.Job(null);
        ExecutorDispatcher rejecting = new ExecutorDispatcher(r -> { throw new RejectedExecutionException("full"); });
        // When the executor rejects a task, the Job in the context is cancelled with "The task was
        // rejected", and the RejectedExecutionException is kept as the cause.
        rejecting.dispatch(job, ran::countDown);
        rejecting.dispatch(EmptyCoroutineContext.INSTANCE, ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(job.isCancelled());
        CancellationException cause = job.getCancellationException();
        assertEquals("The task was rejected", cause.getMessage());
        assertEquals("full", cause.getCause().getMessage());
        // Dispatchers compare equal when they wrap the same executor, and their hash codes match
        // too.
        assertEquals(dispatcher, new ExecutorDispatcher(pool));
        assertEquals(dispatcher.hashCode(), new ExecutorDispatcher(pool).hashCode());
        assertNotEquals(dispatcher, rejecting);
        // close shuts down the wrapped executor. For a ScheduledThreadPoolExecutor, it also turns
        // on remove-on-cancel.
        dispatcher.close();
        rejecting.close();
        assertTrue(pool.isShutdown());
        ScheduledThreadPoolExecutor scheduled = new ScheduledThreadPoolExecutor(1);
        new ExecutorDispatcher(scheduled).close();
        assertTrue(scheduled.getRemoveOnCancelPolicy());
    }

    @Test
    public void onceSequenceGivesOneIterator() {
        OnceSequence once = new OnceSequence(SequencesKt.sequenceOf(1, 2));
        assertEquals(Arrays.asList(1, 2), SequencesKt.toList(once));
        try {
            // A second iterator call throws IllegalStateException, even after the first iteration
            // finished.
            once.iterator();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("This sequence can be consumed only once.", e.getMessage());
        }
    }

    /**
     * Makes the next segment with the id prev.pointer + 1 and links it with a compare-and-swap
     * from null. Appending to a segment that already has a successor fails the assertion.
     */
    private static Segment append(Segment prev) {
        Segment next = (Segment) Segment.FACTORY.invoke(prev.pointer + 1, prev);
        assertTrue(UnsafeHolder.unsafe.compareAndSwapObject(prev, Node.NEXT_OFFSET, null, next));
        return next;
    }

    /**
     * Calls onSlotCleaned twice for each of the SLOT_COUNT slots; the canClean and unlinking
     * checks below hold with these repeated calls.
     */
    private static void cleanAll(Segment s) {
        for (int i = 0; i < Constants.SLOT_COUNT; i++) {
            s.onSlotCleaned(i, EmptyCoroutineContext.INSTANCE);
            s.onSlotCleaned(i, EmptyCoroutineContext.INSTANCE);
        }
    }

    @Test
    public void segmentsCountPointersAndUnlinkWhenCleaned() {
        // The chain is head(0) → held(1) → middle(2) → tail(3).
        Segment head = new Segment(0, null, 0), held = append(head), middle = append(held), tail = append(middle);
        assertEquals(1, held.pointer);
        assertTrue(held.addPointer());
        // While held has a pointer, cleaning all its slots does not make it removable, and head
        // still links to it.
        cleanAll(held);
        assertFalse(held.canClean());
        assertSame(held, head.getNext());
        assertTrue(held.addPointer());
        // Counting: addPointer raises the count to 2, the first release returns false (1 left),
        // and the second returns true (0 left). After that canClean is true, and addPointer fails
        // on the cleaned segment.
        assertFalse(held.releasePointer());
        assertTrue(held.releasePointer());
        assertTrue(held.canClean());
        assertFalse(held.addPointer());
        cleanAll(middle);
        // Once middle is cleaned too, both cleaned segments are skipped, and head's next is tail.
        assertSame(tail, head.getNext());
        cleanAll(tail);
        // The last segment stays linked even when all its slots are cleaned. Marking its next as
        // CLOSED makes getNext return null.
        assertFalse(tail.canClean());
        assertSame(tail, head.getNext());
        tail.next = MediaUtilsKt.CLOSED;
        assertNull(tail.getNext());
    }

    @Test
    public void threadNodeRecordsCurrentThread() {
        // The owner is the thread that constructed the node; UNSET has none.
        assertSame(Thread.currentThread(), new ThreadNode().owner);
        assertNull(ThreadNode.UNSET.owner);
    }

    @Test
    public void resumeContinuationImmediateSuspendedAndAfterCompletion() {
        // The block's return value goes straight to the completion, so "x" becomes "x!".
        new ResumeContinuation((r, c) -> r + "!", "x", completion()).resumeWith(kotlin.Unit.INSTANCE);
        assertEquals(Arrays.asList("x!"), calls);
        // A block that returns COROUTINE_SUSPENDED delivers nothing. The next resumeWith forwards
        // "later", and any further resume delivers a failure saying the coroutine had already
        // completed.
        ResumeContinuation suspended = new ResumeContinuation((r, c) -> IntrinsicsKt.getCOROUTINE_SUSPENDED(), "x", completion());
        suspended.resumeWith(kotlin.Unit.INSTANCE);
        assertEquals(1, calls.size());
        suspended.resumeWith("later");
        suspended.resumeWith("again");
        // A failure passed in reaches the completion as a failure with its own message.
        new ResumeContinuation((r, c) -> r, "x", completion()).resumeWith(ResultKt.createFailure(new RuntimeException("in")));
        assertEquals("later", calls.get(1));
        assertEquals("This coroutine had already completed", ((Result.Failure) calls.get(2)).exception.getMessage());
        assertEquals("in", ((Result.Failure) calls.get(3)).exception.getMessage());
    }

    @Test
    public void resultCallbackForwardsByKind() {
        CallHolder holder = new CallHolder(new CallState(result()));
        // The int selects the kind. Kind 0 forwards null; kind 1 casts to String, so an Integer
        // throws ClassCastException; kind 2 forwards the map. onError becomes an error with the
        // code ERROR and the exception's message as the message.
        new ResultCallback(holder, 0).onSuccess(null);
        new ResultCallback(holder, 1).onSuccess("s");
        Map<String, Object> map = Collections.singletonMap("k", 1);
        new ResultCallback(holder, 2).onSuccess(map);
        try {
            new ResultCallback(holder, 1).onSuccess(3);
            fail();
        } catch (ClassCastException expected) {
        }
        new ResultCallback(holder, 2).onError(new Exception("boom"));
        assertEquals(Arrays.asList(null, "s", map, "ERROR:boom"), calls);
    }

    @Test
    public void keyValuePairEqualityHashAndText() {
        KeyValuePair pair = new KeyValuePair(1, 2);
        assertEquals(pair, new KeyValuePair(1, 2));
        assertNotEquals(pair, new KeyValuePair(2, 1));
        assertNotEquals(pair, new KeyValuePair(1, null));
        assertEquals(new KeyValuePair(null, null), new KeyValuePair(null, null));
        // The hash combines the fields as 31·first + second, so (1, 2) gives 31 + 2 = 33, and
        // nulls count as 0. The text matches kotlin.Pair's form.
        assertEquals(33, pair.hashCode());
        assertEquals(0, new KeyValuePair(null, null).hashCode());
        assertEquals("(1, 2)", pair.toString());
        assertEquals(new kotlin.Pair<>(1, 2).toString(), pair.toString());
    }
}
