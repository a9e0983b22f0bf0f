/*
 * Feeds YakujoInfo rows into a list, drawing each one with a YakujoListItemView.
 */
package elnenia.com.fxmobile.accountInfo.executionList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class YakujoListAdapter extends ArrayAdapter<YakujoInfo> {
	
	public YakujoListAdapter(Context context,
			List<YakujoInfo> yakujoInfoList) {

		// Resource id 0 is passed because getView builds its own views and never uses
		// ArrayAdapter's layout inflation.
		super(context, 0, yakujoInfoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		// Recycled views are reused, and the cast below holds because this adapter only creates
		// YakujoListItemView rows.
		if(convertView == null){
			convertView = new YakujoListItemView(this.getContext());
		}
		
		YakujoListItemView yakujoListItemView = (YakujoListItemView)convertView;		
		yakujoListItemView.setData(getItem(position), position);
		return yakujoListItemView;		
	}
}
