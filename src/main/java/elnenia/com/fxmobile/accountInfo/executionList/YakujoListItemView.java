/*
 * Draws one execution history row. The constructor inflates the row layout into this frame once
 * and keeps its seven text views; setData, called by YakujoListAdapter for each position, copies a
 * YakujoInfo into them and picks a striped background from the row index.
 */
package elnenia.com.fxmobile.accountInfo.executionList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

/**
 * 約定履歴一覧画面アイテムViewクラス
 */
public class YakujoListItemView extends FrameLayout {

    /**
     * 通貨ペア
     */
    private final TextView currencyPairTextView;

    /**
     * 約定価格
     */
    private final TextView executionPriceTextView;

    /**
     * 売買
     */
    private final TextView buySellTypeTextView;

    /**
     * 約定数
     */
    private final TextView executionNumberTextView;

    /**
     * 為替損益
     */
    private final TextView baseSettlePlTextView;

    /**
     * スワップ額
     */
    private final TextView swapTextView;

    /**
     * 約定日時
     */
    private final TextView executionDatetimeTextView;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public YakujoListItemView(Context context) {

        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout to the frame and returns the frame,
        // so the lookups below search this view's own children.
        View rootView = inflater.inflate(R.layout.layout_yakujo_history_list, this);

        currencyPairTextView = (TextView) rootView.findViewById(R.id.shohin);
        executionPriceTextView = (TextView) rootView.findViewById(R.id.yakujo_kakaku);
        buySellTypeTextView = (TextView) rootView.findViewById(R.id.baibai);
        executionNumberTextView = (TextView) rootView.findViewById(R.id.yakujo_num);
        baseSettlePlTextView = (TextView) rootView.findViewById(R.id.kawase_soneki);
        swapTextView = (TextView) rootView.findViewById(R.id.swap);
        executionDatetimeTextView = (TextView) rootView.findViewById(R.id.yakujo_dt);

    }

    /**
     * データを設定する
     *
     * @param data データ
     * @param index 行番号
     */
    public void setData(YakujoInfo data, int index) {

        // With null data the text views keep whatever they showed before; only the background is
        // updated.
        if (data != null) {

            currencyPairTextView.setText(data.getShohinCD());
            executionPriceTextView.setText(data.getYakujoKakakuKin());
            // Joins the new/settle type and the buy/sell type with a slash, new/settle first.
            buySellTypeTextView.setText(String.format("%s/%s", data.getShinkiKessaiKbn(), data.getBaibaiKbn()));
            executionNumberTextView.setText(data.getYakujyoNum());


            baseSettlePlTextView.setText(data.getKawaseSoneki());
            // The colours come from YakujoInfo and stay white unless its colour setters were
            // called.
            baseSettlePlTextView.setTextColor(data.getKawaseSonekiColor());

            swapTextView.setText(data.getSpKin());
            swapTextView.setTextColor(data.getSpColor());

            executionDatetimeTextView.setText(data.getYakujoSeritsuDtForList());

        }


        // 行背景
        if (index % 2 == 0) {
            this.setBackgroundResource(R.drawable.list_even_background_color);
        } else {
            this.setBackgroundResource(R.drawable.list_odd_background_color);
        }
    }
}
