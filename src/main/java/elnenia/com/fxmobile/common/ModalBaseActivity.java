/*
 * A base for modal screens that registers each one in the application's modal activity list and
 * keeps the application's current activity pointed at the top screen. onCreate guards against low
 * memory: a failing super.onCreate kills the process, and either a low-memory flag that is already
 * set or a failing BaseUtil.onCreateCheck clears hasEnoughMem, so the screen is not registered.
 * finish hands the current activity to the last listed modal or else to the tab screen, and
 * onDestroy dismisses dialogs and unregisters the screen. Back, menu, search and trackball input
 * are consumed.
 */
package elnenia.com.fxmobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import elnenia.com.fxmobile.base.BaseUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

public abstract class ModalBaseActivity extends Activity {

    private AlertDialog dialog;
    private AlertDialog progressBarDialog;

    /**
     * Gates registration, current activity updates and unregistering, so a screen that never
     * joined the list never touches it.
     */
    public boolean hasEnoughMem = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GlobalInfo application = (GlobalInfo) getApplication();
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            // Marks the whole application as low on memory before the process is killed.
            hasEnoughMem = false;
            application.setHasEnoughMem(false);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        if (!application.isHasEnoughMem()) {
            hasEnoughMem = false;
            finish();
            return;
        }

        // Unlike the two branches above, this one does not call finish.
        if(!BaseUtil.onCreateCheck(this,savedInstanceState)){
            hasEnoughMem = false;
            return;
        }
        application.getModalActivityList().add(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always written, so a recreated instance finds it in savedInstanceState, which is passed
        // to onCreateCheck.
        outState.putBoolean("lowMemory", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasEnoughMem)
            ((GlobalInfo) getApplication()).setCurrentActivity(this);
    }

    public abstract void reRequest();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs back(), which subclasses can override; menu and search are consumed and do
        // nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        back();
    }
    /**
     * By default the screen ends with RESULT_CANCELED, so the caller gets no data.
     */
    protected void back(){
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }


    @Override
    public void finish(){
        super.finish();

        if (hasEnoughMem) {
            GlobalInfo application = (GlobalInfo) getApplication();
            List<Activity> modalActivityList = application.getModalActivityList();
            if (modalActivityList.size() > 0)
                application.setCurrentActivity(
                        modalActivityList.get(modalActivityList.size() - 1));
            else if (application.getTabScreenActivity() != null){
                application.setCurrentActivity(
                        application.getTabScreenActivity());
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs that are still showing are closed before destruction so they do not outlive
        // their window.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        if(progressBarDialog!=null&&progressBarDialog.isShowing()){
            progressBarDialog.dismiss();
        }
        if (hasEnoughMem)
            ((GlobalInfo) getApplication()).getModalActivityList().remove(this);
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

    public AlertDialog getDialog() {
        return dialog;
    }
}
