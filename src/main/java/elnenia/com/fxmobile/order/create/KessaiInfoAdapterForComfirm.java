/*
 * Read-only variant of the settlement list for the confirmation screen. Each row shows the trade
 * time, entered settlement quantity and trade price of one PositionInfo fetched through getItem,
 * with no listeners and no editing.
 */
package elnenia.com.fxmobile.order.create;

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

/*
 * 全決済指定時の決済情報リストを作成するadapter
 */
public class KessaiInfoAdapterForComfirm extends ArrayAdapter<PositionInfo> {
	//LayoutInflater
	private final LayoutInflater mInflater;


	public KessaiInfoAdapterForComfirm(Context context, List<PositionInfo> listData) {
		super(context, 0, listData);

		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * A new row is inflated only when no recycled view is supplied. When getItem returns null, the
	 * view is returned without setting any text.
	 */
	@Override
	public View getView(final int position, View childView, ViewGroup parent) {
		// 子Viewがない場合は新しく作成する
		if(childView==null)
		{
			childView=mInflater.inflate(R.layout.layout_kessai_detail_for_update_confirm, parent, false);
		}

		PositionInfo positionInfo = getItem(position);

		if(positionInfo != null) {
			// 約定日時
			TextView kessaiTime = (TextView) childView.findViewById(R.id.kessai_yakujo_dt);
			kessaiTime.setText(positionInfo.getYakujoSeritsuDt());

			//入力された決済枚数
			TextView kessaiNum = (TextView) childView.findViewById(R.id.kessai_num);
			kessaiNum.setText(FXCommonUtil.getIntegerDisplayString(String.valueOf(positionInfo.getKessaiShikkoNum())));


			//約定価格
			TextView yakujoKakaku = (TextView) childView.findViewById(R.id.kessai_yakujo_kakaku);
			yakujoKakaku.setText(positionInfo.getYakujoKakakuKin());
		}

		return childView;
	}
}
