/*
 * A menu fragment of eight buttons, each opening another screen. onAttach stores the host
 * activity; onCreateView inflates the layout, wires every button to this fragment as its click
 * listener and registers the fragment with the GlobalInfo application object; onClick picks the
 * screen from the clicked view's id. Three targets start through FXCommonUtil helpers, and the
 * other five start an explicit Intent with FLAG_ACTIVITY_CLEAR_TOP.
 */
package elnenia.com.fxmobile.accountInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.accountMargin.SyoukokinJokyoActivity;
import elnenia.com.fxmobile.accountInfo.marginList.ShohinActivity;
import elnenia.com.fxmobile.accountInfo.marketRate.SobaActivity;
import elnenia.com.fxmobile.accountInfo.nyusyukin.NyusyukinHistoryActivity;
import elnenia.com.fxmobile.accountInfo.swap.SwappointActivity;
import elnenia.com.fxmobile.common.BaseFragment;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

public class ReferenceTabFragment extends BaseFragment implements View.OnClickListener {

	private Activity activity;

	/**
	 * Copies extras into a fresh Bundle, so the arguments are never null even when extras is null.
	 */
	public static ReferenceTabFragment newInstance(Bundle extras) {

		ReferenceTabFragment fragment = new ReferenceTabFragment();

		Bundle data = new Bundle();
		if (extras != null) {
			data.putAll(extras);
		}
		fragment.setArguments(data);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.layout_reference_main, container, false);

		initComponent(rootView);

		// activity is set in onAttach, which the fragment lifecycle runs before onCreateView; the
		// cast throws ClassCastException unless the Application is a GlobalInfo.
		GlobalInfo global = (GlobalInfo) this.activity.getApplication();
		global.setReferenceTabFragment(this);

		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof Activity) {
			this.activity = (Activity) context;
		} else {
			this.activity = getActivity();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View source) {

		// Ids that match no branch are ignored; each id here must also be wired in initComponent,
		// or its branch never runs.
		int id = source.getId();
		if (id == R.id.chumon_list) {
			FXCommonUtil.startChumonListActivity(this.getActivity());
		} else if (id == R.id.position_list) {
			FXCommonUtil.startPositionListActivity(this.getActivity());
		} else if (id == R.id.yakujo_history) {
			FXCommonUtil.startYakujoActivity(this.getActivity());
		} else if (id == R.id.syokokin_jokyo) {
			Intent intentSyoukoukin = new Intent(this.getActivity(), SyoukokinJokyoActivity.class);
			// setFlags replaces any earlier flags; with CLEAR_TOP, if the target activity is
			// already in the task, the activities above it are closed rather than a second copy
			// being stacked on top.
			intentSyoukoukin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intentSyoukoukin);
		} else if (id == R.id.soba) {
			Intent intentSoba = new Intent(this.getActivity(), SobaActivity.class);
			intentSoba.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intentSoba);
		} else if (id == R.id.shohin) {
			Intent intentShohin = new Intent(this.getActivity(), ShohinActivity.class);
			intentShohin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intentShohin);
		} else if (id == R.id.swap) {
			Intent intentSwap = new Intent(this.getActivity(), SwappointActivity.class);
			intentSwap.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intentSwap);
		} else if (id == R.id.nyusyukin_history) {
			Intent intentNyushukin = new Intent(this.getActivity(), NyusyukinHistoryActivity.class);
			intentNyushukin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intentNyushukin);
		}
	}

	/**
	 * findViewById returns null for an id absent from layout_reference_main, and the
	 * setOnClickListener call then throws NullPointerException; all eight ids handled in onClick
	 * are wired here.
	 */
	private void initComponent(View rootView) {

		Button btnChumon = (Button) rootView.findViewById(R.id.chumon_list);
		btnChumon.setOnClickListener(this);

		Button btnPosition = (Button) rootView.findViewById(R.id.position_list);
		btnPosition.setOnClickListener(this);

		Button btnNyushukin = (Button) rootView.findViewById(R.id.nyusyukin_history);
		btnNyushukin.setOnClickListener(this);

		Button btnYakujo = (Button) rootView.findViewById(R.id.yakujo_history);
		btnYakujo.setOnClickListener(this);

		Button btnSyoukoukin = (Button) rootView.findViewById(R.id.syokokin_jokyo);
		btnSyoukoukin.setOnClickListener(this);

		Button btnSoba = (Button) rootView.findViewById(R.id.soba);
		btnSoba.setOnClickListener(this);

		Button btnShohin = (Button) rootView.findViewById(R.id.shohin);
		btnShohin.setOnClickListener(this);

		Button btnSwap= (Button) rootView.findViewById(R.id.swap);
		btnSwap.setOnClickListener(this);
	}
}
