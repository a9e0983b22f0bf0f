/*
 * Runs the login screen: it restores the saved ID and password, builds the ClientAgent stack once
 * application info has loaded, checks the entered credentials and sends an asynchronous login
 * request. Control moves login → FxApplicationInfo.loadApplicationInfo(true) →
 * loginAfterRemoteFileLoaded → onReply, then baseInfoRequest sends the account and product-list
 * requests together, and only when both replies succeed does it set up charts and start
 * TabScreenActivity. The three AsyncRequestOperation fields act as pending markers: onReply drops
 * any reply whose field is already null, and cancelRequest clears all three. The agreement branch
 * goes through hasAgreeDialog and ImportantDocConfirmActivity, which comes back with result code 3
 * in onActivityResult.
 */
package elnenia.com.fxmobile.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.base.docConfirm.ImportantDocConfirmActivity;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ProductData;
import elnenia.com.fxmobile.common.ProductsInfo;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentConfig;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.commongw.CommonGwClientAgentImpl;
import sinfo.clientagent.commongw.CommonGwMessageConverter;
import sinfo.clientagent.impl.ClientAgentErrorManagerImpl;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.clientagent.impl.SimplePropertySet;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * AutoFxログイン
 */
public class FxLoginActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener, AsyncReplyHandler {

	/**
	 * ログインボタン
	 */
	private Button btnLogin;

	/**
	 * バナーイメージ
	 */
	private ImageView bannerImage;
	
	/**
	 * IDCheck
	 */
	private CheckBox idCheckBox;
	
	/**
	 * pwdCheck
	 */
	private CheckBox pwdCheckBox;
	
	/**
	 * id編集テキスト
	 */
	private EditText idEditTv;

	/**
	 * pw編集テキスト
	 */
	private EditText pwEditTv;

	/**
	 * ダイアログ
	 */
	private AlertDialog dialog;
	
	/**
	 * hasAgreeDialog
	 */
	private AlertDialog hasAgreeDialog;
	
	/**
	 * initFailedDialog
	 */
	private AlertDialog initFailedDialog;
	
	/**
	 * スプラッシュ画面
	 */
	private LinearLayout splashLayout;

	/**
	 * メイン画面
	 */
	private FrameLayout mainView;

	/**
	 * 進行中のViewレイヤー
	 */
	private LinearLayout progressLayout;
	
	/**
	 * クリック操作を受け付けるかどうか
	 */
	private boolean clickable = true;
	
	/**
	 * ClientAgentが初期化されたか判定する。
	 */
	private boolean clientAgentInitialized = false;
	
	/**
	 * loginRequestOperation
	 */
	private AsyncRequestOperation loginRequestOperation;
	
	/**
	 * canLogin
	 */
	private boolean canLogin;
	
	/**
	 * リモート設定ファイル読込前の接続先
	 */
	private String loginPrevServerBaseUrl;
	
	/**
	 * リモート設定ファイル読込前のWebRich接続先
	 */
	private String loginPrevWebRichUrl;
	
	/**
     * 顧客取得リクエストの操作
     */
    private AsyncRequestOperation customerInfoRequestOperation;
    
    /**
     * 商品種別リクエストの操作
     */
    private AsyncRequestOperation productsInfoRequestOperation;
    
    /**
     * 顧客リクエスト結果
     */
    private boolean customerInfoReplied;
    
    /**
     * 顧客リクエスト結果をチェックする
     */
    private boolean customerInfoReplyOk = false;
    
    /**
     * 商品リクエスト結果
     */
    private boolean productsInfoReplied;
    
    /**
     * 商品リクエスト結果をチェックする
     */
    private boolean productsInfoReplyOk = false;

