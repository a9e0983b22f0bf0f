/*
 * Keeps one Timer per name in a static map; both methods are synchronized on the class, so the map
 * is never used by two threads at once.
 */
package sinfo.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public final class SystemUtil {

	private static final Map<String, Timer> timers = new HashMap<String, Timer>();

	private SystemUtil() {
	}

	/**
	 * Returns the daemon Timer of this name, creating it on first use.
	 */
	public static synchronized Timer getTimerScheduler(String name) {
		Timer timer = timers.get(name);
		if (timer == null) {
			// Daemon timer threads do not keep the JVM running.
			timer = new Timer(name, true);
			timers.put(name, timer);
		}
		return timer;
	}

	/**
	 * Cancels the named Timer and forgets it, so the next getTimerScheduler makes a new one.
	 */
	public static synchronized void stopTimerScheduler(String name) {
		Timer timer = timers.remove(name);
		if (timer != null) timer.cancel();
	}
}
