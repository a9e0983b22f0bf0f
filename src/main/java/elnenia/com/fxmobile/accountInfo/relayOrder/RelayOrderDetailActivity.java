/*
 * Shows one relay order read-only. onCreate builds the screen and copies eleven string fields of
 * the RelayOrderListItem, passed as a Serializable extra, into their labels. The back button is
 * labelled with the list screen's title and simply finishes. reRequest does nothing, so this
 * screen never fetches anything again.
 */
package elnenia.com.fxmobile.accountInfo.relayOrder;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.ModalBaseActivity;

/**
 * リレー注文 詳細画面。一覧から"relay_order_detail_item"で渡された1件を表示するだけ。
 */
public class RelayOrderDetailActivity extends ModalBaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasEnoughMem comes from ModalBaseActivity. When it is false, the method stops before the
        // layout is set, so the view lookups below would have nothing to find.
        if (!hasEnoughMem) {
            return;
        }
        setContentView(R.layout.layout_relay_order_detail);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setText(getString(R.string.relay_order_list_title));
        btnBack.setOnClickListener(this);

        RelayOrderListItem item = (RelayOrderListItem) getIntent().getSerializableExtra("relay_order_detail_item");
        // With no item in the intent, the labels keep whatever text the layout gives them.
        if (item != null) {
            setText(R.id.relay_detail_order_id, item.getOrderId());
            setText(R.id.relay_detail_currency_pair, item.getCurrencyPair());
            setText(R.id.relay_detail_composite_type, item.getCompositeType());
            setText(R.id.relay_detail_fifo, item.getIsFifo());
            setText(R.id.relay_detail_close_order, item.getIsCloseOrder());
            setText(R.id.relay_detail_status, item.getOrderStatus());
            setText(R.id.relay_detail_buy_sell, item.getBuySellType());
            setText(R.id.relay_detail_order_type, item.getOrderType());
            setText(R.id.relay_detail_price, item.getOrderPrice());
            setText(R.id.relay_detail_order_num, item.getOrderNumber());
            setText(R.id.relay_detail_execution_num, item.getExecutionNumber());
        }
    }

    /**
     * Every id passed here must name a TextView in this layout; a missing view would make the
     * cast's result null and setText would throw.
     */
    private void setText(int id, String value) {
        ((TextView) findViewById(id)).setText(value);
    }

    @Override
    public void reRequest() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
