/*
 * Hosts the order input screen as a modal activity and hands lifecycle events and activity results
 * to an OrderInputManager, created in onCreate with the tab flag false. Every callback that uses
 * the manager first checks hasEnoughMem, because onCreate returns before creating the manager when
 * that flag is false.
 */
package elnenia.com.fxmobile.order.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.ModalBaseActivity;

/**
 * 新規相場注文画面
 */
public class OrderInputActivity extends ModalBaseActivity {

    private OrderInputManager orderInputManager;


    /**
     * 画面生成処理
     *
     * @param savedInstanceState [IN] 前回終了時に出力したステート
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasEnoughMem) {
            return;
        }
        setContentView(R.layout.layout_order_main);
        orderInputManager = new OrderInputManager(this, getWindow().getDecorView(), false);
        orderInputManager.init(getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming always goes through reRequest, which resumes the manager with a null argument.
        reRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!hasEnoughMem) {
            return;
        }
        orderInputManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!hasEnoughMem) {
            return;
        }
        orderInputManager.cancelRequest();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (!hasEnoughMem) {
            return;
        }
        orderInputManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void reRequest() {
        if (!hasEnoughMem) {
            return;
        }
        orderInputManager.resume(null);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackProcess();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        onBackProcess();

    }

    private void onBackProcess() {
        // The Back key and onBackPressed both end up here. Back is swallowed while an order is
        // being sent or when isInput is false; without enough memory it always goes back.
        if (hasEnoughMem && (orderInputManager.isOrdering() || !orderInputManager.isInput())) {
            return;
        }
        super.back();

    }
}
