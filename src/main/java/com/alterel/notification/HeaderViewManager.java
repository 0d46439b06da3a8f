/*
 * Shows a notification as a heads-up or alert view in an overlay window at the top of the screen,
 * then removes it on a timer or when a button is tapped. showHeaderViewWindow moves the work onto
 * the main handler. show then removes any view already on screen, builds a new one with getView,
 * adds it through TypeToastManager and arms autoRemoveRunnable; dimiss and close take the view
 * down. The timer and the click listeners read mCurrentId, mShowview and mDismissCallback when
 * they run, not when they are created. Each step posts a NotificationWindowReport with window type
 * 2: op 1 shown, 2 timed out, 3 action tapped, 4 ignore tapped, 5 replaced by another id.
 */
package com.alterel.notification;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.notification.normal.NotificationCallback;
import com.alterel.notification.normal.NotificationWindowReport;
import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.PhoneModelUtils;

public class HeaderViewManager {

    /**
     * In milliseconds; setDuration falls back to it for zero or negative input.
     */
    private static final int DEFAULT_DURATION = 5 * 1000;

    private Context mContext = null;
    private View mShowview;
    private WindowManager mWm;
    private NotificationCallback mDismissCallback;
    /**
     * show overwrites this from the cloud key "header_duration_", using the current value as the
     * fallback, so a cloud value carries into later calls.
     */
    private long mDuration = DEFAULT_DURATION;

    /**
     * getView sets this to true only for the alert style, and getLayoutParams reads it, so getView
     * must run first.
     */
    private boolean mIsFixedWidth = false;
    private int mUiType = 1;        //1:heads-up样式 2:alert样式
    /**
     * Id of the notification last shown, 0 until one is shown; close leaves it unchanged.
     */
    private int mCurrentId = 0;

