/*
 * Runs a one-shot countdown that calls the handler when the interval passes with no new
 * restartTimer call. Each restart cancels the pending task and schedules a fresh one, and
 * stopTimer cancels it without a replacement. The handler is run through the container's
 * invocation handler, not directly on the timer thread.
 */
package sinfo.clientagent.chart.noRequestCheck;

import java.util.TimerTask;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.common.util.SystemUtil;

/**
 * 一定時間リクエストがない場合、ハンドラの onNoRequestInFixedTime を呼び出すクラスです。
 */
public class NoRequestInFixedTimeCheck {
	/**
	 * タイマータスク
	 */
	private TimerTask timerTask;
	/**
	 * 基準の時間
	 */
	private int interval;
	/**
	 * リクエストがなかった場合の通知先
	 */
	private NoRequestInFixedTimeHandler handler;

	public NoRequestInFixedTimeCheck(int interval, NoRequestInFixedTimeHandler handler) {
		this.interval = interval;
		this.handler = handler;
	}

	public synchronized void restartTimer(){
		if(timerTask != null){
			timerTask.cancel();
		}
		timerTask = new CallBackTask();
		// interval is in minutes: an interval of 5 schedules the task 5 * 60 * 1000 = 300000 ms
		// later.
		SystemUtil.getTimerScheduler("realSimulator.Timer").schedule(timerTask, interval * 60 * 1000);
	}

	public synchronized void stopTimer(){
		if(timerTask != null){
			timerTask.cancel();
		}
	}

	private class CallBackTask extends TimerTask{
		@Override
		public void run() {
			ClientAgentContainer.getInstance().getInvocationHandler().invoke(new Runnable() {
				
				@Override
				public void run() {
					handler.onNoRequestInFixedTime();
					
				}
			});
		}

	}
}
