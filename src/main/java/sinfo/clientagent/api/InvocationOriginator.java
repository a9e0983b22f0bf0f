/*
 * Receives the completion of a reflective invocation: its result or throwable, plus the arguments.
 */
package sinfo.clientagent.api;

public interface InvocationOriginator {
	void invocationCompleted(InvocationHandler invocationHandler, Object targetArgument, Object invocationArgument, Throwable t, Object result, Object... optionalArguments);
}
