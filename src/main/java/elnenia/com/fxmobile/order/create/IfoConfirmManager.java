/*
 * Builds a confirmation panel for a three-leg order: an IF leg filled from the index-1 fields and
 * two OCO legs that are both filled from the index-2 fields. The constructor inflates the layout
 * and reads each value from ChumonTorokuData once. Where both OCO legs show the same thing, it
 * writes one computed string to both views. The OCO legs differ only in price: the first shows the
 * index-2 order price and the second the index-2 trigger price.
 */
package elnenia.com.fxmobile.order.create;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.order.common.ChumonTorokuData;
import elnenia.com.fxmobile.util.FXCommonUtil;

/**
 * 発注確認画面内でIFOの情報を表示するためのマネージャクラスです
 */
public class IfoConfirmManager {

    private final View layout;

    /**
     * 初期化処理
     *
     * @param activity 当画面のアクティビティ
     */
    public IfoConfirmManager(Activity activity,final ChumonTorokuData chumonTorokuData) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        layout = inflater.inflate(R.layout.layout_ifo_order_confirm, null);

        // Placeholder for fields that do not apply. It is fetched before the first null check
        // because several branches below use it.
        String hyphen = activity.getString(R.string.hyphen);

        // 親発注_新規決済区分
        TextView shinkiKessai1 = (TextView) layout.findViewById(R.id.ifo_confirm_if_shinkikessai);
        if(chumonTorokuData.getShinkiKessaiKbn1() == null){
            shinkiKessai1.setText(hyphen);
        }else {
            shinkiKessai1.setText((chumonTorokuData.getShinkiKessaiKbn1().getName()));
        }

        // OCO1・OCO2発注_新規決済区分
        TextView shinkiKessai2 = (TextView) layout.findViewById(R.id.ifo_confirm_oco1_shinkikessai);
        TextView shinkiKessai3 = (TextView) layout.findViewById(R.id.ifo_confirm_oco2_shinkikessai);
        // One null check covers both OCO legs because they share the index-2 new/settle type.
        if(chumonTorokuData.getShinkiKessaiKbn2() != null) {
            String name = chumonTorokuData.getShinkiKessaiKbn2().getName();
            shinkiKessai2.setText(name);
            shinkiKessai3.setText(name);
        } else {
            shinkiKessai2.setText(hyphen);
            shinkiKessai3.setText(hyphen);
        }

        // 親発注_売買区分1
        TextView baibaiKbn1 = (TextView) layout.findViewById(R.id.ifo_baibai1);
        baibaiKbn1.setText(chumonTorokuData.getBaibaiKbn1().getName());

        // OCO1・OCO2発注_売買区分2
        TextView baibaiKbn2 = (TextView) layout.findViewById(R.id.ifo_oco1_baibai);
        TextView baibaiKbn3 = (TextView) layout.findViewById(R.id.ifo_oco2_baibai);
        // The side of both OCO legs comes from index 2 and, unlike the new/settle type, is not
        // null-checked.
        String baibaiName2 = chumonTorokuData.getBaibaiKbn2().getName();
        baibaiKbn2.setText(baibaiName2);
        baibaiKbn3.setText(baibaiName2);

        // IF発注_執行条件
        TextView shikkoCnd1 = (TextView) layout.findViewById(R.id.ifo_shikkocnd);
        FXConstCommon.ShikkoCndEnum shikkoCnd1Enum = chumonTorokuData.getShikkoCnd1();
        shikkoCnd1.setText(shikkoCnd1Enum.getName());

        // IF発注_トリガー価格
        TextView ifTriggerPrice = (TextView) layout.findViewById(R.id.ifo_trigger_price);
        // The IF leg's trigger price shows for TRIGGLE or TRIGGLE_PRICE and the hyphen otherwise.
        // No execution condition is read for the OCO legs in this panel.
        if (shikkoCnd1Enum == FXConstCommon.ShikkoCndEnum.TRIGGLE || shikkoCnd1Enum == FXConstCommon.ShikkoCndEnum.TRIGGLE_PRICE) {
            ifTriggerPrice.setText(chumonTorokuData.getTriggerKakakuKin1());
        } else {
            ifTriggerPrice.setText(hyphen);
        }

