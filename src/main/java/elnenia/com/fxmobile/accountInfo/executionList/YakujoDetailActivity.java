/*
 * Shows the fields of one execution, read from the launching Intent under "yakujo_detail", in
 * fixed TextViews. Nothing is fetched from the server, and the back button closes the screen.
 */
package elnenia.com.fxmobile.accountInfo.executionList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.ModalBaseActivity;

public class YakujoDetailActivity extends ModalBaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yakujo_detail);

	    //「戻る」ボタン押下時遷移先設定
	    Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText(getString(R.string.execution_reference));
	    btnBack.setOnClickListener(this);
	    //約定詳細表示
	    Intent intent = getIntent();
	    // If the extra is missing, every field keeps its layout default; an extra of another type
	    // would fail this cast.
	    YakujoInfo info = (YakujoInfo)intent.getSerializableExtra("yakujo_detail");
	    if (info != null) {
	    	// One TextView variable is reused for each field in turn, and each value is shown as
	    	// the YakujoInfo getter returns it.
	    	TextView tv = (TextView) findViewById(R.id.yakujo_no);
	    	tv.setText(info.getYakujoSeiritsuNo());
	    	tv = (TextView) findViewById(R.id.yakujo_dt);
	    	tv.setText(info.getYakujoSeritsuDt());
	    	tv = (TextView) findViewById(R.id.chumon_dt);
	    	tv.setText(info.getChumonUketsukeDt());
	    	tv = (TextView) findViewById(R.id.shohin);
	    	tv.setText(info.getShohinCD());
	    	tv = (TextView) findViewById(R.id.shinki_kessai);
	    	tv.setText(info.getShinkiKessaiKbn());
	    	tv = (TextView) findViewById(R.id.baibai);
	    	tv.setText(info.getBaibaiKbn());
	    	tv = (TextView) findViewById(R.id.yakujo_num);
	    	tv.setText(info.getYakujyoNum());
	    	tv = (TextView) findViewById(R.id.shikko_cnd);
	    	tv.setText(info.getShikkoCnd());
	    	tv = (TextView) findViewById(R.id.yakujo_kakaku);
	    	tv.setText(info.getYakujoKakakuKin());
	    	tv = (TextView) findViewById(R.id.kessai_aite_yakujo_kakaku);
	    	tv.setText(info.getKessaiAiteYakujoKakaku());
	    	tv = (TextView) findViewById(R.id.kessai_tsuka);
	    	tv.setText(info.getHyokaKessaiTsuka());
	    	tv = (TextView) findViewById(R.id.kawase_soneki);
	    	tv.setText(info.getKawaseSoneki());
	    	// The exchange profit/loss and swap fields also take their text colours from the same
	    	// object.
	    	tv.setTextColor(info.getKawaseSonekiColor());
	    	tv = (TextView) findViewById(R.id.swappoint);
	    	tv.setText(info.getSpKin());
	    	tv.setTextColor(info.getSpColor());
	    	tv = (TextView) findViewById(R.id.tesuryo_with_tax);
	    	tv.setText(info.getTesuryo());
	    }
	}

	/**
	 * Does nothing, since all displayed data comes from the Intent.
	 */
	@Override
	public void reRequest() {

	}


	@Override
	public void onClick(final View v)
	{
		// Only the back button is handled; clicks on other views are ignored.
		if(v.getId() == R.id.btn_back)//戻るボタン押下時処理
		{
			finish();
		}
	}

}
