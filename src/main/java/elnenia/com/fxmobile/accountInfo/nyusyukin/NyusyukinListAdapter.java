/*
 * Binds each NyusyukinData in the shared list to a detail row. It turns the stored subject and
 * payment-side codes into names through the FXConstCommon enums, and the amount into an integer
 * display string. Rows alternate between two background drawables.
 */
package elnenia.com.fxmobile.accountInfo.nyusyukin;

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

/**
 * 账户信息->入金出金历史明細List Adapter
 *
 */
public class NyusyukinListAdapter extends ArrayAdapter<NyusyukinData> {

    private final LayoutInflater mInflater;

    public NyusyukinListAdapter(Context context, List<NyusyukinData> objects) {
        // Passes 0 as the layout resource because getView always inflates or reuses its own row
        // layout.
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when no recycled row is given; otherwise the old row's views are
        // overwritten below.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.layout_nyusyukin_detail, parent, false);

        }
        NyusyukinData nyusyukinData = this.getItem(position);
        if (null != nyusyukinData) {
            TextView transferDateTv = convertView.findViewById(R.id.transfer_date);
            transferDateTv.setText(nyusyukinData.getValueYmdDate());

            TextView nyusyukinDateTv = convertView.findViewById(R.id.nyusyukin_date);
            nyusyukinDateTv.setText(nyusyukinData.getNyusyukinDateTime());

            TextView subjectTv = convertView.findViewById(R.id.subject);
            subjectTv.setText(FXConstCommon.CashFlowTypeEnum.getName(nyusyukinData.getSubject()));

            TextView type = convertView.findViewById(R.id.nyukin_syukin_type);
            type.setText(FXConstCommon.PaymentSideEnum.getName(nyusyukinData.getPaymentSide()));

            TextView nyukinSyukinGakuTv = convertView.findViewById(R.id.nyukin_syukin_gaku);
            nyukinSyukinGakuTv.setText(FXCommonUtil.getIntegerDisplayString(nyusyukinData.getNyusyukinGaku()));

        }
        /* 「入金出」の明細リスト中、各行のフォーマットは次のとおり：
           偶数番号の数行のフォーマットは１である。奇数番号の数行は２である。*/
        if (position % 2 == 0) {
            // The background is set on every call, recycled rows included, so a reused row never
            // keeps the other stripe.
            convertView.setBackgroundResource(R.drawable.list_even_background_color);
        } else {
            convertView.setBackgroundResource(R.drawable.list_odd_background_color);
        }

        return convertView;
    }

}
