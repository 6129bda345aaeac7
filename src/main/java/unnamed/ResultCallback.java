/*
 * Forwards an asynchronous outcome to the PendingResult stored on the CallState behind a
 * CallHolder. kind chooses how a success value is cast: 0 expects Void and reports null, 1 expects
 * a String, and anything else a Map. Errors go to CallState.fail the same way for every kind.
 */
package unnamed;

import java.util.Map;

public final class ResultCallback
        implements ResultListener {

    public final int kind;

    public final CallHolder pendingResult;


    public ResultCallback(CallHolder pendingResult, int i) {
        this.kind = i;

        this.pendingResult = pendingResult;
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (kind) {
            case 0:
                // The cast only accepts null or a Void; success is always sent null for kind 0.
                Void ignored = (Void) obj;

                CallHolder holder = pendingResult;
                PendingResult result = (PendingResult) ((CallState) holder.target).result;
                result.success(null);
                return;
            case 1:
                // A value of the wrong type for its kind throws ClassCastException here, before
                // the result is touched.
                String property = (String) obj;

                CallHolder holder2 = pendingResult;
                PendingResult result2 = (PendingResult) ((CallState) holder2.target).result;
                result2.success(property);
                return;
            default:
                Map map = (Map) obj;

                CallHolder holder3 = pendingResult;
                PendingResult result3 = (PendingResult) ((CallState) holder3.target).result;
                result3.success(map);
        }
    }

    @Override
    public final void onError(Exception exception) {
        // Every branch does the same thing, so failures are reported identically whatever kind was
        // given.
        switch (kind) {
            case 0:
                ((CallState) pendingResult.target).fail(exception);
                return;
            case 1:
                ((CallState) pendingResult.target).fail(exception);
                return;
            default:
                ((CallState) pendingResult.target).fail(exception);
        }
    }
}
