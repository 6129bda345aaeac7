/*
 * Drives a hand-written coroutine frame: each resume runs step(result); unless the step suspends,
 * its value (or what it threw, as a failure) resumes the completion.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class SuspendStep implements Continuation<Object> {
    private final Continuation<Object> completion;

    @SuppressWarnings("unchecked")
    public SuspendStep(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object step(Object result);

    @Override
    public final void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = step(result);
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return;
            }
        } catch (Throwable thrown) {
            outcome = ResultKt.createFailure(thrown);
        }
        completion.resumeWith(outcome);
    }

    @Override
    public final CoroutineContext getContext() {
        return completion.getContext();
    }
}
