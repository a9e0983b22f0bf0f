/*
 * Robolectric test helper that starts the stub servers when needed, launches the login screen, and
 * drives login, dates, the number pad and dialogs. Every waiting step goes through idleUntil, so
 * that network replies posting back to the main thread get processed. Robolectric only records
 * started intents, so steps pass them to start() to build the next screen by hand.
 */
package elnenia.com.fxmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;


import java.net.Socket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import elnenia.com.fxmobile.base.FxLoginActivity;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.util.NumberInputActivity;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import stubs.StubServers;

/** Does the host's part for the tests and the runner: stand-ins, the launcher activity, the main looper. */
public final class AppDriver {
	private AppDriver() {
	}

	/** Starts the stand-ins of stubs/ unless they already listen on this machine. */
	public static void ensureStubs() {
		// A successful connect to the local port means the stubs already run; try-with-resources
		// closes the probe socket at once.
		try (Socket s = new Socket("127.0.0.1", 18080)) {
			return;
		} catch (Exception notRunning) {
			// Any failure to connect, such as a refused connection, starts all the stubs.
			StubServers.startAll();
		}
	}

	/** Runs the main looper (and the network threads that post to it) until the condition holds. */
	public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Advances the main looper's clock with real time, so that delayed posts run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The condition is checked after a first idle and before the timeout check, so a
			// condition that becomes true on the last pass still returns.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the app");
			}
			try {
				// The real sleep gives the network threads time to post before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Launches the manifest's MAIN/LAUNCHER activity by the launcher intent and waits for the login form. */
	public static FxLoginActivity launch() {
		ensureStubs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// Puts the launcher component from the manifest on the intent; with no launcher declared,
		// resolveActivity returns null and this line throws.
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		ActivityController<FxLoginActivity> controller = Robolectric.buildActivity(FxLoginActivity.class, intent).setup();
		FxLoginActivity login = controller.get();
		// setup() runs create, start and resume, but the login form can appear later, hence the
		// wait of up to 20 seconds.
		idleUntil(() -> login.findViewById(R.id.layout_login_info).getVisibility() == View.VISIBLE, 20000);
		return login;
	}

	/** Types the id and password, presses Login and returns the next screen that the login screen starts. */
	public static Intent pressLogin(FxLoginActivity login, String id, String password) {
		((EditText) login.findViewById(R.id.edit_id)).setText(id);
		((EditText) login.findViewById(R.id.edit_pw)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		// Stops waiting when a next screen is queued or when the progress layout is gone, as after
		// a failed login.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null
				|| login.findViewById(R.id.progress_layout).getVisibility() == View.GONE, 20000);
		// Removes the intent from the queue; null when no screen was started.
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in and opens the tab screen as the login screen asks for it. */
	public static TabScreenActivity login(String id, String password) {
		Intent next = pressLogin(launch(), id, password);
		if (next == null) {
			throw new AssertionError("login did not reach the tab screen");
		}
		return start(TabScreenActivity.class, next);
	}

	/** Starts an activity that the program asked for with this intent. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Sends a request through the app's own client agent (logged in) and returns its reply. */
	public static ClientAgentMessage request(String type, Object... namesAndValues) throws Exception {
		ClientAgentMessage m = new MappedMessage();
		m.getHeader().setMessageTypeId(type);
		// Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException,
		// and a name that is not a String throws ClassCastException.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			m.setFieldValue((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return ClientAgentContainer.getInstance().getDefaultClientAgent().request(m);
	}

	/** Picks the date in the date dialog that the button opens. */
	public static void pickDate(Activity screen, int button, LocalDate date) {
		screen.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, LocalDate months at 1.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the date listener posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the number pad that the screen has just opened for a result, clears it, keys the value and presses OK
	 * (Cancel when the value is null), then hands the pad's result back to the screen.
	 */
	public static void pad(Activity screen, String value) {
		idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
		Intent in = shadowOf(screen).getNextStartedActivity();
		// Drops the matching for-result record too, so a later pad call does not see this request
		// again.
		shadowOf(screen).getNextStartedActivityForResult();
		if (!NumberInputActivity.class.getName().equals(in.getComponent().getClassName())) {
			throw new AssertionError("not the number pad: " + in);
		}
		NumberInputActivity pad = start(NumberInputActivity.class, in);
		if (value == null) {
			pad.findViewById(R.id.number_input_cancel).performClick();
		} else {
			// Clears first, because the pad starts with display_value already typed in.
			pad.findViewById(R.id.number_input_clear).performClick();
			for (char c : value.toCharArray()) {
				// Digits map to the ids number_input_0 to number_input_9 by name; any other
				// character finds no view and throws.
				pad.findViewById(c == '.' ? R.id.number_input_dot
						: pad.getResources().getIdentifier("number_input_" + c, "id", pad.getPackageName())).performClick();
			}
			pad.findViewById(R.id.number_input_ok).performClick();
		}
		// Delivers the pad's result code and intent to the screen's onActivityResult, as Android
		// would after the pad finishes.
		shadowOf(screen).receiveResult(in, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
	}

	/** The message of the dialog shown last. */
	public static String dialogMessage() {
		// Throws if no alert dialog has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
