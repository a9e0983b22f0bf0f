/*
 * Fills one row per ChumonJoho for the order-cancel screen's relay order list. Each row shows
 * order number, product code, new/settle type, order method, buy/sell side, execution condition,
 * price and quantity. Rows are recycled, and even and odd rows get different background colours.
 * The activity is kept only to reach GlobalInfo for the autonet check. Values that may be missing
 * are shown as a hyphen string read from resources.
 */
package elnenia.com.fxmobile.order.cancel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.orderList.ChumonJoho;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.common.util.StringUtil;

/**
 *
 * 注文取消画面の連続注文一覧表示用アダプタ
 *
 */
public class RelayOrderListAdapter extends ArrayAdapter<ChumonJoho> {
    private final LayoutInflater mInflater;
    private final Activity activity;
    private final String hyphen;

    public RelayOrderListAdapter(final Activity activity, final List<ChumonJoho> chumonJohoList) {
        super(activity.getApplicationContext(), 0, chumonJohoList);
        mInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;

        // Read once here so getView does no resource lookup per row.
        hyphen = activity.getString(R.string.hyphen);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; only a new one is inflated, with parent given for layout
        // params but not attached.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_order_cancel_relay, parent, false);
        }

        ChumonJoho orderInfo = getItem(position);

        // A null item skips all text binding, and only the background is set.
        if (orderInfo != null) {
            ((TextView) convertView.findViewById(R.id.chumon_no)).setText(orderInfo.getChumonUketsukeNo());

            ((TextView) convertView.findViewById(R.id.currency_pair)).setText(orderInfo.getShohinCD());

            final TextView shinkiKessaiView = (TextView) convertView.findViewById(R.id.shinki_kessai);
            // 自動ネットオーダーかどうかの判断
            if (orderInfo.getShinkiKessaiKbn() != null && !((GlobalInfo) activity.getApplication()).isAutonetUserFCached()) {
                shinkiKessaiView.setText(orderInfo.getShinkiKessaiKbn().getName());
            } else {
                shinkiKessaiView.setText(hyphen);
            }

            ((TextView) convertView.findViewById(R.id.chumon_shuho)).setText(orderInfo.getChumonShuho());

            ((TextView) convertView.findViewById(R.id.baibai)).setText(orderInfo.getBaibaiKbn().getName());

            final TextView shikkoCndView = (TextView) convertView.findViewById(R.id.shikko_cnd);
            final FXConstCommon.ShikkoCndEnum shikkoCnd = orderInfo.getShikkoCnd();
            // A missing execution condition shows a hyphen instead of an enum name.
            if (shikkoCnd == null) {
                shikkoCndView.setText(hyphen);
            } else {
                shikkoCndView.setText(shikkoCnd.getName());
            }
            final TextView kakakuView = (TextView) convertView.findViewById(R.id.kakaku);
            final String chumonKin = orderInfo.getChumonKakakuKin();
            // A null or empty price shows a hyphen.
            if (StringUtil.isEmptyIgnoreNull(chumonKin)) {
                kakakuView.setText(hyphen);
            } else {
                kakakuView.setText(chumonKin);
            }

            ((TextView) convertView.findViewById(R.id.chumon_num)).setText(FXCommonUtil.getIntegerDisplayString(orderInfo
                    .getChumonNum()));
        }

        // Background is set on every call because a recycled view keeps its old colour: positions
        // 0 and 2 get the even colour, 1 and 3 the odd one.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.order_cancel_relay_even_bg);
        } else {
            convertView.setBackgroundResource(R.color.order_cancel_relay_odd_bg);
        }

        return convertView;
    }
}
