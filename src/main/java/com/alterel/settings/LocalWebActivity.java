/*
 * Shows a help/FAQ, privacy or licence page in a WebView, chosen by the "launch" intent extra and
 * by whether `ConflictCommons` reports a CN build. `onCreate` builds the page URL and loads it, or
 * closes the activity when the URL is empty. The WebViewClient callbacks then switch the progress,
 * message and retry views between the loading, finished and failed states. Link taps are handed to
 * a system chooser rather than loaded in place, and page script can call the "android" interface
 * to open the feedback screen through `mHandler` on the main thread.
 */
package com.alterel.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.common.UrlParamBuilder;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.functionactivity.FeedBackActivity;
import com.alterel.ui.widget.AnimImageView;
import com.alterel.ui.widget.FlatTitleLayout;
import com.garvelin.check.ConflictCommons;

public class LocalWebActivity extends GATrackedBaseActivity {
    /**
     * Message code shared by `JSNotify`, which posts it, and `mHandler`, which handles it.
     */
    public static final int CHANGE_ACTIVITY = 0;
    /**
     * Values of the "launch" extra; any other value leaves the page URL empty, so the activity
     * closes.
     */
    public final static int FOR_HELP = 0;
    public final static int FOR_PRIVACY = 1;
    public final static int FOR_USER_LICENSE = 2;
    public final static int FOR_USER_EULA = 3;

    private final static String PRIVACY_EN = "";
    private final static String LICENSE_EN = "file:///android_asset/terms.html";
    public static final String FAQ_ADDRESS_CN = "";
    public static final String FAQ_ADDRESS = "";
    /** The FAQ server's address (default SharedPreferences; stubserver.FaqServer stands in for it). */
    public static final String KEY_FAQ_SERVER_URL = "faq_server_url";
    /**
     * Used when nothing is stored under `KEY_FAQ_SERVER_URL`.
     */
    public static final String DEFAULT_FAQ_SERVER_URL = "http://127.0.0.1:18082/faq";

    // 标题栏
    private FlatTitleLayout titleLayout;

    private WebView mWebView;
    private int launch;
    private AnimImageView mBar;
    private ImageView mImBadFace;
    private TextView mTvLoadingTip;
    private Button mBtnRetry;
    /**
     * Counts retries made through `onRetry`; `statLoadFailed` stops offering a retry once it
     * reaches 3.
     */
    private int mFeedbackTime = 0;

