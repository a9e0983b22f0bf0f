/*
 * Builds a confirmation panel for a two-leg order, a parent leg (index 1) and a child leg (index
 * 2), by inflating a layout once in the constructor and copying values from ChumonTorokuData into
 * its text views. Both legs are filled the same way: new/settle type, side, execution condition,
 * trigger and order prices chosen by that condition, quantity and expiry. Only the inflated view
 * is kept, and the screen fetches it through getLayout, so later changes to the data object do not
 * reach the panel.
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
 * 発注確認画面内でIFDの情報を表示するためのマネージャクラスです
 */
public class IfdConfirmManager {

    /**
     * Root of the inflated panel. It is set once in the constructor and returned unchanged by
     * getLayout.
     */
    private final View layout;

    /**
     * 初期化処理
     *
     * @param activity 当画面のアクティビティ
     */
    public IfdConfirmManager(Activity activity,final ChumonTorokuData chumonTorokuData) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent, so the caller must attach the returned view itself, and the
        // root's XML layout attributes are not applied against any container.
        layout = inflater.inflate(R.layout.layout_ifd_order_confirm, null);

        // 親発注_新規決済区分
        TextView shinkiKessai1 = (TextView) layout.findViewById(R.id.ifd_comfirm_if_shinkikessai);
        // Placeholder shown wherever a field has no value for the chosen order type. It is read
        // once and reused by every branch below.
        String hyphen = activity.getString(R.string.hyphen);
        // Only the new/settle type is null-checked. Side, execution condition and expiry type
        // below are dereferenced directly, so any of them being null makes the constructor throw
        // NullPointerException.
        if(chumonTorokuData.getShinkiKessaiKbn1() == null){
            shinkiKessai1.setText(hyphen);
        }else {
            shinkiKessai1.setText(((chumonTorokuData.getShinkiKessaiKbn1().getName())));
        }

        // 子発注_新規決済区分
        TextView shinkiKessai2 = (TextView) layout.findViewById(R.id.ifd_comfirm_done_shinkikessai);
        if(chumonTorokuData.getShinkiKessaiKbn2() == null){
            shinkiKessai2.setText(hyphen);
        }else {
            shinkiKessai2.setText(((chumonTorokuData.getShinkiKessaiKbn2().getName())));
        }

        // 親発注_売買区分1
        TextView baibaiKbn1 = (TextView) layout.findViewById(R.id.ifd_if_baibai);
        baibaiKbn1.setText(chumonTorokuData.getBaibaiKbn1().getName());

        // 子発注_売買区分2
        TextView baibaiKbn2 = (TextView) layout.findViewById(R.id.ifd_done_baibai);
        baibaiKbn2.setText(chumonTorokuData.getBaibaiKbn2().getName());

        // 親発注_執行条件
        TextView shikkoCnd1 = (TextView) layout.findViewById(R.id.ifd_if_shikkocnd);
        FXConstCommon.ShikkoCndEnum shikkoCnd1Enum = chumonTorokuData.getShikkoCnd1();
        shikkoCnd1.setText(shikkoCnd1Enum.getName());

        // 子発注_執行条件
        TextView shikkoCnd2 = (TextView) layout.findViewById(R.id.ifd_done_shikkocnd);
        FXConstCommon.ShikkoCndEnum shikkoCnd2Enum = chumonTorokuData.getShikkoCnd2();
        shikkoCnd2.setText(shikkoCnd2Enum.getName());

        // 親発注_トリガー価格
        AutoShrinkTextView ifTriggerPrice = (AutoShrinkTextView) layout.findViewById(R.id.confirm_ifd_if_trigger_price);
        // The trigger price shows only for TRIGGLE and TRIGGLE_PRICE. For any other execution
        // condition the hyphen is shown, even if a trigger value is stored.
        if (shikkoCnd1Enum == FXConstCommon.ShikkoCndEnum.TRIGGLE || shikkoCnd1Enum == FXConstCommon.ShikkoCndEnum.TRIGGLE_PRICE) {
            ifTriggerPrice.setText(chumonTorokuData.getTriggerKakakuKin1());
        } else {
            ifTriggerPrice.setText(hyphen);
        }

