/*
 * Static helpers shared by the FX screens: product-code conversion, reply and timeout dialogs,
 * navigation to the list screens, currency-pair data read from numbered string-array resources,
 * number and date formatting, and the unrealized profit/loss figure for a position. The dialog
 * helpers store each new dialog on the owning screen, or on GlobalInfo for tab screens, so that a
 * later showDialog call can find and dismiss it. The currency-pair list, index, image and scale
 * helpers all read arrays named by the text of R.string.m plus a zero-based number. Element 0 of
 * each array is read as the pair name, element 1 as a drawable name and element 2 as the scale.
 */
package elnenia.com.fxmobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.executionList.YakujoHistoryActivity;
import elnenia.com.fxmobile.accountInfo.orderList.ChumonListActivity;
import elnenia.com.fxmobile.accountInfo.positionList.PositionInfo;
import elnenia.com.fxmobile.accountInfo.positionList.PositionListActivity;
import elnenia.com.fxmobile.base.BaseUtil;
import elnenia.com.fxmobile.base.FxLoginActivity;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ItemsForCalcHyokaSoneki;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.common.ModalBaseListActivity;
import elnenia.com.fxmobile.common.ProductsInfo;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * 画面共通で使用する処理をまとめたクラス
 */

public class FXCommonUtil {

	// リクエスト商品コード接頭文字
	public static final String REQUEST_PRODUCT_PREFIX = "SPOT_";

	/**
	 * Private, so the class is used only through its static members.
	 */
	private FXCommonUtil() {
	}

	/**
	 * リクエスト商品コードを取得する
	 * 商品コードに接頭辞を付けて返す(例:EURJPY→SPOT_EURJPY)
	 *
	 * @param shohinCd   商品コード
	 * @return リクエスト商品コード
	 */
	public static String getRequestProductId(@NonNull String shohinCd) {
		// Null or empty input gives "" rather than a bare "SPOT_". Otherwise the code is
		// upper-cased with Locale.US, so "eurjpy" becomes "SPOT_EURJPY" whatever the device
		// locale.
		if (StringUtil.isEmptyIgnoreNull(shohinCd)) {
			return "";
		}
		return REQUEST_PRODUCT_PREFIX + shohinCd.toUpperCase(Locale.US);
	}

	/**
	 * クロス通貨の判定
	 *
	 * @param shohinCd	商品コード
	 * @return クロス通貨の場合はtrue
	 */
	public static boolean isCrossCurrency(@NonNull String shohinCd) {
		// Null or empty codes are treated as not cross.
		if (StringUtil.isEmptyIgnoreNull(shohinCd)) {
			return false;
		}

		// クロス円商品以外はクロス通貨とする
		return !(shohinCd.endsWith("JPY") || shohinCd.endsWith("jpy"));
	}

	/**
	 * 決済通貨の情報を取得する
	 *
	 * @param shohinCd	商品コード
	 * @return String 決済通貨(又は商品コード)
	 */
	public static String getKessaiCurrency(@NonNull String shohinCd) {
		// 商品コードが空でないかつクロス通貨である場合
		if (!StringUtil.isEmptyIgnoreNull(shohinCd) && isCrossCurrency(shohinCd)) {
			// 商品コードの後ろ3桁+"/JPY"の文字列
			return shohinCd.substring(shohinCd.length() - 3).toUpperCase(Locale.US) + "/JPY";
		}
		// 商品コードがクロス通貨でない場合は引数のまま返す
		return shohinCd;
	}

	/**
	 * 通信結果の返答が正常か判定し、結果に対応するダイアログを表示する。
	 * @param doc リクエストの結果
	 * @param listener OKボタン押下時の動作
	 * @return リクエストの結果
	 */
	@Nullable
	public static FXConstCommon.ReplyResultEnum isReplyOk(@NonNull final Activity activity,
											@NonNull ClientAgentMessage doc, DialogInterface.OnClickListener listener) {
		BaseUtil.ReplyHeaderInfo replyHeaderInfo;

		// The header is checked without showing an error, so this method alone decides which
		// single dialog appears.
		replyHeaderInfo = BaseUtil.isReplyOkNotShowErr(activity, doc);

		FXConstCommon.ReplyResultEnum replyResult = replyHeaderInfo.getResult();

		// ログイン画面へ戻す場合
		if (replyHeaderInfo.isNeedBackToLogin()) {
			// The back-to-login dialog takes priority and returns early, so an error reply needing
			// re-login does not also get the generic error dialog.
			BaseUtil.showNeedBackToLoginDialog(activity, replyHeaderInfo.getErrMsg());
			return replyResult;
		}

		// エラーが発生している場合
		if (replyResult == FXConstCommon.ReplyResultEnum.HAS_ERR) {
			// Goes through showDialog so that any dialog already tracked for this screen is
			// dismissed before the error message appears.
			showDialog(null, replyHeaderInfo.getErrMsg(), null, null, activity, listener, null);
		}

		// Any other result is returned without showing anything; the caller acts on it.
		return replyResult;
	}

	/**
	 * エラー表示処理
	 *
	 * @param activity
	 * @param e
	 */
	public static void onErrorShowError(Activity activity, SystemException e) {
		// print exception and show error message to User
		boolean showOffline = false;
		// Passes false for the offline flag to the shared error manager.
		ClientAgentContainer.getInstance().getErrorManager().showError(e, showOffline);
	}

