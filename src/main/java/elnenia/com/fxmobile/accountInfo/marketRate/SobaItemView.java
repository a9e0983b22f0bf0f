/*
 * Draws one market table row: the constructor inflates layout_soba_detail into this FrameLayout
 * and keeps its five TextViews, and setData copies a SobaInfo's texts and swap color into them, so
 * SobaAdapter can reuse a view just by calling setData again.
 */
package elnenia.com.fxmobile.accountInfo.marketRate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

/**
 * 相場表ListViewItem描くクラス。
 */
public class SobaItemView extends FrameLayout {

	private final TextView shohinTextView;			//商品名
	private final TextView yakujoKakakuTextView;	//約定価格
	private final TextView seisanKakakuTextView;	//清算価格
	private final TextView swapTextView;			//SWAP
	private final TextView tradeUnitTextView;		//売買単位

	public SobaItemView(Context context) {
		super(context);
		// Inflating with this view as root attaches the row layout to it, so the lookups below
		// search inside the row.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_soba_detail, this);
		shohinTextView = (TextView) view.findViewById(R.id.shohin);
		yakujoKakakuTextView = (TextView) view.findViewById(R.id.yakujyo_kakaku);
		seisanKakakuTextView = (TextView) view.findViewById(R.id.seisan_kakaku);
		swapTextView = (TextView) view.findViewById(R.id.swap);
		tradeUnitTextView = (TextView) view.findViewById(R.id.trade_unit);
	}
	
	/**
	 * 表示項目の設置
	 * @param sobaInfo 表示データ
	 */
	public void setData(final SobaInfo sobaInfo) {
		// A null row leaves the texts from the previous binding in place.
		if (sobaInfo == null) return;

		shohinTextView.setText(sobaInfo.getShohinCd());
		yakujoKakakuTextView.setText(sobaInfo.getYakujyoKakaku());
		seisanKakakuTextView.setText(sobaInfo.getSeisanKakaku());
		swapTextView.setText(sobaInfo.getSwap());
		swapTextView.setTextColor(sobaInfo.getSwapColor());
		tradeUnitTextView.setText(sobaInfo.getTradeUnit());
	}
}
