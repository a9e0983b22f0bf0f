/*
 * Builds a confirmation panel for a two-leg order whose legs share everything but price:
 * new/settle type, side, quantity and expiry are all read from the index-1 fields and written to
 * both leg views. One leg shows the order price and the other the trigger price, both from index 1
 * and independent of any execution condition. The layout is inflated once in the constructor and
 * returned by getLayout.
 */
package elnenia.com.fxmobile.order.create;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.AutoShrinkTextView;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.order.common.ChumonTorokuData;
import elnenia.com.fxmobile.util.FXCommonUtil;

/**
 * 発注確認画面内でOCOの情報を表示するためのマネージャクラスです
 */
public class OcoConfirmManager {

    private final View layout;

    /**
     * 初期化処理
     *
     * @param activity 当画面のアクティビティ
     */
    public OcoConfirmManager(Activity activity, final ChumonTorokuData chumonTorokuData) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        layout = inflater.inflate(R.layout.layout_oco_order_confirm, null);

        // 新規決済区分
        TextView shinkiKessai1 = (TextView) layout.findViewById(R.id.oco1_shinkikessai);
        // Starts as the hyphen and is replaced only when a new/settle type exists, so both legs
        // show the same fallback.
        String shinkiKessai = activity.getString(R.string.hyphen);
        if(chumonTorokuData.getShinkiKessaiKbn1() != null){
            shinkiKessai =chumonTorokuData.getShinkiKessaiKbn1().getName();
        }
        shinkiKessai1.setText(shinkiKessai);

        TextView shinkiKessai2 = (TextView) layout.findViewById(R.id.oco2_shinkikessai);
        shinkiKessai2.setText(shinkiKessai);

        // 売買区分
        TextView baibaiKbn1 = (TextView) layout.findViewById(R.id.oco1_baibai);
        // Side is not null-checked, so a null side throws NullPointerException here.
        String baibaiName = chumonTorokuData.getBaibaiKbn1().getName();
        baibaiKbn1.setText(baibaiName);

        TextView baibaiKbn2 = (TextView) layout.findViewById(R.id.oco2_baibai);
        baibaiKbn2.setText(baibaiName);

        AutoShrinkTextView price = (AutoShrinkTextView)layout.findViewById(R.id.confirm_oco_price);
        price.setText(chumonTorokuData.getChumonKakakuKin1());

        AutoShrinkTextView triggerPrice = (AutoShrinkTextView)layout.findViewById(R.id.confirm_oco_trigger_price);
        triggerPrice.setText(chumonTorokuData.getTriggerKakakuKin1());

        AutoShrinkTextView num1 = (AutoShrinkTextView)layout.findViewById(R.id.confirm_oco_num1);
        // Quantity is formatted once from index 1 and reused for the second leg, and getChumonNum2
        // is not read.
        String num1Str = FXCommonUtil.getIntegerDisplayString(chumonTorokuData.getChumonNum1()) + " 枚";
        num1.setText(num1Str);

        AutoShrinkTextView num2 = (AutoShrinkTextView)layout.findViewById(R.id.confirm_oco_num2);
        num2.setText(num1Str);

        //OCO1有効期限
        TextView oco1Yukokigen = layout.findViewById(R.id.confirm_oco1_yukokigen);
        String yukokigen = "";
        // A specific-time expiry prints the date and time on two lines. Any other type prints its
        // name, and a null type throws at getName.
        if(chumonTorokuData.getChumonYukoKigenKbn1() == FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME){
            yukokigen = chumonTorokuData.getYukoKigenDate1()+ "\n" + chumonTorokuData.getYukoKigenTime1();
        }else{
            yukokigen = chumonTorokuData.getChumonYukoKigenKbn1().getName();
        }

        oco1Yukokigen.setText(yukokigen);

        //OCO2有効期限
        TextView oco2Yukokigen = layout.findViewById(R.id.confirm_oco2_yukokigen);
        oco2Yukokigen.setText(yukokigen);

    }

    public View getLayout() {
        return layout;
    }
}
