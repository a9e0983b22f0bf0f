/*
 * Checks the login screen through AppDriver: a good login lands on the tab screen with the rate
 * tab first, an empty id is refused with the app's own message, and a wrong password shows the
 * server's message. An account that must agree to documents goes through the document screen,
 * where each PDF is saved and opened, and the login then carries on to the tab screen. Intents and
 * results pass between screens by hand, so each step waits for the previous screen's start or
 * finish.
 */
package elnenia.com.fxmobile.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import elnenia.com.fxmobile.AppDriver;
import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.base.docConfirm.ImportantDocConfirmActivity;
import elnenia.com.fxmobile.rate.RateTabFragment;
import elnenia.com.fxmobile.util.FXCommonUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void goodLoginReachesTheRateTab() {
		TabScreenActivity tab = AppDriver.login("demo0001", "demopass1");
		// Fragments are added after the tab screen starts, so at least one is awaited before the
		// first is checked.
		AppDriver.idleUntil(() -> tab.getSupportFragmentManager().getFragments().size() > 0, 10000);
		assertTrue(tab.getSupportFragmentManager().getFragments().get(0) instanceof RateTabFragment);
	}

	@Test
	public void emptyIdIsRefusedBeforeAnyRequest() {
		FxLoginActivity login = AppDriver.launch();
		// pressLogin's result is expected null wherever no tab screen follows, and the message is
		// compared with the app's own text.
		assertNull(AppDriver.pressLogin(login, "", "demopass1"));
		assertEquals(FXCommonUtil.getShowMessage(login, "invalid_login_id"), AppDriver.dialogMessage());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		FxLoginActivity login = AppDriver.launch();
		assertNull(AppDriver.pressLogin(login, "demo0001", "wrongpass"));
		// Only the word for password must appear in the server's wording; the message itself is
		// the failure text.
		assertTrue(AppDriver.dialogMessage(), AppDriver.dialogMessage().contains("パスワード"));
	}

	@Test
	public void agreeingToTheDocumentsCarriesOnWithTheLogin() {
		FxLoginActivity login = AppDriver.launch();
		assertNull(AppDriver.pressLogin(login, "demo0002", "demopass2"));
		// This account is asked to agree first; the dialog's negative button is the one that opens
		// the documents.
		assertEquals(FXCommonUtil.getShowMessage(login, "need_agree_confirm_msg"), AppDriver.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
		Intent docs = shadowOf(login).getNextStartedActivity();
		ImportantDocConfirmActivity confirm = AppDriver.start(ImportantDocConfirmActivity.class, docs);
		ListView list = confirm.findViewById(R.id.doc_list);
		AppDriver.idleUntil(() -> list.getAdapter().getCount() > 0, 10000);
		Button agree = confirm.findViewById(R.id.btn_agree);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each document's confirm button saves a PDF and starts a view intent of type
			// application/pdf.
			list.getAdapter().getView(i, null, list).findViewById(R.id.btn_confirm).performClick();
			AppDriver.idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null, 10000);
			Intent pdf = shadowOf(confirm).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, pdf.getAction());
			assertEquals("application/pdf", pdf.getType());
			// Only the first file in elnenia_pdf is checked on each pass, compared in length with
			// the local document.pdf.
			File[] saved = new File(confirm.getExternalFilesDir(null), "elnenia_pdf").listFiles();
			byte[] served = readAll(new File("stubs/data/document.pdf")), handed = readAll(saved[0]);
			assertEquals(served.length, handed.length);
			// ISO_8859_1 maps each byte to one char, so binary content decodes without loss and
			// the %%EOF end marker can be tested after trimming trailing whitespace.
			assertTrue(new String(handed, StandardCharsets.ISO_8859_1).trim().endsWith("%%EOF"));
		}
		// Agree is checked only after every document has been opened.
		assertTrue(agree.isEnabled());
		agree.performClick();
		AppDriver.idleUntil(confirm::isFinishing, 10000);
		// The document screen's result goes back to the login with its own start intent, and the
		// login then starts the tab screen.
		shadowOf(login).receiveResult(docs, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		AppDriver.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
		assertEquals(TabScreenActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	private static byte[] readAll(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			// Wrapped as unchecked so readAll can sit inside expressions in a test method that
			// declares no exceptions.
			throw new UncheckedIOException(e);
		}
	}
}