        // 子発注_トリガー価格
        AutoShrinkTextView doneTriggerPrice = (AutoShrinkTextView) layout.findViewById(R.id.confirm_ifd_done_trigger_price);
        if (shikkoCnd2Enum == FXConstCommon.ShikkoCndEnum.TRIGGLE || shikkoCnd2Enum == FXConstCommon.ShikkoCndEnum.TRIGGLE_PRICE) {
            doneTriggerPrice.setText(chumonTorokuData.getTriggerKakakuKin2());
        } else {
            doneTriggerPrice.setText(hyphen);
        }

        // 親発注_注文価格
        AutoShrinkTextView ifChumonPrice = (AutoShrinkTextView) layout.findViewById(R.id.confirm_ifd_if_price);
        // The order price is hidden only for TRIGGLE. TRIGGLE_PRICE shows both a trigger and an
        // order price, and every other condition shows the order price alone.
        if (shikkoCnd1Enum == FXConstCommon.ShikkoCndEnum.TRIGGLE) {
            ifChumonPrice.setText(hyphen);
        } else {
            ifChumonPrice.setText(chumonTorokuData.getChumonKakakuKin1());
        }

        // 子発注_注文価格
        AutoShrinkTextView doneChumonPrice = (AutoShrinkTextView) layout.findViewById(R.id.confirm_ifd_done_price);
        if (shikkoCnd2Enum == FXConstCommon.ShikkoCndEnum.TRIGGLE) {
            doneChumonPrice.setText(hyphen);
        } else {
            doneChumonPrice.setText(chumonTorokuData.getChumonKakakuKin2());
        }

        // 親注文枚数
        TextView ifNum = (TextView) layout.findViewById(R.id.confirm_ifd_if_num);
        // Each leg uses its own count, followed by a space and the unit, so a count formatted as
        // 10 appears as "10 枚".
        ifNum.setText(String.format("%s 枚", FXCommonUtil.getIntegerDisplayString(chumonTorokuData.getChumonNum1())));

        // 子注文枚数
        TextView doneNum = (TextView) layout.findViewById(R.id.confirm_ifd_done_num);
        doneNum.setText(String.format("%s 枚", FXCommonUtil.getIntegerDisplayString(chumonTorokuData.getChumonNum2())));

        //親注文有効期限
        AutoShrinkTextView ifYukokigen = layout.findViewById(R.id.confirm_ifd_if_yukokigen);
        FXConstCommon.ChumonYukoKigenKbnEnum ifYukokigenKbn = chumonTorokuData.getChumonYukoKigenKbn1();
        // A specific-time expiry prints date and time on one line separated by a space. Any other
        // expiry type prints that type's name instead.
        if(ifYukokigenKbn == FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME){
            ifYukokigen.setText(String.format("%s %s", chumonTorokuData.getYukoKigenDate1(), chumonTorokuData.getYukoKigenTime1()));
        }else{
            ifYukokigen.setText(ifYukokigenKbn.getName());
        }

        //子注文有効期限
        AutoShrinkTextView doneYukokigen = layout.findViewById(R.id.confirm_ifd_done_yukokigen);
        FXConstCommon.ChumonYukoKigenKbnEnum doneYukokigenKbn = chumonTorokuData.getChumonYukoKigenKbn2();
        if(doneYukokigenKbn == FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME){
            doneYukokigen.setText(String.format("%s %s", chumonTorokuData.getYukoKigenDate2(), chumonTorokuData.getYukoKigenTime2()));
        }else{
            doneYukokigen.setText(doneYukokigenKbn.getName());
        }
    }



    /**
     * Returns the same view on every call, and it is not attached to any parent here.
     */
    public View getLayout() {
        return layout;
    }
}
