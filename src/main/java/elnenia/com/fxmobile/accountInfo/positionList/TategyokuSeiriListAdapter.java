/*
 * Binds each settlement-candidate position to a row showing its contract date, side, contract
 * price, valuation profit or loss, settleable quantity and requested quantity. Tapping the
 * requested-quantity field opens NumberInputActivity for a result with request code 1. Before
 * that, it records which row was tapped, so the result handler can find that row again through
 * getPosition.
 */
package elnenia.com.fxmobile.accountInfo.positionList;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.NumberInputActivity;

/**
 * 建玉整理画面の決済対象ポジション一覧adapter。申込数量の欄からテンキーを開く。
 */
public class TategyokuSeiriListAdapter extends ArrayAdapter<PositionInfo> {

    private final TategyokuSeiriActivity activity;
    private final LayoutInflater inflater;
    // テンキーを開いた行
    private int position;

    public TategyokuSeiriListAdapter(TategyokuSeiriActivity activity, List<PositionInfo> list) {
        super(activity, 0, list);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_tategyoku_seiri_row, parent, false);
        }
        final PositionInfo info = getItem(position);

        ((TextView) view.findViewById(R.id.seiri_row_yakujo_dt)).setText(info.getYakujoSeritsuDt());
        ((TextView) view.findViewById(R.id.seiri_row_baibai)).setText(info.getBaibaiKbn().getName());
        ((TextView) view.findViewById(R.id.seiri_row_yakujo_kakaku)).setText(info.getYakujoKakakuKin());
        TextView soneki = (TextView) view.findViewById(R.id.seiri_row_hyoka_soneki);
        String sonekiStr = FXCommonUtil.getIntegerDisplayString(info.getHyokaSonekiKin());
        soneki.setText(sonekiStr);
        // Any minus sign in the formatted string turns the text red, and anything else is white;
        // for example, a formatted value such as -1,200 is red and 0 is white.
        soneki.setTextColor(sonekiStr.contains("-") ? 0xFFFF0000 : 0xFFFFFFFF);
        ((TextView) view.findViewById(R.id.seiri_row_kano_num))
                .setText(FXCommonUtil.getIntegerDisplayString(String.valueOf(info.getKessaiKanoNum())));

        TextView num = (TextView) view.findViewById(R.id.seiri_row_shinsei_num);
        num.setText(FXCommonUtil.getIntegerDisplayString(info.getKessaiShikkoNum()));
        // A new listener is set on every bind because rows are recycled. It captures this call's
        // position and item, so a recycled view never opens the input for the row it showed
        // before.
        num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNumClicked(position, info);
            }
        });

        // The background alternates by list index, not by view, so a recycled row is recoloured on
        // each bind.
        view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_even_background_color
                : R.drawable.list_odd_background_color);
        return view;
    }

    private void onNumClicked(int numPosition, PositionInfo info) {
        // Taps are ignored while the activity reports it is not clickable, and the stored row
        // stays unchanged.
        if (!activity.isClickable()) {
            return;
        }
        position = numPosition;
        Intent intent = new Intent(activity, NumberInputActivity.class);
        intent.putExtra("input_kbn", FXConstCommon.InputScreenKbnEnum.NUM);
        // The current quantity is passed as the starting display value only when it exists; when
        // it is null, the extra is left out.
        if (info.getKessaiShikkoNum() != null) {
            intent.putExtra("display_value", info.getKessaiShikkoNum());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 identifies this input when the activity's result comes back.
        activity.startActivityForResult(intent, 1);
    }

    public int getPosition() {
        return position;
    }
}
