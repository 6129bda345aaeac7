/*
 * Adapts a plain Executor into a dispatcher: tasks go straight to the executor. A rejected task
 * cancels the job found in the task's context and is then run through Dispatchers.IO
 * rather than being dropped. The identity of the wrapped executor drives equals and hashCode.
 * close shuts the executor down only when it is an ExecutorService.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.Job;

public final class ExecutorDispatcher extends ExecutorCoroutineDispatcher {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        try {
            ScheduledThreadPoolExecutor scheduledExecutor;
            // Only a ScheduledThreadPoolExecutor gets the reflected policy method invoked with
            // true; other executors are left as passed in.
            if (executor instanceof ScheduledThreadPoolExecutor) {
                scheduledExecutor = (ScheduledThreadPoolExecutor) executor;
            } else {
                scheduledExecutor = null;
            }
            if (scheduledExecutor != null) {
                Method policyMethod = ExecutorReflection.policyMethod;
                // When policyMethod is null the call is skipped. Anything thrown by invoke is
                // caught below, so the constructor does not fail on it.
                if (policyMethod != null) {
                    policyMethod.invoke(scheduledExecutor, Boolean.TRUE);
                }
            }
        } catch (Throwable e) {
            // Best effort: failures to apply the policy are ignored.
        }
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        try {
            executor.execute(block);
        } catch (RejectedExecutionException e) {
            String msg = "The task was rejected";
            CancellationException cancellationException = new CancellationException(msg);
            // The rejection is attached as the cause, so the cancellation traces back to the
            // executor's refusal.
            cancellationException.initCause(e);
            // A context without a Job skips cancelling but still falls back, so the
            // block runs either way.
            Job cancellable = context.get(Job.Key);
            if (cancellable != null) {
                cancellable.cancel(cancellationException);
            }
            Dispatchers.getIO().dispatch(context, block);
        }
    }

    @Override
    public final Executor getExecutor() {
        return executor;
    }

    @Override
    public final boolean equals(Object obj) {
        ExecutorDispatcher executorDispatcher = null;
        if (obj instanceof ExecutorDispatcher) {
            executorDispatcher = (ExecutorDispatcher) obj;
        }
        // Two dispatchers are equal only when they wrap the very same executor object, which
        // matches the identityHashCode used below.
        return executorDispatcher != null && executorDispatcher.executor == executor;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(executor);
    }

    @Override
    public final void close() {
        ExecutorService executorService = null;
        Executor executor = this.executor;
        if (executor instanceof ExecutorService) {
            executorService = (ExecutorService) executor;
        }
        if (executorService != null) {
            // shutdown lets already queued tasks finish; a plain Executor has no lifecycle here,
            // so close does nothing for it.
            executorService.shutdown();
        }
    }

    @Override
    public final String toString() {
        return executor.toString();
    }
}
