/*
 * Runs a suspend block once with a receiver, as a two-step state machine. The first step calls the
 * block. The second, reached when the block resumes after suspending, returns the value it resumed
 * with.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class ResumeContinuation
        extends SuspendStep {

    public int label;

    public final ResultProducer function;

    public final Object receiver;

    public ResumeContinuation(ResultProducer block, Object value, Continuation continuation) {
        super(continuation);

        function = block;
        receiver = value;
    }


    @Override
    public final Object step(Object obj) {
        switch (label) {
            case 0:
                label = 1;

                // A failure result passed in is rethrown before the block runs.
                kotlin.ResultKt.throwOnFailure(obj);
                ResultProducer block = function;

                return block.invoke(receiver, this);
            case 1:
                label = 2;

                kotlin.ResultKt.throwOnFailure(obj);
                return obj;
            default:
                // Any step after the second is a misuse and raises an illegal-state error.
                Checks.fail("This coroutine had already completed");
                return null;
        }
    }
}