	/**
	 * 通信タイムアウトメッセージを表示する
	 * @param activity アクティビティ
	 * @param isSoft ソフトタイムアウトの場合はtrue、ハードタイムアウトの場合はfalse
	 * @param listener OKボタン押下時の処理
	 */
	public static void onTimeoutShow(Activity activity, boolean isSoft, DialogInterface.OnClickListener listener) {
		// Nothing is shown, and the listener is never called, when the activity cannot host a
		// dialog.
		if (!BaseUtil.canShowDialog(activity)) {
			return;
		}

		// The message text is looked up by resource name: E999905 for a soft timeout and E999907
		// for a hard one. A missing resource yields an empty message.
		String showMsg = getShowMessage(activity, isSoft ? "E999905" : "E999907");
		showDialog(null, showMsg, null, null, activity, listener, null);
	}

	/**
	 * 外部ブラウザでURLを開く
	 * @param activity アクティビティ
	 * @param url URL
	 */
	public static void moveToWeb(Activity activity, @NonNull String url) {
		// Strings that fail isUrl are ignored silently, with no dialog or error.
		if (!isUrl(url)) {
			return;
		}

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets the browser or store app open in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Any launch failure is swallowed, for example when no installed app handles the URI.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			//If the exception occurs, we don't startActivity
		}
	}

	/**
	 * URLの形式かどうか判定する
	 * @param url URL文字列
	 * @return 形式が正しい場合はtrue、形式が不正な場合はfalse
	 */
	public static boolean isUrl(@NonNull String url) {
		if (StringUtil.isEmptyIgnoreNull(url)) {
			return false;
		}

		// These custom store-scheme prefixes are accepted without parsing, because java.net.URL
		// rejects protocols it does not know.
		if (url.startsWith("market://") || url.startsWith("amzn://") || url.startsWith("rakutenappsmarket://")) {
			return true;
		}

		try {
			new URL(url);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * エラーメッセージを取得する
	 * @param activity アクティビティ
	 * @param targetStr エラーコード
	 * @return エラーメッセージ(失敗した場合は空文字)
	 */
	public static String getShowMessage(@NonNull Activity activity, String targetStr) {
		// getIdentifier resolves the string by name at runtime and returns 0 when no such resource
		// exists. In that case an empty string is returned instead of throwing.
		int resid = activity.getResources().getIdentifier(targetStr, "string", activity.getPackageName());
		if (resid == 0) {
			return "";
		}
		return activity.getResources().getString(resid);
	}
	
	/**
	 * 表示中のダイアログを閉じてからダイアログを表示する処理（Modal画面にも対応)
	 * @param title ダイアログのタイトル
	 * @param msg ダイアログのメッセージ
	 * @param button1Title ダイアログのポジティブボタンテキスト
	 * @param button2Title ダイアログのネガティブボタンテキスト
	 * @param activity アクティビティ(ダイアログ所有者)
	 * @param button1Listener ポジティブボタン押下時の動作
	 * @param button2Listener ネガティブボタン押下時の動作
	 * @return ダイアログ
	 */
	public static AlertDialog showDialog(@Nullable String title, @Nullable String msg,
												  @Nullable String button1Title, @Nullable String button2Title,
												  @NonNull Activity activity, @Nullable DialogInterface.OnClickListener button1Listener,
												  @Nullable DialogInterface.OnClickListener button2Listener) {

		// Returns null without building anything when the activity cannot show a dialog, so
		// callers must allow a null result.
		if (!BaseUtil.canShowDialog(activity)) {
			return null;
		}

		// Tab screens share one dialog slot held on the application object rather than on each
		// activity.
		GlobalInfo app = (GlobalInfo) activity.getApplication();

		AlertDialog oldDialog = null;
		boolean isModal = false;
		// The first matching type wins. isModal is true only for ModalBaseActivity, and the
		// list-activity case is matched again below by instanceof. Other activity types get no
		// tracking, so nothing is dismissed for them.
		if (activity instanceof ModalBaseActivity) {
			isModal = true;
			oldDialog = ((ModalBaseActivity) activity).getDialog();
		} else if (activity instanceof ModalBaseListActivity) {
			oldDialog = ((ModalBaseListActivity) activity).getDialog();
		} else if (activity instanceof TabScreenActivity) {
			isModal = false;
			oldDialog = app.getTabDialog();
		} else if (activity instanceof FxLoginActivity) {
			isModal = false;
			oldDialog = ((FxLoginActivity) activity).getDialog();
		}

		// Closing the previous dialog first keeps at most one tracked dialog on screen per owner.
		if (oldDialog != null && oldDialog.isShowing()) {
			oldDialog.dismiss();
		}

		// BaseUtil builds and shows the new dialog with the given titles and listeners.
		AlertDialog dialog = BaseUtil.showDialog(title, msg, button1Title, button2Title, activity, button1Listener, button2Listener);

		// The new dialog is stored in the same slot the old one was read from, so that the next
		// call can dismiss it.
		if (isModal) {
			((ModalBaseActivity)activity).setDialog(dialog);
		} else if (activity instanceof ModalBaseListActivity) {
			((ModalBaseListActivity)activity).setDialog(dialog);
		} else if (activity instanceof TabScreenActivity) {
			app.setTabDialog(dialog);
		} else if (activity instanceof FxLoginActivity) {
			((FxLoginActivity)activity).setDialog(dialog);
		}

		// Whatever BaseUtil returned, which is then held in the owner's slot.
		return dialog;
	}

	/**
	 * ボタンなしカスタムダイアログを表示する処理
	 * @param activity アクティビティ(カスタムダイアログの所有者)
	 * @param view ダイアログ中身
	 */
	public static void showCustomDialog(@NonNull Activity activity, @NonNull View view) {

		// Returns without building anything when the activity cannot host a dialog.
		if (!BaseUtil.canShowDialog(activity)) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// The shared key listener is attached so that key presses are handled the same way in
		// every custom dialog.
		builder.setOnKeyListener(new DialogOnKeyListernerImpl());
		builder.setView(view);

		AlertDialog ret = builder.create();
		// Ties the dialog to the activity that owns it.
		ret.setOwnerActivity(activity);
		builder.setCancelable(false);

		// The dialog is only recorded here for a later showDialog call to dismiss; no existing
		// dialog is closed. FxLoginActivity is not recorded.
		if (activity instanceof ModalBaseActivity) {
			((ModalBaseActivity)activity).setDialog(ret);
		} else if (activity instanceof ModalBaseListActivity) {
			((ModalBaseListActivity)activity).setDialog(ret);
		} else if (activity instanceof TabScreenActivity) {
			 ((GlobalInfo)activity.getApplication()).setTabDialog(ret);
		}

		// Touches outside the dialog do not close it.
		ret.setCanceledOnTouchOutside(false);
		// Re-sets the content view with zero spacing, so the supplied view sits flush against the
		// dialog frame.
		ret.setView(view, 0, 0, 0, 0);

		//ボタンのスタイルを統一
		ret.setOnShowListener(new DialogInterface.OnShowListener() {
			// Button views exist only once the dialog is shown, so sizing is deferred to this
			// callback.
			@Override
			public void onShow(DialogInterface dialog) {
				if (dialog != null) {
					setCustomDialogButton((AlertDialog) dialog);
				}
			}
		});
		// If showing fails, for example because the window is no longer valid, the dialog is
		// simply not displayed.
		try {
			ret.show();
		} catch (Exception e) {
			//エラーの場合、ダイアログを表示しない
		}
	}

	/**
	 * カスタムダイアログ表示処理
	 * @param activity アクティビティ(ダイアログの所有者)
	 * @param title ダイアログタイトル
	 * @param view ダイアログの中身
	 * @param btn1Title ネガティブボタンのテキスト
	 * @param btn2Title ポジティブボタンのテキスト
	 * @param btn1Listener ネガティブボタン押下時の動作
	 * @param btn2Listener ポジティブボタン押下時の動作
	 */
	public static void showCustomDialog(@NonNull Activity activity, final String title, @NonNull View view,
										final String btn1Title, final String btn2Title,
										final DialogInterface.OnClickListener btn1Listener, final DialogInterface.OnClickListener btn2Listener) {

		// Returns without showing anything when the activity cannot host a dialog.
		if (!BaseUtil.canShowDialog(activity)) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Uses the same key listener as the button-less variant.
		builder.setOnKeyListener(new DialogOnKeyListernerImpl());

		// A null or empty title leaves the dialog without a title bar.
		if (!StringUtil.isEmptyIgnoreNull(title)) {
			builder.setTitle(title);
		}

		builder.setView(view);

		// btn1 becomes the negative button and btn2 the positive one. A button with an empty title
		// is left out, so passing only btn2Title gives a single positive button.
		if (!StringUtil.isEmptyIgnoreNull(btn1Title)) {
			builder.setNegativeButton(btn1Title, btn1Listener);
		}
		if (!StringUtil.isEmptyIgnoreNull(btn2Title)) {
			builder.setPositiveButton(btn2Title, btn2Listener);
		}

		// The dialog is created, owned, stored and sized in the same way as the button-less
		// variant above.
		AlertDialog ret = builder.create();
		ret.setOwnerActivity(activity);
		builder.setCancelable(false);

		if (activity instanceof ModalBaseActivity) {
			((ModalBaseActivity)activity).setDialog(ret);
		} else if (activity instanceof ModalBaseListActivity) {
			((ModalBaseListActivity)activity).setDialog(ret);
		} else if (activity instanceof TabScreenActivity) {
			((GlobalInfo)activity.getApplication()).setTabDialog(ret);
		}

		ret.setCanceledOnTouchOutside(false);
		ret.setView(view, 0, 0, 0, 0);

		//ボタンのスタイルを統一
		ret.setOnShowListener(new DialogInterface.OnShowListener() {
			// Buttons exist only after show, so their widths are adjusted here.
			@Override
			public void onShow(DialogInterface dialog) {
				if (dialog != null) {
					setCustomDialogButton((AlertDialog) dialog);
				}
			}
		});

		//エラーの場合、ダイアログを表示しない
		try {
			// If showing fails, no dialog is displayed and no error reaches the caller.
			ret.show();
		} catch (Exception e) {
			//エラーの場合、ダイアログを表示しない
		}
	}

	/**
	 * ダイアログのボタンサイズを調整
	 * @param ret ダイアログ本体
	 */
	public static void setCustomDialogButton(AlertDialog ret) {
		//API 28以上のみ
		if (Build.VERSION.SDK_INT < 28) {
			// Devices below API 28 keep the platform's default button layout.
			return;
		}

		//WRAP_CONTENTから全横サイズ(MATCH_PARENT)へ
		LinearLayout.LayoutParams back = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		//ボタン総数を計算
		int iBtnCount = 0;
		// Counts the visible buttons. getButton can return null for a button that was never
		// configured, so each one is null-checked first.
		if(ret.getButton(AlertDialog.BUTTON_POSITIVE) != null 
				&& ret.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE){
			iBtnCount++;
		}
		if(ret.getButton(AlertDialog.BUTTON_NEGATIVE) != null
				&& ret.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE){
			iBtnCount++;
		}
		if(ret.getButton(AlertDialog.BUTTON_NEUTRAL) != null
				&& ret.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE){
			iBtnCount++;
		}

		// With two or more buttons, each gets MATCH_PARENT width with weight 1, so they share the
		// row equally; two buttons take half each.
		if (iBtnCount >= 2) {
			//ボタンを均等に分割する設定
			back.weight = 1;

			if(ret.getButton(AlertDialog.BUTTON_POSITIVE) != null 
					&& ret.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE){
				ret.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(back);
			}
			if(ret.getButton(AlertDialog.BUTTON_NEGATIVE) != null
					&& ret.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE){
				ret.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(back);
			}
			if(ret.getButton(AlertDialog.BUTTON_NEUTRAL) != null
					&& ret.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE){
				ret.getButton(AlertDialog.BUTTON_NEUTRAL).setLayoutParams(back);
			}
		} else {
			//ボタンが1つ以下の場合はボタンの幅を固定する
			Window window = ret.getWindow();
			// Without a window or context the density cannot be read, so the buttons are left
			// unchanged.
			if(window == null){
				return;
			}
			Context context = window.getContext();
			if(context == null){
				return;
			}
			// Converts 80 dp to pixels, so a density of 2.0 gives 160 px.
			int paddingWidth = (int)(80 * context.getResources().getDisplayMetrics().density);
			// A lone visible button gets this fixed width instead of wrapping its text.
			if(ret.getButton(AlertDialog.BUTTON_POSITIVE) != null
					&& ret.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE){
				ret.getButton(AlertDialog.BUTTON_POSITIVE).setWidth(paddingWidth);
			}
			if(ret.getButton(AlertDialog.BUTTON_NEGATIVE) != null
					&& ret.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE){
				ret.getButton(AlertDialog.BUTTON_NEGATIVE).setWidth(paddingWidth);
			}
			if(ret.getButton(AlertDialog.BUTTON_NEUTRAL) != null
					&& ret.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE){
				ret.getButton(AlertDialog.BUTTON_NEUTRAL).setWidth(paddingWidth);
			}
		}
	}

	/**
	 * 注文一覧画面へ遷移
	 * @param activity アクティビティ
	 */
	public static void startChumonListActivity(@NonNull Activity activity) {
		// CLEAR_TOP brings an existing instance of the list screen to the front and removes the
		// activities above it, instead of stacking another copy.
		Intent intent = new Intent(activity, ChumonListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 建玉一覧画面へ遷移
	 * @param activity アクティビティ
	 */
	public static void startPositionListActivity(@NonNull Activity activity) {
		// Same CLEAR_TOP navigation as the order list, targeting the position list.
		Intent intent = new Intent(activity, PositionListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 約定一覧画面へ遷移
	 * @param activity アクティビティ
	 */
	public static void startYakujoActivity(@NonNull Activity activity) {
		// Same CLEAR_TOP navigation, targeting the execution history screen.
		Intent intent = new Intent(activity, YakujoHistoryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 通貨ペアリストを取得する
	 * @param appContext アプリケーションコンテキスト
	 * @param isNeedAllSymbol リストに"すべて"を含むかどうか
	 * @return 通貨ペアリスト
	 */
	public static ArrayList<String> getCurrencyList(@NonNull Context appContext, boolean isNeedAllSymbol) {
		ArrayList<String> list = new ArrayList<>();

		try {
			// Probes R.array fields named by the prefix followed by 0, 1, 2 and so on. The first
			// missing name throws and ends the loop, so a gap in the numbering hides every later
			// pair.
			int index = 0;
			while(true) {
				String fieldName = appContext.getResources().getString(R.string.m) + index;
				Field field = R.array.class.getField(fieldName);

				String[] resultArray = appContext.getResources().getStringArray(field.getInt(null));
				// Element 0 of each array is taken as the pair name shown in the list.
				list.add(resultArray[0]);
				index++;
			}
		} catch(Exception e) {
			// 該当する配列リソースが無くなった時点で取得終了
		}

		//全ての商品を選択場合は0を設定する
		if (isNeedAllSymbol) {
			// The "all" entry is inserted at position 0, which shifts every pair up by one. With
			// arrays 0 to 2, the pair from array 1 ends up at list index 2.
			list.add(0, appContext.getString(R.string.all));
		}

		return list;
	}

	/**
	 * リストにある通貨ペアのインデックスを取得する
	 * @param appContext アプリケーションコンテキスト
	 * @param currencyPair 通貨ペア
	 * @param isNeedAllSymbol リストに"すべて"を含むかどうか
	 * @return リスト中で通貨ペアが含まれている場所のインデックス
	 */
	public static int getSymbolIndex(@NonNull Context appContext, String currencyPair, boolean isNeedAllSymbol) {

		// The list is rebuilt through reflection on every call.
		List<String> currencyPairList = getCurrencyList(appContext, isNeedAllSymbol);

		// An empty list gives index 0.
		if (currencyPairList.isEmpty()) {
			return 0;
		}

		// A pair that is not found also gives 0, which cannot be told apart from the first entry
		// or the "all" entry. A null currencyPair never matches.
		int index = 0;
		for (int i = 0; i < currencyPairList.size(); i++) {
			if (currencyPairList.get(i).equals(currencyPair)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * 通貨ペアの画像を取得する(アイコン)
	 * @param appContext アプリケーションコンテキスト
	 * @param currencyPair 通貨ペア
	 * @param isNeedAllSymbol リストに"すべて"を含むかどうか
	 * @return ドローワブル画像(取得失敗した場合はnull)
	 */
	public static Drawable getSymbolImage(@NonNull Context appContext, String currencyPair, boolean isNeedAllSymbol) {
		Drawable d = null;
		int index = getSymbolIndex(appContext, currencyPair, isNeedAllSymbol);

		// With the "all" entry, index 0 means "all" or not found, and gives no image. Any other
		// index is reduced by one to get back to the array number: list index 3 maps to array 2.
		if(isNeedAllSymbol){
			if (index == 0){
				return null;
			}else{
				index --;
			}
		}

		Resources res = appContext.getResources();
		try {
			// Without the "all" entry, an unknown pair resolves to index 0 and so gets the first
			// pair's icon.
			String fieldName = res.getString(R.string.m) + index;
			Field field = R.array.class.getField(fieldName);
			String[] resultArray = res.getStringArray(field.getInt(null));
			// Element 1 of the array is resolved as a drawable name; any failure here leaves d as
			// null.
			int resid = res.getIdentifier(resultArray[1], "drawable", appContext.getPackageName());
			d = ContextCompat.getDrawable(appContext, resid);
		} catch(Exception e) {
			// 取得失敗時はnullを返す
		}

		return d;
	}

	/**
	 * 通貨ペアの精度を取得する
	 * @param appContext アプリケーションコンテキスト
	 * @param currencyPair 通貨ペア
	 * @return 精度
	 */
	public static int getScale(@NonNull Context appContext, String currencyPair) {
		Resources res = appContext.getResources();
		// An unknown pair falls back to index 0, and so to the first pair's scale.
		int symbolIndex = getSymbolIndex(appContext, currencyPair, false);
		// Element 2 of the pair's array is parsed as the scale. A missing array or a non-numeric
		// value throws to the caller, since nothing here catches it.
		int scale = Integer.parseInt(res.getStringArray(res.getIdentifier(res.getString(R.string.m) + symbolIndex, "array", appContext.getPackageName()))[2]);
		return scale;
	}

	/**
	 * 引数文字列をチェックし、空の場合は"-"を返す
	 * @param source チェック対象の文字列
	 * @return チェック後の文字列
	 */
	public static String getHyphenWhenInvalid(String source) {
		// Null or empty input becomes "-" so that a screen field never shows blank.
		if (StringUtil.isEmptyIgnoreNull(source)) {
			return "-";
		}
		return source;
	}

	/**
	 * 文字列からBigDecimalを生成する
	 * @param source 変換対象の文字列
	 * @return 変換後のBigDecimal
	 */
	public static BigDecimal getBigDecimalFromString(String source) {
		BigDecimal inNum = null;
		if (!StringUtil.isEmptyIgnoreNull(source)) {
			try {
				// Unparseable text leaves null, so callers get null for both empty and invalid
				// input. Valid text keeps its scale, so "1.50" has scale 2.
				inNum =  new BigDecimal(source);
			} catch (NumberFormatException e) {
				// 変換できない場合はnullを返す
			}
		}
		return inNum;
	}

	/**
	 * 文字列をdouble型に変換する
	 * @param source 変換対象の文字列
	 * @param defaultValue 変換失敗時の値
	 * @param scale 精度
	 * @return 変換結果の値
	 */
	static public double tryParseDouble(String source, double defaultValue, int scale) {
		try {
			// A null source throws here and is caught below, so it also yields defaultValue.
			if(source.equals("")) {
				return defaultValue;
			}
			// The parsed number is divided by 10 to the power of scale, so "12345" with scale 2
			// gives 123.45.
			return Double.parseDouble(source) / (Math.pow(BigDecimal.TEN.doubleValue(), scale));
		} catch(Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 精度を適用して文字列に変換する
	 * @param source 変換対象の値
	 * @param scale 精度
	 * @return 変換結果の値
	 */
	static public String parseStringByScale(double source, int scale) {
		// Builds a pattern such as "%.3f", so 1.5 with scale 3 gives "1.500". String.format uses
		// the default locale, which can change the decimal separator.
		String format = "%." + scale + "f";
		return String.format(format, source);
	}

	/**
	 * 評価損益取得処理
	 *
	 * @param positionInfo	建玉情報
	 * @param items			商品ごとの売買単価のリスト
	 * @param isMitsumori	見積もりの場合：true、実行の場合：false
	 */
	public static void calcHyokaSoneki(@Nullable PositionInfo positionInfo, @Nullable Map<String, ItemsForCalcHyokaSoneki> items,
									   boolean isMitsumori) {
		// 必須項目不足
		if (positionInfo == null || items == null || items.isEmpty()) {
			// Missing input leaves positionInfo untouched, including its stored profit/loss.
			return;
		}

		String target = positionInfo.getShohinCd();
		// 該当商品コードがない場合何もしない
		if (StringUtil.isEmptyIgnoreNull(target) || !items.containsKey(target)) {
			// A pair that is absent from items also leaves the position unchanged.
			return;
		}

		ItemsForCalcHyokaSoneki item = items.get(target);
		ItemsForCalcHyokaSoneki itemKessai = null;

		FXConstCommon.BaibaiKbnEnum baibaiKbn = positionInfo.getBaibaiKbn();

		String rate;
		// 決済為替レートを取得
		if (baibaiKbn == FXConstCommon.BaibaiKbnEnum.BUY) {				// 買建玉
			// Buy positions use the item's getBuySairyoKehai value and sell positions its
			// getSellSairyoKehai value.
			rate = item.getBuySairyoKehai();
			// The rate is stored before the fallback below, so an empty rate is stored as-is even
			// when a trade or settlement price is used afterwards.
			positionInfo.setKessaiRate(rate);
		} else {														// 売建玉
			rate = item.getSellSairyoKehai();
			positionInfo.setKessaiRate(rate);
		}

		boolean isCross = isCrossCurrency(target);

		// クロス通貨の場合、決済通貨の単価を取得する
		String currencyPairKessai;
		if (isCross) {
			// A cross pair needs its yen counterpart in items; "EURUSD" needs the key "USD/JPY".
			// If it is missing, the method returns with the closing rate already set but no
			// profit/loss.
			currencyPairKessai = getKessaiCurrency(target);
			if (StringUtil.isEmptyIgnoreNull(currencyPairKessai) || !items.containsKey(currencyPairKessai)) {
				return;
			}

			itemKessai = items.get(currencyPairKessai);
		}


		// 建玉情報の為替レートが無い場合は単価を為替レートとする
		if (StringUtil.isEmptyIgnoreNull(rate)) {
			// 約定値段、決算値段の順
			rate = item.getTradePrice();
			if (StringUtil.isEmptyIgnoreNull(rate)) {
				rate = item.getSettlementPrice();
			}
		}

		// 為替レートが取得できない場合は終了する
		if (StringUtil.isEmptyIgnoreNull(rate)) {
			// With no usable price at all, the profit/loss is left unchanged.
			return;
		}

		BigDecimal quantity;
		if (isMitsumori) {										// 見積もり
			// An estimate uses the closing quantity, and a missing quantity records a profit/loss
			// of "0".
			String kessaiShikkoNum = positionInfo.getKessaiShikkoNum();
			if (StringUtil.isEmptyIgnoreNull(kessaiShikkoNum)) {
				// 決済執行数量が無い場合は評価損益を0とする
				positionInfo.setHyokaSonekiKin("0");
				return;
			}
			// Non-numeric quantities throw NumberFormatException, which is not caught here.
			quantity = new BigDecimal(kessaiShikkoNum);
		} else {												// 実行
			// Execution mode values the whole position quantity.
			quantity = new BigDecimal(positionInfo.getPositionNum());
		}

		// When ProductsInfo knows a trade unit for the pair, the quantity is scaled by it;
		// otherwise the raw quantity is used.
		BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(target);
		if (tradeUnit != null) {
			quantity = quantity.multiply(tradeUnit);
		}

		BigDecimal acquisitionPrice = new BigDecimal(positionInfo.getYakujoKakakuKin());
		BigDecimal resultMoney = new BigDecimal(rate);

		// Profit/loss in the quote currency is (closing rate minus acquisition price) times
		// quantity, taken from a buy position's point of view.
		BigDecimal evaluationProfitLoss = (resultMoney.subtract(acquisitionPrice)).multiply(quantity);
		// Results are rounded to whole units.
		int scale = 0;

		// クロス通貨の場合、別途決済単価を掛ける
		if (isCross) {
			// kessaiPrice holds twice the conversion price: either the sum of the two sides, or a
			// single price doubled. In both cases the division by 2 below produces the midpoint or
			// that single price.
			BigDecimal kessaiPrice = null;
			String sellRateKessai = itemKessai.getSellSairyoKehai();
			String buyRateKessai = itemKessai.getBuySairyoKehai();

			if (!StringUtil.isEmptyIgnoreNull(sellRateKessai) && !StringUtil.isEmptyIgnoreNull(buyRateKessai)) {
				// 売り・買いの合計(後で2で割る)
				kessaiPrice = new BigDecimal(sellRateKessai).add(new BigDecimal(buyRateKessai));
			} else {
				// 約定値段、決算値段の順
				String shouhinRate = itemKessai.getTradePrice();
				if (StringUtil.isEmptyIgnoreNull(shouhinRate)) {
					shouhinRate = itemKessai.getSettlementPrice();
				}
				if (!StringUtil.isEmptyIgnoreNull(shouhinRate)) {
					kessaiPrice = new BigDecimal(shouhinRate).multiply(BigDecimal.valueOf(2));
				}
			}

			// With no conversion price available, the method returns without setting a value.
			if (kessaiPrice == null) {
				return;
			}

			evaluationProfitLoss = evaluationProfitLoss.multiply(kessaiPrice);
		}

		if (isCross) {
			// Worked example: buying EURUSD at 1.1000 with a rate of 1.1050 and quantity 10000
			// gives 50.0000. Conversion sides of 150.00 and 150.02 sum to 300.02, and 50 × 300.02
			// / 2 = 7500.5, which rounds HALF_UP to 7501.
			evaluationProfitLoss = evaluationProfitLoss.divide(BigDecimal.valueOf(2), scale, RoundingMode.HALF_UP);
		} else {
			// Non-cross example: buying at 150.00 with a rate of 150.50 and quantity 1000 gives
			// 500.00, which becomes 500.
			evaluationProfitLoss = evaluationProfitLoss.setScale(scale, RoundingMode.HALF_UP);
		}

		// 売建玉の場合は符号を反転させる
		if (baibaiKbn == FXConstCommon.BaibaiKbnEnum.SELL) {
			// For a sell position, a rising rate means a loss, so the buy-side result is negated.
			evaluationProfitLoss = evaluationProfitLoss.negate();
		}
		// toPlainString keeps the stored amount free of exponent notation.
		positionInfo.setHyokaSonekiKin(evaluationProfitLoss.toPlainString());
	}

	/**
	 * 整数金額表示
	 *
	 * @param value	表示金額
	 * @return	表示金額文字列
	 */
	public static String getIntegerDisplayString(String value) {
		// NULLの場合空文字列を返す
		if (StringUtil.isEmptyIgnoreNull(value)) {
			// Null or empty input gives "".
			return "";
		}

		String retValue;
		String originalValue = value;

		try {
			// 指数表記の文字が含まれている場合は、通常の表記に変換する
			if (value.contains("E") || value.contains("e")) {
				// Exponent input such as "1.5E3" is expanded to "1500" before any digits are
				// counted.
				value = new BigDecimal(value).toPlainString();
			}

			retValue = value;

			// 小数部分を切り捨てる
			int index = value.indexOf(".");
			if (index != -1) {
				retValue = value.substring(0, index);
			}

			// 空文字に対する処理
			if (StringUtil.isEmptyIgnoreNull(retValue)) {
				// Input such as ".5" leaves nothing before the point and gives "".
				return "";
			}
			// The pattern has one # per character, so "1234567" uses "#,###,###" and formats as
			// "1,234,567". A leading minus sign only adds an unused #.
			String format = getFormatString(retValue.length());
			DecimalFormat df = new DecimalFormat(format);
			// Values outside the long range, or already containing commas, throw
			// NumberFormatException and return the original text.
			retValue = df.format(Long.parseLong(retValue));

		} catch (NumberFormatException e) {
			// 指定した表示金額が数字に変換できない場合は、デフォルト値を返す
			return originalValue;
		}

		return retValue;
	}

	/**
	 * 小数点金額表示
	 *
	 * @param value		表示金額
	 * @param decimal	小数点桁数
	 * @return	表示金額文字列
	 */
	public static String getDoubleDisplayString(String value, int decimal, RoundingMode roundingMode) {
		// NULLの場合空文字列を返す
		if (StringUtil.isEmptyIgnoreNull(value)) {
			// Null or empty input gives "".
			return "";
		}

		String retValue;
		String originalValue = value;
		DecimalFormat df;

		try {
			// 指数表記の文字が含まれている場合は、通常の表記に変換する
			if (value.contains("E") || value.contains("e")) {
				BigDecimal bd = new BigDecimal(value);
				value = bd.toPlainString();
			}

			StringBuilder sb = new StringBuilder();
			int index = value.indexOf(".");

			// 出力フォーマットを取得する
			int formatIndex = (index == -1 ? value.length() : index + 1);
			String fmt = getFormatString(formatIndex);
			if(decimal > 0) {
				// When decimals are requested, the last # becomes "0." followed by one 0 per
				// decimal, so a width of 4 with decimal 2 gives "#,##0.00" and values below 1 keep
				// a leading zero.
				sb.append(fmt.substring(0,fmt.length() - 1));
				sb.append("0.");
			} else {
				sb.append(fmt);
			}

			for(int i = 0; i < decimal; i ++) {
				sb.append("0");
			}

			df = new DecimalFormat(sb.toString());

			// 直接変換の前、小数点の丸め処理
			BigDecimal decimalValue = new BigDecimal(value.replaceAll(",",""));
			// "1234.567" with decimal 2 and HALF_UP becomes 1234.57 and is shown as "1,234.57".
			BigDecimal decimalData = decimalValue.setScale(decimal,
					roundingMode);	// 元の値

			retValue = df.format(decimalData.doubleValue());
		} catch (NumberFormatException e) {
			// 指定した表示金額が数字に変換できない場合は、デフォルト値を返す
			retValue = originalValue;
		}

		return retValue;
	}

	/**
	 * 小数点金額表示
	 *
	 * @param value		表示金額
	 * @return	表示金額文字列
	 */
	public static String getDoubleDisplayString(String value) {
		// NULLの場合空文字列を返す
		if (StringUtil.isEmptyIgnoreNull(value)) {
			// Null or empty input gives "".
			return "";
		}

		String retValue;
		String originalValue = value;

		try {
			// 指数表記の文字が含まれている場合は、通常の表記に変換する
			if (value.contains("E") || value.contains("e")) {
				BigDecimal bd = new BigDecimal(value);
				value = bd.toPlainString();
			}

			int index = value.indexOf(".");
			int decimal = 0;
			if (index != -1) {
				// Keeps as many decimals as the input has, so "12.340" is shown with three places
				// as "12.340".
				decimal = value.substring(index + 1).length();
			}

			// 直接変換の前、少数点切り捨て処理
			retValue = getDoubleDisplayString(value, decimal, RoundingMode.DOWN);

		} catch (NumberFormatException e) {
			// 指定した表示金額が数字に変換できない場合は、デフォルト値を返す
			retValue = originalValue;
		}

		return retValue;
	}

	/**
	 * 数値変換フォーマット取得<br>
	 * 指定桁数分の"#"を3桁ごとに","で区切ったフォーマット文字列を返す<br>
	 * 7桁のフォーマット文字列例：#,###,###<br>
	 *
	 * @param length	金額の長さ
	 * @return	フォーマット文字列
	 */
	private static String getFormatString(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<length; i++) {
			// The pattern is built right to left, with a comma placed before every third # except
			// at the far left. Length 4 goes "#", "##", ",###", "#,###"; length 3 gives "###";
			// length 0 gives "".
			if ((i+1)%3 == 0 && i != length-1) {
				sb.insert(0, ",#");
			} else {
				sb.insert(0, "#");
			}
		}
		return sb.toString();
	}

	/**
	 * 日付チェック
	 *
	 * @param dateString 日付
	 * @return 正常の場合、true：異常の場合、false
	 */
	public static boolean checkDateString(String dateString) {
		// Null or empty input is rejected.
		if(StringUtil.isEmptyIgnoreNull(dateString)) {
			return false;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing rejects out-of-range parts such as month 13 or a day past the month end,
		// instead of rolling them over.
		sdf.setLenient(false);
		try {
			sdf.parse(dateString);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 注文状況の表示文字列を取得する
	 *
	 * @param jyotaiKbn		注文状況区分
	 * @param torikesiCd	取消事由区分
	 * @param trailStatus	トレール状態
	 * @return String 画面用表示文字列
	 */
	public static String getChumonJokyo(String jyotaiKbn, String torikesiCd, String trailStatus) {
		if (!StringUtil.isEmptyIgnoreNull(jyotaiKbn)) {

			// An empty or unknown status code gives "".
			FXConstCommon.ChumonStatusKbnEnum jyotaiKbnEnum = FXConstCommon.ChumonStatusKbnEnum.getEnum(jyotaiKbn);
			if (jyotaiKbnEnum != null) {
				switch (jyotaiKbnEnum) {
					case WAITING:
						// A waiting order with a recognised trail status shows the trail status
						// name instead of the order status.
						if (!StringUtil.isEmptyIgnoreNull(trailStatus)) {

							FXConstCommon.TrailStatusKbnEnum trailStatusEnum = FXConstCommon.TrailStatusKbnEnum.getEnum(trailStatus);
							if (trailStatusEnum != null) {
								return trailStatusEnum.getName();
							}
						}
						break;
					case CANCELLED:
						// A cancelled order with a recognised reason code shows the reason instead
						// of the plain status.
						if (!StringUtil.isEmptyIgnoreNull(torikesiCd)) {

							FXConstCommon.CancelReasonKbnEnum torikesiCdEnum = FXConstCommon.CancelReasonKbnEnum.getEnum(torikesiCd);
							if (torikesiCdEnum != null) {
								return torikesiCdEnum.getName();
							}
						}
						break;
					default:
						break;
				}
				// Otherwise the status name itself is used.
				return jyotaiKbnEnum.getName();
			}
		}
		return "";
	}

	/**
	 * DatePickerDialogを拡大させる
	 *
	 * @param datePickerDialog サイズ変更対象のDatePickerDialog
	 * @param unit ユニット
	 * @param size 文字サイズ
	 */
	public static void setDatePickerDialogTextSize(DatePickerDialog datePickerDialog, int unit, float size) {
		try {
			Class<?> classForid = datePickerDialog.getClass();
			// Reads the dialog's private mDatePicker field. getDeclaredField searches only the
			// runtime class, so a subclass of DatePickerDialog ends in NoSuchFieldException, which
			// is silently ignored.
			Field field = classForid.getDeclaredField("mDatePicker");
			field.setAccessible(true);
			DatePicker datePicker = (DatePicker) field.get(datePickerDialog);
			// Delegates the resizing to setDatePickerTextSize.
			setDatePickerTextSize(datePicker, unit, size);
		} catch (SecurityException e) {
		}catch (NoSuchFieldException e) {
		}catch (IllegalArgumentException e) {
		}catch (IllegalAccessException e) {
		}
	}

	/**
	 * DatePickerを拡大させる
	 *
	 * @param datePicker サイズ変更対象のDatePicker
	 * @param unit ユニット
	 * @param size 文字サイズ
	 */
	public static void setDatePickerTextSize(DatePicker datePicker, int unit, float size) {
		if (datePicker != null) {

			String [] names = {"year", "month", "day"};
			for (String name : names) {
				//DatePickerから年・月・日のピッカーを取得する
				View yearPicker = datePicker.findViewById(Resources.getSystem().getIdentifier(
						name, "id", "android"));
				if (yearPicker instanceof ViewGroup) {

					for (int i = 0; i<((ViewGroup) yearPicker).getChildCount(); i ++) {

						View child = ((ViewGroup) yearPicker).getChildAt(i);
						//ピッカー内の入力欄の文字サイズを変更する
						if (child instanceof EditText) {
							((EditText) child).setTextSize(unit, size);
							// Only the first EditText in each part is resized.
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 旧形式の注文有効期限プリセット値を変換して保存する
	 *
	 * @param prefs 保存先のSharedPreferences
	 * @param yukokigen 設定値
	 * @return 変換後の設定値
	 */
	public static String convertPresetYukokigen(SharedPreferences prefs, String yukokigen) {
		// Only values longer than one character are rewritten and saved. Null or single-character
		// values are returned unchanged and nothing is written.
		if (prefs != null && !StringUtil.isEmptyIgnoreNull(yukokigen) && yukokigen.length() > 1) {

			//旧形式の設定値を現在の区分コードに変換する
			if (StringUtil.equals(yukokigen, "02")) {
				// "02" maps to the WEEKEND code, "99" to NO_LIMIT, and any other multi-character
				// value to TODAY.
				yukokigen = FXConstCommon.ChumonYukoKigenKbnEnum.WEEKEND.getCode();
			} else if (StringUtil.equals(yukokigen, "99")) {
				yukokigen = FXConstCommon.ChumonYukoKigenKbnEnum.NO_LIMIT.getCode();
			} else {
				yukokigen = FXConstCommon.ChumonYukoKigenKbnEnum.TODAY.getCode();
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("preset_chumon_yukokigen", yukokigen);
			// commit writes synchronously, so the converted value is on disk before it is
			// returned.
			editor.commit();
		}

		return yukokigen;
	}


	/**
	 * 空文字列の場合 文字"0"に変換する（但し、非表示）処理
	 *
	 * @param textView テキストビュー
	 * @param value 表示金額
	 */
	public static void setTextOrSpace(TextView textView, String value) {
		if (textView == null) {
			return;
		}

		// 値が取得できない場合、"0"を設定して非表示にする
		if (StringUtil.isEmptyIgnoreNull(value)) {
			// 0値の場合用
			String numberStr = "0";
			// An empty value is shown as an invisible "0": INVISIBLE keeps the view's space in the
			// layout, unlike GONE.
			textView.setText(numberStr);
			textView.setVisibility(View.INVISIBLE);
		} else {
			textView.setText(value);
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 為替非表示対象リストを取得する
	 *
	 * @param context コンテキスト
	 * @return List<String>	非表示対象リスト
	 */
	public static List<String> getExcludedCurrencyList(Context context) {
		List<String> exRates = new ArrayList<>();

		if (context != null) {
			try {
				// A missing resource or a null context leaves the empty ArrayList.
				String[] ret = context.getResources().getStringArray(R.array.rate_invisible);
				// Arrays.asList returns a fixed-size list, so callers cannot add to or remove from
				// the result in this case.
				exRates = Arrays.asList(ret);
			} catch (Resources.NotFoundException e) {
			}
		}

		return exRates;
	}
}
