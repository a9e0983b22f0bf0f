/*
 * Gives list screens that open modally a shared base that tracks them in the application's
 * GlobalInfo, which holds a modal-activity list and a current-activity reference. onCreate adds
 * the instance to the list only when creation succeeds, the global memory flag is still set and
 * BaseUtil.onCreateCheck passes. Otherwise it clears hasEnoughMem, and that field then stops
 * onResume, finish and onDestroy from touching the list or the current activity. finish passes
 * "current" to the last list entry or the tab screen, and onDestroy dismisses held dialogs and
 * removes the entry. Back, whether by key or onBackPressed, goes through back().
 */
package elnenia.com.fxmobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import elnenia.com.fxmobile.base.BaseUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

/**
 * モーダルで表示するActivity(一覧表示)のベースクラス
 *
 */
public abstract class ModalBaseListActivity extends ListActivity {

    private AlertDialog dialog;

    private AlertDialog progressBarDialog;

    /**
     * メモリが十分にあるか
     */
    public boolean hasEnoughMem = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // アプリケーション情報
        final GlobalInfo globalInfo = (GlobalInfo) this.getApplication();

        // A failing super.onCreate is treated as a memory shortage: the flag is cleared locally
        // and globally, the process is killed, and the return keeps the rest from running on a
        // half-created screen.
        try {
            super.onCreate(savedInstanceState);
        } catch (final Exception e) {
            hasEnoughMem = false;
            globalInfo.setHasEnoughMem(false);
            this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        // Another screen has already reported low memory, so this one closes without registering.
        if (!globalInfo.isHasEnoughMem()) {

            hasEnoughMem = false;

            this.finish();
            return;
        }
        // When the check fails, hasEnoughMem is cleared so the later callbacks skip the list this
        // instance never joined.
        if (!BaseUtil.onCreateCheck(this, savedInstanceState)) {

            hasEnoughMem = false;

            return;
        }

        globalInfo.getModalActivityList().add(this);

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every saved state carries lowMemory=true, so a recreated instance always finds that key
        // in savedInstanceState.
        outState.putBoolean("lowMemory", true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hasEnoughMem) {
            ((GlobalInfo) this.getApplication()).setCurrentActivity(this);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Back is consumed after back(); search and menu are consumed with no action; other keys
        // get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Sets RESULT_CANCELED before finishing so the caller sees a cancel; subclasses may override
     * to change that.
     */
    protected void back() {
        this.setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The list entry is removed only in onDestroy, so here the last list entry becomes
        // current. With an empty list the tab screen is used if set, otherwise current is left as
        // it was.
        if (hasEnoughMem) {

            final GlobalInfo globalInfo = (GlobalInfo) getApplication();
            final List<Activity> modalActivityList = globalInfo.getModalActivityList();

            final int size = modalActivityList.size();
            if (size > 0) {
                globalInfo.setCurrentActivity(modalActivityList.get(size - 1));
            } else if (globalInfo.getTabScreenActivity() != null) {
                globalInfo.setCurrentActivity(globalInfo.getTabScreenActivity());
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Dialogs still showing are dismissed before teardown so their windows don't outlive the
        // activity.
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        if ((progressBarDialog != null) && progressBarDialog.isShowing()) {
            progressBarDialog.dismiss();
        }

        if (hasEnoughMem) {
            ((GlobalInfo) this.getApplication()).getModalActivityList().remove(this);
        }
        super.onDestroy();
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public AlertDialog getProgressBarDialog() {
        return progressBarDialog;
    }

    public void setProgressBarDialog(AlertDialog progressBarDialog) {
        this.progressBarDialog = progressBarDialog;
    }

    public abstract void reRequest();

    public AlertDialog getDialog() {
        return dialog;
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent event) {

        // Trackball events are all consumed and ignored.
        return true;
    }

}
