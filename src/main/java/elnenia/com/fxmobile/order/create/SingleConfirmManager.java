/*
 * Builds the detail view for one order from a ChumonTorokuData, using either the streaming layout
 * or the normal single-order layout. Both layouts show the getBaibaiKbn1 name, the
 * getShinkiKessaiKbn1 name, the price and the order count. Only the normal layout goes on to fill
 * the execution condition, trigger price, trail and expiry fields. The caller adds the view from
 * getLayout to its own container.
 */
package elnenia.com.fxmobile.order.create;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.fxmobile.common.FXConstCommon.TrailChumonUmuFlgEnum;
import elnenia.com.fxmobile.order.common.ChumonTorokuData;
import elnenia.com.fxmobile.util.FXCommonUtil;

public class SingleConfirmManager{

    private final View layout;

    public SingleConfirmManager(Activity activity, ChumonTorokuData order, boolean isStreaming){
        TextView baibaiTv;
        TextView shikkoCndTv;
        TextView shikkokakakuTv;
        TextView chumonNumTv;

        // Both layouts hold the same four fields under different ids, so the four locals are bound
        // per layout and filled by the shared code below.
        if(isStreaming){
            layout = LayoutInflater.from(activity).inflate(R.layout.layout_streaming_order_confirm, null);
            baibaiTv = (TextView) layout.findViewById(R.id.streaming_baibai);
            shikkoCndTv = (TextView) layout.findViewById(R.id.streaming_shinki_kessai);
            shikkokakakuTv = (TextView) layout.findViewById(R.id.streaming_price);
            chumonNumTv = (TextView) layout.findViewById(R.id.streaming_num);

        }else{
            layout = LayoutInflater.from(activity).inflate(R.layout.layout_single_order_confirm, null);
            baibaiTv = (TextView) layout.findViewById(R.id.single_baibai);
            shikkoCndTv = (TextView) layout.findViewById(R.id.single_shinki_kessai);
            shikkokakakuTv = (TextView) layout.findViewById(R.id.confirm_single_kakaku);
            chumonNumTv = (TextView) layout.findViewById(R.id.confirm_single_num);

        }
        baibaiTv.setText(order.getBaibaiKbn1().getName());// 売買区分
        // A null value shows a literal hyphen here, while the later defaults use the hyphen string
        // resource.
        if (order.getShinkiKessaiKbn1() == null) {
            shikkoCndTv.setText("-");// 新規決
        } else {
            shikkoCndTv.setText(order.getShinkiKessaiKbn1().getName());// 新規決
        }
        shikkokakakuTv.setText(order.getChumonKakakuKin1());// 注文価格

        // The count is formatted by FXCommonUtil.getIntegerDisplayString and followed by the 枚
        // unit.
        chumonNumTv.setText(String.format("%s 枚", FXCommonUtil.getIntegerDisplayString(order.getChumonNum1())));// 注文枚数/lot

        // The streaming layout stops here, so it has no execution-condition, trigger, trail or
        // expiry fields.
        if (isStreaming) {
            return;
        }
        String hyphen = activity.getString(R.string.hyphen);
        // The local is reused for the execution-condition view; the field set earlier keeps its
        // text.
        shikkoCndTv = (TextView) layout.findViewById(R.id.single_shikkocnd);
        ShikkoCndEnum shikkoCndEnum = order.getShikkoCnd1();
        shikkoCndTv.setText(shikkoCndEnum.getName());// 執行条件

        TextView tiggeleKakakuTv = (TextView) layout.findViewById(R.id.confirm_single_trigger_price);
        TextView trailUmuTv = (TextView) layout.findViewById(R.id.trail_umu);
        TextView neHabaTv = (TextView) layout.findViewById(R.id.trail_nehaba);

        // Trigger, trail flag and trail width start as hyphens and change only for the conditions
        // below, so any other condition shows three hyphens plus its price.
        tiggeleKakakuTv.setText(hyphen);
        trailUmuTv.setText(hyphen);
        neHabaTv.setText(hyphen);

        // MARKET_PRICE hides the price. TRIGGLE shows the trigger price instead of the price, plus
        // the trail flag. TRIGGLE_PRICE shows both the trigger and the price.
        if (shikkoCndEnum == ShikkoCndEnum.MARKET_PRICE) {
            shikkokakakuTv.setText(hyphen);

        } else if (shikkoCndEnum == ShikkoCndEnum.TRIGGLE) {

            tiggeleKakakuTv.setText(order.getTriggerKakakuKin1());// ﾄﾘｶﾞｰ価格
            shikkokakakuTv.setText(hyphen);
            TrailChumonUmuFlgEnum trailChumonUmuFlgEnum = order.getTrailChumonUmuFlg();
            trailUmuTv.setText(trailChumonUmuFlgEnum.getName());// トレール注文有無

            // The trail width shows only when the trail flag is YES.
            if (trailChumonUmuFlgEnum == TrailChumonUmuFlgEnum.YES) {
                neHabaTv.setText(order.getTrailNehabaKin());// トレール値幅
            } else {
                neHabaTv.setText(hyphen);// トレール値幅
            }
        } else if(shikkoCndEnum == ShikkoCndEnum.TRIGGLE_PRICE) {
            tiggeleKakakuTv.setText(order.getTriggerKakakuKin1());// ﾄﾘｶﾞｰ価格
        }

        TextView yukoKigenTv = (TextView) layout.findViewById(R.id.confirm_single_yukokigen);
        ChumonYukoKigenKbnEnum chumonYukoKigenKbnEnum = order.getChumonYukoKigenKbn1();
        // SPECIFY_TIME shows the date and time joined by a space; any other kind shows its enum
        // name.
        if (chumonYukoKigenKbnEnum == ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
            yukoKigenTv.setText(String.format("%s %s",
                    order.getYukoKigenDate1(), order.getYukoKigenTime1()));

        } else {
            yukoKigenTv.setText(chumonYukoKigenKbnEnum.getName());// 有効期限
        }
    }

    public View getLayout(){
        return layout;
    }

}
