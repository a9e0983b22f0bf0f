/*
 * Binds each PositionInfo to a row inflated from layout_kessai_detail, filling four text views
 * from getYakujoSeritsuDt, the name of getBaibaiKbn, getPositionNum formatted by FXCommonUtil, and
 * getYakujoKakakuKin.
 */
package elnenia.com.fxmobile.accountInfo.orderList;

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

public class KessaiListAdapter extends ArrayAdapter<PositionInfo> {

	private final LayoutInflater mInflater;

	public KessaiListAdapter(Context context, List<PositionInfo> properties) {
		// The resource id 0 is never used for rows because getView inflates its own layout.
		super(context, 0, properties);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and a new one is inflated only when none is given.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_kessai_detail, parent, false);
		}
		PositionInfo entity = getItem(position);
		// For a null item the recycled row keeps the previous item's text.
		if (entity != null) {
			TextView kessaiYakujoDt = (TextView) convertView.findViewById(R.id.kessai_yakujo_dt);
			kessaiYakujoDt.setText(entity.getYakujoSeritsuDt());
			TextView baibai = (TextView) convertView.findViewById(R.id.kessai_baibai);
			baibai.setText(entity.getBaibaiKbn().getName());
			TextView entityNum = (TextView) convertView.findViewById(R.id.kessai_num);
			entityNum.setText(FXCommonUtil.getIntegerDisplayString(entity.getPositionNum()));
			TextView entityKakaku = (TextView) convertView.findViewById(R.id.kessai_yakujo_kakaku);
			entityKakaku.setText(entity.getYakujoKakakuKin());
		}
		return convertView;

	}

}
