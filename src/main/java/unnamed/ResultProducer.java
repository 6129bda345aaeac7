/*
 * Single-method contract taking an argument and a ContinuationRef and returning an Object result.
 */
package unnamed;

public interface ResultProducer
  {
    public abstract Object invoke(Object obj, ContinuationRef continuation);
  }