    /**
     * Runs on the main handler after mDuration. It gives the callback reason 1 before
     * closing. It reads mCurrentId when it runs, so a newer notification's id is used.
     */
    private Runnable autoRemoveRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != mDismissCallback) {
                mDismissCallback.dismiss(mCurrentId, 1);
            }
            close();
            reportHeaderInfo(mCurrentId, 2);
        }
    };

    public HeaderViewManager(Context context) {
        mContext = context;
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Unlike setDuration, nothing checks duration here; if show still has it at zero or below
     * after reading cloud config, no auto-remove timer is armed.
     */
    public HeaderViewManager(Context context, long duration) {
        mContext = context;
        mDuration = duration;
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }


    public void setDuration(long duration) {
        // Example: setDuration(0) or setDuration(-1) gives 5000, and setDuration(3000) gives 3000.
        mDuration = duration <= 0 ? DEFAULT_DURATION : duration;
    }

    /**
     * True only on API 14 or later, when neither MIUI check holds, when ServiceConfigManager
     * reports the screen unlocked, and when the id is not in the cloud "header_show_id" list; show
     * itself does not check any of this.
     */
    public boolean checkCanShow(int notifyId) {
        if (Build.VERSION.SDK_INT >= 14 && !PhoneModelUtils.isSingleMiuiV6() && !PhoneModelUtils.isWindowAlterCloseByMIUIV5() && ServiceConfigManager.getInstanse(mContext).isScreenUnlock() && !isShowCloudClose(notifyId)) {
            return true;
        }
        return false;
    }

    /**
     * Reads an underscore-separated id list; for "12_x_34" and notifyId 34, "12" does not match,
     * "x" fails to parse and is skipped, and "34" returns true. An empty or missing list gives
     * false.
     */
    public static boolean isShowCloudClose(int notifyId) {
        boolean result = false;
        String notify_id_list = CloudCfgDataWrapper.getCloudCfgStringValue("notification", "header_show_id", "");
        if (!TextUtils.isEmpty(notify_id_list)) {
            String[] ids = notify_id_list.split("_");
            if (null != ids && ids.length > 0) {
                for (String id : ids) {
                    if (!TextUtils.isEmpty(id)) {
                        try {
                            int nid = Integer.parseInt(id);
                            if (nid == notifyId) {
                                result = true;
                                break;
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
        return result;
    }

    public boolean showHeaderViewWindow(final int notifyId, int uiType, final CharSequence title, final CharSequence text, NotificationCallback callback) {
        // These fields are set before the post, so a second call that arrives before the post runs
        // changes the style and callback the first post uses.
        mUiType = uiType;
        mDismissCallback = callback;
        // Window changes are made on the main thread; calls from other threads are posted to the
        // app handler, and true is returned whether or not the view is later shown.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            MoSecurityApplication.getInstance().getHandler().post(new Runnable()
            {
                public void run()
                {
                    show(mContext, notifyId, title, text);
                }
            });
        }
        else
        {
            show(mContext, notifyId, title, text);
        }
        return true;
    }

    private void show(Context context, int notifyId, CharSequence title, CharSequence text){
        if (null == mWm) {
            return;
        }

        // Any attached view is removed first; op 5 is reported only when a different positive id
        // is being replaced, not when the same id is shown again.
        if (null != mShowview && mShowview.getParent() != null) {
            mWm.removeView(mShowview);
            if (mCurrentId > 0 && mCurrentId != notifyId) {
                reportHeaderInfo(mCurrentId, 5);
            }
        }

        // This is set before getView, so listeners on the new view report this id.
        mCurrentId = notifyId;

        mShowview = getView(context, title, text);
        if (null != mShowview) {
            boolean isPortrait = true;
            // Orientation sets screenOrientation and, for the alert style only, which screen
            // dimension gives the width.
            Configuration config = mContext.getResources().getConfiguration();
            if (config != null) {
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isPortrait = false;
                }
            }

            try {
                // A failed add is swallowed; no timer is set and no op 1 report is sent.
                TypeToastManager.showWindow(mWm, mShowview, getLayoutParams(mContext, isPortrait));
            } catch (Exception e) {
                // This clears a timer left from an earlier view, so it cannot later call the
                // callback for the new mCurrentId.
                MoSecurityApplication.getInstance().getHandler().removeCallbacks(autoRemoveRunnable);
                mShowview = null;
                return;
            }

            //默认5s消失
            mDuration = CloudCfgDataWrapper.getCloudCfgLongValue("notification", "header_duration_", mDuration);
            if (mDuration > 0) {
                // Removing before posting keeps at most one pending auto-remove, and each show
                // restarts the full duration.
                MoSecurityApplication.getInstance().getHandler().removeCallbacks(autoRemoveRunnable);
                MoSecurityApplication.getInstance().getHandler().postDelayed(autoRemoveRunnable, mDuration);
            }
            reportHeaderInfo(mCurrentId, 1);
        }
    }

    /**
     * Id 0 closes whatever is showing, and any other id closes the view only if it is the current
     * one. The timer is cancelled at once, while close is posted to the main handler so this can
     * be called from any thread. No callback or report is sent here.
     */
    public void dimiss(int notifyId) {
        if (notifyId == 0 || notifyId == mCurrentId) {
            MoSecurityApplication.getInstance().getHandler().removeCallbacks(autoRemoveRunnable);
            MoSecurityApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        }
    }

    private void close() {
        // This only acts on an attached view; an exception from removeView is swallowed, and
        // mShowview is still cleared, so a later close does nothing.
        if (null != mWm && null != mShowview && mShowview.getParent() != null) {
            try {
                mWm.removeView(mShowview);
            } catch (Exception e) {
            }
            mShowview = null;
        }
    }


    /**
     * Width example: a 1080 px wide screen where dp2px(20) is 60 gives 1020 px. Both orientations
     * put the window 5 dp below the top under Gravity.TOP.
     */
    private WindowManager.LayoutParams getLayoutParams(Context context, boolean isPortrait) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (mIsFixedWidth && !isPortrait) {
            //横屏宽度固定
            layoutParams.width = DimenUtils.getScreenHeight() - DimenUtils.dp2px(20);
        } else {
            layoutParams.width = DimenUtils.getScreenWidth() - DimenUtils.dp2px(20);
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.dimAmount = 0;
        if (isPortrait) {
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            layoutParams.y = DimenUtils.dp2px(5);
        } else {
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            layoutParams.y = DimenUtils.dp2px(5);
        }
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath, while the buttons still
        // receive touches.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.packageName = context.getPackageName();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.windowAnimations = R.style.CpuToastAnim;
        return layoutParams;
    }


    /**
     * Each call inflates a fresh view. The action listener sends callback reason 2 and op 3, and
     * the alert's ignore button sends reason 3 and op 4.
     */
    private View getView(Context context, CharSequence title, CharSequence text) {
        View.OnClickListener clickBoostListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCurrentId always passes dimiss's check, but the removal is posted, so the
                // callback and report below run before the view leaves the screen.
                dimiss(mCurrentId);
                if (mDismissCallback != null) {
                    mDismissCallback.dismiss(mCurrentId, 2);
                }
                reportHeaderInfo(mCurrentId, 3);
            }
        };
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (mUiType == 2) {     //Alert
            view = inflater.inflate(R.layout.cpu_toast_sub_layout, null);

            Button leftBtn = (Button) view.findViewById(R.id.cpu_toast_sub_left_btn);
            Button rightBtn = (Button) view.findViewById(R.id.cpu_toast_sub_right_btn);
            leftBtn.setText(R.string.cpu_toast_ignore_btn);
            rightBtn.setText(R.string.cpu_toast_boost_btn);

            TextView titleTv = (TextView) view.findViewById(R.id.cpu_toast_sub_title);
            TextView textTv = (TextView) view.findViewById(R.id.cpu_toast_sub_subtitle);
            titleTv.setText(title);
            textTv.setText(text);

            rightBtn.setOnClickListener(clickBoostListener);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dimiss(mCurrentId);
                    if (mDismissCallback != null) {
                        mDismissCallback.dismiss(mCurrentId, 3);
                    }
                    reportHeaderInfo(mCurrentId, 4);
                }
            });
            mIsFixedWidth = true;
        } else {            //Heads-Up
            view = inflater.inflate(R.layout.cpu_toast_layout, null);

            TextView titleTv = (TextView) view.findViewById(R.id.cpu_toast_title);
            TextView textTv = (TextView) view.findViewById(R.id.cpu_toast_subtitle);
            Button actionBtn = (Button) view.findViewById(R.id.cpu_toast_right_icon);
            titleTv.setText(title);
            textTv.setText(text);
            actionBtn.setText(R.string.cpu_toast_boost_btn);

            // In heads-up style, a tap on the whole view and a tap on the button both trigger the
            // action path.
            view.setOnClickListener(clickBoostListener);
            actionBtn.setOnClickListener(clickBoostListener);
            mIsFixedWidth = false;
        }
        return view;
    }

    private void reportHeaderInfo(final int nid, final int ac) {
        // Reports are built and sent on BackgroundThread, away from the main thread.
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                NotificationWindowReport report = new NotificationWindowReport();
                report.mNotifyId = nid;
                report.mWindowType = 2;
                report.mOpType = ac;
                report.initAndReport();
            }
        });
    }
}
