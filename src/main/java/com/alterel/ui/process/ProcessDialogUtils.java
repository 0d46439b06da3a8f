/*
 * Builds the dialogs and popup menus for a list of running apps. Each dialog is put together in a
 * DialogBuilder by appending a header item, a detail item and a button item (or one inflated
 * layout), then calling show. The dialogs are a confirmation, a per-app detail view with clean,
 * stop, uninstall and whitelist actions, a CPU usage summary and a confirmation to remove a locked
 * item. The user's choice goes back through DialogListener, DialogConfirmListener or
 * LockAndDimissListTouchListener. The detail dialog stores the chosen action in a shared field;
 * its dismiss handler reads that field and then resets it to 0.
 */
package com.alterel.ui.process;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.cloudconfig.CloudTipsManager;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.ProcessModel;
import com.alterel.ui.dialog.DialogBuilder;
import com.alterel.ui.dialog.WindowBuilder;
import com.alterel.ui.dialog.item.ApplicationBarItem;
import com.alterel.ui.dialog.item.ButtonItem;
import com.alterel.ui.dialog.item.DetailItem;
import com.alterel.ui.settings.WidgetGuideActivity;
import com.alterel.ui.widget.LockAndDimissListTouchListener;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.HtmlUtil;

public class ProcessDialogUtils {
    /**
     * Action codes that the lite detail dialog stores in mDetailDialogClickType. A value of 0
     * means no action was chosen, as with Cancel or any other kind of close.
     */
    final static int PMA_ITEM_DETAIL_CLEAN = 1;
    final static int PMA_ITEM_DETAIL_STOP = 2;
    final static int PMA_ITEM_DETAIL_UNINSTALL = 3;
    final static int PMA_ITEM_DETAIL_ADD_WHITELIST = 4;
    public static long authTime = 0;
    /**
     * Holds the action picked in the current detail dialog. A button click sets it before calling
     * db.close(), and the dismiss listener reads it and resets it to 0, so a click must set it
     * before the dialog closes.
     */
    private int mDetailDialogClickType = 0;
    private Context mContext;
    /**
     * Package and label of the app in the most recently opened detail dialog. The dismiss listener
     * passes them to reportDetailDialogClick, and opening another detail dialog overwrites both.
     */
    private String mPkgName = "";
    private String mLableName = "";
    private boolean mIsNeedShowSysDetailTip = false;
    private Handler mHandler = null;
    private DialogListener mDialogListener = null;

    private int failDialogClick = 3;
    private long lastReportTime = 0;

