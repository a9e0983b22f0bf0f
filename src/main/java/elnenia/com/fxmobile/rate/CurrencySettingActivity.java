/*
 * Lets the user choose which currencies are shown and in what order, and saves that choice to the
 * currency_setting preferences. getData builds configSettings from numbered string-array
 * resources, then rebuilds list from stored rows keyed "0", "1", "2" and so on. The adapter is
 * built on that same list, so drag-and-drop moves and check toggles change it directly. setData
 * writes list back in its current order under the same keys, and the save button calls it before
 * closing.
 */
package elnenia.com.fxmobile.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.ModalBaseListActivity;

import sinfo.common.util.StringUtil;

/**
 * 币种显示设定画面
 */
public class CurrencySettingActivity extends ModalBaseListActivity implements DragListView.DragListener,
        DragListView.DropListener, AdapterView.OnItemClickListener, View.OnClickListener
{
	// 表示币种设定已保存过的标志
	public static final String REFERENCE_SETED_FLG = "REFERENCE_SETED_FLG";

	/**
	 * This is the adapter's backing list; rows come only from stored preference entries, so with
	 * no saved settings it stays empty.
	 */
	private final ArrayList<CurrencyList> list = new ArrayList<CurrencyList>();

	private List<String> invisibleCurrency;

	/**
	 * Maps each visible currency id to its resource array plus its sequence number, and the
	 * LinkedHashMap keeps resource order.
	 */
	final Map<String, List<String>> configSettings = new LinkedHashMap<String, List<String>>();

	private SharedPreferences preference;

	private CurrencyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_currency_setting);
		adapter = new CurrencyAdapter(this, R.layout.layout_currency_list, list);
		setListAdapter(adapter);
		DragListView listView = (DragListView) findViewById(android.R.id.list);
		listView.setDragListener(this);
		listView.setDropListener(this);
		listView.setOnItemClickListener(this);
		Button back = (Button) findViewById(R.id.btn_back);
		back.setText(getString(R.string.rate_list));
		back.setOnClickListener(this);
		Button save = (Button) findViewById(R.id.rate_save);
		save.setOnClickListener(this);
		// 获取配置信息
		invisibleCurrency = Arrays.asList(getResources().getStringArray(R.array.rate_invisible));
		// Mode 0 is Context.MODE_PRIVATE.
		preference = CurrencySettingActivity.this.getSharedPreferences("currency_setting", 0);
		getData();
	}

	public void getData()
	{
		Resources res = this.getResources();
		int i = 0;
		// 依次读取以 R.string.m 为前缀、后接序号的数组资源，直到该资源不存在为止
		// 构造币种配置信息

		while (true)
		{
			String moneyId;
			try
			{
				// 数组资源名
				moneyId = res.getString(R.string.m) + i;
				// 每一条币种配置信息
				String[] split = res.getStringArray(R.array.class.getField(moneyId).getInt(null));
				// Hidden currencies are left out of configSettings, but i still advances, so each
				// array keeps its own sequence number.
				if (!invisibleCurrency.contains(split[0]))
				{
					// 转为可变List以便在末尾追加元素
					List<String> info = new ArrayList<String>(Arrays.asList(split));
					// 末尾追加配置的序号
					info.add(String.valueOf(i));
					//index为0的元素是该货币的id
					configSettings.put(split[0], info);
				}
				// The loop ends at the first index whose field is missing or unreadable, and by
				// then i counts every array found, hidden ones included.
				i++;
			}
			catch (Exception e)
			{
				// 没有更多的币种配置
				break;
			}
		}

		// 初始化货币列表信息
		for (int j = 0; j < i; j++)
		{
			try
			{
				// Keys run from "0" to i-1, and an empty or missing entry is skipped.
				String configValue = preference.getString(String.valueOf(j), "");
				if (StringUtil.isEmptyIgnoreNull(configValue))
				{
					continue;
				}
				// status
				int status = Integer.parseInt(configValue.substring(0, 1));
				// 币种名
				String moneyName = configValue.substring(1, 8);
				// If the id is no longer in configSettings, get returns null and the call throws;
				// the catch below handles it.
				String[] info = configSettings.get(moneyName).toArray(new String[0]);
				boolean isChecked = (status == 1) ? true : false;
				// info[1] names the drawable, and info[0] is the same id as moneyName, so the id
				// also serves as the displayed name.
				CurrencyList country = new CurrencyList(
						res.getIdentifier(info[1], "drawable", getPackageName()), info[0], moneyName, isChecked);
				list.add(country);
				continue;
			}
			catch (Exception e)
			{
				// Any malformed entry, or an id that is no longer in the config, is skipped and
				// loading goes on with the next row.
				continue;
			}
		}
	}

	/**
	 * 写入信息
	 */
	public void setData()
	{
		SharedPreferences.Editor editor = preference.edit();
		// When list has fewer rows than configured currencies, the stored entries past its end
		// are removed.
		for (int i = 0; i < configSettings.size(); i++)
		{
			if (i >= list.size())
			{
				editor.remove(String.valueOf(i));
				continue;
			}
			String countryId = list.get(i).getCountryId();
			List<String> config = configSettings.get(countryId);
			// Written as a status digit, the id, a dot, then elements 2 and 3 of the config entry;
			// getData reads back only the digit and the next seven characters, so a checked id
			// ABCDEFG is stored as "1ABCDEFG." plus those two elements.
			String configValue = ((list.get(i).checked) ? "1" : "0") + countryId + "."
					+ config.get(2) + config.get(3);
			editor.putString(String.valueOf(i), configValue);
		}
		editor.putBoolean("edited", true);
		editor.putString(REFERENCE_SETED_FLG, "true");
		// 提交当前数据
		editor.commit();
	}

	@Override
	public void reRequest()
	{
	}

	public void drag(int from, int to)
	{
	}

	public void drop(int from, int to)
	{
		// The item is fetched before removal because indices shift afterwards; since the adapter
		// wraps list, this reorders list itself, and that order is what setData saves.
		CurrencyList item = adapter.getItem(from);
		adapter.remove(adapter.getItem(from));
		adapter.insert(item, to);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rate_save:
			try
			{
				setData();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finish();
			break;

		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		CurrencyList item = adapter.getItem(position);

		if (item != null)
		{
			ImageView checkboxBtn = (ImageView) view.findViewById(R.id.checkBox);

			// Flips the flag on the item and updates the row image directly; getView reads the
			// same flag, so a redrawn or recycled row shows the right state.
			if (item.checked)
			{
				checkboxBtn.setImageResource(R.drawable.not_selected);
				item.checked = false;

			}
			else
			{
				checkboxBtn.setImageResource(R.drawable.is_selected);
				item.checked = true;
			}
		}
	}

	private static class CurrencyAdapter extends ArrayAdapter<CurrencyList>
	{

		private final ArrayList<CurrencyList> items;

		public CurrencyAdapter(Context context, int textViewResourceId, ArrayList<CurrencyList> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// A row is inflated only when no recycled view is passed in.
			if (v == null)
			{
				LayoutInflater vi = LayoutInflater.from(getContext());
				v = vi.inflate(R.layout.layout_currency_list, parent, false);
			}
			CurrencyList currency_list = items.get(position);
			if (currency_list != null)
			{
				ImageView checkbox = (ImageView) v.findViewById(R.id.checkBox);
				ImageView image = (ImageView) v.findViewById(R.id.contryImage);
				TextView text = (TextView) v.findViewById(R.id.contryName);
				ImageView drag = (ImageView) v.findViewById(R.id.dragNdrop);

				if (currency_list.checked)
				{
					checkbox.setImageResource(R.drawable.is_selected);
				}
				else
				{
					checkbox.setImageResource(R.drawable.not_selected);
				}
				image.setImageResource(currency_list.getCountryImage());
				text.setText(currency_list.getCountryName());
				drag.setImageResource(R.drawable.icon_list2);
			}
			return v;
		}
	}
}
