/*
 * Single-method contract taking an argument and a Continuation and returning an Object result.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ResultProducer
  {
    public abstract Object invoke(Object obj, Continuation continuation);
  }