    /**
     * Every dialog method casts this context to Activity, so the context must be an Activity for
     * those methods. The popup-menu methods only need it as a Context.
     */
    public ProcessDialogUtils(Context context) {
        mContext = context;
        // The handler is bound to the main looper of the given context.
        mHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * The listener is read when a click or dismiss happens, not when a dialog is built. Replacing
     * it therefore affects dialogs that are already showing.
     */
    public void setDialogListener(DialogListener listener) {
        mDialogListener = listener;
    }

    // interfaces
    public interface DialogListener {
        void onRemoveProcess(View itemView, int position);

        void onAddToIgnoreList(ProcessModel model, int position);

        void onGotoForceStop(ProcessModel model);

        void onLockProcess(int position, boolean addToCheckedList);
    }

    public interface OnDialogClickListener {
        void onClick(Object data);
    }

    public interface DialogConfirmListener {
        void clickOk();

        void clickCancel();
    }

    /**
     * Shows a two-button confirmation. A zero icon resource or an empty title leaves the header
     * item at its defaults, and an empty summary leaves the detail unset. Each button notifies the
     * listener, if there is one, and then closes the dialog.
     */
    public void showNormalConfirmDialog(final int iconRes, final String title, final CharSequence summery, final String negBtnText, final String posBtnText, final DialogConfirmListener listener) {
        if (mContext == null) {
            return;
        }
        final DialogBuilder db = new DialogBuilder((Activity) mContext);

        ApplicationBarItem appItem = new ApplicationBarItem(mContext);
        if (iconRes != 0) {
            appItem.setAppIconRes(iconRes);
        }
        if (!TextUtils.isEmpty(title)) {
            appItem.setAppName(title);
        }
        db.appendView(appItem);

        DetailItem detailItem = new DetailItem(mContext);
        if (!TextUtils.isEmpty(summery)) {
            detailItem.setDetail(summery);
        }
        db.appendView(detailItem);

        ButtonItem buttonItem = new ButtonItem(mContext);
        buttonItem.setPosButton(posBtnText, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickOk();
                }
                db.close();
            }
        });

        buttonItem.setNegButton(negBtnText, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickCancel();
                }
                db.close();
            }
        });
        db.appendView(buttonItem);
        db.show();
    }

    /**
     * Shows the fixed tip pm_whatsapp_dialog_detail under the app's header, and model must not be
     * null. Only the Cancel button closes the dialog here; OK just notifies the listener.
     */
    public void showConfirmCheckProcessDialog(ProcessModel model, int position, final DialogConfirmListener listener) {
        final DialogBuilder db = new DialogBuilder((Activity) mContext);

        // If the package lookup throws, for example because the app is not installed, the
        // exception is printed and the icon load below is skipped. The header then shows only the
        // title.
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = mContext.getPackageManager().getPackageInfo(model.getPkgName(), PackageManager.GET_GIDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApplicationBarItem appItem = new ApplicationBarItem(mContext);
        appItem.setAppName(model.getTitle());
        db.appendView(appItem);

        if (pkgInfo != null) {
            BitmapLoader.getInstance().loadDrawable(appItem.getAppIconView(), pkgInfo.packageName, BitmapLoader.TaskType.INSTALLED_APK);
        }

        DetailItem tipsItem = new DetailItem(mContext);
        tipsItem.setDetail(mContext.getResources().getString(R.string.pm_whatsapp_dialog_detail));
        db.appendView(tipsItem);

        ButtonItem buttonItem = new ButtonItem(mContext);
        buttonItem.setPosButton(mContext.getString(R.string.btn_ok), new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickOk();
                }
            }
        });
        buttonItem.setNegButton(mContext.getString(R.string.btn_cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickCancel();
                }
                db.close();
            }
        });
        db.appendView(buttonItem);
        db.show();
    }

    /**
     * Returns without showing anything when model is null, position is negative or the context is
     * null.
     */
    public void showLiteProcessDetailDlg(final View itemView, final ProcessModel model, final int position) {
        if (model == null || position < 0 || mContext == null) {
            return;
        }

        // Saved now so that the dismiss listener can report them after the dialog closes.
        mPkgName = model.getPkgName();
        mLableName = model.getTitle();

        PackageInfo pkgInfo = null;
        try {
            pkgInfo = mContext.getPackageManager().getPackageInfo(model.getPkgName(), PackageManager.GET_GIDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final DialogBuilder db = new DialogBuilder((Activity) mContext);
        // Removes the background from the builder's root view, so the inflated detail layout
        // supplies its own.
        View rootView = (View) db.getRootView();
        if (rootView != null) {
            rootView.setBackgroundDrawable(null);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_standard_progress_detail, null);
        view.setLayoutParams(layoutParams);

        ImageView appImageView = (ImageView) view.findViewById(R.id.dialog_standard_detail_icon);
        ImageView appUninstallImageView = (ImageView) view.findViewById(R.id.dialog_standard_detail_uninstall_icon);
        TextView appNameTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_appname);
        TextView tipTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_tip);
        TextView sizeTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_size);
        Button cancelbutton = (Button) view.findViewById(R.id.dialog_standard_detail_negbtn);
        Button cleanbutton = (Button) view.findViewById(R.id.dialog_standard_detail_posbtn);
        TextView addWhiteTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_addwhite);
        TextView stopTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_stop);

        if (pkgInfo != null) {
            BitmapLoader.getInstance().loadDrawable(appImageView, pkgInfo.packageName, BitmapLoader.TaskType.INSTALLED_APK);
        }

        appNameTextView.setText(model.getTitle());

        // The tip text is HTML. A zero account status gives the no-login text first; otherwise a
        // non-zero extra kill strategy gives the social-kill text; otherwise cloud tips are
        // requested. The cloud callback appends its tips only when they are non-empty.
        StringBuilder sb = new StringBuilder();

        if (model.getAccoutStatus() == 0) {
            sb.append(HtmlUtil.fmtColor(mContext.getResources().getString(R.string.pm_detail_dialog_no_login), HtmlUtil.Color.TextBlue2));
        } else if (model.getExtKillStrategy() != 0) {
            sb.append(HtmlUtil.fmtColor(mContext.getResources().getString(R.string.kill_social_proc_detail), HtmlUtil.Color.TextBlue2));
        } else {
            CloudTipsManager.getInstance().getProcessCloudTips(model.getPkgName(), new CloudTipsManager.GetTipsCallback() {
                @Override
                public void result(String pkgname, String tips) {
                    if (!TextUtils.isEmpty(tips)) {
                        sb.append(tips);
                    }
                }
            });
        }

        // When the memory-check flag is set, any tip built above is cleared and replaced by the
        // pm_dlg_mc string.
        if (model.isInMemoryCheckEx()) {
            if (sb.length() > 0) {
                sb.delete(0, sb.length());
            }
            sb.append(mContext.getString(R.string.pm_dlg_mc));
        }

        // Only type 2 turns on the uninstall icon and the stop action. For any other type both are
        // hidden, which leaves whitelist, clean and cancel.
        boolean needUninstallApp = (model.type == 2) ? true : false;


        if (needUninstallApp) {
            ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstanse(mContext);
            String lang = serviceConfigManager.getLanguageSelected(mContext).getLanguage();
            // For a UI language other than Chinese or English, or an empty language code, the
            // whitelist row is laid out vertically with 16dp of bottom padding. For example, "de"
            // gets the vertical layout, while "EN" is lowercased to "en" and keeps the default
            // layout.
            if (TextUtils.isEmpty(lang) || !(lang.toLowerCase().equals("zh") || lang.toLowerCase().equals("en"))) {
                LinearLayout addWhiteRoot = (LinearLayout) view.findViewById(R.id.dialog_standard_detail_addwhite_root);
                addWhiteRoot.setOrientation(LinearLayout.VERTICAL);
                LinearLayout addWhiteLayout = (LinearLayout) view.findViewById(R.id.dialog_standard_detail_addwhite_linear);
                addWhiteLayout.setPadding(0, 0, 0, DimenUtils.dp2px(16.0F));
            }
            appUninstallImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uninstall is started before the dialog closes, and the dismiss listener then
                    // reports action 3.
                    mDetailDialogClickType = PMA_ITEM_DETAIL_UNINSTALL;
                    Commons.uninstall(mContext, model.getPkgName());
                    db.close();
                }
            });
            stopTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // forceStopApp opens the system detail page, and the listener is told only if
                    // that page opened.
                    mDetailDialogClickType = PMA_ITEM_DETAIL_STOP;
                    forceStopApp(itemView, position, model);
                    db.close();
                }
            });
        } else {
            LinearLayout stopLayout = (LinearLayout) view.findViewById(R.id.dialog_standard_detail_stop_linear);
            appUninstallImageView.setVisibility(View.GONE);
            stopLayout.setVisibility(View.GONE);
        }

        String memory = Commons.formatSizeForJunkHeader(model.getMemory());

        // An empty tip hides the whole tip row; otherwise the HTML is parsed into styled text.
        if ("".equals(sb.toString())) {
            LinearLayout tipLayout = (LinearLayout) view.findViewById(R.id.dialog_standard_detail_tip_root);
            tipLayout.setVisibility(View.GONE);
        } else {
            tipTextView.setText(Html.fromHtml(sb.toString()));
        }
        sizeTextView.setText(memory);

        // addwhite btn
        addWhiteTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whitelist callback runs immediately, before the dialog closes, unlike Clean.
                mDetailDialogClickType = PMA_ITEM_DETAIL_ADD_WHITELIST;
                if (mDialogListener != null) {
                    mDialogListener.onAddToIgnoreList(model, position);
                }
                db.close();
            }
        });

        // Runs on every close path. Only a Clean choice calls onRemoveProcess, and it does so only
        // after the dialog is gone. The report is sent for every close, including action 0, and
        // the reset afterwards makes the next detail dialog start with no action chosen.
        db.setOnDismissListener(new WindowBuilder.OnDialogDismissListener() {
            @Override
            public boolean onDismiss(int closeReason) {
                if (mDetailDialogClickType == PMA_ITEM_DETAIL_CLEAN) {
                    if (mDialogListener != null) {
                        mDialogListener.onRemoveProcess(itemView, position);
                    }
                }
                reportDetailDialogClick(mDetailDialogClickType, mPkgName, mLableName);
                mDetailDialogClickType = 0;
                return true;
            }
        });

        cleanbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clean only records the choice here; the removal happens in the dismiss listener
                // above.
                mDetailDialogClickType = PMA_ITEM_DETAIL_CLEAN;
                db.close();
            }
        });

        cancelbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                db.close();
            }
        });

        db.appendView(view);

        db.show();
    }

    /**
     * Returns without showing anything when model is null, position is negative or the context is
     * null. The body has two lines, joined with an HTML line break. For example, cpuUsage 35 and
     * overPercent 20 put " 35%" into the usage format string and " 20%" into the abnormal format
     * string.
     */
    public void showCpuNormalDetailDialog(final CpuNormalListAdapter.CpuNormalModel model, int position) {
        if (model == null || position < 0 || mContext == null) {
            return;
        }
        DialogBuilder db = new DialogBuilder((Activity) mContext);
        ApplicationBarItem appItem = new ApplicationBarItem(mContext);
        appItem.setAppName(LabelNameUtil.getInstance().getLabelNameOut(model.pkgName, null));
        BitmapLoader.getInstance().loadDrawable(appItem.getAppIconView(), model.pkgName, BitmapLoader.TaskType.INSTALLED_APK);
        db.appendView(appItem);

        String percText = " " + model.overPercent + "%";
        String cpuText = " " + model.cpuUsage + "%";
        final String abnomalText = String.format(mContext.getString(R.string.cpu_normal_detail_abnormal_desc), percText);
        final String cpuUsageText = String.format(mContext.getString(R.string.cpu_normal_detail_cpuusage_desc), cpuText);
        DetailItem detailItem = new DetailItem(mContext);
        detailItem.setDetail(Html.fromHtml(cpuUsageText + "<br/>" + abnomalText));

        db.appendView(detailItem);

        ButtonItem buttonItem = new ButtonItem(mContext);
        // The close button's handler is empty, so pressing it triggers no callback from this code.
        buttonItem.setPosButton(mContext.getString(R.string.cpu_normal_detail_close_btn), new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        db.appendView(buttonItem);
        db.setOnDismissListener(new WindowBuilder.OnDialogDismissListener() {
            @Override
            public boolean onDismiss(int closeReason) {
                return true;
            }
        });
        db.show();
    }

    /**
     * Asks before removing a locked list row; model must not be null. Remove passes the same view
     * and position to listener.removeSingleViewAnimate, and Cancel runs no code here.
     */
    public void showClickRemoveDialog(final ProcessModel model, final View view, final int position, final LockAndDimissListTouchListener listener) {
        final DialogBuilder db = new DialogBuilder((Activity) mContext);

        PackageInfo pkgInfo = null;
        try {
            pkgInfo = mContext.getPackageManager().getPackageInfo(model.getPkgName(), PackageManager.GET_GIDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApplicationBarItem appItem = new ApplicationBarItem(mContext);
        appItem.setAppName(model.getTitle());
        db.appendView(appItem);

        if (pkgInfo != null) {
            BitmapLoader.getInstance().loadDrawable(appItem.getAppIconView(), pkgInfo.packageName, BitmapLoader.TaskType.INSTALLED_APK);
        }

        DetailItem detailItem = new DetailItem(mContext);
        detailItem.setDetail(mContext.getResources().getString(R.string.clean_locked_item_tips));
        db.appendView(detailItem);

        ButtonItem buttonItem = new ButtonItem(mContext);
        buttonItem.setNegButton(R.string.cancel, new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        buttonItem.setPosButton(mContext.getString(R.string.pm_item_remove), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.removeSingleViewAnimate(view, position);
                }
            }
        });
        db.appendView(buttonItem);

        db.setOnDismissListener(new WindowBuilder.OnDialogDismissListener() {
            @Override
            public boolean onDismiss(int closeReason) {
                return true;
            }
        });
        db.show();
    }

    /**
     * The view and position arguments are not read; the call only delegates to
     * showInstalledAppDetails.
     */
    public void forceStopApp(final View view, int position, final ProcessModel model) {
        showInstalledAppDetails(model);
    }

    /**
     * onGotoForceStop is called only when Commons.ShowAppSystemDetail returns true and a listener
     * is set.
     */
    public void showInstalledAppDetails(ProcessModel pm) {
        if (Commons.ShowAppSystemDetail(mContext, pm.getPkgName())) {
            if (mDialogListener != null) {
                mDialogListener.onGotoForceStop(pm);
            }
        }
    }

    private void reportDetailDialogClick(int clickButton, String pkgName, String processName) {
    }

    public PopupWindow getMenuPopupWindow(boolean isSupportAdvanceBoost, boolean isBoostSuccess) {
        return getBasePopupWindow(R.layout.menu_process_clean_activity, isSupportAdvanceBoost, isBoostSuccess);
    }

    public PopupWindow getBoostMainMenuPopWin() {
        return getBasePopupWindow(R.layout.menu_boost_main_activity);
    }

    public PopupWindow getBasePopupWindow(int layoutId) {
        return getBasePopupWindow(layoutId, false, false);
    }

    /**
     * Inflates the given menu layout and picks its background depending on whether the device has
     * a smart bar. For the boost main menu only, the widget entry and its divider are hidden when
     * widgets are unsupported, and the quick-camera entry and its divider are hidden when its
     * cloud switch is off.
     */
    public PopupWindow getBasePopupWindow(int layoutId, boolean isSupportAdvanceBoost, boolean isBoostSuccess) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(layoutId, null);

        if (MoSecurityApplication.getInstance().hasSmartBar()) {
            layout.setBackgroundResource(R.drawable.shape_round_corner);
        } else {
            layout.setBackgroundResource(R.drawable.menuicon_bkg);
        }

        if (layoutId == R.layout.menu_boost_main_activity) {
            if (!WidgetGuideActivity.isSupportWidget()) {
                layout.findViewById(R.id.menu_widget).setVisibility(View.GONE);
                layout.findViewById(R.id.splite_Settings).setVisibility(View.GONE);
            }

            if (!BoostCloudConfig.QCamera.isCloudSwitchOn()) {
                layout.findViewById(R.id.qcamera_setting_enterance).setVisibility(View.GONE);
                layout.findViewById(R.id.qcamera_setting_enterance_split).setVisibility(View.GONE);
            }
        }

        // The popup wraps its content and is created focusable (the last argument). Together with
        // setOutsideTouchable it can close on touches outside the menu and receive key events.
        PopupWindow mMenu = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mMenu.setBackgroundDrawable(null);
        mMenu.setAnimationStyle(R.style.menushow);
        mMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mMenu.setTouchable(true);
        mMenu.setOutsideTouchable(true);

        // The layout must be focusable in touch mode for the key listener below to receive Menu
        // and Back presses.
        layout.setFocusableInTouchMode(true);
        // A touch delivered to the layout itself dismisses the menu if it is showing and is always
        // consumed.
        layout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mMenu != null && mMenu.isShowing()) {
                    mMenu.dismiss();
                }
                return true;
            }
        });

        // Dismiss the menu on menu or back key press
        layout.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                // Only key-down events for Menu or Back dismiss the menu and count as handled.
                // Key-up events and other keys return false and pass on.
                if ((keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) || (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (mMenu.isShowing()) {
                        mMenu.dismiss();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        mMenu.update();

        return mMenu;
    }

    /**
     * Callbacks for a CPU dialog: cancel with the row position, or remove a single row's view at
     * that position.
     */
    public interface CpuDialogListener {
        void onCancel(int position);

        void onRemoveSingleProcess(View view, int position);
    }
}
