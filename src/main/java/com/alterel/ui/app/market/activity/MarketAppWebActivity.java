/*
 * Hosts a web page in a WebView that is created in code. Static launch helpers pack the URL,
 * title, page type and share data into Intent extras. onCreate reads those extras, builds the
 * title bar and the WebView, adds query parameters to the URL, then loads it. The type read from
 * IS_RAIDERS picks which JavaScript bridge the page gets and whether a share button is offered.
 * Bridge calls run off the UI thread, so they are posted to mHandler, which opens feedback, shares
 * or runs a wizard action on the main thread.
 */
package com.alterel.ui.app.market.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alterel.bitmapcache.AppIconImageView;
import com.alterel.bitmapcache.ImageLoader;
import com.alterel.bitmapcache.UBitmap;
import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.FeedBackActivity;
import com.alterel.settings.LanguageCountry;
import com.alterel.ui.resultpage.item.wizard.CMWizardActionMgr;
import com.alterel.ui.resultpage.item.wizard.CMWizardModel;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.ui.widget.PublicShareDialog;
import com.alterel.util.ShareHelper;
import com.garvelin.check.ConflictCommons;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MarketAppWebActivity extends Activity {
	private static String TAG = MarketAppWebActivity.class.getName();

	private static String APP_WEB_URL = "app_web_url";
	private static String APP_WEB_TITLE = "app_web_title";
	private static String APP_SHARE_TEXT = "share_text";
	private static String APP_APPEND_MSG = "app_append_msg";
	private static String APP_REQUEST_PKGNAME = "pkg_name";
	private static String FROM_SOURCE = "from_source";
	/**
	 * Extra key for the page type int; getData stores it in type, and isRaiders treats any value
	 * above 0 as a page that needs language parameters.
	 */
	private static String IS_RAIDERS = "is_raiders";
	private static String SHARE_PIC_URL = "share_pic_url";
	private static String SHARE_TITLE = "share_title";
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_KNOWLEDGE_DETAIL = 4;
	public static final int TYPE_RESULTPAG_DEFAULT = 7;
	/**
	 * Message codes for mHandler.what, posted by the LocalJSNotify bridge methods.
	 */
	public static final int TO_FEEDBACK_ACTIVITY = 0;
	public static final int TO_SHARE_MMS = 1;
	public static final int TO_WEB_ACTION = 2;
	private Context mContext;

	private WebView mWebView = null;
	private FlatTitleLayout titleLayout;
	private String mUrl = "";
	private boolean mbFailed = false;
	private String mPkgName = null;
	private String title = null;
	private String mShareText = "";
	private String mSharePicUrl = "";
	private String mDetialShareTitle = "";
	/**
	 * Static, so it is shared by every instance; each onCreate overwrites it through getData
	 * before initView and onLoad read it.
	 */
	private static int type;
	/**
	 * Non-null only while a fullscreen custom view from the page has replaced mContentView in
	 * mRootParent; mWebCallBack is the callback to tell when that view is hidden.
	 */
	private View mVideoView;
	private FrameLayout mRootParent;
	private View mContentView;
	/**
	 * Set only in initView, for knowledge detail pages, when ShareHelper reports a share count
	 * above 0 and the share text is not empty.
	 */
	private boolean mIsSupportShare = false;
	private WebChromeClient.CustomViewCallback mWebCallBack = null;

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * can start activities and show dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case TO_FEEDBACK_ACTIVITY:
				startActivity(FeedBackActivity.getLaunchIntent(MarketAppWebActivity.this));
				MarketAppWebActivity.this.overridePendingTransition(R.anim.move_in, R.anim.move_out);
				break;
			case TO_SHARE_MMS:
				// The message is dropped unless ConflictCommons.isCNVersion() is true.
				if (ConflictCommons.isCNVersion()) {
					shareWeiXin();
				}
				break;
			case TO_WEB_ACTION:
				// obj holds the raw string the page passed to webaction.
				String url = (String) msg.obj;
				doWebAction(url);
				break;
			default:
				break;
			}
		};
	};
	private PublicShareDialog mShareDialog = null;
	/**
	 * These four fields are filled by the page through updatesharedata; shareWeiXin returns early
	 * unless all four are non-empty.
	 */
	private String mShareTitle = "";
	private String mIconUrl = "";
	private String mDescription = "";
	private String mShareUrl = "";

	/**
	 * No IS_RAIDERS extra is set, so type becomes TYPE_DEFAULT (0): isRaiders is false, the URL
	 * loads unchanged and the page gets the cm_web_app bridge.
	 */
	public static void startActivity(Context context, String url, String title, String appendMsg) {
		Intent intent = new Intent(context, MarketAppWebActivity.class);
		intent.putExtra(APP_WEB_URL, url);
		intent.putExtra(APP_WEB_TITLE, title);
		intent.putExtra(APP_APPEND_MSG, appendMsg);
		context.startActivity(intent);
	}

	/**
	 * Uses type TYPE_RESULTPAG_DEFAULT (7), so isRaiders is true and onLoad appends the language
	 * and isinstall parameters.
	 */
	public static void startActivityForResultPage(Context context, String url, String title) {
		context.startActivity(getResultPageIntent(context, url, title, TYPE_RESULTPAG_DEFAULT));
	}

	private static Intent getResultPageIntent(Context context, String url,
			String title, int type) {
		Intent intent = new Intent(context,
				MarketAppWebActivity.class);
		intent.putExtra(APP_WEB_URL, url);
		intent.putExtra(APP_WEB_TITLE, title);
		intent.putExtra(IS_RAIDERS, type);
		return intent;
	}

	/**
	 * Type TYPE_KNOWLEDGE_DETAIL (4) registers LocalJSNotify as "android", and the share text,
	 * picture URL and title feed the title-bar share button.
	 */
	public static void startActivityForCMKnowledge(Context context, String url,
			String title, String shareText, String sharePicUrl,
			String detialTitle) {
		Intent intent = new Intent(context, MarketAppWebActivity.class);
		intent.putExtra(APP_WEB_URL, url);
		intent.putExtra(APP_WEB_TITLE, title);
		intent.putExtra(IS_RAIDERS, TYPE_KNOWLEDGE_DETAIL);
		intent.putExtra(APP_SHARE_TEXT, shareText);
		intent.putExtra(SHARE_PIC_URL, sharePicUrl);
		intent.putExtra(SHARE_TITLE, detialTitle);
		context.startActivity(intent);
	};

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's history and closes the activity only when there
		// is no earlier page.
		if (null != mWebView) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_app_web);

		// Finishes before any field or WebView is set up; the return keeps the steps below from
		// running on a finishing activity.
		if (Commons.isWebViewProbablyCorrupt(this)) {
			this.finish();
			return;
		}

		// Order matters: getData fills type, mPkgName, mFromSource and mShareText, which initView
		// reads, and initTitleView must set titleLayout before initView changes its menu
		// visibility.
		mContext = this;
		getData();
		initTitleView();
		initView();
		
		 if (!TextUtils.isEmpty(title)) {
			 titleLayout.setTitle(title);
		 }
		
		// Runs after initView because it needs mWebView, and mUrl may already carry the share=0
		// parameter.
		onLoad();
		if (ConflictCommons.isCNVersion()) {
			mShareDialog = new PublicShareDialog();
		}

		// mIsSupportShare is only decided inside initView, so this check has to come after it.
		if (TYPE_KNOWLEDGE_DETAIL == type && mIsSupportShare) {
			initShare();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// WebView.onResume is called through reflection, and any exception is ignored so the
		// activity lifecycle goes on.
		try {
			Class.forName("android.webkit.WebView").getMethod("onResume")
					.invoke(mWebView, (Object[]) null);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			Class.forName("android.webkit.WebView").getMethod("onPause")
					.invoke(mWebView, (Object[]) null);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		AppIconImageView.handleWhenActivityDestroy(this);
		super.onDestroy();
		// The WebView is emptied, destroyed and set to null, so onBackPressed and getMainWebView
		// see null afterwards.
		if (null != mWebView) {
			mWebView.removeAllViews();
			mWebView.destroy();
			Log.e("bbc", "mWebView destroy");
			mWebView = null;
		}
	}

	private void getData() {
		title = getIntent().getStringExtra(APP_WEB_TITLE);
		mPkgName = getIntent().getStringExtra(APP_REQUEST_PKGNAME);
		getIntent().getStringExtra(APP_APPEND_MSG);
		String url = getIntent().getStringExtra(APP_WEB_URL);
		// Defaults to 0 and is passed to JsToNativeInterface in initView.
		mFromSource = getIntent().getIntExtra(FROM_SOURCE, 0);
		mShareText = getIntent().getStringExtra(APP_SHARE_TEXT);
		mSharePicUrl = getIntent().getStringExtra(SHARE_PIC_URL);
		mDetialShareTitle = getIntent().getStringExtra(SHARE_TITLE);

		// A missing extra gives TYPE_DEFAULT (0).
		type = getIntent().getIntExtra(IS_RAIDERS, TYPE_DEFAULT);
		mUrl = url;
	}

	private void initTitleView() {
		titleLayout = (FlatTitleLayout) findViewById(R.id.tips_help_title_layout);
        titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
		// The share menu starts hidden; initView shows it only when sharing is supported.
		titleLayout.setMenuVisibility(View.GONE);
		titleLayout.getMenuView().setImageResource(R.drawable.titlebar_share_icon_selector);
		titleLayout.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(FlatTitleLayout.ClickType clickType) {
				switch (clickType) {
				case MENU:
					doShare(mShareText, mSharePicUrl, mDetialShareTitle);
					break;
				case BACK:
					finish();
					break;
				default:
					// Do nothing
					break;
				}
			}
		});

	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	private void initView() {
		mRootParent = (FrameLayout) findViewById(R.id.root_parent);
		mContentView = findViewById(R.id.root_scan);
		// The WebView is built here and added to webviewLayout rather than inflated from the
		// layout.
		mWebView = new WebView(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.webviewLayout);
		layout.addView(mWebView);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mWebView.setLayoutParams(param);
		// Knowledge detail pages reach LocalJSNotify as window.android; every other type gets
		// JsToNativeInterface as cm_web_app, given TO_WEB_ACTION.
		if (type == TYPE_KNOWLEDGE_DETAIL) {
			mWebView.addJavascriptInterface(new LocalJSNotify(), "android");
			if (ShareHelper.getShareCount() > 0
					&& !TextUtils.isEmpty(mShareText)) {
				mIsSupportShare = true;
			}

			if (mIsSupportShare) {
				titleLayout.setMenuVisibility(View.VISIBLE);
			} else {
				// Without sharing, the page is told share=0: "a/b" becomes "a/b?share=0" and
				// "a/b?x=1" becomes "a/b?x=1&share=0".
				mUrl += (mUrl.contains("?") ? "&" : "?") + "share=" + 0;
			}

		} else {
			mWebView.addJavascriptInterface(
					new JsToNativeInterface(this, mPkgName, mFromSource,
							TO_WEB_ACTION), "cm_web_app");
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		

		// setLayerType is looked up by reflection so older platforms without it still work
		try {
	        Method method;
	        method = mWebView.getClass().getMethod("setLayerType", int.class, Paint.class);
	        method.invoke(mWebView, View.LAYER_TYPE_SOFTWARE, null);
	    } catch (NoSuchMethodException e) {
	    	Log.i(TAG, " NoSuchMethodException : " + e.toString());
	    } catch (IllegalArgumentException e) {
	    	Log.i(TAG, " IllegalArgumentException : " + e.toString());
	    } catch (IllegalAccessException e) {
	    	Log.i(TAG, " IllegalAccessException : " + e.toString());
	    } catch (InvocationTargetException e) {
	    	Log.i(TAG, " InvocationTargetException : " + e.toString());
	    }

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view,
					CustomViewCallback paramCustomViewCallback) {
				// Only one custom view is shown at a time; a second request is refused at once
				// through its own callback.
				if (null != mVideoView) {
					paramCustomViewCallback.onCustomViewHidden();
				} else {
					// The normal content leaves the root frame so the page's video view can take
					// its place.
					mRootParent.removeView(mContentView);
					mRootParent.addView(view);
					mVideoView = view;
					mWebCallBack = paramCustomViewCallback;
				}

			}

			public void onHideCustomView() {
				// Restores the layout in reverse, then tells the WebView through the saved
				// callback that the custom view is gone.
				if (null != mVideoView) {
					mRootParent.removeView(mVideoView);
					mVideoView = null;
					mRootParent.addView(mContentView);
					mWebCallBack.onCustomViewHidden();
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages of the start page's site load here, where the JavaScript bridges can
				// reach them; a link to another site opens in the browser.
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
					return false;
				}
				// Returning true stops the WebView from loading the link itself. The host is
				// compared with mUrl, which already carries the appended parameters; only the host
				// counts.
				Commons.openUriByWebBrowser(mContext, url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// mbFailed stays true until the next onLoad, so onPageFinished keeps the WebView
				// hidden after any load error.
				mbFailed = true;
				toNoNetMode();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!mbFailed) {
					if (isRaiders()) {
					}
				}
				super.onPageFinished(view, url);
				if (!mbFailed) {
					showDataMode();
				}
			}
		});
	}

	private void onLoad() {
		// A null or empty URL loads nothing and leaves the WebView blank.
		if (!TextUtils.isEmpty(mUrl)) {
			mbFailed = false;
			if (isRaiders()) {
				addLanduage();
			}
			mWebView.loadUrl(mUrl);
		}
	}

	/**
	 * @Description: 显示数据模式
	 */
	protected void showDataMode() {
		// Skips view changes once the activity is finishing.
		if (this.isFinishing()) {
			return;
		}

		if (null != mWebView) {
			mWebView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * @Description: 无网络模式
	 */
	protected void toNoNetMode() {
		if (this.isFinishing()) {
			return;
		}

		if (null != mWebView) {
			mWebView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the share text from the Intent again and makes sure a dialog exists even when onCreate
	 * did not create one, so the title-bar share button has something to show.
	 */
	private void initShare() {
		mShareText = getIntent().getStringExtra(APP_SHARE_TEXT);
		if (null == mShareDialog) {
			mShareDialog = new PublicShareDialog();
		}
	}

	private void doShare(String shareText, String sharePicUrl, String shareTitle) {

		// The picture path is filled only when ImageLoader already has the image of mSharePicUrl
		// as a file on disk; otherwise an empty path is passed. The page URL mUrl is passed as the
		// shared link.
		String strPic = "";
		if (!TextUtils.isEmpty(sharePicUrl)) {
			File file = ImageLoader.getInstance().getImageFile(mSharePicUrl);
			if (null == file || !file.exists() || !file.isFile()) {
			} else {
				strPic = file.getAbsolutePath();
			}
		}

		if (null != mShareDialog) {
			mShareDialog.setDirectShare(strPic, shareText, mUrl, shareTitle);
			mShareDialog.showShareDiaolog(mContext,
					102, 0, null,
					Html.fromHtml(shareText), shareText);
		}
	}

	/**
	 * 国际化
	 */
	private String getLanguage() {
		// Language plus country, e.g. "zh" and "CN" give "zh_CN"; an empty country gives just
		// "zh".
		LanguageCountry language = ServiceConfigManager.getInstanse(this).getLanguageSelected(this);
		String lan = language.getLanguage();
		String country = language.getCountry();
		if (!TextUtils.isEmpty(country)) {
			lan = lan + "_" + country;
		}
		return lan;
	}

	private int mFromSource;

	/**
	 * True for knowledge detail (4) and result page (7) types, false for the default 0.
	 */
	private boolean isRaiders() {
		return type > 0;
	}

	private void addLanduage() {
		// Example: "a?x=1" becomes "a?x=1&language=en_US&isinstall=" plus what
		// Commons.isHasPackage returns for mPkgName. isinstall always uses "&" because language
		// was added first.
		if (mUrl.contains("?")) {
			mUrl += "&language=" + getLanguage();
		} else {
			mUrl += "?language=" + getLanguage();
		}
		mUrl += "&isinstall=" + Commons.isHasPackage(this, mPkgName);
	}

	/**
	 * Page JavaScript calls these methods off the UI thread. Each one removes a pending message
	 * with the same code before posting a new one 100 ms later, so calls that come close together
	 * collapse into the last one.
	 */
	public class LocalJSNotify {
		@JavascriptInterface
		public void toFeedback() {
			if (mHandler != null) {
				mHandler.removeMessages(TO_FEEDBACK_ACTIVITY);
				mHandler.sendEmptyMessageDelayed(TO_FEEDBACK_ACTIVITY, 100);
			}
		}

		@JavascriptInterface
		public void updatesharedata(String title, String icon_url,
				String description, String url) {
			// Only stores the values; shareWeiXin reads them later on the main thread.
			saveShareDate(title, icon_url, description, url);
		}

		@JavascriptInterface
		public void sharescore() {
			if (mHandler != null) {
				mHandler.removeMessages(TO_SHARE_MMS);
				mHandler.sendEmptyMessageDelayed(TO_SHARE_MMS, 100);
			}
		}

		@JavascriptInterface
		public void webaction(String param) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = param;
				msg.what = TO_WEB_ACTION;
				mHandler.removeMessages(TO_WEB_ACTION);
				mHandler.sendMessageDelayed(msg, 100);
			}
		}

	}
	
	/**
	 * Empty input and strings that CMWizardModel.ACTION_CREATE turns into null are ignored. Action
	 * type 6 goes to doShare with the Intent's share data; any other type goes to
	 * CMWizardActionMgr.
	 */
	private void doWebAction(String param) {
		if (TextUtils.isEmpty(param)) {
			return;
		}

		CMWizardModel model = CMWizardModel.ACTION_CREATE(param);
    	if (null != model) {
    		if (6 == model.getActionType()) {
				doShare(mShareText, mSharePicUrl, mDetialShareTitle);
    		} else { 
				CMWizardActionMgr action = new CMWizardActionMgr(model);
				action.doAction(this);
    		}
    	}
	}

	private void saveShareDate(String title, String icon_url,
			String description, String url) {
		mShareTitle = title;
		mIconUrl = icon_url;
		mDescription = description;
		mShareUrl = url;
	}

	private void shareWeiXin() {
		// Needs all four values from updatesharedata and a dialog; otherwise nothing is shown.
		if (TextUtils.isEmpty(mShareTitle) || TextUtils.isEmpty(mIconUrl)
				|| TextUtils.isEmpty(mDescription)
				|| TextUtils.isEmpty(mShareUrl)) {
			return;
		}

		if (null == mShareDialog) {
			return;
		}

		File file = ImageLoader.getInstance().getImageFile(mIconUrl);
		// If the icon is not cached as a file, it is loaded in the background, keyed by this
		// activity's hashCode. The callback moves to the UI thread and shows the dialog only if a
		// bitmap arrived and the dialog still exists.
		if (null == file || !file.exists() || !file.isFile()) {
			ImageLoader.getInstance().loadImage(this.hashCode(), mIconUrl,
					new ImageLoader.ImageCallback() {
						@Override
						public boolean isDiscardPreImageRequest() {
							return false;
						}

						@Override
						public Object getTag() {
							return null;
						}

						@Override
						public void imageLoaded(final UBitmap app_image) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (null != mShareDialog
											&& null != app_image) {
										mShareDialog.showWeiXinShareDiaolog(
												mContext, mShareUrl,
												mShareTitle, getShareContent(),
												app_image.getBitmap());
									}
								}
							});
						}
					}, true);
		} else {
			// A cached icon is decoded from disk at once and the dialog is shown straight away.
			mShareDialog.showWeiXinShareDiaolog(this, mShareUrl, mShareTitle,
					getShareContent(),
					BitmapFactory.decodeFile(file.getPath()));
		}
	}

	private String getShareContent() {
		// Description, a space, then the link, e.g. "Try it" and "u" give "Try it u".
		return mDescription + " " + mShareUrl;
	}

	/**
	 * Returns null after onDestroy or when onCreate finished early.
	 */
	public View getMainWebView() {
		return mWebView;
	}



}
