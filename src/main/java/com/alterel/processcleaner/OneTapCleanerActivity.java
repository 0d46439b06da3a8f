/*
 * Runs a one-tap memory clean from a launcher shortcut: it starts a background process clean at
 * once and plays an icon animation over the shortcut's screen position while the clean runs. If
 * any processes were selected, it then runs a UFO animation over their package names and shows a
 * result banner before finishing. Animation steps are chained through OnetapHandler messages:
 * START_CLEAN_ANIM, SHOW_UFO, HIDE_ICON and END_UFO_ANIM, then SHOW_RESULT_VIEW or
 * FINISH_ACTIVITY, then END_RESULT_VIEW and FINISH_ACTIVITY. The cleaner callbacks fill
 * mCleanProcessList and mCleanResultModel, which the animation steps read later. On destroy it
 * reports session statistics and schedules a signal for the UI process to exit.
 */
package com.alterel.processcleaner;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterel.boost.R;
import com.alterel.cleanhelper.Inotify.IProcessCleanerToolNotify;
import com.alterel.common.Commons;
import com.alterel.common.LauncherUtil;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.commonactivity.HardwareAccCheck;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.ProcessCleanModel;
import com.alterel.func.process.ProcessCleanerTool;
import com.alterel.func.process.ProcessModel;
import com.alterel.functionactivity.report.BaseTracer;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.security.utils.Logg;
import com.alterel.ui.widget.OnetapResultView;
import com.alterel.ui.widget.UFOView;
import com.alterel.ui.widget.UFOView.IUFOListener;
import com.alterel.util.DimenUtils;
import com.alterel.util.MiscUtils;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.MemoryWatcherClient;
import com.drarivik.cleaner.receiver.MainProcessReceiver;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.NewMainActivity;
import com.ixvatra.security.main.WelcomeActivity;
import com.ixvatra.security.util.HtmlUtil;
import com.ixvatra.security.util.SizeUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A transparent, full-screen activity that has no lasting UI; every path through its message chain
 * ends in FINISH_ACTIVITY.
 */
public class OneTapCleanerActivity extends GATrackedBaseActivity implements OnClickListener {
	
	private View mRootView = null;
	private View mOnetapIconContainer = null;
	private ImageView mOnetapLineView;
	private ImageView mOnetapIconView;
	private UFOView mUfoView;
	private OnetapResultView mResultView;
	/**
	 * The screen rectangle of the tapped shortcut, or a centred rectangle of the icon's size when
	 * the launcher gives none; the UFO animation starts from it.
	 */
	private Rect mShortcutRect = null;
	private ProcessCleanModel mCleanResultModel = null;
	/**
	 * Package names of the processes the scan marked as checked; stays null when the scan result
	 * is null or empty, and then showUFO skips the UFO.
	 */
	private ArrayList<String> mCleanProcessList = null;
	private OnetapHandler mHandler = new OnetapHandler(this);
	/**
	 * Set only when the icon's end animation finishes: true when the clean result exists and
	 * released at least 1.0 of memory.
	 */
	private boolean mEnableShowResult = false;
	private AnimatorSet mCleanAnim = null;
	private boolean mStatusbarTransparent = false;
	private boolean mRecommendMain = false;  //是否推荐打开主界面
	private boolean mIsClickMain = false; 
	/**
	 * The released memory from the clean result, truncated to a whole number; showResultView
	 * multiplies it by 1024*1024 before formatting it, and it is reported as cleansize.
	 */
	private long mCleanSize = 0;
	/**
	 * Wall-clock time when the clean started; used only for scan timing logs.
	 */
	private long mCleanTime = 0;

	@Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
	    // Applies the transparent style so the home screen stays visible behind the animation.
	    super.onCreate(savedInstanceState, R.style.Transparent);

