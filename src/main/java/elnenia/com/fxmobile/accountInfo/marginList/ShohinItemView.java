/*
 * Renders one currency pair row from a ShohinInfo. It inflates layout_shohin_detail into this
 * frame once and updates four text views on each setData. The pair code is split at its slash, so
 * the trade unit carries the base currency and the tick price carries the quote currency.
 */
package elnenia.com.fxmobile.accountInfo.marginList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

import sinfo.common.util.StringUtil;

/**
 * Itemのレイアウト
 */
public class ShohinItemView extends FrameLayout {

    private final TextView productionTextView;
    private final TextView tradeUnitTextView;
    private final TextView priceQuoteTextView;
    private final TextView marginTransactionTextView;

    public ShohinItemView(final Context context) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_shohin_detail, this);

        productionTextView = (TextView) view.findViewById(R.id.shohin);
        tradeUnitTextView = (TextView) view.findViewById(R.id.trade_unit);
        priceQuoteTextView = (TextView) view.findViewById(R.id.price_quote);
        marginTransactionTextView = (TextView) view.findViewById(R.id.margin_transaction);

    }

    public void setData(final ShohinInfo data) {
        // A null item changes nothing, so the view keeps its previous text.
        if (data != null) {
            //商品コード
            final String shohinCd = data.getShohinCd();
            productionTextView.setText(shohinCd);

            // Expects a code containing a slash. For USD/JPY the index is 3, so trade unit 10000
            // shows as "10000 USD" and tick price 0.001 shows as "0.001 JPY".
            final int slashIndex = shohinCd.indexOf("/");

            //取引単位
            if (!StringUtil.isEmptyIgnoreNull(data.getTradeUnit())) {
                final String tradeUnit = data.getTradeUnit()
                        + " "
                        + shohinCd.substring(0, slashIndex);
                tradeUnitTextView.setText(tradeUnit);
            } else {
                // A missing value shows the hyphen string instead of a bare currency.
                tradeUnitTextView.setText(getContext().getString(R.string.hyphen));
            }

            //気配値段
            if (!StringUtil.isEmptyIgnoreNull(data.getPriceQuotation())) {
                final String priceQuote = data.getPriceQuotation()
                        + " "
                        + shohinCd.substring(slashIndex + 1);
                priceQuoteTextView.setText(priceQuote);
            } else {
                priceQuoteTextView.setText(getContext().getString(R.string.hyphen));
            }

            //必要証拠金
            marginTransactionTextView.setText(data.getMarginTransaction());

        }
    }

}
