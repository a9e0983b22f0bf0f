/*
 * Runs reflective method calls and Runnables on the thread whose Looper this Handler was created
 * on. Each reflective call is packed into an InvocationInfo carried as Message.obj by
 * internalCreateMessage. handleMessage later unpacks it, calls Method.invoke, and reports either
 * the result or the Throwable to the originator through invocationCompleted. The Runnable
 * overloads skip that path and go straight to post and postDelayed.
 */
package elnenia.com.fxmobile.base;

import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

import sinfo.clientagent.api.InvocationHandler;
import sinfo.clientagent.api.InvocationOriginator;

public class AndroidInvocationHandler extends Handler implements InvocationHandler {

	/**
	 * Carries one pending reflective call through the message queue; handleMessage only acts on
	 * messages whose obj is of this type.
	 */
	private static class InvocationInfo {
		private Object userObject;
		private InvocationOriginator originator;
		private Object receiver;
		private Method method;
		private Object[] args;
	}

	@Override
	public void invoke(InvocationOriginator originator, Object userObject, Object receiver, Method method, Object ... args) {
		// The call is queued, so it runs later on the handler's thread, not inside the caller.
		this.sendMessage(internalCreateMessage(originator, userObject, receiver, method, args));
	}
	
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.obj instanceof InvocationInfo) {
        	InvocationInfo invo = (InvocationInfo) msg.obj;
        	
        	try {
				
        		// These checks only log, and the invoke below still runs; anything it throws lands
        		// in the catch and is reported like any other failure.
        		if (invo.method == null) {
        			System.err.println("InvocationHandler#handleMessage: info.method is null");
        		}
				if (invo.receiver == null) {
					System.err.println("InvocationHandler#handleMessage: receiver is null");
				}
				if (invo.args == null) {
					System.err.println("InvocationHandler#handleMessage: args is null");
				}
        		
				// Method.invoke wraps an exception thrown by the target in
				// InvocationTargetException, so the originator receives the wrapper.
				Object result = invo.method.invoke(invo.receiver, invo.args);
				
				// The originator is optional; without one, a successful result is dropped.
				if (invo.originator != null) {
					invo.originator.invocationCompleted(this, invo.userObject, result, null, invo.receiver, invo.args);
				}
				
			} catch (Throwable e) {
				if (invo.originator != null) {
					invo.originator.invocationCompleted(this, invo.userObject, null, e, invo.receiver, invo.args);
				} else {
					// With no originator, a failure is only printed.
					e.printStackTrace();
				}
			}
        }
    }

	@Override
	public void invokeAfterDelay(int milliSecond, InvocationOriginator originator, Object userObject, Object receiver, Method method, Object... args) {
		// The delay is in milliseconds, counted from the time of this call.
		sendMessageDelayed(internalCreateMessage(originator, userObject, receiver, method, args), milliSecond);
	}

	@Override
	public void invoke(Runnable runnable) {
		this.post(runnable);
	}

	@Override
	public void invokeAfterDelay(int milliSecond, Runnable runnable) {
		this.postDelayed(runnable, milliSecond);
	}

	private static Message internalCreateMessage(InvocationOriginator originator, Object userObject, Object receiver, Method method, Object ... args) {
		InvocationInfo invo = new InvocationInfo();
		invo.userObject = userObject;
		invo.originator = originator;
		invo.receiver = receiver;
		invo.method = method;
		invo.args = args;
		
		Message msg = new Message();
		// msg.what stays 0, because dispatch relies only on the type of obj.
		msg.obj = invo;
		return msg;
	}

}