	/**
	 * oncreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// globalDataを取得
		GlobalInfo globalInfo = ((GlobalInfo)this.getApplication());

		// A failure in super.onCreate is treated as low memory: the flag is recorded in GlobalInfo
		// and the process is killed instead of going on with a half-created activity.
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception ex) {
			globalInfo.setHasEnoughMem(false);
			this.finish();
			// killProcess after finish ends the whole app process, so no other activity of this
			// app survives this path.
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		
		// プロセスが生存しておらずアプリ起動中ではない
		if (!BaseUtil.onCreateCheck(this, savedInstanceState)) {
			// When the check fails, setup stops here: the layout is never set and every view field
			// stays null.
			return;
		}

		// The layout must be set before initComponent, because findViewById there reads its views
		// from it.
		setContentView(R.layout.layout_login);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// LoginActivityを保存
		globalInfo.setLoginActivity(this);

		// initComponent ends by starting the first application-info load, which leads on to
		// processAfterInitSucceeded.
		initComponent();
	}

	/**
	 * onresume.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// GlobalDataを取得
		GlobalInfo globalInfo = ((GlobalInfo)this.getApplication());
		// Runs on every resume, so coming back from TabScreenActivity or the document screen makes
		// this the current activity again.
		globalInfo.setCurrentActivity(this);
	}

	/**
	 * onsaveinstancestate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// The flag goes into every saved state, so a re-created instance always passes a bundle
		// carrying it to BaseUtil.onCreateCheck.
		out.putBoolean("lowMemory", true);
	}

	/**
	 * onactivityresult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled result from either child, TabScreenActivity (request 0) or
		// ImportantDocConfirmActivity (request 3), wipes the global data and unlocks the form for
		// a fresh login.
		if (resultCode == Activity.RESULT_CANCELED) {
			// Applicationのデータをクリアする
			((GlobalInfo)this.getApplication()).clear();
			enableComponent(true);
		} else if (resultCode == 3) {
			// Result 3 goes on to the account and product requests only if login was allowed, or
			// if the confirm screen sent has_agreed true. For example, after hasAgreed "0" set
			// canLogin false, only has_agreed true lets it go on.
			if (canLogin || data.getBooleanExtra("has_agreed", false)) {
				enableComponent(false);
				baseInfoRequest();
			}
		}
	}

	/**
	 * すべてのコンポーネントが操作可能かどうかをセットする
	 * @param flag
	 */
	public void enableComponent(boolean flag) {
		// clickable gates onClick apart from the views' enabled state, so taps made while a
		// request is running are dropped.
		clickable = flag;
		if (flag) {
			// The overlay is shown while work is running; because it has this activity as its
			// click listener, taps on it are consumed rather than reaching the form beneath.
			progressLayout.setVisibility(View.GONE);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
		}
		
		idEditTv.setEnabled(flag);
		pwEditTv.setEnabled(flag);
		idCheckBox.setEnabled(flag);
		pwdCheckBox.setEnabled(flag);
		btnLogin.setEnabled(flag);
	}
	