        // IF発注_注文価格
        TextView ifChumonPrice = (TextView) layout.findViewById(R.id.ifo_if_price);
        if (shikkoCnd1Enum == FXConstCommon.ShikkoCndEnum.TRIGGLE) {
            ifChumonPrice.setText(hyphen);
        } else {
            ifChumonPrice.setText(chumonTorokuData.getChumonKakakuKin1());
        }

        // OCO1発注_注文価格
        TextView oco1ChumonPrice = (TextView) layout.findViewById(R.id.ifo_oco1_price);
        // OCO prices are printed unconditionally, with no hyphen fallback: OCO1 takes the index-2
        // order price and OCO2 below takes the index-2 trigger price.
        oco1ChumonPrice.setText(chumonTorokuData.getChumonKakakuKin2());

        // OCO2発注_注文価格
        TextView oco2price = (TextView) layout.findViewById(R.id.ifo_oco2_price);
        oco2price.setText(chumonTorokuData.getTriggerKakakuKin2());

        // 注文枚数
        TextView ifNum = (TextView) layout.findViewById(R.id.confirm_ifo_if_num);
        TextView oco1Num = (TextView) layout.findViewById(R.id.confirm_ifo_oco1_num);
        TextView oco2Num = (TextView) layout.findViewById(R.id.confirm_ifo_oco2_num);

        // All three legs show the index-1 quantity, and getChumonNum2 is not read in this panel.
        // With a formatted count of 5, each view shows "5 枚".
        String num = FXCommonUtil.getIntegerDisplayString(chumonTorokuData.getChumonNum1()) + " 枚";
        ifNum.setText(num);
        oco1Num.setText(num);
        oco2Num.setText(num);

        //親注文有効期限
        TextView ifYukokigen = layout.findViewById(R.id.confirm_ifo_if_yukokigen);
        FXConstCommon.ChumonYukoKigenKbnEnum chumonYukoKigenKbnEnum1 = chumonTorokuData.getChumonYukoKigenKbn1();
        String yukokigen = "";
        if(chumonYukoKigenKbnEnum1 == FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME){
            // A specific-time expiry is split over two lines, with the date first and the time
            // after a newline character.
            yukokigen = chumonTorokuData.getYukoKigenDate1() + "\n" + chumonTorokuData.getYukoKigenTime1();
        }else{
            yukokigen = chumonYukoKigenKbnEnum1.getName();
        }

        ifYukokigen.setText(yukokigen);

        //OCO1有効期限
        TextView oco1Yukokigen = layout.findViewById(R.id.confirm_ifo_oco1_yukokigen);
        // The OCO expiry is built once from the index-2 fields and reused for OCO2 below, so the
        // two OCO legs always show identical expiry text.
        FXConstCommon.ChumonYukoKigenKbnEnum chumonYukoKigenKbnEnum2 = chumonTorokuData.getChumonYukoKigenKbn2();
        String yukokigen2 = "";
        if(chumonYukoKigenKbnEnum2 == FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME){
            yukokigen2 = chumonTorokuData.getYukoKigenDate2() + "\n" + chumonTorokuData.getYukoKigenTime2();
        }else{
            yukokigen2 = chumonYukoKigenKbnEnum2.getName();
        }

        oco1Yukokigen.setText(yukokigen2);

        //OCO2有効期限
        TextView oco2Yukokigen = layout.findViewById(R.id.confirm_ifo_oco2_yukokigen);
        oco2Yukokigen.setText(yukokigen2);
    }

    public View getLayout() {
        return layout;
    }
}