	    // Without access the activity only redirects and finishes; the START_CLEAN_ANIM posted in
	    // onStart is then ignored because the handler skips finishing activities, and the click
	    // report is not sent.
	    if (!MoSecurityApplication.getInstance().hasAccess.get()) {
	        Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }else{
            HardwareAccCheck.disableHardwareAcceForActivity(this);
            // Baseline for the timing logs and for the usetime value reported in onDestroy.
            mStartTime = SystemClock.elapsedRealtime();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MiscUtils.getScreenWidth(), MiscUtils.getScreenHeight());
            mRootView = LayoutInflater.from(this).inflate(R.layout.activity_onetap_clean, null);
            // Must run before fixViewsPosition, because it sets mStatusbarTransparent, which
            // decides whether the shortcut rectangle is shifted by the status bar height.
            doStatusbarTransparent();
            setContentView(mRootView, params);
            // The clean starts before the views are set up, so it runs in parallel with the whole
            // animation.
            startCleanProcess();
            Commons.cancelActivityTransition(this);
            Commons.startPermanentService(this, 5);
            // initViews must come first, since fixViewsPosition measures and positions
            // mOnetapIconContainer.
            initViews();
            fixViewsPosition();
            reportActiveFor1tap();
        }

	};

	@Override
	protected void onResume() {
	    super.onResume();
	}

	@Override
	public void construct(Bundle savedInstanceState) {
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	@TargetApi(19)
	private void doStatusbarTransparent() {
        // Translucent status and navigation bars need API 19, so on older versions the content
        // starts below the status bar.
        mStatusbarTransparent = (android.os.Build.VERSION.SDK_INT >= 19) ? true : false;
        if (mStatusbarTransparent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
	
	private void initViews() {
	    mUfoView = (UFOView) mRootView.findViewById(R.id.ufo_view);

		mOnetapIconContainer = mRootView.findViewById(R.id.onetap_icon_container);
		mOnetapLineView = (ImageView) mRootView.findViewById(R.id.onetap_line);
		mOnetapIconView = (ImageView) mRootView.findViewById(R.id.onetap_icon);
		
		// Kept hidden until the clean animation starts, which makes it visible.
		mOnetapIconContainer.setVisibility(View.GONE);

		mResultView = (OnetapResultView) mRootView.findViewById(R.id.onetap_result_view);
		// Tapping the result banner opens the main screen; see onClick.
		mResultView.setOnClickListener(this);
	}
	
	/**
	 * Places the icon container over the shortcut. It first measures the container with
	 * unspecified specs to get its natural size. With no source bounds, it builds a centred
	 * rectangle: a 1080x1920 screen and a 200x200 container give (440, 860, 640, 1060), and the
	 * container is centred in its parent.
	 */
	private void fixViewsPosition() {
	    Rect displayFrame = new Rect();
        mShortcutRect = getDeskIconPosition();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOnetapIconContainer.getLayoutParams();
	    int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	    int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	    mOnetapIconContainer.measure(w, h);
	    int height = mOnetapIconContainer.getMeasuredHeight();
	    int width = mOnetapIconContainer.getMeasuredWidth();
	    if (mShortcutRect == null) {
            int screenW = DimenUtils.getScreenWidth();
            int screenH = DimenUtils.getScreenHeight();
            mShortcutRect = new Rect(screenW / 2 - width / 2, screenH / 2 - height / 2, screenW / 2 + width / 2, screenH / 2 + height / 2);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mOnetapIconContainer.setLayoutParams(params);
	    } else {
	        // Source bounds are in screen coordinates; when the status bar is not translucent, the
	        // content area starts below it, so both edges move up by its height.
	        if (!mStatusbarTransparent) {
	            mShortcutRect.top -= DimenUtils.getStatusBarHeight2();
	            mShortcutRect.bottom -= DimenUtils.getStatusBarHeight2();
	        }
	        // In the special case the icon is centred vertically in the shortcut and pushed down
	        // by the status bar height: top 300, height 250, container 200 and bar 72 give 300 +
	        // 25 + 72 = 397.
	        if (fixViewsForOtherDevices()) {
	            params.topMargin = mShortcutRect.top + (mShortcutRect.height() - height) / 2 + DimenUtils.getStatusBarHeight2();
	        } else {
	            params.topMargin = mShortcutRect.top;
	        }
            // Centres the container horizontally on the shortcut: left 100, width 250 and
            // container 200 give a left margin of 125.
            params.leftMargin = mShortcutRect.left + (mShortcutRect.width() - width) / 2;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mOnetapIconContainer.setLayoutParams(params);
	    }
	}
	
	/**
	 * True only when the status bar is translucent, the device model matches one named model and
	 * the current launcher matches one named package; in every other case the top margin is the
	 * shortcut's top edge.
	 */
	private boolean fixViewsForOtherDevices() {
	    boolean ret = false;
	    if (mStatusbarTransparent) {
    	    String model = BaseTracer.model();        
    	    if (!TextUtils.isEmpty(model)) {
    	        if ("Blade S6".equalsIgnoreCase(model)) {
    	            if ("Blade S6".equalsIgnoreCase(model)) {
    	                String launcher = LauncherUtil.getInst().getCurrentLauncherName(false);
    	                if (!TextUtils.isEmpty(launcher) && "com.zte.lqsoft.launcher".equalsIgnoreCase(launcher)) {
                            ret = true;
    	                }
    	            }
                }
    	    }
	    }
        return ret;
	}
	
	/**
	 * Returns the bounds the launcher attached to the launching intent, looked up first through
	 * reflection and then by a direct call. Exceptions from the reflective lookup are swallowed.
	 * The result is null when the intent carries no bounds, and the caller then falls back to the
	 * centre.
	 */
	private Rect getDeskIconPosition() {
		Rect rect = null;
		if (Build.VERSION.SDK_INT >= 7) {
			Intent intent = this.getIntent();
			if (intent != null) {
			    Method getSourceBounds = null;
			    try {
			        getSourceBounds =
                            intent.getClass().getMethod("getSourceBounds");
			    } catch (Exception e) {}
			    if (getSourceBounds != null) {
			        try {
                        rect = (Rect) getSourceBounds.invoke(intent);
			        } catch (Exception e) {}
			    }
			    if (rect == null) {
                    rect = intent.getSourceBounds();
			    }
			}
		}
		return rect;
	}

	private long mStartTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the handler, so finishing also cancels the exit transition, as every
		// other exit path does.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			mHandler.sendEmptyMessage(OnetapHandler.FINISH_ACTIVITY);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After 2000 ms it signals the UI exit on the Timer's own thread, then cancels the timer so
	 * that thread does not linger after this one-shot task.
	 */
	private void killMainLater() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				MainProcessReceiver.signalUIExit(getApplicationContext());
				timer.cancel();
			}
		}, 2000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The animation is posted rather than started inline, so it runs on a later main-loop
		// turn, after onStart returns.
		mHandler.sendEmptyMessageDelayed(OnetapHandler.START_CLEAN_ANIM, 10);
	}
	
	@Override
	protected void onStop() {
	    // Leaving the foreground ends the session; if the activity is already finishing, the
	    // handler ignores the message.
	    if (mHandler != null) {
	        mHandler.sendEmptyMessage(OnetapHandler.FINISH_ACTIVITY);
	    }
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Must run while mStartTime, mCleanSize and the click flags still hold this session's values.
		reportOnetapClick();
		// Called before killMainLater, while the activity is still being torn down.
		MemoryWatcherClient.getIns().postponeNotification();
		killMainLater();
		super.onDestroy();
	}
	
	
	/**
	 * Start the process of cleaning for the period of animation
	 */
	private void startCleanProcess() {
		// Both callbacks only store results in fields; the animation steps read them later through
		// the handler.
		ProcessCleanerTool tool = new ProcessCleanerTool();
		tool.setNotify(new IProcessCleanerToolNotify() {
			
			@Override
			public void onScanPreFinish(List<ProcessModel> resultList) {
				// Only models marked as checked are collected, so a non-empty scan with nothing
				// checked gives an empty list, and showUFO takes its no-process path.
				if (resultList != null && resultList.size() > 0) {
					mCleanProcessList = new ArrayList<String>();
					for (ProcessModel model : resultList) {
						if (model.isChecked()) {
							mCleanProcessList.add(model.getPkgName());
						}
					}
				}
				logInfo("preFinishScan: time=" + (System.currentTimeMillis() - mCleanTime));
			}
			
			@Override
			public void finishClean(ProcessCleanModel result) {
				// If this has not arrived by the time the icon's end animation finishes,
				// mCleanResultModel is still null and the activity finishes without a result
				// banner.
				mCleanResultModel = result;
			}
		});
		Logg.d("start Clean = " + (SystemClock.elapsedRealtime() - mStartTime));
		mCleanTime = System.currentTimeMillis();
		tool.start();
	}
	
	/**
	 * Timeline: a 400 ms background pulse runs first, then the line rotation (1200 ms) runs
	 * together with the icon set, which starts 150 ms later. The 700 ms value animator in that set
	 * posts SHOW_UFO when it ends, about 400 + 150 + 700 = 1250 ms after the start.
	 */
	private void startCleanAnim() {
	    ObjectAnimator bgScaleAnimX = ObjectAnimator.ofFloat(mOnetapIconContainer, "scaleX", 1.0f, 0.9f, 0.9f, 1.0f);
	    bgScaleAnimX.setDuration(400);
	    ObjectAnimator bgScaleAnimY = ObjectAnimator.ofFloat(mOnetapIconContainer, "scaleY", 1.0f, 0.9f, 0.9f, 1.0f);
	    bgScaleAnimY.setDuration(400);
	    AnimatorSet bgAnimSet = new AnimatorSet();
	    bgAnimSet.playTogether(bgScaleAnimX, bgScaleAnimY);
	    
	    ObjectAnimator lineRotateAnim = ObjectAnimator.ofFloat(mOnetapLineView, "rotation", 0f, 1000000f);
	    lineRotateAnim.setDuration(1200);
	    
	    // The icon ends at scale 1.2; hideIcon later resets it to 1.0.
	    ObjectAnimator iconScaleAnimX = ObjectAnimator.ofFloat(mOnetapIconView, "scaleX", 1.0f, 0.9f, 0.9f, 1.2f);
	    iconScaleAnimX.setDuration(800);
	    ObjectAnimator iconScaleAnimY = ObjectAnimator.ofFloat(mOnetapIconView, "scaleY", 1.0f, 0.9f, 0.9f, 1.2f);
	    iconScaleAnimY.setDuration(800);
    	
	    // It animates no property; it serves only as a 700 ms timer whose end triggers SHOW_UFO.
	    ValueAnimator startUfoAnim = new ValueAnimator();
	    startUfoAnim.setFloatValues(0.0f, 1.0f);
	    startUfoAnim.setDuration(700);
	    startUfoAnim.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {}
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            @Override
            public void onAnimationEnd(Animator arg0) {
                mHandler.sendEmptyMessage(OnetapHandler.SHOW_UFO);
            }
            @Override
            public void onAnimationCancel(Animator arg0) {}
        });
	    
	    AnimatorSet iconAnimSet = new AnimatorSet();
	    iconAnimSet.playTogether(iconScaleAnimX, iconScaleAnimY, startUfoAnim);
	    iconAnimSet.setStartDelay(150);
	    
	    AnimatorSet lAnimSet = new AnimatorSet();
	    lAnimSet.playTogether(lineRotateAnim, iconAnimSet);
	    
	    mCleanAnim = new AnimatorSet();
	    mCleanAnim.playSequentially(bgAnimSet, lAnimSet);
	    mCleanAnim.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                // Made visible here because initViews hid it.
                mOnetapIconContainer.setVisibility(View.VISIBLE);
                Logg.d("Animation Start : " + (SystemClock.elapsedRealtime() - mStartTime));
            }
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            @Override
            public void onAnimationEnd(Animator arg0) {
                Logg.d("Animation End : " + (SystemClock.elapsedRealtime() - mStartTime));
                mOnetapIconContainer.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationCancel(Animator arg0) {}
        });
	    mCleanAnim.start();
	}
	/**
	 * 停止清理动画并隐藏onetap icon
	 */
	public void hideIcon() {
	    if (mCleanAnim.isRunning()) {
	        mCleanAnim.cancel();
	    }
	    mOnetapIconContainer.clearAnimation();
	    
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(mOnetapIconView, "scaleX", 1.2f, 1.0f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(mOnetapIconView, "scaleY", 1.2f, 1.0f);
	    AnimatorSet sAnimSet = new AnimatorSet();
	    sAnimSet.playTogether(scaleAnimX, scaleAnimY);
	    sAnimSet.setDuration(10);
	    sAnimSet.start();
	    
	    mOnetapIconContainer.setVisibility(View.GONE);
	}
	
	private void showUFO() {
	    // With no processes to show, the UFO is skipped and the banner appears with
	    // mEnableShowResult still false, so it shows the no-clean text.
	    if (mCleanProcessList == null || mCleanProcessList.isEmpty()) {
	        mHandler.sendEmptyMessage(OnetapHandler.HIDE_ICON);
	        mHandler.sendEmptyMessage(OnetapHandler.SHOW_RESULT_VIEW);
	        return;
	    }
	    Logg.d("start UFO : " + (SystemClock.elapsedRealtime() - mStartTime));
	    // onPreEnd starts the icon's end animation before the UFO finishes; onEnd does nothing.
	    mUfoView.startUFO(mCleanProcessList, mShortcutRect, new IUFOListener() {
            @Override
            public void onStart() {
                Logg.d("real start UFO : " + (SystemClock.elapsedRealtime() - mStartTime));
            }
            @Override
            public void onPreEnd(long delay) {
                mHandler.sendEmptyMessage(OnetapHandler.END_UFO_ANIM);
            }
            @Override
            public void onEnd() {}
        });
	    // The icon stays visible for 100 ms after the UFO starts, then hideIcon hides it.
	    mHandler.sendEmptyMessageDelayed(OnetapHandler.HIDE_ICON, 100);
	}
	
	/**
	 * Setting mRecommendMain makes the report send recfeature=2. Example: a released memory of
	 * 37.6 gives mCleanSize 37 and 37*1024*1024 = 38797312 bytes for the formatted text. After the
	 * 400 ms show animation, the banner stays for 2000 ms before END_RESULT_VIEW.
	 */
	private void showResultView() {
	    mRecommendMain = true;
	    CharSequence titleString = "";
	    CharSequence subtitleString = this.getString(R.string.onetap_clean_more_text);
	    if (mEnableShowResult) {
	        mCleanSize = (long) mCleanResultModel.getReleaseMemory();
	        long cleanSize = mCleanSize * 1024 * 1024;
	        String srcString = this.getString(R.string.onetap_clean_result_text, SizeUtil.formatSize(cleanSize, 1));
	        titleString = HtmlUtil.fromHtml(srcString);
	    } else {
	        titleString = this.getString(R.string.onetap_no_clean_text);
	    }
	    mResultView.setResultText(titleString, subtitleString);
        mResultView.setVisibility(View.VISIBLE);
        mResultView.showWithAnim(400, new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {}
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            @Override
            public void onAnimationEnd(Animator arg0) {
                mHandler.sendEmptyMessageDelayed(OnetapHandler.END_RESULT_VIEW, 2000);
            }
            @Override
            public void onAnimationCancel(Animator arg0) {}
        });
	}
	
	/**
	 * The background fade and the banner dismissal both last 600 ms and start together; the
	 * activity finishes when the dismissal ends.
	 */
	private void endResultView() {
	    View bgView = this.findViewById(R.id.onetap_color_bg);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(bgView, "alpha", 1.0f, 0.0f);
        alphaAnim.setDuration(600);
	    alphaAnim.start();
	    mResultView.dismissWithAnim(600, new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {}
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            @Override
            public void onAnimationEnd(Animator arg0) {
                mHandler.sendEmptyMessage(OnetapHandler.FINISH_ACTIVITY);
            }
            @Override
            public void onAnimationCancel(Animator arg0) {}
        });
	}

	/**
	 * The container grows from 0.9 to 1.0 and fades in from 0.4 over 300 ms, pauses 200 ms, then
	 * shrinks and fades out over 300 ms, about 800 ms in all. Only afterwards does it decide
	 * between the banner and finishing.
	 */
	private void endUFOCleanAnim() {
	    ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(mOnetapIconContainer, "scaleX", 0.9f, 1.0f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(mOnetapIconContainer, "scaleY", 0.9f, 1.0f);
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(mOnetapIconContainer, "alpha", 0.4f, 1.0f);
        AnimatorSet endAnimSet1 = new AnimatorSet();
        endAnimSet1.playTogether(scaleAnimX, scaleAnimY, alphaAnim1);
        endAnimSet1.setDuration(300);
        
        ObjectAnimator scaleAnimX2 = ObjectAnimator.ofFloat(mOnetapIconContainer, "scaleX", 1.0f, 0.9f);
        ObjectAnimator scaleAnimY2 = ObjectAnimator.ofFloat(mOnetapIconContainer, "scaleY", 1.0f, 0.9f);
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(mOnetapIconContainer, "alpha", 1.0f, 0.0f);
        AnimatorSet endAnimSet2 = new AnimatorSet();
        endAnimSet2.playTogether(scaleAnimX2, scaleAnimY2, alphaAnim2);
        endAnimSet2.setDuration(300);
        endAnimSet2.setStartDelay(200);
        
        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(endAnimSet1, endAnimSet2);
        animSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                mOnetapIconContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            @Override
            public void onAnimationEnd(Animator arg0) {
                mOnetapIconContainer.setVisibility(View.GONE);
                // A missing result, or less than 1.0 released, ends the activity with no banner;
                // the no-clean text appears only on the empty-list path in showUFO.
                mEnableShowResult = mCleanResultModel != null && mCleanResultModel.getReleaseMemory() >= 1.0f;
                if (mEnableShowResult) {
                    mHandler.sendEmptyMessage(OnetapHandler.SHOW_RESULT_VIEW);
                } else {
                    mHandler.sendEmptyMessage(OnetapHandler.FINISH_ACTIVITY);
                }
            }
            @Override
            public void onAnimationCancel(Animator arg0) {}
        });
        animSet.start();
	}

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.onetap_result_view) {
            // Sets the flag reported as clickrec=2 in onDestroy.
            mIsClickMain = true; //表示点击了概览
            NewMainActivity.startDefualt(this);
            mHandler.sendEmptyMessage(OnetapHandler.FINISH_ACTIVITY);
        }
    }
	
    /**
     * Holds the activity through a weak reference, so delayed messages do not keep it alive.
     * Messages that arrive after the activity is collected or finishing are dropped, which stops
     * the animation chain.
     */
    private static class OnetapHandler extends Handler {
        
        private static final int START_CLEAN_ANIM = 1;
        private static final int SHOW_UFO = 2;
        private static final int SHOW_RESULT_VIEW = 3;
        private static final int END_RESULT_VIEW = 4;
        private static final int FINISH_ACTIVITY = 5;
        private static final int END_UFO_ANIM = 6;
        private static final int HIDE_ICON = 7;
        
        private WeakReference<OneTapCleanerActivity> instanceAct;

        public OnetapHandler(OneTapCleanerActivity activity) {
            instanceAct = new WeakReference<OneTapCleanerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OneTapCleanerActivity activity = instanceAct.get();
            // This check makes duplicate FINISH_ACTIVITY messages (from back, onStop, the
            // animations and clicks) harmless after the first.
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case START_CLEAN_ANIM:
                        activity.startCleanAnim();
                        break;
                    case SHOW_UFO:
                        activity.showUFO();
                        break;
                    case END_UFO_ANIM:
                        activity.endUFOCleanAnim();
                        break;
                    case HIDE_ICON:
                        activity.hideIcon();
                        break;
                    case SHOW_RESULT_VIEW:
                        activity.showResultView();
                        break;
                    case END_RESULT_VIEW:
                        activity.endResultView();
                        break;
                    case FINISH_ACTIVITY:
                        activity.finish();
                        // Runs after finish so the activity closes without the default transition
                        // animation.
                        Commons.cancelActivityTransition(activity);
                        break;
                }
            }
        }
    }
    
    /**
     * Reports the current launcher's package, label, version code and system flag, plus the
     * shortcut's creation type from the service config.
     */
    private void reportActiveFor1tap() {
        manualReport(true);

        Bundle bundle = new Bundle();
        String pkgName = LauncherUtil.getInst().getCurrentLauncherName(false);
        bundle.putString("launcherpkg", pkgName);
        bundle.putString("launchername", LabelNameUtil.getInstance().getLabelNameOut(pkgName, null));
        bundle.putInt("launcherver", getVersionCode(pkgName));
        // Encoded as 1 for a system app and 2 otherwise.
        bundle.putByte("issystem", !PackageUtil.isSystemApp(pkgName) ? (byte) 2 : 1);
        bundle.putByte("borntype", (byte) ServiceConfigManager.getInstanse(getApplicationContext()).getOneTapMaker());

        reportActive(bundle);
    }
    
    /**
     * Returns -1 when the package is not installed; the lookup exception is printed, not thrown.
     */
    private int getVersionCode(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int versionCode = -1;
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }

        return versionCode;
    }
    
    private void logInfo(String info) {
    }


    // 一键加速主界面统计
    private void reportOnetapClick(){
//        recfeature=(字段：推荐特征码，类型：INT，长度：1)（1：不展示 2：展示 ）
//        clickrec=(字段：点击推荐，类型：INT，长度：1)（ 1：未点击 2：点击）
//        cleansize=(字段：清理大小，类型：INT，长度：4)
//        usetime=(字段：使用时长，类型：INT，长度：4)
//        recfea=(字段：实际效果展示，类型：INT，长度：1)（1：不展示 2：展示 ）
        int recfeature = mRecommendMain ? 2 : 1;
        // Encoded as 2 when the banner was tapped, 1 otherwise; recfeature uses the same encoding
        // for whether the banner was shown.
        int clickrec = mIsClickMain ? 2 : 1;
        // usetime is the milliseconds since onCreate, cleansize is the truncated mCleanSize, and
        // recfea is always sent as 1.
        String data = "recfeature=" + recfeature + "&clickrec=" + clickrec + "&cleansize=" + mCleanSize + "&usetime=" + ((SystemClock.elapsedRealtime() - mStartTime)) + "&recfea=" + 1;
        // The report is sent only when access has been granted, matching the check in onCreate.
        if (MoSecurityApplication.getInstance().hasAccess.get()) {
            KInfocClientAssist.getInstance().reportData("cmlite_1tap_rec", data);
        }

    }
}