	@Override
	public void onClick(View view) {
		// タッチイベントを押してはいないなら
		if (!clickable) {
			// While a request is in flight, every click is ignored here, login and banner alike.
			return;
		}

		// テンキーボードを閉じる
		closeSoftKeyboard();

		switch (view.getId()) {
		case R.id.button_login:
			login();
			return;
		case R.id.banner:
			// バナーのリンクがセットされていないなら
			final String url = FxApplicationInfo.getInstance().getBannerTransferUrl();
			// An empty or null banner URL means the banner tap does nothing.
			if (StringUtil.isEmptyIgnoreNull(url)) {
				return;
			} else {
				// The confirmation dialog opens the site only through the supplied listener; url
				// is final so the anonymous listener can capture it.
				FXCommonUtil.showDialog(null,"Webサイトを開きますか?",null,"Cancel",
										this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						FXCommonUtil.moveToWeb(FxLoginActivity.this, url);
					}
				}, null);
			}
			return;
		default:
			return;
		}
	}

	/**
	 * ID、PW入力後、リターンキーを押して、ログインする
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both the IME Done action and a hardware Enter key go through onClick, so the clickable
		// gate and keyboard closing still apply. Returning false leaves the default editor
		// handling in place.
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			onClick(btnLogin);
		}

		return false;
	}

	/**
	 * ClientAgentの初期化
	 * @return
	 */
	private boolean initClientAgent() {
		// Once setup has succeeded, repeat calls such as a retry return at once. After a failure
		// the flag stays false, so the next call rebuilds everything from the start.
		if (clientAgentInitialized) {
			return true;
		}

		ClientAgentContainer clientAgentContainer = ClientAgentContainer
				.getInstance();
		
		clientAgentContainer
				.setInvocationHandler(new AndroidInvocationHandler());
		
		// エラーハンドラの設定
		ClientAgentErrorManagerImpl errorManager = new ClientAgentErrorManagerImpl();

		FXErrorShower errorShower = new FXErrorShower(this);
		errorManager.setErrorShower(errorShower);

		Resources resources = getResources();
		String packageName = getPackageName();

		// Each setting is found by resource name through getIdentifier, so the names must exist as
		// integer or string resources in this package.
		int errorVerbose = getResources().getInteger(
				resources.getIdentifier("error_manager_verbose", "integer",
						packageName));
		errorManager.setVerbose(errorVerbose);

		ClientAgentContainer.getInstance().setErrorManager(errorManager);
		
		// デフォルトの通信ハンドラを生成
		CommonGwClientAgentImpl defaultClientAgent = new CommonGwClientAgentImpl();

		clientAgentContainer.setDefaultClientAgent(defaultClientAgent);

		// ClientAgentのコンフィグ
		ClientAgentConfig clientAgentConfig = new ClientAgentConfig();
		clientAgentConfig.setProperty("clientAgent_verbose", resources
				.getString(resources.getIdentifier("clientAgent_verbose",
						"string", packageName)));

		clientAgentConfig.setProperty("request_timeout", resources
				.getString(resources.getIdentifier("request_timeout",
						"string", packageName)));
		
		// The service URLs are read from FxApplicationInfo at this moment; later endpoint changes
		// reach the agent through loginAfterRemoteFileLoaded and fireConfigChanged.
		clientAgentConfig.setProperty("service_base_url",
				FxApplicationInfo.getInstance().getServerBaseUrl());
		
		clientAgentConfig.setProperty("default_refresh_interval", resources
				.getString(resources.getIdentifier(
						"default_refresh_interval", "string",
						packageName)));

		clientAgentConfig.setProperty("webrich_service_url",
				FxApplicationInfo.getInstance().getWebRichUrl());

		clientAgentConfig.setProperty("real_service_timeout", resources
				.getString(resources.getIdentifier("real_service_timeout",
						"string", packageName)));

		clientAgentConfig.setProperty("real_service_max_retry_count", resources
				.getString(resources.getIdentifier("real_service_max_retry_count",
						"string", packageName)));
		
		clientAgentConfig.setProperty("real_service_verbose", resources
				.getString(resources.getIdentifier("real_service_verbose",
						"string", packageName)));
		
		clientAgentConfig.setProperty("ignore_cert_verification_error", resources
				.getString(resources.getIdentifier("ignore_cert_verification_error",
						"string", packageName)));
		
		int threadNum = resources
				.getInteger(resources.getIdentifier("thread_pool_num",
						"integer", packageName));
		// Sets the worker pool that the container uses for asynchronous requests, sized from
		// thread_pool_num.
		clientAgentContainer.setThreadService(ClientAgentContainer.createThreadService(threadNum));

		String messageDefFile = resources
				.getString(resources.getIdentifier("message_def_file",
						"string", packageName));

		AssetManager assetManager = getAssets();
		// The message definition file is loaded from assets before the agent is initialized. An
		// IOException or SystemException returns false with clientAgentInitialized still false, so
		// a retry does the whole setup again.
		try {
			InputStream inputStream = assetManager.open(messageDefFile);
			((CommonGwMessageConverter) defaultClientAgent.getMsgConverter()).loadMessageDef(messageDefFile,
						inputStream);
			
		} catch (IOException ioException) {
			ioException.printStackTrace();
			return false;
		} catch (SystemException systemException) {
			systemException.printStackTrace();
			return false;
		}

		// The listener is given this activity, so agent-level events can act on the login screen.
		ClientAgentListenerImpl defaultListener = new ClientAgentListenerImpl(this);
		
		defaultClientAgent.addClientAgentListener(defaultListener);
		
		try {
			defaultClientAgent.initialize(clientAgentConfig);
		} catch (SystemException systemException) {
			systemException.printStackTrace();
			return false;
		}
		
		// Set only after every step above has succeeded, which makes a partial setup count as not
		// initialized.
		clientAgentInitialized = true;
		
		return true;
	}
	
	/**
	 * ログイン機能
	 */
	private void login() {
		// ログイン処理が終わるまで、動作させない
		enableComponent(false);
		
		// ログイン可能
		canLogin = true;
		
		// Both endpoints are captured before the reload with true, so loginAfterRemoteFileLoaded
		// can tell whether the remote settings changed them.
		loginPrevServerBaseUrl = FxApplicationInfo.getInstance().getServerBaseUrl();
		loginPrevWebRichUrl = FxApplicationInfo.getInstance().getWebRichUrl();
		// The credentials are read and sent later, in loginAfterRemoteFileLoaded.
		FxApplicationInfo.getInstance().loadApplicationInfo(this, true);
	}

	/**
	 * Second half of login. It first brings the agent in line with any endpoints changed by the
	 * remote settings, then checks the input and sends login/Login.
	 */
	public void loginAfterRemoteFileLoaded() {
		FxApplicationInfo appInfo = FxApplicationInfo.getInstance();
		// remote接続しなおす
		String prevServerBaseUrl = loginPrevServerBaseUrl;
		String prevWebRichUrl = loginPrevWebRichUrl;
		ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
		// Example: if the server base URL was A before the reload and is B afterwards, both URLs
		// are written to the live config and fireConfigChanged is called. If both are unchanged,
		// the agent is left alone.
		if (!StringUtil.equals(prevServerBaseUrl, appInfo.getServerBaseUrl()) || 
				!StringUtil.equals(prevWebRichUrl, appInfo.getWebRichUrl())) {
			// 接続先が変わった場合、clientAgentの設定を更新する
			ClientAgentConfig clientAgentConfig = clientAgent.getConfig();
			clientAgentConfig.setProperty("service_base_url", appInfo.getServerBaseUrl());
			clientAgentConfig.setProperty("webrich_service_url", appInfo.getWebRichUrl());
			clientAgent.fireConfigChanged();
		}
		
		// IDを選択状態にする
		idEditTv.selectAll();
		// パスワードを選択状態にする
		pwEditTv.selectAll();
		
		// IDを取得
		String id = idEditTv.getText().toString();
		// パスワードを取得
		String pwd = pwEditTv.getText().toString();
		// IDの長さ
		int idLen = id.length();
		// パスワードの長さ
		int pwdLen = pwd.length();
		
		// Checks run in a fixed order: empty ID, then empty password, then lengths. Each failure
		// shows its own message and unlocks the form.
		if (idLen == 0) {
			FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "invalid_login_id"), null, null, this, null, null);
			enableComponent(true);
			return;
		}
		
		if (pwdLen == 0) {
			FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "invalid_login_pwd"), null, null, this, null, null);
			enableComponent(true);
			return;
		}
		
		// ID、パスワードの長さをチェックして
		if (idLen > 8 || pwdLen < 6 || pwdLen > 13) {
			FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "invalid_login_id_pwd"), null, null, this, null, null);
			enableComponent(true);
			return;
		}
		
		// 内部の設定ファイルに保存
		SharedPreferences.Editor defaultEdit = getSharedPreferences("global_save_parameter_key", Activity.MODE_PRIVATE).edit();
		if (idCheckBox.isChecked()) {
			defaultEdit.putString("login_id", id);
			defaultEdit.putBoolean("is_save_login_id", true);
		} else {
			defaultEdit.putString("login_id", "");
			defaultEdit.putBoolean("is_save_login_id", false);
		}
		
		if (pwdCheckBox.isChecked()) {
			defaultEdit.putString("login_pw", pwd);
			defaultEdit.putBoolean("is_save_login_pw", true);
		} else {
			defaultEdit.putString("login_pw", "");
			defaultEdit.putBoolean("is_save_login_pw", false);
		}
		// commit writes synchronously, so the choices are saved before the request goes out.
		defaultEdit.commit();

		// These flags are reset before each attempt so that replies from an earlier round cannot
		// satisfy the completion check at the end of onReply.
		customerInfoReplied = false;
		customerInfoReplyOk = false;
		productsInfoReplied = false;
		productsInfoReplyOk = false;

		// Clears earlier network-failure errors so that any left from a previous attempt do not
		// carry over to this one.
		ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		clientAgent.asyncStart();
		ClientAgentMessage requestMsg = new MappedMessage();
		requestMsg.getHeader().setMessageTypeId("login/Login");
		requestMsg.setFieldValue("loginId", id);
		requestMsg.setFieldValue("password", pwd);
		requestMsg.setFieldValue("loginUserType", "0");
		requestMsg.setFieldValue("passwordType", "0");
		requestMsg.setFieldValue("loginChannel", "9");
		// Keeping the operation marks the login as pending; onReply handles the login/Login reply
		// only while this field is non-null.
		loginRequestOperation = clientAgent.asyncRequest(requestMsg, this, null);
		// finishes in onReply()
	}

	/**
	 * ログイン成功後、顧客情報と商品コードの取り、いずれか一つの失敗にしても、ログイン失敗になる
	 */
    private void baseInfoRequest() {
    	// The account and product requests are sent together and may reply in either order;
    	// onReply waits until both have replied before deciding.
    	ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
    	
    	ClientAgentMessage requestMsg = new MappedMessage(); 	
		requestMsg.getHeader().setMessageTypeId("account/GetAccountInfo");
		customerInfoRequestOperation = clientAgent.asyncRequest(requestMsg, this, null);

		ClientAgentMessage requestProMsg = new MappedMessage();
		requestProMsg.getHeader().setMessageTypeId("util/GetAllProductList");
		productsInfoRequestOperation = clientAgent.asyncRequest(requestProMsg, this, null); 	
    }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the rule that the password can be saved only when the ID is saved. Unticking ID
		// also unticks password, and ticking password while ID is unticked reverts it. Each
		// setChecked(false) triggers this method again with isChecked false, which changes nothing
		// further.
		int id = buttonView.getId();
		switch (id) {
		case R.id.id_check:
			if (!isChecked) {
				pwdCheckBox.setChecked(isChecked);
			}
			break;
			
		case R.id.pwd_check:
			if (isChecked && !idCheckBox.isChecked()) {
				pwdCheckBox.setChecked(false);
			}
			break;			
		default:
			break;
		}		
	}

	/**
	 * トラックボールイベントを無視する
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Consumes all trackball events so they never move focus or click on this screen.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// バックボタン
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends the whole app through back(), not only this screen.
            back();
            return true;
        }
        
        // Search and Menu keys are consumed and do nothing.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Matches onKeyDown so that every back path leads to the same process exit.
		back();
	}

	/**
	 * アプリケーションを終了する
	 */
	public void back() {
		// アプリケーションを終了
		this.finish();
		// Kills the process after finish, so app state held in memory does not survive.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * ソフトキーボードを閉める
	 */
	private void closeSoftKeyboard() {
		// Hides the keyboard for both fields, since either one may have opened it.
		InputMethodManager inputMethod = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		if (null != inputMethod) {
			inputMethod.hideSoftInputFromWindow(idEditTv.getWindowToken(),0);
			inputMethod.hideSoftInputFromWindow(pwEditTv.getWindowToken(),0);
		}		
	}

	/**
	 * コンポーネントの初期化
	 */
	private void initComponent() {

		// メインスレッドでの処理をすべて許可する
		StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll()
				.build();
		// Lets the main thread do any operation without StrictMode objecting.
		StrictMode.setThreadPolicy(threadPolicy);
		
		// ログインボタンを初期化する
		btnLogin = (Button)findViewById(R.id.button_login);
		btnLogin.setOnClickListener(this);

		// ID編集テキスト
		idEditTv = (EditText) findViewById(R.id.edit_id);

		// パスワード編集テキスト
		pwEditTv = (EditText) findViewById(R.id.edit_pw);
		pwEditTv.setOnEditorActionListener(this);
		
		// IDCheck
		idCheckBox = (CheckBox) findViewById(R.id.id_check);
		idCheckBox.setOnCheckedChangeListener(this);
		
		// PWDCheck
		pwdCheckBox = (CheckBox) findViewById(R.id.pwd_check);
		pwdCheckBox.setOnCheckedChangeListener(this);
		
		// スプラッシュ画面
		splashLayout = (LinearLayout) findViewById(R.id.layout_splash);

		// メイン画面
		mainView = (FrameLayout) findViewById(R.id.layout_login_info);

		// 進行中の透明レイヤー
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		// The overlay's id matches no case in onClick, so taps on it are consumed and ignored.
		progressLayout.setOnClickListener(this);

		// バナー画像
		bannerImage = (ImageView) findViewById(R.id.banner);
		bannerImage.setOnClickListener(this);
				
		// ID、パワードに保存
		SharedPreferences defaultPreferences = getSharedPreferences("global_save_parameter_key", Activity.MODE_PRIVATE);
		// IDが保存したか
		boolean isIdSaved = defaultPreferences.getBoolean("is_save_login_id", false);
		// Restores the saved state of both boxes; a field is filled only when its matching flag is
		// true.
		idCheckBox.setChecked(isIdSaved);
		if (isIdSaved) {
			idEditTv.setText(defaultPreferences.getString("login_id", ""));
		}
		// パワード保存
		boolean isPwdSaved = defaultPreferences.getBoolean("is_save_login_pw", false);
		pwdCheckBox.setChecked(isPwdSaved);
		if (isPwdSaved) {
			pwEditTv.setText(defaultPreferences.getString("login_pw", ""));
		}
		
		StringBuilder versionName = new StringBuilder("Ver.");
		try {
			// If the package lookup fails, the label stays as "Ver." with nothing after it.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			versionName.append(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView versionTextView = (TextView) findViewById(R.id.text_version);
		versionTextView.setText(versionName.toString());

		// The first load passes false, unlike the reload in login, which passes true.
		FxApplicationInfo.getInstance().loadApplicationInfo(this, false);
	}

	/**
	 * Also serves as the retry path: the init-failed dialog's negative button calls it with a null
	 * banner, which keeps the current banner image.
	 */
	public void processAfterInitSucceeded(Drawable banner) {
		if (banner != null) {
			bannerImage.setBackground(banner);
			bannerImage.invalidate();
		}
		
		// clientAgentを初期化する
		if (!initClientAgent()) {
			// The dialog is kept so onClick(DialogInterface, int) can tell it apart from
			// hasAgreeDialog by identity.
			initFailedDialog = BaseUtil.showInitFailedRetryDialog(this, this, this);
			return;
		}
		
		// スプラッシュ画面を消す.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				splashLayout.setVisibility(View.GONE);
				mainView.setVisibility(View.VISIBLE);
			}
		}, 500);
	}
	
	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // Both dialogs share this listener, so the source is identified by comparing references.
        if (paramDialogInterface == initFailedDialog) {
        	if (paramInt == DialogInterface.BUTTON_POSITIVE) {
        		// Positive quits the app; negative retries setup, which calls initClientAgent
        		// again.
        		back();        		
        	} else if (paramInt == DialogInterface.BUTTON_NEGATIVE) {
        		processAfterInitSucceeded(null);
        	}
        } else if (paramDialogInterface == hasAgreeDialog) {
        	// Negative opens the document confirm screen with the current canLogin. Its result
        	// arrives in onActivityResult with request code 3.
        	if (paramInt == DialogInterface.BUTTON_NEGATIVE) {
        		Intent intent = new Intent(this, ImportantDocConfirmActivity.class);
        		intent.putExtra("can_login", canLogin);
        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivityForResult(intent, 3);
        	} else if (paramInt == DialogInterface.BUTTON_POSITIVE) {
        		// Positive goes on only when canLogin is still true, which holds in the
        		// unread-documents case but not after hasAgreed "0".
        		if (canLogin) {
					enableComponent(false);
        			baseInfoRequest();
        		}
        	}
        }
	}

	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object context) {
		GlobalInfo globalInfo = (GlobalInfo)this.getApplication();
		String requestMsgTypeId = reply.getHeader().getMessageTypeId();
        // Replies are routed by their message type id, and the completion check at the end runs
        // after each of them.
        if (StringUtil.equals(requestMsgTypeId, "login/Login")) {
			// A null operation means the request was cancelled or already handled, so a late reply
			// is ignored.
			if (loginRequestOperation == null) {
				return;
			}
			loginRequestOperation = null;
        	// Any result other than HAS_ERR counts as success.
        	if (FXConstCommon.ReplyResultEnum.HAS_ERR != FXCommonUtil.isReplyOk(this, reply, null)) {
				String loginTimeString = (String)reply.getHeader().getFieldValue("responseDateTime");
				// Only the first eight characters of responseDateTime are kept as the login date.
				globalInfo.setLoginDate(loginTimeString.substring(0, 8));
				globalInfo.setLoginId((String) reply.getFieldValue("loginId"));
				globalInfo.setCustomerCode((String) reply.getFieldValue("customerCode"));

	           	String hasAgreed = (String) reply.getFieldValue("hasAgreed");

	           	// hasAgreed "0" sets canLogin false, so moving on needs the confirm screen to
	           	// return has_agreed. hasAgreed "1" with a non-empty unreadDocumentList shows the
	           	// dialog but keeps canLogin true. Any other reply goes straight to baseInfoRequest
	           	// with the form still locked.
	           	if (hasAgreed.equals("0")) {
	           		canLogin = false;
	           		hasAgreeDialog = FXCommonUtil.showDialog(null,FXCommonUtil.getShowMessage(this, "need_agree_confirm_msg"),
	           				null,"キャンセル",this,this,null);
	           		enableComponent(true);
	           	} else if (hasAgreed.equals("1")  && reply.getFieldValue("unreadDocumentList") != null
	           			   && ((List) reply.getFieldValue("unreadDocumentList")).size() > 0) {
	           		hasAgreeDialog = FXCommonUtil.showDialog(null,FXCommonUtil.getShowMessage(this, "need_agree_confirm_msg"),
	           				null,"後で確認",this,this,this);
	           		enableComponent(true);
	           	} else {
	           		baseInfoRequest();
	           	}
        	} else {
        		enableComponent(true);
        	}        
		} else if (StringUtil.equals(requestMsgTypeId, "account/GetAccountInfo")) {
			if (customerInfoRequestOperation == null) {
				return;
			}
			customerInfoRequestOperation = null;
			// replied is set even when the reply has an error, so the completion check can still
			// end the round.
			customerInfoReplied = true;
			if (FXConstCommon.ReplyResultEnum.HAS_ERR != FXCommonUtil.isReplyOk(this, reply, null)) {
				customerInfoReplyOk = true;
				// FIFOかどうか
				globalInfo.setAutonetUserFCached(((String)reply.getFieldValue("isFifo")).equals("1") ? true : false);
			}
		} else if (StringUtil.equals(requestMsgTypeId, "util/GetAllProductList")) {
			if (productsInfoRequestOperation == null) {
				return;
			}

			productsInfoRequestOperation = null;
			// On error, productsInfoReplyOk stays false, so the round fails once both replies are
			// in.
			productsInfoReplied = true;
			if (FXConstCommon.ReplyResultEnum.HAS_ERR != FXCommonUtil.isReplyOk(this, reply, null)) {
				productsInfoReplyOk = editProductsInfo(reply);					
			}
		}
		
		// Acts only after both base replies of the current round are in. For example, if the
		// account reply is OK but the product list comes back empty, productsInfoReplyOk is false
		// and the form is unlocked instead of moving on.
		if (customerInfoReplied && productsInfoReplied) {
			if (customerInfoReplyOk && productsInfoReplyOk) {
				initChartService();
				moveToRate();					
			} else {
				enableComponent(true);
			}
		}
	}

	/**
	 * 商品情報を保存する
	 */
    private boolean editProductsInfo(ClientAgentMessage reply) {
    	// Returns true only for a non-empty allProductList in which every record has a trade unit;
    	// the ProductsInfo singleton is cleared before it is filled.
    	int idx = 0;
    	if (reply.getFieldValue("allProductList") != null) {				
			@SuppressWarnings("unchecked")
			List<MappedRecordData> productList = (List<MappedRecordData>) reply.getFieldValue("allProductList");
			if (productList.isEmpty()) {
				return false;
			}
			
			ProductsInfo productInfo = ProductsInfo.getInstance();
			productInfo.clear();
			
			int productSize = productList.size();
			for (idx = 0; idx < productSize; ++idx) {
				MappedRecordData data = productList.get(idx);				
				ProductData productData = new ProductData();
				productData.setCurrencyPair((String) data.getFieldValue("currencyPair"));
				productData.setProductName((String) data.getFieldValue("productName"));
				
				String unit = (String) data.getFieldValue("tradeRuleTradeUnit");
				if (StringUtil.isEmptyIgnoreNull(unit)) {
					// A record without tradeRuleTradeUnit ends the loop here with false, and
					// records after it are not added.
					return false;
				}
				productData.setTradeUnit(new BigDecimal(unit));
				productInfo.addData(productData);
			}
				
			return true;
		} else {
			return false;
		}
    }

    /**
	 * ChartServiceを初期化する.
	 */
	private void initChartService() {
		// If chart service creation fails, the error is shown and chartService stays null. The
		// config is still built, and null is stored as the default chart service.
		ChartService chartService = null;
		try {
			chartService = ClientAgentContainer
					.createChartService("sinfo.clientagent.chart.OvalChartService");
		} catch (SystemException ex) {
			ClientAgentContainer.getInstance().getErrorManager().showError(ex, false);
		}
		SimplePropertySet config = new SimplePropertySet();
		Resources resources = getResources();
		String packageName = getPackageName();
		
		FxApplicationInfo info = FxApplicationInfo.getInstance();
		config.setProperty("chart_request_base_url", info.getOvalChartBaseUrl());
		config.setProperty("chart_request_timeout", resources
				.getString(resources.getIdentifier(
						"chart_request_timeout", "string", packageName)));
		
		config.setProperty("chart_real_server", info.getOvalChartRealHost());
		config.setProperty("chart_real_port", info.getOvalChartRealPort());
		
		String chartRealTimeout = resources.getString(resources
				.getIdentifier("chart_real_timeout", "string", packageName));
		// A configured timeout of "0" is replaced with "10"; any other value is passed through
		// unchanged.
		if ("0".equals(chartRealTimeout)) {
			config.setProperty("chart_real_timeout", "10");
		} else {
			config.setProperty("chart_real_timeout", chartRealTimeout);
		}
		
		config.setProperty("chart_retry_interval", resources
				.getString(resources.getIdentifier(
						"chart_retry_interval", "string", packageName)));
		
		config.setProperty("chart_real_heartbeat_interval", resources
				.getString(resources.getIdentifier(
						"chart_real_heartbeat_interval", "string", packageName)));

		config.setProperty("chart_service_verbose", resources
				.getString(resources.getIdentifier("chart_service_verbose",
						"string", packageName)));
		
		// The chart user id is the login id with "A" appended, so "abc" becomes "abcA".
		config.setProperty("chart_user_id", 
				((GlobalInfo)getApplication()).getLoginId()+"A");
		
		if (chartService != null) {
			chartService.initialize(config);
		}
		ClientAgentContainer.getInstance().setDefaultChartService(chartService);
	}

	/**
	 * ログインに成功したあとの画面に遷移する
	 */
	private void moveToRate() {
		// Started for a result with request 0, so a cancelled return reaches onActivityResult and
		// resets the app data.
		Intent intent = new Intent(this, TabScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onTimeout(ClientAgentMessage request, Object context) {
		// The form is unlocked first. With nothing pending, the timeout is ignored quietly;
		// otherwise every pending request is cancelled and a timeout message is shown.
		enableComponent(true);
		if (loginRequestOperation == null && customerInfoRequestOperation == null && 
				productsInfoRequestOperation == null){
			return;
		}
		
		cancelRequest();
		FXCommonUtil.onTimeoutShow(this, false, null);
	}

	@Override
	public void onCanceled(ClientAgentMessage request, Object context) {
		// Cancels everything still pending so that its replies are ignored by onReply.
		cancelRequest();
		enableComponent(true);
	}

	@Override
	public void onError(SystemException ex, Object context) {
		// Same pattern as onTimeout: quiet when nothing is pending, otherwise cancel all and show
		// the error.
		enableComponent(true);
		if (loginRequestOperation == null && customerInfoRequestOperation == null && 
				productsInfoRequestOperation == null) {
			return;
		}
     	cancelRequest();
		FXCommonUtil.onErrorShowError(this, ex);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests and the download tasks held by FxApplicationInfo, so they do
		// not finish after this screen is gone.
		cancelRequest();
		// versionUpFileDownloadTaskがあるなら、vesionUpFileDownloadTaskをキャンセルすする
		VersionControlFileDownloadTask task = FxApplicationInfo.getInstance().getTask();
		if (task != null) {
			task.cancel(true);
		}
		LoginBannerDownloadTask bannerDownloadTask = FxApplicationInfo.getInstance().getBannerDownloadTask();
		if (bannerDownloadTask != null) {
			bannerDownloadTask.cancel(true);
		}
	}
	
	/**
	 * 制御リクエストをキャンセルする
	 */
    private void cancelRequest() {
		// Each field is nulled after cancel, so a reply that still arrives later is dropped by
		// onReply's null checks.
		if (loginRequestOperation != null) {
			loginRequestOperation.cancel();
			loginRequestOperation = null;
		}
        if (customerInfoRequestOperation != null) {
			customerInfoRequestOperation.cancel();
			customerInfoRequestOperation = null;
        }
        if (productsInfoRequestOperation != null) {
        	productsInfoRequestOperation.cancel();
        	productsInfoRequestOperation = null;
        }
    }

	public AlertDialog getDialog() {
		return dialog;
	}

	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}
		
}
