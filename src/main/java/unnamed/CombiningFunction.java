/*
 * Combines two values in one of two ways chosen by kind. Kind 0 folds context elements into a
 * comma-separated string. Any other kind merges an element into a context chain, replacing any
 * entry with the same key and keeping an interceptor element in the outer position.
 */
package unnamed;

import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

public final class CombiningFunction implements Function2<Object, Object, Object> {

    public final int kind;

    public CombiningFunction(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object left, Object right) {
        switch (this.kind) {
            case 0: {
                String accumulated = (String)left;
                CoroutineContext.Element element = (CoroutineContext.Element)right;
                // An empty accumulator returns just the element, so no separator leads: "" then A
                // gives "A", and then B gives "A, B".
                if (accumulated.length() == 0) {
                    return element.toString();
                }
                return new StringBuilder(accumulated).append(", ").append(element).toString();
            }
            default: {
                CoroutineContext context = (CoroutineContext)left;
                CoroutineContext.Element element = (CoroutineContext.Element)right;
                // Removing the element's key first means the new element replaces an existing
                // entry instead of sitting next to it; if nothing else is left, the element alone
                // is the result.
                CoroutineContext remaining = context.minusKey(element.getKey());
                if (remaining == EmptyCoroutineContext.INSTANCE) {
                    return element;
                }
                ContinuationInterceptor.Key key = ContinuationInterceptor.Key;
                // When an interceptor is present it is taken out of the remainder and placed in
                // the outer CombinedContext, with the new element combined inside it.
                ContinuationInterceptor interceptor = remaining.get(key);
                if (interceptor == null) {
                    return new CombinedContext(remaining, element);
                }
                CoroutineContext removed = remaining.minusKey(key);
                if (removed == EmptyCoroutineContext.INSTANCE) {
                    return new CombinedContext(element, interceptor);
                }
                return new CombinedContext(new CombinedContext(removed, element), interceptor);
            }
        }
    }
}
