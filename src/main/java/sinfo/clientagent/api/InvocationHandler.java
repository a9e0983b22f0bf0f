/*
 * Runs work either as a Runnable or as a reflective call of targetMethod on target with arguments,
 * optionally after a delay given in millis. The reflective forms also take an originator.
 */
package sinfo.clientagent.api;

import java.lang.reflect.Method;

public interface InvocationHandler {
	void invoke(Runnable task);
	void invoke(InvocationOriginator originator, Object target, Object targetArgument, Method targetMethod, Object... invocationArguments);
	void invokeAfterDelay(int millis, Runnable task);
	void invokeAfterDelay(int millis, InvocationOriginator originator, Object target, Object targetArgument, Method targetMethod, Object... invocationArguments);
}
