/*
 * Binds each SobaInfo to a SobaItemView; SobaActivity passes in its dataList, so changes to that
 * list appear after notifyDataSetChanged.
 */
package elnenia.com.fxmobile.accountInfo.marketRate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 相場表Adapter
 */
public class SobaAdapter extends ArrayAdapter<SobaInfo> {

	public SobaAdapter(final Context context, final List<SobaInfo> data) {
		// Resource id 0 is never used, because getView builds its own views.
		super(context, 0, data);
	}
	
	/**
	 * 表示View作成
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SobaItemView view = (SobaItemView)convertView;

		if (view == null) {
			view = new SobaItemView(getContext());
		}
		
		view.setData(getItem(position));
		return view;
	}
}
