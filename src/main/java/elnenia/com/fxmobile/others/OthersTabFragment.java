/*
 * Builds the "Other" tab's menu list and routes taps. initComponent adds items in a fixed order,
 * and each builder records its row index by post-incrementing pos into its own field. onItemClick
 * compares the tapped position against those fields and then opens an activity, confirms and opens
 * a URL, or logs out. Because indexes follow call order, reordering the add calls moves menu rows
 * without changing onItemClick.
 */
package elnenia.com.fxmobile.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.base.BaseUtil;
import elnenia.com.fxmobile.base.FxApplicationInfo;
import elnenia.com.fxmobile.common.BaseFragment;
import elnenia.com.fxmobile.others.news.NewsActivity;
import elnenia.com.fxmobile.others.notice.NotificationActivity;
import elnenia.com.fxmobile.others.setting.SettingActivity;
import elnenia.com.fxmobile.others.syukin.SyukinActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.common.util.StringUtil;

/**
 * タブ「その他」.
 */
public class OthersTabFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private Activity mActivity;
    /**
     * Running row counter, reset to 0 in initComponent so indexes restart on each view creation.
     */
    private int pos = 0;
    private Resources res;
    /**
     * Row index fields; all are 0 until initComponent runs the builders.
     */
    private int newsPos;
    private int calendarPos;
    private int alartPos;
    private int settingPos;
    private int nyukinPos;
    private int syukinPos;
    private int homePagePos;
    private int helpPos;
    private int blogPos;
    private int warningPos;
    private int logoutPos;

    public static OthersTabFragment newInstance(Bundle args) {
        OthersTabFragment fragment = new OthersTabFragment();
        Bundle bundle = new Bundle();
        if (args != null) {
            bundle.putAll(args);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Falls back to getActivity when the context is not an Activity.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            mActivity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_others, container, false);
        initComponent(view);

        return view;
    }

    private void initComponent(View view) {
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        List<ItemBeanOther> objects = new ArrayList<>();

        // ArrayAdapter keeps this list as its backing store, so items added below appear in the
        // list.
        OtherAdapter mAdapter = new OtherAdapter(mActivity.getApplicationContext(), objects);
        listView.setAdapter(mAdapter);

        // Must be set before the builders run, because each one calls res.getString.
        res = getResources();

        pos = 0;

        // Resulting indexes: news 0, calendar 1, blog 2, alart 3, setting 4, nyukin 5, syukin 6,
        // help 7, warning 8, homePage 9, logout 10.
        objects.add(getNews());
        objects.add(getCalendar());
        objects.add(getBlogUrl());
        objects.add(getAlart());
        objects.add(getSetting());
        objects.add(getNyukin());
        objects.add(getSyukin());
        objects.add(getHelp());
        objects.add(getWarning());
        objects.add(getHomePage());
        objects.add(getLogout());
    }

    /**
     * ニュース
     *
     * @return news
     */
    private ItemBeanOther getNews() {
        ItemBeanOther beanOther = new ItemBeanOther();
        beanOther.setMenuImage(ContextCompat.getDrawable(mActivity, R.drawable.icon_news));
        beanOther.setMenuTitle(res.getString(R.string.news));
        // Post-increment: newsPos takes the current value (0) and pos becomes 1 for the next
        // builder.
        newsPos = pos++;
        return beanOther;
    }

    /**
     * 経済指標カレンダー
     *
     * @return calendar
     */
    private ItemBeanOther getCalendar() {
        ItemBeanOther beanOther = new ItemBeanOther();
        beanOther.setMenuImage(ContextCompat.getDrawable(mActivity, R.drawable.icon_calendar));
        beanOther.setMenuTitle(res.getString(R.string.economic_indicators_calendar));
        calendarPos = pos++;
        return beanOther;
    }

    /**
     * 通知
     *
     * @return alart
     */
    private ItemBeanOther getAlart() {
        ItemBeanOther beanOther = new ItemBeanOther();
        beanOther.setMenuImage(ContextCompat.getDrawable(mActivity, R.drawable.icon_alart));
        beanOther.setMenuTitle(res.getString(R.string.notification));
        alartPos = pos++;
        return beanOther;
    }

    /**
     * 設定
     *
     * @return setting
     */
    private ItemBeanOther getSetting() {
        ItemBeanOther beanOther = new ItemBeanOther();
        beanOther.setMenuImage(ContextCompat.getDrawable(mActivity, R.drawable.icon_setup));
        beanOther.setMenuTitle(res.getString(R.string.setting));
        settingPos = pos++;
        return beanOther;
    }

    /**
     * 入金
     *
     * @return nyukin
     */
    private ItemBeanOther getNyukin() {
        ItemBeanOther beanOther = new ItemBeanOther();
        beanOther.setMenuImage(ContextCompat.getDrawable(mActivity, R.drawable.icon_deposit));
        beanOther.setMenuTitle(res.getString(R.string.nyukin));
        nyukinPos = pos++;
        return beanOther;
    }

    /**
     * 出金
     *
     * @return syukin
     */
    private ItemBeanOther getSyukin() {
        ItemBeanOther beanOther = new ItemBeanOther();
        beanOther.setMenuImage(ContextCompat.getDrawable(mActivity, R.drawable.icon_withdrawal));
        beanOther.setMenuTitle(res.getString(R.string.syukin));
        syukinPos = pos++;
        return beanOther;
    }

    /**
     * ホームページ
     *
     * @return home page
     */
    private ItemBeanOther getHomePage() {
        ItemBeanOther beanOther = new ItemBeanOther();
        beanOther.setMenuImage(ContextCompat.getDrawable(mActivity, R.drawable.icon_homepage));
        beanOther.setMenuTitle(res.getString(R.string.home_page));
        homePagePos = pos++;
        return beanOther;
    }

    /**
     * 取引マニュアル
     *
     * @return help
     */
    private ItemBeanOther getHelp() {
        ItemBeanOther beanOther = new ItemBeanOther();
        beanOther.setMenuImage(ContextCompat.getDrawable(mActivity, R.drawable.icon_help));
        beanOther.setMenuTitle(res.getString(R.string.manual));
        helpPos = pos++;
        return beanOther;
    }

    /**
     * ブログ
     *
     * @return blog
     */
    private ItemBeanOther getBlogUrl() {
        ItemBeanOther beanOther = new ItemBeanOther();
        beanOther.setMenuImage(ContextCompat.getDrawable(mActivity, R.drawable.icon_blog));
        beanOther.setMenuTitle(res.getString(R.string.fx_info));
        // Called third in initComponent, so blogPos is 2 even though the builder is declared
        // later.
        blogPos = pos++;
        return beanOther;
    }

    /**
     * ご意見・ご要望
     *
     * @return warning
     */
    private ItemBeanOther getWarning() {
        ItemBeanOther beanOther = new ItemBeanOther();
        beanOther.setMenuImage(ContextCompat.getDrawable(mActivity, R.drawable.icon_goyiken));
        beanOther.setMenuTitle(res.getString(R.string.comment));
        warningPos = pos++;
        return beanOther;
    }

    /**
     * ログアウト
     *
     * @return logout
     */
    private ItemBeanOther getLogout() {
        ItemBeanOther beanOther = new ItemBeanOther();
        beanOther.setMenuImage(ContextCompat.getDrawable(mActivity, R.drawable.icon_logout));
        beanOther.setMenuTitle(res.getString(R.string.logout));
        logoutPos = pos++;
        return beanOther;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each index comes from a distinct pos value, so at most one branch matches a tap.
        if (position == newsPos) {
            startActivity(NewsActivity.class);

        } else if (position == blogPos) {
            showUrl(FxApplicationInfo.getInstance().getBlogUrl());

        } else if (position == calendarPos) {
            showUrl(FxApplicationInfo.getInstance().getCalendarUrl());

        } else if (position == alartPos) {
            startActivity(NotificationActivity.class);

        } else if (position == settingPos) {
            startActivity(SettingActivity.class);

        } else if (position == nyukinPos) {

            // The deposit row uses the withdrawal URL plus a fixed query and fragment; nothing
            // happens when that URL is empty or null.
            String url = FxApplicationInfo.getInstance().getWithdrawalUrl();
            if (!StringUtil.isEmptyIgnoreNull(url)) {
                showUrl(url + "?hidePayment=true&hideClose=true&type=FOE#/deposits-withdrawals/payment");
            }
        } else if (position == syukinPos) {
            startActivity(SyukinActivity.class);

        } else if (position == helpPos) {
            showUrl(FxApplicationInfo.getInstance().getManualUrl());

        } else if (position == warningPos) {
            startActivity(CommentDemandActivity.class);

        } else if (position == homePagePos) {
            showUrl(FxApplicationInfo.getInstance().getHomePageUrl());

        } else if (position == logoutPos) {
            // Logout goes through the shared menu logout helper with flag true.
            BaseUtil.logoutFromMenu(mActivity, true);
        }
    }

    /**
     * Null or empty URLs are ignored; otherwise the page opens only after the user accepts the
     * dialog, and "Cancel" just closes it.
     */
    private void showUrl(final String strUrl) {
        if (StringUtil.isEmptyIgnoreNull(strUrl)) {
            return;
        }

        FXCommonUtil.showDialog(null, "Webサイトを開きますか?", null, "Cancel", getActivity(),
                (dialog, which) -> FXCommonUtil.moveToWeb(mActivity, strUrl), null);
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an instance already in the task come forward and clears the
     * activities above it, instead of stacking a duplicate.
     */
    private void startActivity(Class<?> clazz) {
        Intent intent = new Intent(mActivity, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
