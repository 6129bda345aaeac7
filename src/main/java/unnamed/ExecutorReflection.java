/*
 * Looks up ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy once; policyMethod is null when the
 * lookup fails.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Looks up ScheduledThreadPoolExecutor's public setRemoveOnCancelPolicy(boolean) once, at class
 * initialisation, and keeps it in policyMethod for reflective calls.
 */
public final class ExecutorReflection {
    public static final Method policyMethod = findPolicyMethod();

    private ExecutorReflection() {
    }

    private static Method findPolicyMethod() {
        try {
            return ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", boolean.class);
        } catch (Throwable e) {
            return null;
        }
    }
}
