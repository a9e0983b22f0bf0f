/*
 * Fills one row per PositionInfo for the position list of the order-change screen, reusing
 * recycled rows. Each row shows the execution date, the settlement execution quantity, the
 * position quantity and the execution price. The two quantities pass through
 * FXCommonUtil.getIntegerDisplayString, while date and price are shown as the getters return them.
 * A null item leaves the row's texts as they are.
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
public class KessaiListAdapterForUpdate extends ArrayAdapter<PositionInfo> {
    private final LayoutInflater mInflater;


    public KessaiListAdapterForUpdate(final Context context, final List<PositionInfo> positionList) {
        super(context, 0, positionList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with parent for layout params but not attached; the ListView attaches the
            // row itself.
            convertView = mInflater.inflate(R.layout.layout_kessai_detail_for_update, parent, false);
        }

        PositionInfo positionInfo = getItem(position);

        if (positionInfo != null) {

            // 約定日
            TextView yakujoDateView = (TextView) convertView.findViewById(R.id.kessai_yakujo_dt);
            yakujoDateView.setText(positionInfo.getYakujoSeritsuDt());

            // 決済執行数量
            TextView kessaiNumView = (TextView) convertView.findViewById(R.id.kessai_num);
            // The settlement execution quantity is turned into text by String.valueOf before
            // formatting, unlike the position quantity below, which is passed as returned.
            kessaiNumView.setText(FXCommonUtil.getIntegerDisplayString(String
                    .valueOf(positionInfo.getKessaiShikkoNum())));

            // 建玉数量
            TextView NumView = (TextView) convertView.findViewById(R.id.num);
            NumView.setText(FXCommonUtil.getIntegerDisplayString(positionInfo
                    .getPositionNum()));

            // 約定単価
            TextView yakujoKakakuView = (TextView) convertView.findViewById(R.id.kessai_yakujo_kakaku);
            // Price is shown as returned, without formatting.
            yakujoKakakuView.setText(positionInfo.getYakujoKakakuKin());

        }

        return convertView;
    }

}
