/*
 * Fills one row per PositionInfo for the confirmation step of the order-change position list,
 * using its own confirm layout and reusing recycled rows. Each row shows execution date, a
 * quantity and execution price. Only the quantity is formatted through
 * FXCommonUtil.getIntegerDisplayString. A null item leaves the recycled row's texts unchanged.
 */
package elnenia.com.fxmobile.order.change;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.positionList.PositionInfo;
import elnenia.com.fxmobile.util.FXCommonUtil;

/**
 *
 * 決済一覧結果表示用アダプタ
 *
 */
public class KessaiListAdapterForUpdateConfirm extends ArrayAdapter<PositionInfo> {
    private final LayoutInflater mInflater;


    public KessaiListAdapterForUpdateConfirm(final Context context, final List<PositionInfo> positionList) {
        super(context, 0, positionList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The parent supplies layout params only; the ListView adds the row itself.
            convertView = mInflater.inflate(R.layout.layout_kessai_detail_for_update_confirm, parent, false);
        }

        PositionInfo positionInfo = getItem(position);

        if (positionInfo != null) {

            // 約定日
            TextView yakujoDateView = (TextView) convertView.findViewById(R.id.kessai_yakujo_dt);
            yakujoDateView.setText(positionInfo.getYakujoSeritsuDt());

            // 決済数量
            TextView kessaiNumView = (TextView) convertView.findViewById(R.id.kessai_num);
            // The kessai_num view here receives the position quantity, not the settlement
            // execution quantity used by the non-confirm adapter.
            kessaiNumView.setText(FXCommonUtil.getIntegerDisplayString(positionInfo.getPositionNum()));

            // 約定単価
            TextView yakujoKakakuView = (TextView) convertView.findViewById(R.id.kessai_yakujo_kakaku);
            yakujoKakakuView.setText(positionInfo.getYakujoKakakuKin());

        }

        return convertView;
    }

}
