/*
 * Combines two values in one of two ways chosen by kind. Kind 0 folds context elements into a
 * comma-separated string. Any other kind merges an element into a context chain, replacing any
 * entry with the same key and keeping an interceptor element in the outer position.
 */
package unnamed;

public final class CombiningFunction implements BinaryFunction {

    public final int kind;

    public CombiningFunction(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final Object combine(Object left, Object right) {
        switch (this.kind) {
            case 0: {
                String accumulated = (String)left;
                ContextElement element = (ContextElement)right;
                // An empty accumulator returns just the element, so no separator leads: "" then A
                // gives "A", and then B gives "A, B".
                if (accumulated.length() == 0) {
                    return element.toString();
                }
                return new StringBuilder(accumulated).append(", ").append(element).toString();
            }
            default: {
                ContextChain context = (ContextChain)left;
                ContextElement element = (ContextElement)right;
                // Removing the element's key first means the new element replaces an existing
                // entry instead of sitting next to it; if nothing else is left, the element alone
                // is the result.
                ContextChain remaining = context.without(element.getKey());
                if (remaining == EmptyContextChain.INSTANCE) {
                    return element;
                }
                InterceptorKey key = InterceptorKey.INSTANCE;
                // When an interceptor is present it is taken out of the remainder and placed in
                // the outer CombinedContextChain, with the new element combined inside it.
                InterceptorElement interceptor = (InterceptorElement)remaining.get(key);
                if (interceptor == null) {
                    return new CombinedContextChain(element, remaining);
                }
                ContextChain removed = remaining.without(key);
                if (removed == EmptyContextChain.INSTANCE) {
                    return new CombinedContextChain(interceptor, element);
                }
                return new CombinedContextChain(interceptor, new CombinedContextChain(element, removed));
            }
        }
    }
}
