/*
 * Adapter for a list of positions to settle, with one row per PositionInfo showing trade time,
 * settleable quantity, the quantity entered for settlement, trade price and valuation profit.
 * Tapping the entered quantity records that row in the position field and opens the numeric input
 * screen through OrderInputManager. setListNum then writes a new quantity into the recorded row.
 * The list passed in is stored by reference and mutated in place.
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
import elnenia.com.fxmobile.common.AutoShrinkTextView;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.util.FXCommonUtil;

/*
 * 全決済指定時の決済情報リストを作成するadapter
 */
public class KessaiInfoAdapter extends ArrayAdapter<PositionInfo> {
	//決済情報リスト
	private final List<PositionInfo> dataList;
	//LayoutInflater
	private final LayoutInflater mInflater;
	//発注入力マネージャ
	private final OrderInputManager orderInputManager;
	// フォーカスが当たっている番号
	private int position;

	public KessaiInfoAdapter(Context context,List<PositionInfo> listData,OrderInputManager orderInputManager) {
		super(context, 0, listData);

		this.dataList = listData;
		this.orderInputManager=orderInputManager;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Rows may be recycled, so every text, the colour and the click listener are set again on each
	 * call. The listener captures this call's position parameter, which shadows the position
	 * field.
	 */
	@Override
	public View getView(final int position, View childView, ViewGroup parent) {
		// 子Viewがない場合は新しく作成する
		if(childView==null){
			childView=mInflater.inflate(R.layout.layout_kessai_detail_for_order, parent, false);
		}

		// 約定日時
		final PositionInfo positionInfo = dataList.get(position);
		TextView kessaiTime=(TextView)childView.findViewById(R.id.yakujo_dt);
		kessaiTime.setText(positionInfo.getYakujoSeritsuDt());

		// 決済可能数
		AutoShrinkTextView kessaiKanoNum=(AutoShrinkTextView)childView.findViewById(R.id.kessai_kano_num);
		kessaiKanoNum.setText(FXCommonUtil.getIntegerDisplayString(String.valueOf(positionInfo.getKessaiKanoNum())));

		//入力された決済枚数
		final AutoShrinkTextView kessaiNum=(AutoShrinkTextView)childView.findViewById(R.id.kessai_num);

		kessaiNum.setText(FXCommonUtil.getIntegerDisplayString(positionInfo.getKessaiShikkoNum()));
		kessaiNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onNumClicked(view,position);
			}
		});

		 //約定価格
		AutoShrinkTextView yakujoKakaku=(AutoShrinkTextView)childView.findViewById(R.id.yakujo_kakaku);
		yakujoKakaku.setText(positionInfo.getYakujoKakakuKin());

		//評価損益
		AutoShrinkTextView hyokaSoneki=(AutoShrinkTextView)childView.findViewById(R.id.hyoka_soneki);
		// Valuation profit is recomputed on every bind, before it is read, using
		// OrderInputManager's current profit-calculation map.
		FXCommonUtil.calcHyokaSoneki(positionInfo, orderInputManager.getSonekiCalcItemsMap(), true);
		String sonekiStr = FXCommonUtil.getIntegerDisplayString(positionInfo.getHyokaSonekiKin());
		hyokaSoneki.setText(sonekiStr);
		// Any '-' in the formatted profit, as in a negative amount, turns the text red. Zero and
		// positive amounts stay white.
		if(sonekiStr.indexOf("-") >=0){
			hyokaSoneki.setTextColor(0xFFFF0000);
		}else {
			hyokaSoneki.setTextColor(0xFFFFFFFF);
		}
		return childView;
	}
	/*
	 * 決済枚数テキストボックスクリック
	 */
	private  void onNumClicked( View v ,final int numPosition){
		// The row must be recorded before the input screen opens so that setListNum knows which
		// row to update. Before any tap the field is 0.
		position=numPosition;
		CharSequence text=((TextView)v).getText();
		//各種設定入力画面を起動
		orderInputManager.startInputScreen( FXConstCommon.InputScreenKbnEnum.NUM , text.toString() ,null ,true);
	}
	/*
	 * ポジション取得
	 */
	public int getPosition (){
		return position;
	}
	/*
	 * ListViewの値設定
	 */
	public  void setListNum ( String shikkoNum){
		// Changes only the model object, and no notifyDataSetChanged call is made here, so the row
		// text updates when the row is next bound.
		dataList.get(position).setKessaiShikkoNum(shikkoNum);
	}
}
