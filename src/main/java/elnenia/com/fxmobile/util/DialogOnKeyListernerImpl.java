/*
 * Dialog key listener that returns true, consuming the key on both its down and up events, for
 * three keys, and returns false so the dialog handles every other key as usual.
 */
package elnenia.com.fxmobile.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows Back, Search and Menu so that dialogs close only through their buttons.
 */
public class DialogOnKeyListernerImpl implements DialogInterface.OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_MENU;
	}
}
