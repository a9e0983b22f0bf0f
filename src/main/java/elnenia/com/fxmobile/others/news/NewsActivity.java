/*
 * Shows a news list that switches between two sources with two buttons. In "GI24" mode the list
 * comes page by page from the default client agent. In the other mode an XML news service is asked
 * first for a master index, then for one headline file per listed date, and those headlines are
 * merged into the displayed list. onResume starts a repeating timer that runs doRequest on the
 * main thread unless isRequesting is set, and onPause cancels it. Tapping a row first fills the
 * member intent and then requests the article; the reply handler puts the article into that intent
 * and starts NewsReadActivity.
 */
package elnenia.com.fxmobile.others.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.AccountUtil;
import elnenia.com.fxmobile.base.FxApplicationInfo;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseListActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.PropertySet;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.SimplePropertySet;
import sinfo.clientagent.ovalnews.NewsListener;
import sinfo.clientagent.ovalnews.NewsService;
import sinfo.clientagent.ovalnews.impl.OvalNewsService;
import sinfo.common.exceptions.SystemException;
import sinfo.common.fastxml.XmlDocument;
import sinfo.common.fastxml.XmlElement;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;
import sinfo.common.util.SystemUtil;

/**
 * ニュース
 */
public class NewsActivity extends ModalBaseListActivity implements NewsListener,
        android.widget.AdapterView.OnItemClickListener, View.OnClickListener,
        AsyncReplyHandler {

    // ニュース自動リクエスト間隔
    private static final int NEWS_REQUEST_INTERVAL = 180;
    /**
     * Category label shared by several paths: headLineProcess overwrites it for each article, and
     * onItemClick sets it to the tapped row's category so onNewsDetailReceived can append it to
     * the date.
     */
    private String refcd = ""; // カテゴリ
    /**
     * Kept newest first. The first round fills it whole; later rounds merge into it in
     * onNewsHeaderLineReceived.
     */
    private final List<ItemBeanNews> newsDataList = new ArrayList<>(); // News一覧全データリスト
    /**
     * Collects the articles from every headline file of one refresh round; it is merged into
     * newsDataList once the last file arrives, then emptied.
     */
    private final List<ItemBeanNews> tempNewsDataList = new ArrayList<>(); // 一時News一覧データリスト
    private NewsAdapter newsAdapter; // アダプター
    private NewsService newsService;
    private ListView listView;
    private LinearLayout progressLayout; // Progress一覧
    private TextView newsTypeTextView; // News分類
    /**
     * Names of news-service files requested but not yet answered. A new eProfit-FX round starts
     * only when this is empty, and the merge runs when it drains back to empty.
     */
    private final Set<String> pendingFiles = new HashSet<>();
    private TimerTask timerTask; // タイマー
    /**
     * Values read from the current master index; oldNewsInfo holds the latest values from the last
     * finished merge and is the baseline for deciding what to re-fetch.
     */
    private final MasterIndexBean newsInfo = new MasterIndexBean(); // マスターインデックス
    private final MasterIndexBean oldNewsInfo = new MasterIndexBean(); // 古いマスターインデックス
    /**
     * Created in onItemClick before the detail request is sent, so it already exists when the
     * detail reply fills it.
     */
    private Intent intent;
    private Button backButton; // 「戻る」ボタン
    private Button eProfitFxButton; // "eProfit-FX"ボタン
    private Button gi24Button; // "GI24"ボタン

    /**
     * True selects the paged client-agent source; false selects the XML news service.
     */
    private boolean isGI24 = true;

    /**
     * In-flight page requests keyed by page number; onReply ignores a page reply whose key is no
     * longer here.
     */
    private final SparseArray<AsyncRequestOperation> requestArray = new SparseArray<>();

    /**
     * Pages still awaited. It is set to totalPageCount when page 0 is answered and decremented
     * once per page reply.
     */
    private int pageCount = 0;

    /**
     * Number of 1000-row pages, rounded up from the totalCount field of the page 0 reply.
     */
    private int totalPageCount = 0;

    /**
     * Next page number to send; it is also the cookie that onReply casts back to int.
     */
    private int requestPageNo = 0;

    /**
     * Page lists keyed by page number; SparseArray keeps keys sorted, so iterating by index joins
     * the pages in order.
     */
    private final SparseArray<List<ItemBeanNews>> dataArray = new SparseArray<>();

    /**
     * Once set, requestGI24 sends no more pages and further timeout/error dialogs are suppressed,
     * until doRequest or requestGI24Detail clears it.
     */
    private boolean isError = false;

    private NewsAdapter gi24Adapter;

    /**
     * Sent as fromDate; it stays empty when the application has no login date.
     */
    private String prevLoginDate = "";

    /**
     * The timer task skips doRequest while this is true.
     */
    private boolean isRequesting = false;

    private final List<ItemBeanNews> gi24DataList = new ArrayList<>();

    /**
     * Outstanding detail request; onReply handles a detail reply only while this is non-null.
     */
    private AsyncRequestOperation gi24NewsDetailRequest;

    // 画面切替フラグ
    private int switchingCount = 0;

    /**
     * マスターインデックス
     */
    public static class MasterIndexBean {
        /**
         * These strings are compared lexicographically with String.compareTo in
         * onNewsMasterIndexReceived and onNewsHeaderLineReceived.
         */
        private String latestUpdateDate = null; // 最新ニュースの日付
        private String latestUpdateTime = null; // 最新ニュースの時間
        private String oldestUpdateDate = null; // 最古ニュースの日付

        // getters and setters
        public String getLatestUpdateDate() {
            return latestUpdateDate;
        }

        public void setLatestUpdateDate(String latestUpdateDate) {
            this.latestUpdateDate = latestUpdateDate;
        }

        public String getLatestUpdateTime() {
            return latestUpdateTime;
        }

        public void setLatestUpdateTime(String latestUpdateTime) {
            this.latestUpdateTime = latestUpdateTime;
        }

        public String getOldestUpdateDate() {
            return oldestUpdateDate;
        }

        public void setOldestUpdateDate(String oldestUpdateDate) {
            this.oldestUpdateDate = oldestUpdateDate;
        }

        /**
         * Once the saved copy has a null latest date or time, onNewsMasterIndexReceived requests
         * every date in range.
         */
        public void clear() {
            this.latestUpdateDate = null;
            this.latestUpdateTime = null;
            this.oldestUpdateDate = null;
        }
    }

    /**
     * onCreate()メソット
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // hasEnoughMem comes from the base class; when it is false no views are bound, and
        // onPause, reRequest and back check the same flag.
        super.onCreate(savedInstanceState);

        if (hasEnoughMem) {

            // 画面をセットする
            setContentView(R.layout.layout_news);
            listView = findViewById(android.R.id.list); // リストビューIDをセットする
            listView.setOnItemClickListener(this);
            // Each adapter wraps its own list; onClick swaps the ListView between them when the
            // mode changes.
            this.gi24Adapter = new NewsAdapter(this.getApplicationContext(), gi24DataList); // アダプタを初期化する
            this.newsAdapter = new NewsAdapter(this.getApplicationContext(), newsDataList); // アダプタを初期化する
            listView.setAdapter(gi24Adapter);

            progressLayout = findViewById(R.id.news_progress);
            // Registering this activity as listener makes the overlay clickable; onClick has no
            // branch for its id, so a tap on it does nothing.
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setOnClickListener(this);

            backButton = findViewById(R.id.btn_back);
            backButton.setText(getString(R.string.other));
            backButton.setOnClickListener(this);

            gi24Button = findViewById(R.id.gi24_button);
            gi24Button.setOnClickListener(this);

            eProfitFxButton = findViewById(R.id.e_profit_fx_button);
            eProfitFxButton.setOnClickListener(this);

            newsTypeTextView = findViewById(R.id.news_type);

            // Getting a login date yields prevLoginDate, the fromDate of each page request.
            String date = ((GlobalInfo) this.getApplication()).getLoginDate();
            if (!StringUtil.isEmptyIgnoreNull(date)) {
                // 2日分取りに来る
                prevLoginDate = AccountUtil.getPreNDate(date, 2);
            }

            // This only sets the flag, label and colours; the first load comes from the timer task
            // that onResume schedules with zero delay.
            setNewsMode(true);
        }

    }

    /**
     * Starts one refresh round for the current mode; the timer and the mode buttons call it.
     */
    private void doRequest() {
        progressLayout.setVisibility(View.VISIBLE);

        isRequesting = true;

        // Bumping the counter makes any delayed pagingRequest runnable from an earlier round see a
        // different value and not send its page.
        switchingCount++;

        if (isGI24) {
            // Outstanding page and detail requests are cancelled and dropped, so late replies find
            // no requestArray entry and onReply ignores them.
            cancelGI24Request();
            requestArray.clear();
            dataArray.clear();
            isError = false;
            pageCount = 0;
            totalPageCount = 0;
            requestPageNo = 0;
            // Clears NETWORK_FAILURE errors left on the client-agent components before this round;
            // pagingRequest then sends page 0 after its 550 ms delay.
            ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
            pagingRequest();
        } else {
            requestEProfitFx();
        }
    }

    /**
     * Does nothing while files from an earlier round are still pending, so a running round is
     * never restarted from here.
     */
    private void requestEProfitFx() {
        if (!isGI24 && pendingFiles.isEmpty()) {

            // The service is created and configured once, from resource strings, and reused on
            // later rounds.
            if (newsService == null) {
                this.newsService = new OvalNewsService();

                // サービスがまだ生成されていない場合、生成する
                PropertySet propertySet = new SimplePropertySet();
                String ovalNewsUrl = FxApplicationInfo.getInstance().getOvalNewsUrl();
                propertySet.setProperty("news_service_url", ovalNewsUrl == null || ovalNewsUrl.length() == 0 ?
                        FxApplicationInfo.getInstance().getOvalNewsUrl() : ovalNewsUrl);
                propertySet.setProperty("news_user_name", this.getResources().getString(R.string.news_user_name));
                propertySet.setProperty("news_password", this.getResources().getString(R.string.news_password));
                propertySet.setProperty("news_service_timeout", this.getResources().getString(R.string.news_service_time_out));
                propertySet.setProperty("news_verbose", this.getResources().getString(R.string.news_verbose));
                propertySet.setProperty("news-xml-streaming", "0");

                newsService.initialize(propertySet);
                // Registering the listener routes the service's results into the onNews...
                // callbacks below.
                newsService.setNewsListener(this);
            } else {
                progressLayout.setVisibility(View.VISIBLE);
            }

            // newsの場合
            newsService.cancelAllPendingAsyncRequests();
            // Starting with an empty temporary list keeps articles from an interrupted round out
            // of this round's merge.
            tempNewsDataList.clear(); // 一時リストを初期化する
            pendingFiles.clear();

            // マスターインデックスを要求する
            newsService.asyncRequestMasterIndex(null);
            // Recording the index file name lets onNewsMasterIndexReceived remove it and detect
            // when nothing is left pending.
            pendingFiles.add(newsService.getMasterIndexFileName());

        }
    }

    /**
     * ニュースを取得する
     *
     * @param service
     * @param tag
     * @param document
     * @param file
     */
    @Override
    public void onNewsDetailReceived(final NewsService service, final Object tag,
                                     final XmlDocument document, final String file) {

        // Each of the three elements must exist, because getText is called on each without a null
        // check.
        XmlElement comment = document.getRootElement().getFirstSubElementWithName("comment");
        XmlElement inputDate = document.getRootElement().getFirstSubElementWithName("inputdate");
        XmlElement headline = document.getRootElement().getFirstSubElementWithName("headline");

        // Keeps the first 16 characters of the input date (it throws if the text is shorter),
        // turns dashes into slashes and appends the category that onItemClick stored.
        String date = inputDate.getText().substring(0, 16).replace("-", "/")
                + " " + refcd;
        String headlineV = headline.getText();
        String commentV = comment.getText();

        intent.putExtra("date", date); // 時間タイトル
        intent.putExtra("headline", headlineV); // 見出オブジェクト
        intent.putExtra("comment", commentV); // 本文
        startActivity(intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Newsエラー
     */
    @Override
    public void onNewsError(final NewsService service, final Object tag, final SystemException ex,
                            final String file) {
        // Drops every outstanding file, re-enables the buttons and clears isRequesting, so the
        // next timer tick starts a fresh round.
        pendingFiles.clear();
        progressLayout.setVisibility(View.GONE);
        newsService.cancelAllPendingAsyncRequests();
        enableComponent(true);
        isRequesting = false;
    }

    /**
     * ニュースヘッドラインを取得する
     *
     * @param service
     * @param tag
     * @param document
     * @param date
     */
    @Override
    public void onNewsHeaderLineReceived(final NewsService service, final Object tag,
                                         final XmlDocument document, final String date) {

        // The pending name is rebuilt from the date argument with the same helper that
        // onNewsMasterIndexReceived used to add it.
        pendingFiles.remove(newsService.getNewsHeaderLineNameForDate(date));
        headLineProcess(service, tag, document, date);

        // The merge runs only after the last requested headline file has been parsed.
        if (pendingFiles.isEmpty()) {

            // Sorts newest first: by ldate descending, then by ltime descending.
            Collections.sort(tempNewsDataList, new DateComparator());

            // 最新ニュースの日付
            String latestUpdateDate = oldNewsInfo.getLatestUpdateDate();

            // 画面上のニュースが存在する
            if (!newsDataList.isEmpty()) {
                // 重複のニュースを消す
                while (newsDataList.size() > 0) {
                    // Removes the leading rows dated on the previous round's latest date. For
                    // example, if that date is D and the list starts D, D, E, the two D rows are
                    // removed and E stays.
                    ItemBeanNews news = newsDataList.get(0);
                    if (news.getlDate().equals(latestUpdateDate)) {
                        newsDataList.remove(0);
                    } else {
                        break;
                    }
                }

                // 新しいニュースを追加する
                int newsCount = 0;
                // Inserts new articles at the top in sorted order. The first article older than
                // the previous latest date stops the loop, because everything after it in the
                // descending list is older too.
                for (int i = 0; i < tempNewsDataList.size(); i++) {
                    ItemBeanNews news = tempNewsDataList.get(i);
                    if (news.getlDate().compareTo(latestUpdateDate) < 0) {
                        // 以前取得されたニュースのみ追加するため
                        break;
                    }
                    newsDataList.add(newsCount, news);
                    newsCount++;
                }

                // 古いニュースを削除する
                String oldestUpdateDate = newsInfo.oldestUpdateDate;
                for (int i = newsDataList.size() - 1; i >= 0; i--) {
                    ItemBeanNews news = newsDataList.get(i);
                    if (news.getlDate().compareTo(oldestUpdateDate) < 0) {
                        newsDataList.remove(i);
                    } else {
                        break;
                    }
                }
            } else {
                // On the first load the sorted round is shown as is.
                newsDataList.addAll(tempNewsDataList);
            }
            tempNewsDataList.clear();

            // Only the latest date and time are carried forward; they are the baseline for the
            // next master index comparison and the next merge.
            oldNewsInfo.setLatestUpdateDate(newsInfo.getLatestUpdateDate());
            oldNewsInfo.setLatestUpdateTime(newsInfo.getLatestUpdateTime());

            newsAdapter.notifyDataSetChanged();

            progressLayout.setVisibility(View.GONE);
            isRequesting = false;
        }

    }

    // ヘッドラインを取得して処理する
    private void headLineProcess(final NewsService service, final Object tag, final XmlDocument document, final String date) {
        // loop the articles
        List<XmlElement> articles = document.getRootElement().getSubELementsWithName("article");
        // Only articles whose action attribute is "add" become rows; others are skipped.
        int count = articles.size();
        for (int j = 0; j < count; j++) {
            ItemBeanNews bean = new ItemBeanNews();
            final XmlElement articleElt = articles.get(j);

            if (!articleElt.getAttribute("action").equals("add")) {
                continue;
            }

            String ldate = articleElt.getAttribute("ldate");
            // Keeps the first five characters of ltime for display, while the full ltime goes into
            // lTime for sorting.
            String ltime = articleElt.getAttribute("ltime").substring(0, 5);

            String ldateValue = articleElt.getAttribute("ldate"); // 日付
            String ltimeValue = articleElt.getAttribute("ltime"); // 时刻

            bean.setlDate(ldateValue);
            bean.setlTime(ltimeValue);

            String refcdValue = articleElt.getAttribute("refcd");
            // The category comes from a prefix of refcd: "1G" in the first two characters,
            // otherwise a three-character code. refcd must therefore have at least three
            // characters unless it starts with "1G".
            if (StringUtil.equals(refcdValue.substring(0, 2), "1G")) {
                refcd = getString(R.string.klug_news); // カテゴリ
            } else {
                String refrefcd = refcdValue.substring(0, 3);
                if (StringUtil.equals(refrefcd, "0MM") || StringUtil.equals(refrefcd, "1MM")) {
                    refcd = getString(R.string.mm_news); // カテゴリ
                } else if (StringUtil.equals(refrefcd, "1EC")) {
                    refcd = getString(R.string.ec_news); // カテゴリ
                } else if (StringUtil.equals(refrefcd, "1EN")) {
                    refcd = getString(R.string.en_news); // カテゴリ
                } else if (StringUtil.equals(refrefcd, "1FN")) {
                    refcd = getString(R.string.fn_news); // カテゴリ
                } else if (StringUtil.equals(refrefcd, "1FX")) {
                    refcd = getString(R.string.fx_news); // カテゴリ
                } else if (StringUtil.equals(refrefcd, "1PT")) {
                    refcd = getString(R.string.pt_news); // カテゴリ
                } else if (StringUtil.equals(refrefcd, "1SB")) {
                    refcd = getString(R.string.sb_news); // カテゴリ
                } else if (StringUtil.equals(refrefcd, "1SQ")) {
                    refcd = getString(R.string.sq_news); // カテゴリ
                } else {
                    refcd = getString(R.string.other_news); // カテゴリ
                }
            }

            bean.setCategory(refcd);

            // Builds the display title from the ldate, the shortened time and the category label
            // joined by spaces; every dash in the result then becomes a slash.
            ldate += " " + ltime + " " + refcd;
            ldate = ldate.replace("-", "/");
            bean.setDate(ldate); // 時間タイトル

            bean.setHeadLine(articleElt.getAttribute("headline")); // 見出オブジェクト
            // filenm is the key that onItemClick later passes to asyncRequestNewsDetail.
            bean.setFileNM(articleElt.getAttribute("filenm")); // ファイル名オブジェクト
            tempNewsDataList.add(bean);
        }
    }

    /**
     * マスターインデックスを取得する
     *
     * @param service
     * @param tag
     * @param document
     */
    @Override
    public void onNewsMasterIndexReceived(final NewsService service, final Object tag,
                                          final XmlDocument document) {
        // Removes the index file from pendingFiles; the progress overlay is hidden here and shown
        // again below if any headline file is requested.
        pendingFiles.remove(newsService.getMasterIndexFileName());

        if (pendingFiles.isEmpty()) {
            progressLayout.setVisibility(View.GONE);
        }

        // The number of dates to fetch comes from a resource string; parseInt throws if that
        // string is not numeric.
        final int maxDate = Integer.parseInt(this.getResources().getString(R.string.news_max_date_count));
        final List<XmlElement> dates;

        dates = document.getRootElement().getSubELementsWithName("date");

        if (dates.size() < 1) {
            progressLayout.setVisibility(View.GONE);
        } else {
            // get the news header lines details
            int i = dates.size() - 1;
            String updateDate = null;
            boolean hasNew = false;
            // Walks from the last date back to index 1, so index 0 is never read. With 5 dates and
            // maxDate 3 it visits indexes 4, 3 and 2; with 2 dates only index 1; with 1 date none.
            for (; i > dates.size() - 1 - maxDate && i > 0; i--) {
                final XmlElement date = dates.get(i);

                // ニュースの日付
                updateDate = date.getAttribute("updateDate");

                // ニュースの時間
                final String updateTime = date.getAttribute("updateTime");

                // どのマスターインデックスリクエストファイルのIDか
                final String file = date.getText();

                // 保存されたニュース最新日付が存在する
                if (oldNewsInfo.getLatestUpdateDate() != null && oldNewsInfo.getLatestUpdateTime() != null) {

                    // 最新のニュースの場合
                    if (updateDate.compareTo(oldNewsInfo.getLatestUpdateDate()) > 0
                            || updateDate.compareTo(oldNewsInfo.getLatestUpdateDate()) == 0
                            && (updateTime.compareTo(oldNewsInfo.getLatestUpdateTime()) != 0 || hasNew)
                    ) {
                        progressLayout.setVisibility(View.VISIBLE);
                        pendingFiles.add(newsService.getNewsHeaderLineNameForDate(file));
                        newsService.asyncRequestHeaderLine(file, null);
                    }
                } else {
                    // With no saved baseline, every visited date is requested.
                    progressLayout.setVisibility(View.VISIBLE);
                    // ファイルのIDを入力する
                    pendingFiles.add(newsService.getNewsHeaderLineNameForDate(file));
                    // ニュースのリクエスト発行
                    newsService.asyncRequestHeaderLine(file, null);
                }

                // The last entry is treated as the newest; its date and time become this index's
                // latest values, and hasNew is set only when that date is after the saved one.
                if (i == dates.size() - 1) { // 最初回日付表記
                    // マスターインデックスのリストがすでに存在し、その後に新しいニュースの日付がある場合、
                    if (oldNewsInfo.getLatestUpdateDate() != null && updateDate.compareTo(oldNewsInfo.getLatestUpdateDate()) > 0) { // 最新のニュースである
                        hasNew = true; // 新しはある場合
                    }

                    newsInfo.setLatestUpdateDate(updateDate);
                    newsInfo.setLatestUpdateTime(updateTime);
                }
            }

            // The smallest visited date becomes the cut-off for trimming old rows; it stays null
            // when the loop visited nothing.
            newsInfo.setOldestUpdateDate(updateDate);
        }

        // When no headline file was requested, the round ends here instead of in
        // onNewsHeaderLineReceived.
        if (pendingFiles.isEmpty()) {
            isRequesting = false;
        }
    }

    /**
     * ニュースリクエストはキャンセルされた
     *
     * @param service
     * @param tag
     * @param errorCode
     * @param errorText
     * @param file
     */
    @Override
    public void onNewsRequestCanceled(final NewsService service, final Object tag,
                                      final int errorCode, final String errorText, final String file) {
        // Removes the cancelled file from pendingFiles, hides the progress overlay once nothing is
        // left, and re-enables the buttons.
        pendingFiles.remove(file);

        if (pendingFiles.isEmpty()) {
            progressLayout.setVisibility(View.GONE);
        }
        enableComponent(true);
    }

    /**
     * リスト項目をクリックします
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // List loading is cancelled first so that the detail reply is the only one in flight; the
        // buttons stay disabled until it arrives or fails.
        cancelRequest();
        enableComponent(false);
        if (isGI24) {
            String fileNM = gi24DataList.get(position).getFileNM();
            // requestGI24Detail sends its request 550 ms later, so the intent assigned just below
            // is already set when onReply uses it.
            requestGI24Detail(fileNM);
            intent = new Intent(NewsActivity.this, NewsReadActivity.class);
            intent.putExtra("type", getString(R.string.gi24));
        } else {
            ItemBeanNews newsData = newsDataList.get(position);
            String fileNM = newsData.getFileNM();
            newsService.asyncRequestNewsDetail(fileNM, null);
            progressLayout.setVisibility(View.VISIBLE);

            intent = new Intent(NewsActivity.this, NewsReadActivity.class);
            intent.putExtra("type", getString(R.string.e_profit_fx));
            // Saved so onNewsDetailReceived can append this row's category to the date.
            refcd = newsData.getCategory(); // カテゴリ
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // reRequest schedules with zero delay, so returning to the screen triggers an immediate
        // refresh.
        reRequest();
        enableComponent(true);
    }

    @Override
    public void reRequest() {
        if (hasEnoughMem) {
            // Any in-flight work is cancelled before the new timer task is scheduled.
            cancelRequest();
            // The Handler is bound to the calling thread's looper, so the timer thread's run posts
            // doRequest back to the thread that owns the views.
            final Handler handler = new Handler();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (!isRequesting) {
                                doRequest();
                            }
                        }
                    });
                }
            };
            // Runs first at once, then every 180 * 1000 = 180000 ms.
            SystemUtil.getTimerScheduler("defaultTimer").schedule(timerTask, 0, NEWS_REQUEST_INTERVAL * 1000L);
        }
    }

    /**
     * ActivityがOnPauseの時（つまりこのActivityが見えない時）、Update要求とタイマーは停止せられる。
     */
    @Override
    public void onPause() {
        super.onPause();

        if (hasEnoughMem) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            // 要求を破棄する
            cancelRequest();
            // Hides the progress overlay once the timer is cancelled and pending requests are
            // dropped.
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops in-flight work for both sources and clears pendingFiles, so the next eProfit-FX round
     * is allowed to start.
     */
    private void cancelRequest() {
        pendingFiles.clear();
        progressLayout.setVisibility(View.GONE);
        if (newsService != null) {
            newsService.cancelAllPendingAsyncRequests();
        }

        cancelGI24Request();

    }

    /**
     * Cancels every page request and the detail request and forgets them, so their late replies
     * fail the lookups in onReply; clearing isRequesting lets the timer start again.
     */
    private void cancelGI24Request() {
        for (int i = 0; i < requestArray.size(); i++) {
            AsyncRequestOperation value = requestArray.valueAt(i);
            if (value != null) {
                value.cancel();
            }
        }
        requestArray.clear();

        if (gi24NewsDetailRequest != null) {
            gi24NewsDetailRequest.cancel();
            gi24NewsDetailRequest = null;
        }
        isRequesting = false;
    }

    @Override
    public void onClick(View v) {
        // A mode button acts only when it changes the mode: it swaps the adapter, redraws and
        // starts a round for the new source.
        if (v.getId() == R.id.btn_back) {
            back();
        } else if (v.getId() == R.id.gi24_button) {
            if (!isGI24) {
                setNewsMode(true);
                listView.setAdapter(gi24Adapter);
                gi24Adapter.notifyDataSetChanged();
                doRequest();
            }
        } else if (v.getId() == R.id.e_profit_fx_button) {
            if (isGI24) {
                setNewsMode(false);
                listView.setAdapter(newsAdapter);
                newsAdapter.notifyDataSetChanged();
                doRequest();
            }
        }
    }

    /**
     * Sends the page numbered requestPageNo and, once totalPageCount is known, chains the next
     * page through pagingRequest. For example, with totalCount 2500 (3 pages), the page 0 reply
     * schedules page 1, sending page 1 schedules page 2, and sending page 2 stops because
     * requestPageNo reaches 3.
     */
    private void requestGI24() {
        if (!isError && isGI24) {
            ClientAgent agent = ClientAgentContainer.getInstance().getDefaultClientAgent();
            ClientAgentMessage requestMessage = new MappedMessage();
            requestMessage.getHeader().setMessageTypeId("news/GetGi24NewsList");
            // The page size must match the 1000 divisor used in onReply to count pages.
            requestMessage.setFieldValue("pageSize", "1000");
            requestMessage.setFieldValue("pageNo", requestPageNo);
            requestMessage.setFieldValue("fromDate", prevLoginDate);
            AsyncRequestOperation request = agent.asyncRequest(requestMessage, this, requestPageNo);
            requestArray.put(requestPageNo, request);
            requestPageNo++;
            if (requestPageNo < totalPageCount) {
                pagingRequest();
            }
        }
    }

    /**
     * Captures switchingCount now; after 550 ms the page is sent only if no doRequest has run
     * since, so a mode switch or new round silences pages still queued from the old one.
     */
    private void pagingRequest() {
        if (!isGI24) {
            return;
        }
        final int count = switchingCount;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count == switchingCount) {
                    requestGI24();
                }
            }
        }, 550L);
    }

    /**
     * Clears isError and network failure errors so an earlier failure does not block the detail
     * dialog path, then sends the request after 550 ms and keeps the operation so onReply accepts
     * its reply.
     */
    private void requestGI24Detail(final String newsId) {
        isError = false;
        progressLayout.setVisibility(View.VISIBLE);
        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ClientAgent agent = ClientAgentContainer.getInstance().getDefaultClientAgent();
                ClientAgentMessage requestMessage = new MappedMessage();
                requestMessage.getHeader().setMessageTypeId("news/GetGi24NewsByNewsId");
                requestMessage.setFieldValue("newsId", newsId);
                gi24NewsDetailRequest = agent.asyncRequest(requestMessage, NewsActivity.this, null);
            }
        }, 550L);
    }

    /**
     * Dispatches on the reply's message type id. Page replies are matched by the page cookie and
     * the detail reply by gi24NewsDetailRequest; any result other than HAS_ERR counts as success.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object requestCookie) {
        String id = reply.getHeader().getMessageTypeId();
        if (StringUtil.equals(id, "news/GetGi24NewsList")) {
            int page = (int) requestCookie;
            AsyncRequestOperation asyncRequestOperation = requestArray.get(page);
            // Pages that were cancelled or cleared by a new round are ignored.
            if (asyncRequestOperation == null) {
                return;
            } else {
                requestArray.remove(page);
            }
            FXConstCommon.ReplyResultEnum isReplyOk = FXCommonUtil.isReplyOk(this, reply, null);
            if (isReplyOk != FXConstCommon.ReplyResultEnum.HAS_ERR) {
                Object o = reply.getFieldValue("gi24NewsList");
                if (o != null) {
                    // Only page 0 knows the total. For example, totalCount "2500" divided by 1000
                    // and rounded up gives 3 pages, and "1000" gives 1. Paging continues only when
                    // there is more than one page.
                    if (page == 0) {
                        String value = (String) reply.getFieldValue("totalCount");
                        BigDecimal total = FXCommonUtil.getBigDecimalFromString(value);
                        if (total != null) {
                            BigDecimal divideAndRemainder = total.divide(new BigDecimal("1000"), 0,
                                    BigDecimal.ROUND_UP);
                            totalPageCount = divideAndRemainder.intValue();
                            pageCount = totalPageCount;
                            if (totalPageCount > 1) {
                                pagingRequest();
                            }
                        }
                    }

                    List<ItemBeanNews> dataList = getGI24NewsList((List<RecordData>) o);
                    dataArray.put(page, dataList);

                    pageCount--;
                    // Once every page has arrived, gi24DataList is rebuilt from dataArray in page
                    // order. With a missing or zero total, pageCount falls from 0 to -1 and the
                    // single page is shown.
                    if (pageCount <= 0) {
                        isRequesting = false;

                        gi24DataList.clear();
                        for (int i = 0; i < dataArray.size(); i++) {
                            List<ItemBeanNews> list = dataArray.valueAt(i);
                            gi24DataList.addAll(list);
                        }

                        gi24Adapter.notifyDataSetChanged();
                        progressLayout.setVisibility(View.GONE);
                    }
                    return;
                }
            }
            // Reached on an error result or a reply without gi24NewsList; this cancels everything
            // and re-enables the buttons.
            reset();
        } else if (StringUtil.equals(id, "news/GetGi24NewsByNewsId")) {
            // Ignores a detail reply after the request was cancelled or already answered.
            if (gi24NewsDetailRequest == null) {
                return;
            } else {
                gi24NewsDetailRequest = null;
            }

            FXConstCommon.ReplyResultEnum isReplyOk = FXCommonUtil.isReplyOk(this, reply, null);
            if (isReplyOk != FXConstCommon.ReplyResultEnum.HAS_ERR) {
                Object o = reply.getFieldValue("newsTimestamp");
                String date = formatStringDate((String) o) + " " + getString(R.string.gi24_news);
                String headline = (String) reply.getFieldValue("newsTitle");
                String comment = (String) reply.getFieldValue("newsBody");

                intent.putExtra("date", date); // 時間タイトル
                intent.putExtra("headline", headline); // 見出オブジェクト
                intent.putExtra("comment", comment); // 本文
                startActivity(intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                progressLayout.setVisibility(View.GONE);
            } else {
                reset();
            }
        }
    }

    /**
     * ニュース情報を取得する
     *
     * @param recordData
     * @return
     */
    private List<ItemBeanNews> getGI24NewsList(List<RecordData> recordData) {
        List<ItemBeanNews> dataList = new ArrayList<>();
        for (RecordData data : recordData) {
            ItemBeanNews bean = new ItemBeanNews();
            bean.setFileNM((String) data.getFieldValue("newsId")); // ニュースID
            Object o = data.getFieldValue("newsTimestamp");
            if (!StringUtil.isEmptyIgnoreNull((String) o)) {
                String date = formatStringDate((String) o) + " " + getString(R.string.gi24_news);
                bean.setDate(date); // 時間
            }
            bean.setHeadLine((String) data.getFieldValue("newsTitle")); // タイトル
            dataList.add(bean);
        }
        return dataList;
    }

    /**
     * Null or empty input is returned unchanged; otherwise the string is parsed to milliseconds
     * and reformatted for display.
     */
    private String formatStringDate(String s) {
        String result = s;
        if (!StringUtil.isEmptyIgnoreNull(result)) {
            long miliSec = DateTimeUtil.stringToMiliSec(s);
            result = DateTimeUtil.formatDisplaySimpleDateTime(miliSec);
        }
        return result;
    }

    /**
     * Common failure path: drops all requests, re-enables the buttons and hides the progress
     * overlay.
     */
    private void reset() {
        cancelRequest();
        enableComponent(true);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object requestCookie) {
        reset();
        if (!isError) {
            FXCommonUtil.onTimeoutShow(this, false, null);
            isError = true;
        }
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object requestCookie) {
        cancelGI24Request();
        enableComponent(true);
    }

    @Override
    public void onError(SystemException exception, Object requestCookie) {
        reset();
        if (!isError) {
            FXCommonUtil.onErrorShowError(this, exception);
            isError = true;
        }
    }

    /**
     * The mode and back buttons are switched together; they are disabled while an article detail
     * is loading.
     */
    private void enableComponent(boolean isEnable) {
        eProfitFxButton.setEnabled(isEnable);
        gi24Button.setEnabled(isEnable);
        backButton.setEnabled(isEnable);
    }

    @Override
    protected void back() {
        if (!hasEnoughMem || backButton.isEnabled()) {
            super.back();
        }
    }

    /**
     * Plain string comparison, with o2 first for descending order. For example, a row with the
     * same ldate but a later lTime sorts above the other.
     */
    public static class DateComparator implements Comparator<ItemBeanNews> {
        @Override
        public int compare(ItemBeanNews o1, ItemBeanNews o2) {
            int compareTo = o2.getlDate().compareTo(o1.getlDate());
            if (compareTo == 0) {
                compareTo = o2.getlTime().compareTo(o1.getlTime());
            }
            return compareTo;
        }
    }

    /**
     * Changes only the flag, the title text and the button colours; callers swap the adapter and
     * start the request themselves.
     */
    private void setNewsMode(boolean isGI24) {
        this.isGI24 = isGI24;
        if (this.isGI24) {
            newsTypeTextView.setText(getString(R.string.gi24));
            gi24Button.setTextColor(ContextCompat.getColor(this, R.color.news_selected_button_text_color));
            eProfitFxButton.setTextColor(ContextCompat.getColor(this, R.color.common_white_text_color));
        } else {
            newsTypeTextView.setText(getString(R.string.e_profit_fx));
            gi24Button.setTextColor(ContextCompat.getColor(this, R.color.common_white_text_color));
            eProfitFxButton.setTextColor(ContextCompat.getColor(this, R.color.news_selected_button_text_color));
        }
    }
}
