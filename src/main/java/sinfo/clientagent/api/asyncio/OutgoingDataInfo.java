/*
 * Mutable holder for one pending write, with plain getters and setters. It bundles the buffer to
 * send, the callback told of the outcome, an opaque user object handed back to that callback, a
 * TimerTask and a start time.
 */
package sinfo.clientagent.api.asyncio;

import java.nio.ByteBuffer;
import java.util.TimerTask;

public class OutgoingDataInfo {
	private ByteBuffer data;
	private OutgoingDataCallback callback;
	private Object userObject;
	private TimerTask timer;
	private long startTime;

	public ByteBuffer getData() {
		return data;
	}

	public void setData(ByteBuffer data) {
		this.data = data;
	}

	public OutgoingDataCallback getCallback() {
		return callback;
	}

	public void setCallback(OutgoingDataCallback callback) {
		this.callback = callback;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public TimerTask getTimer() {
		return timer;
	}

	public void setTimer(TimerTask timer) {
		this.timer = timer;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

}