    /**
     * Filled from the optional "expand" and "top" extras and passed to
     * `UrlParamBuilder.getFAQParam`; `launchActivity` sets neither, so they keep these defaults.
     */
    private String mExpandId = "";
    private boolean mIsTopForExpand = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_help);
        // Leaves before any view lookup or URL load when the WebView looks unusable.
        if (Commons.isWebViewProbablyCorrupt(LocalWebActivity.this)) {
            finish();
            return;
        }

        // The views must exist before the branches below, which set the title and the menu
        // visibility.
        initTitleView();
        initView();

        String pageUrl = "";
        launch = getIntent().getIntExtra("launch", FOR_HELP);

        if (getIntent().hasExtra("expand")) {
            mExpandId = getIntent().getStringExtra("expand");
        }
        if (getIntent().hasExtra("top")) {
            mIsTopForExpand = getIntent().getBooleanExtra("top", false);
        }

        if (ConflictCommons.isCNVersion()) {
            if (launch == FOR_HELP) {
                titleLayout.setMenuVisibility(View.VISIBLE);
                setJTitle(getString(R.string.mainMenu_Help));
                pageUrl = FAQ_ADDRESS_CN
                        + UrlParamBuilder.getFAQParam(mExpandId, mIsTopForExpand);
            } else if (launch == FOR_PRIVACY) {
                setJTitle(getString(R.string.settings_privacy));
                pageUrl = "";
            } else if (launch == FOR_USER_LICENSE) {
                setJTitle(getString(R.string.cm_lisence));
                pageUrl = LICENSE_EN;
            } else if (launch == FOR_USER_EULA) {
                setJTitle(getString(R.string.cm_lisence));
                pageUrl = LICENSE_EN;
            }

        } else {
            if (launch == FOR_HELP) {
                titleLayout.setMenuVisibility(View.VISIBLE);
                setJTitle(getString(R.string.mainMenu_Help));
                // Outside CN builds, the FAQ base comes from the default SharedPreferences, so any
                // value stored under `KEY_FAQ_SERVER_URL` replaces the default; `FAQ_ADDRESS` and
                // the `getFAQParam` query are appended after it.
                pageUrl = PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(KEY_FAQ_SERVER_URL, DEFAULT_FAQ_SERVER_URL) + FAQ_ADDRESS
                        + UrlParamBuilder.getFAQParam(mExpandId, mIsTopForExpand);
            } else if (launch == FOR_PRIVACY) {
                setJTitle(getString(R.string.settings_privacy));
                // Outside CN builds, the privacy choice loads the same local terms page as the
                // licence choices.
                pageUrl = LICENSE_EN;
            } else if (launch == FOR_USER_LICENSE) {
                setJTitle(getString(R.string.cm_lisence));
                pageUrl = LICENSE_EN;
            } else if (launch == FOR_USER_EULA) {
                setJTitle(getString(R.string.cm_lisence));
                pageUrl = LICENSE_EN;
            }
        }

        // Any branch that sets no URL, including an unknown launch value, closes the activity
        // instead of showing a blank page.
        if(TextUtils.isEmpty(pageUrl)) {
            finish();
        } else {
            mWebView.loadUrl(pageUrl);
        }
    }

    // 标题
    private void setJTitle(String strTitle) {
        titleLayout.setTitle(strTitle);
    }

    private void initTitleView(){
        titleLayout = (FlatTitleLayout)findViewById(R.id.help_title_layout);
        titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
        titleLayout.setMenuVisibility(View.GONE);
        // The menu icon opens feedback; it is hidden here and shown only for the help page.
        titleLayout.getMenuView().setImageResource(R.drawable.cm_gamebox_top_icon_feedback);
        titleLayout.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(FlatTitleLayout.ClickType type) {
                switch (type) {
                    case BACK:
                        finish();
                        break;
                    case MENU:
                        // 点反馈按钮
                        Intent mainIntent = FeedBackActivity
                        .getLaunchIntent(LocalWebActivity.this);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.move_in, R.anim.move_out);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {
        mWebView = (WebView) findViewById(R.id.web);
        mBar = (AnimImageView) findViewById(R.id.waiting_progress);
        mTvLoadingTip = (TextView) findViewById(R.id.loading_tip);
        mImBadFace = (ImageView) findViewById(R.id.bad_face);
        mBtnRetry = (Button) findViewById(R.id.retry);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                statLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                statFinish();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                statLoadFailed();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                return Commons.startActivity(LocalWebActivity.this, Intent.createChooser(intent, url));
            }
        };
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes `JSNotify` to page script under the name "android", so a page can call
        // `android.toFeedback()`.
        mWebView.addJavascriptInterface(new JSNotify(), "android");
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(webViewClient);
    }

    // 加载中
    private void statLoading() {
        // Acts only while the WebView is visible. After a failure it is INVISIBLE, so later
        // page-started or page-finished callbacks leave the error views up until `onRetry` shows
        // the WebView again.
        if (mWebView.getVisibility() == View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
            mTvLoadingTip.setVisibility(View.VISIBLE);
            mTvLoadingTip.setText(R.string.recommend_loading);
            mImBadFace.setVisibility(View.GONE);
            mBtnRetry.setVisibility(View.GONE);
        }
    }

    // 加载成功
    private void statFinish() {
        if (mWebView.getVisibility() == View.VISIBLE) {
            mBar.setVisibility(View.GONE);
            mTvLoadingTip.setVisibility(View.GONE);
            mImBadFace.setVisibility(View.GONE);
            mBtnRetry.setVisibility(View.GONE);
        }
    }

    // 加载失败
    private void statLoadFailed() {
        // Runs whatever the WebView's visibility. With `mFeedbackTime` at 0, 1 or 2 the retry
        // button is shown; at 3 or more it is hidden and the retry-later text replaces the failure
        // text.
        mBar.setVisibility(View.GONE);
        mImBadFace.setVisibility(View.VISIBLE);
        mBtnRetry.setVisibility(View.VISIBLE);
        mTvLoadingTip.setText(R.string.faq_get_failed);
        mWebView.setVisibility(View.INVISIBLE);
        if (mFeedbackTime >= 3) {
            // 失败3次后不提供重试按钮
            mBtnRetry.setVisibility(View.GONE);
            mTvLoadingTip.setText(R.string.faq_retry_later);
        }
    }

    // 重载
    public void onRetry(View _v) {
        // 重载设置
        if (mWebView != null) {
            // Takes a View so it can serve as a click handler. The WebView is made visible before
            // reloading so the loading callbacks update the views again, and each attempt is
            // counted toward the limit of 3.
            mWebView.setVisibility(View.VISIBLE);
            mFeedbackTime++;
            mWebView.reload();
        }
    }

    public class JSNotify {
        /**
         * Page script calls this on a WebView thread, not the main thread, so it only posts to
         * `mHandler`. Removing any pending message first collapses calls made within 100 ms into
         * one launch of the feedback screen.
         */
        @JavascriptInterface
        public void toFeedback() {
            if (mHandler != null) {
                mHandler.removeMessages(CHANGE_ACTIVITY);
                mHandler.sendEmptyMessageDelayed(CHANGE_ACTIVITY, 100);
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread, so
     * `startActivity` in `handleMessage` runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_ACTIVITY: {
                    // 点反馈按钮
                    Intent mainIntent = FeedBackActivity
                            .getLaunchIntent(LocalWebActivity.this);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.move_in, R.anim.move_out);
                }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 
     * 启动Activity
     * 
     * @param context
     * @param launch
     * @param hasAnim
     */
    public static void launchActivity(Context context, int launch, boolean hasAnim) {
        // Sets only the "launch" extra. When `hasAnim` is true the context must be an Activity,
        // because it is cast to one to apply the transition.
        Intent intent = new Intent();
        intent.setClass(context, LocalWebActivity.class);
        intent.putExtra("launch", launch);
        context.startActivity(intent);
        if (hasAnim) {
            ((Activity) context).overridePendingTransition(R.anim.move_in, R.anim.move_out);
        }

    }
}
