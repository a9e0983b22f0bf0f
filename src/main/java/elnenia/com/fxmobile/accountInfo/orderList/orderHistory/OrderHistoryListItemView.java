/*
 * A list row that inflates its layout once, keeps references to its ten text views, and fills them
 * from an OrderHistoryInfo on each bind. Rows get alternating backgrounds by position, so a
 * recycled view always takes on the background that matches its new position.
 */
package elnenia.com.fxmobile.accountInfo.orderList.orderHistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

public class OrderHistoryListItemView extends FrameLayout {
    private final TextView updateDatetime;
    private final TextView event;
    private final TextView orderStatus;
    private final TextView price;
    private final TextView executionPrice;
    private final TextView canceledNumber;
    private final TextView orderNumber;
    private final TextView executionNumber;
    private final TextView expiration;
    private final TextView memo;

    public OrderHistoryListItemView(final Context context) {
        super(context);

        // Inflating with this as parent attaches the layout as a child of the frame, so the
        // lookups below search the new children.
        View root = LayoutInflater.from(context).inflate(
                R.layout.layout_order_history_list, this);

        updateDatetime = (TextView) root.findViewById(R.id.update_date_time);
        event = (TextView) root.findViewById(R.id.event);
        orderStatus = (TextView) root.findViewById(R.id.order_status);
        price = (TextView) root.findViewById(R.id.price);
        executionPrice = (TextView) root.findViewById(R.id.execution_price);
        canceledNumber = (TextView) root.findViewById(R.id.canceled_number);
        orderNumber = (TextView) root.findViewById(R.id.order_number);
        executionNumber = (TextView) root.findViewById(R.id.execution_number);
        expiration = (TextView) root.findViewById(R.id.expiration);
        memo = (TextView) root.findViewById(R.id.memo);

    }

    /**
     * Called by the adapter for every bind, including when a view is recycled for another
     * position.
     */
    public void setData(final OrderHistoryInfo _item, final int position) {

        // A null item leaves the texts from the previous bind in place; only the background is
        // updated.
        if (_item != null) {
            updateDatetime.setText(_item.getUpdateDatetime());
            event.setText(_item.getEvent());
            orderStatus.setText(_item.getOrderStatus());
            price.setText(_item.getPrice());
            executionPrice.setText(_item.getExecutionPrice());
            canceledNumber.setText(_item.getCanceledNumber());
            orderNumber.setText(_item.getOrderNumber());
            executionNumber.setText(_item.getExecutionNumber());
            expiration.setText(_item.getExpiration());
            memo.setText(_item.getMemo());
        }

        // Rows are striped by position, starting with the even background at position 0, e.g.
        // positions 0 and 2 use the even color and position 1 the odd one.
        if ((position % 2) == 0) {
            // 偶数行背景色
            setBackgroundResource(R.drawable.list_even_background_color);
        } else {
            // 奇数行背景色
            setBackgroundResource(R.drawable.list_odd_background_color);
        }
    }
}
