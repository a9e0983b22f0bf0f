/*
 * Turns each order group into a row of the order list, choosing a one-, two- or three-order layout
 * by the group's size and filling each order's block through editSingle. Rows alternate background
 * by position, and tapping a row hands its group to the owning list activity's showOrderDetail.
 */
package elnenia.com.fxmobile.accountInfo.orderList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.common.util.StringUtil;

/**
 * 注文一覧アダプター
 * 
 */
public class OrderListAdapter extends ArrayAdapter<RelatedChumonInfos> {
	
	/** Viewを生成するために必要となる */
	private final LayoutInflater mInflater;
	
	/**
	 * Supplies the hyphen string and receives row taps.
	 */
	final ChumonListActivity activity;
	
	/**
	 * コンストラクタ
	 */
	public OrderListAdapter(final Context context, final List<RelatedChumonInfos> orderList,
			final ChumonListActivity listActivity) {

		// Resource id 0 is passed because getView inflates its own layouts.
		super(context, 0, orderList);
		activity = listActivity;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		final RelatedChumonInfos orderInfo = getItem(position);

		View listItemView = convertView;

		if (orderInfo != null) {

			final List<ChumonJoho> compositeChumonList = orderInfo.getCompositeChumonList();

			final int size = compositeChumonList.size();
			// Any size other than 2 or 3 is laid out as a single order, using the first entry.
			switch (size) {
			// 単一注文
			case 1:
			default:
				// A recycled row is reused only if its root id matches the wanted layout;
				// otherwise a fresh one is inflated, so a row built for one group size is never
				// refilled with another.
				if (convertView == null || convertView.getId() != R.id.order_list_single) {
					listItemView = mInflater.inflate(R.layout.layout_order_single, parent, false);
				}
				editSingle(listItemView, compositeChumonList.get(0));
				break;

			// 複合注文(2つ)
			case 2:
				if (convertView == null || convertView.getId() != R.id.order_list_double) {
					listItemView = mInflater.inflate(R.layout.layout_order_double, parent, false);
				}

				editDouble(listItemView, compositeChumonList);
				break;

			// 複合注文(3つ)
			case 3:
				if (convertView == null || convertView.getId() != R.id.order_list_triple) {
					listItemView = mInflater.inflate(R.layout.layout_order_triple, parent, false);
				}

				editTriple(listItemView, compositeChumonList);
				break;
			}
		} else if (convertView == null) {
			// A null item gets a blank single-order row when there is nothing to recycle; a
			// recycled view is returned as it is.
			listItemView = mInflater.inflate(R.layout.layout_order_single, parent, false);
		}

		// リストアイテムの背景色をposition毎に切り替える
		if ((position % 2) == 0) {
			// Even positions get the even background and odd ones the odd background, so the first
			// row, at position 0, uses the even one.
			listItemView.setBackgroundResource(R.drawable.list_even_background_color);
        } else {
            listItemView.setBackgroundResource(R.drawable.list_odd_background_color);
        }
		
		// クリック処理
		listItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The listener captures this row's group, so it is attached again on every bind.
				activity.showOrderDetail(orderInfo);
			}
		});

		return listItemView;
	}

	/**
	 * 単一注文の編集
	 * 
	 * @param view View
	 * @param chumon 注文情報
	 */
	private void editSingle(final View view, final ChumonJoho chumon) {
		
		// 商品
		final TextView shohin = view.findViewById(R.id.shohin);
		shohin.setText(chumon.getShohinCD());

		String hyphen = activity.getString(R.string.hyphen);

		// 新規/決済
		final TextView shinkiketsuk = view.findViewById(R.id.shinki_kessai);
		// Same rule as the detail screen: the kind is shown only when it is set and the FIFO flag
		// is not "1".
		if (chumon.getShinkiKessaiKbn() != null
				&& !StringUtil.equals(chumon.getFifoFlg(), "1")) {
			shinkiketsuk.setText(chumon.getShinkiKessaiKbn().getName());
		} else {
			shinkiketsuk.setText(hyphen);
		}

		// 売買区分
		final TextView baibai = view.findViewById(R.id.baibai);
		baibai.setText(chumon.getBaibaiKbn().getName());

		// 注文値段
		final TextView kakaku = view.findViewById(R.id.kakaku);
		final String kakakuText = chumon.getChumonKakakuKin();
		// Unlike the detail screen, the list shows the raw price text without checking the
		// execution condition; empty or null becomes a hyphen.
		kakaku.setText(StringUtil.isEmptyIgnoreNull(kakakuText) ? hyphen : kakakuText);

		// 注文手法
		final TextView chumonShuho = view.findViewById(R.id.chumon_shuhou);
		chumonShuho.setText(chumon.getChumonShuho());
		
		// 注文状況
		final TextView chumonJokyo = view.findViewById(R.id.chumon_jokyo);
		chumonJokyo.setText(chumon.getChumonJokyo());
		
		// 執行条件
		final TextView shikocnd = view.findViewById(R.id.shikko_cnd);
		final FXConstCommon.ShikkoCndEnum shikkoCndEnum = chumon.getShikkoCnd();
		if (shikkoCndEnum == null) {
			shikocnd.setText(hyphen);
		} else {
			shikocnd.setText(shikkoCndEnum.getName());
		}

		// 注文数/約定数
		final TextView chumonYakujyoNum = view.findViewById(R.id.chumon_yakujyo_num);
		// Built as the order count, then " / ", then the executed count. For example, an order
		// count whose display form is 3, with no executed count, gives "3 / " followed by the
		// hyphen.
		final String chumonNumText = FXCommonUtil.getIntegerDisplayString(chumon.getChumonNum()) + " / ";

		String hSplit = activity.getString(R.string.hyphen);
		if (StringUtil.isEmptyIgnoreNull(chumon.getYakujyoNum())) {
			chumonYakujyoNum.setText(String.format("%s%s", chumonNumText, hSplit));
		} else {
			chumonYakujyoNum.setText(String.format("%s%s", chumonNumText,
					FXCommonUtil.getIntegerDisplayString(chumon.getYakujyoNum())));
		}
	}
	
	/**
	 * 複合注文(2つ)の編集
	 * 
	 * @param view View
	 * @param chumonList 注文情報リスト
	 */
	private void editDouble(final View view, final List<ChumonJoho> chumonList) {

		// Each sub-layout is filled by the same single-order logic, so it must carry the same view
		// ids as the single layout. The list must hold at least two entries.
		editSingle(view.findViewById(R.id.layout_order1), chumonList.get(0));
		editSingle(view.findViewById(R.id.layout_order2), chumonList.get(1));
	}

	/**
	 * 複合注文(3つ)の編集
	 * 
	 * @param view View
	 * @param chumonList 注文情報リスト
	 */
	private void editTriple(final View view, final List<ChumonJoho> chumonList) {

		// Same as editDouble, but the list must hold at least three entries.
		editSingle(view.findViewById(R.id.layout_order1), chumonList.get(0));
		editSingle(view.findViewById(R.id.layout_order2), chumonList.get(1));
		editSingle(view.findViewById(R.id.layout_order3), chumonList.get(2));
	}
}
