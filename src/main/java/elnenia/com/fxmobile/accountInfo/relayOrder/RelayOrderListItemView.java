/*
 * One row of the relay order list. The constructor inflates the row layout into this FrameLayout
 * and keeps its eight TextViews. The adapter calls setData for each position to fill them from a
 * RelayOrderListItem and to alternate the row background.
 */
package elnenia.com.fxmobile.accountInfo.relayOrder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

/**
 * リレー注文 一覧のデータ設定と画面
 */
public class RelayOrderListItemView extends FrameLayout {
    // 通貨
    private final TextView productTextView;
    // 注文種別
    private final TextView orderStyleTextView;
    // 新規決済区分
    private final TextView openCloseTextView;
    // 注文状況区分
    private final TextView orderStatusTextView;
    // 売買区分
    private final TextView buySellTextView;
    // 執行条件
    private final TextView orderTypeTextView;
    // 注文価格
    private final TextView priceTextView;
    // 注文数量／約定数量
    private final TextView numberTextView;

    /**
     * コンストラクタ
     * 
     * @param context Context
     */
    public RelayOrderListItemView(final Context context) {
        super(context);
        // With this as root, the layout is attached to the row and the returned view is this
        // FrameLayout, so the lookups below search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_relay_order_list_item_view, this);
        productTextView = (TextView) view.findViewById(R.id.shohin);
        orderStyleTextView = (TextView) view.findViewById(R.id.chumon_shuhou);
        openCloseTextView = (TextView) view.findViewById(R.id.shinki_kessai);
        orderStatusTextView = (TextView) view.findViewById(R.id.chumon_jokyo);
        buySellTextView = (TextView) view.findViewById(R.id.baibai);
        orderTypeTextView = (TextView) view.findViewById(R.id.shikko_cnd);
        priceTextView = (TextView) view.findViewById(R.id.chumon_kakaku);
        numberTextView = (TextView) view.findViewById(R.id.hacchu_yakujo_num);
    }

    /**
     * 内容を設定する
     * 
     * @param data RelayOrderListItem
     * @param position int
     */
    public void setData(final RelayOrderListItem data, int position) {
        // Texts are set only for a non-null item. The count column combines two values, for
        // example "3 / 1" for three trade units ordered and one executed.
        if (data != null) {
            // 通貨
            productTextView.setText(data.getCurrencyPair());
            // 注文種別
            orderStyleTextView.setText(data.getCompositeType());
            // 新規決済区分
            openCloseTextView.setText(data.getIsCloseOrder());
            // 注文状況区分
            orderStatusTextView.setText(data.getOrderStatus());
            // 売買区分
            buySellTextView.setText(data.getBuySellType());
            // 執行条件
            orderTypeTextView.setText(data.getOrderType());
            // 注文価格
            priceTextView.setText(data.getOrderPrice());
            // 注文数量／約定数量
            numberTextView.setText(String.format("%s / %s", data.getOrderNumber(), data.getExecutionNumber()));
        }

        // Stripes follow the list position and are set even when data is null: positions 0, 2 and
        // 4 get the even drawable, positions 1, 3 and 5 the odd one.
        if (position % 2 == 0) {
            setBackgroundResource(R.drawable.list_even_background_color);
        } else {
            setBackgroundResource(R.drawable.list_odd_background_color);
        }
    }
}
