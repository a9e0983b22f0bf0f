/*
 * Binds each PositionInfo to a row of the position list and routes the row's taps back to the
 * owning PositionListActivity. A tap on the whole row opens settlement for that position through
 * activity.kessai. Taps on the select button or its surrounding layout toggle the position's
 * selection flag, gated by activity.canAction. The selection state lives on the PositionInfo
 * itself, so getView redraws it each time a recycled row is bound.
 */
package elnenia.com.fxmobile.accountInfo.positionList;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

/**
 * Gives out views inflated from one row layout and fills them from the list items held by
 * ArrayAdapter.
 */
public class PositionListAdapter extends ArrayAdapter<PositionInfo>
{
    private final LayoutInflater mInflater;
    /**
     * Owning screen: it supplies the application object for the cached user flag and takes the
     * settlement and selection-reset callbacks.
     */
    private final PositionListActivity activity;

    /**
     * コンストラクター
     * @param context Context
     * @param list リスト
     * @param activity 建玉一覧画面
     */
    public PositionListAdapter(Context context, List<PositionInfo> list, PositionListActivity activity)
    {
        // The resource id of 0 is never used because getView inflates its own layout rather than
        // relying on ArrayAdapter's default view.
        super(context, 0, list);
        this.activity = activity;
        mInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Reuses the recycled row when one is given, so every field set below must be set again on
        // each bind; otherwise values from another position would remain.
        if(view == null)
        {
            view = mInflater.inflate(R.layout.layout_position_list, parent, false);
        }
        final PositionInfo info = getItem(position);

        if (info != null)
        {
            ImageButton selectButton = (ImageButton) view.findViewById(R.id.select);
            // The select control is hidden when the cached user flag is set or nothing can be
            // closed (for example a closable quantity of 0). INVISIBLE keeps its space so the
            // columns stay aligned.
            if (((GlobalInfo) activity.getApplication()).isAutonetUserFCached()
                    || info.getKessaiKanoNum() <= 0)
            {
                selectButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                selectButton.setVisibility(View.VISIBLE);
                // The background is set from the model on each bind because the recycled button
                // may still show another row's state.
                if (info.isSelected())
                {
                    selectButton.setBackgroundResource(R.drawable.is_selected);
                }
                else
                {
                    selectButton.setBackgroundResource(R.drawable.not_selected);
                }
                selectButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onSelectClicked(v, info);
                    }
                });
            }
            // The wider layout around the button gets the same handler, which gives a larger tap
            // area. onSelectClicked repeats the visibility conditions, so taps there while the
            // button is hidden change nothing.
            LinearLayout selectButtonlayout = (LinearLayout) view.findViewById(R.id.select_layout);
            selectButtonlayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onSelectClicked(v, info);
                }
            });
            //商品/売買
            TextView shonhinBaibai = (TextView) view.findViewById(R.id.shonhinBaibai);
            // getBaibaiKbn must be non-null here because getName is called on it directly.
            shonhinBaibai.setText(info.getShohinCd() + "/" + info.getBaibaiKbn().getName());
            //建玉数量
            TextView positionNum = (TextView) view.findViewById(R.id.positionNum);
            positionNum.setText(FXCommonUtil.getIntegerDisplayString(info.getPositionNum()));
            //約定レート
            TextView yakujoKakaku = (TextView) view.findViewById(R.id.yakujoKakaku);
            yakujoKakaku.setText(info.getYakujoKakakuKin());
            //評価損益
            TextView hyokaSoneki = (TextView) view.findViewById(R.id.hyokaSoneki);
            String hyoka = FXCommonUtil.getIntegerDisplayString(info.getHyokaSonekiKin());
            hyokaSoneki.setText(hyoka);
            // A loss is detected by a minus sign in the formatted text: "-1,200" is drawn in red
            // and "1,200" in white.
            if (hyoka.indexOf('-') >= 0)
            {
                hyokaSoneki.setTextColor(Color.RED);
            }
            else
            {
                hyokaSoneki.setTextColor(Color.WHITE);
            }
            //約定日時
            TextView yakujoDT = (TextView) view.findViewById(R.id.yakujoDT);
            yakujoDT.setText(info.getYakujoSeritsuDt());
            //決済可能数量
            TextView kessaiKanoNum = (TextView) view.findViewById(R.id.kessaiKanoNum);
            // The int quantity is turned into a String so it can go through the same integer
            // display formatter as the string amounts.
            kessaiKanoNum.setText(FXCommonUtil.getIntegerDisplayString(String.valueOf(info.getKessaiKanoNum())));
            //RATE
            TextView rate = (TextView) view.findViewById(R.id.rate);
            rate.setText(info.getKessaiRate());
            //SP
            TextView sp = (TextView) view.findViewById(R.id.sp);
            sp.setText(FXCommonUtil.getIntegerDisplayString(info.getSpKin()));
            // Unlike the valuation check above, this looks for the sign in the raw spKin value
            // rather than in the formatted text, so spKin must be non-null.
            if (info.getSpKin().indexOf('-') >= 0)
            {
                sp.setTextColor(Color.RED);
            }
            else
            {
                sp.setTextColor(Color.WHITE);
            }

            // A tap anywhere else on the row hands the position to the activity's settlement flow.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.kessai(info);
                }
            });

            // Rows alternate backgrounds by adapter index: 0, 2, 4 get the even drawable and 1, 3
            // the odd one.
            if(position % 2 == 0)
            {
                view.setBackgroundResource(R.drawable.list_even_background_color);
            }
            else
            {
                view.setBackgroundResource(R.drawable.list_odd_background_color);
            }
        }
        return view;
    }

    /**
     * strengthView is either the ImageButton itself or its surrounding layout. findViewById
     * returns the view itself when its id matches, or else searches its children, so the button is
     * found in both cases.
     */
    private void onSelectClicked(View strengthView, PositionInfo info)
    {
        // Taps are ignored entirely while the activity reports that no action is allowed.
        if (!activity.canAction())
        {
            return;
        }
        if (info.isSelected())
        {
            info.setSelected(false);
            // Only deselection tells the activity to reset its select button; selecting a row
            // leaves the activity's button state alone.
            activity.resetBtnSelect(false);
            ImageButton button = (ImageButton) strengthView.findViewById(R.id.select);
            if (button != null)
            {
                button.setBackgroundResource(R.drawable.not_selected);
            }
        }
        else
        {
            //決済可能数量
            int canSinseiNum = info.getKessaiKanoNum();
            // The same conditions as in getView are checked again, so a hidden button cannot be
            // selected through the layout tap.
            if (canSinseiNum > 0
                    && !((GlobalInfo) activity.getApplication()).isAutonetUserFCached())
            {
                info.setSelected(true);
                ImageButton button = (ImageButton) strengthView.findViewById(R.id.select);
                if (button != null)
                {
                    button.setBackgroundResource(R.drawable.is_selected);
                }
            }
        }
    }
}
