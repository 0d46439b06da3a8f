/*
 * Builds and shows dialogs through MyAlertDialog.Builder, either from a SceneDialogSetting or from
 * a title and plain message text. For a SceneDialogSetting, the type and package count pick one of
 * three inflated content layouts. Every button, back or outside-touch cancel and ignore link is
 * reported to one IDialogCallBack as a DISMISS_ code, and onShow fires right after show. A dialog
 * is shown only when the Activity is not finishing, but the built dialog is returned either way so
 * the caller can keep or dismiss it. Content views are inflated from the application context, not
 * the Activity.
 */
package com.alterel.acc.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.HtmlUtil;
import com.ixvatra.security.util.MyAlertDialog;

import java.util.List;

public class DialogUtils {

    

    /**
     * 场景弹窗
     * 
     * @param context
     * @param dialogSetting
     *            最多显示5个图标
     * @return {@code MyAlertDialog}
     */
    public static MyAlertDialog showSceneDialog(Activity context, SceneDialogSetting dialogSetting) {
        // Returns null without building anything when dialogSetting is null, or when an icon type
        // has a null or empty package list; in those cases no callback runs.
        MyAlertDialog mAlertDialog = null;
        if (dialogSetting != null) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
            builder.setTitle(dialogSetting.title);
            View contentView = null;
            if (dialogSetting.type == SceneDialogSetting.TYPE_ONE_ICON
                    || dialogSetting.type == SceneDialogSetting.TYPE_MORE_ICON) {
                List<String> pkgList = dialogSetting.pkgList;
                if (pkgList == null || pkgList.isEmpty()) {
                    return null;
                }
                // The view follows the list size, not the declared type: one package gives the
                // single-icon layout even for TYPE_MORE_ICON, and two or more give the multi-icon
                // layout even for TYPE_ONE_ICON.
                if (pkgList.size() == 1) {
                    contentView = createOneIconContentView(dialogSetting);
                } else {
                    contentView = createMultiIconContentView(dialogSetting);
                }
            } else if (dialogSetting.type == SceneDialogSetting.TYPE_NO_ICON) {
                contentView = createTextContentView(dialogSetting);
            }
            // A type other than the three constants leaves contentView null, so the dialog has
            // only its title and buttons.
            builder.setView(contentView);
            // A button is added only when its text is non-empty, so a setting with neither text
            // yields a dialog that closes only by cancel.
            if (!TextUtils.isEmpty(dialogSetting.negBtnText)) {
                builder.setNegativeButton(dialogSetting.negBtnText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogSetting.dialogCallBack != null) {
                            dialogSetting.dialogCallBack.onDismiss(IDialogCallBack.DISMISS_CANCEL_BTN);
                        }
                        
                    }
                });
            }
            if (!TextUtils.isEmpty(dialogSetting.posBtnText)) {
                builder.setPositiveButton(dialogSetting.posBtnText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogSetting.dialogCallBack != null) {
                            dialogSetting.dialogCallBack.onDismiss(IDialogCallBack.DISMISS_POSITIVE_BTN);
                        }
                    }
                });
            }
            // Back press and outside touch cancel the dialog and report DISMISS_OTHER; the button
            // listeners report their own codes instead.
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialogSetting.dialogCallBack != null) {
                        dialogSetting.dialogCallBack.onDismiss(IDialogCallBack.DISMISS_OTHER);
                    }
                }
            });
            mAlertDialog = builder.create();
            mAlertDialog.setCanceledOnTouchOutside(true);
            // A finishing Activity gets no show and no onShow, yet the unshown dialog is still
            // returned.
            if (context != null && !context.isFinishing()) {
                mAlertDialog.show();
                if (dialogSetting.dialogCallBack != null) {
                    dialogSetting.dialogCallBack.onShow();
                }
            }
        }
        return mAlertDialog;
    }

    /**
     * 场景弹窗 2
     * 
     * @param act
     * @param title
     * @param content
     * @param btnLeft
     * @param btnRight
     * @param callBack
     * @return {@code MyAlertDialog}
     */
    public static MyAlertDialog showDialog(Activity act, CharSequence title, CharSequence content, CharSequence btnLeft,
            CharSequence btnRight, final IDialogCallBack callBack) {
        // Null is returned, with no callback, when the activity is missing or the title or message
        // is empty; empty button texts just leave those buttons out.
        if (act == null || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(content)) {
            return null;
        }
        MyAlertDialog alertDialog;
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(act);
        builder.setTitle(title);
        // The message is a plain TextView styled in code rather than an inflated layout, sized to
        // wrap its text.
        TextView messageView = new TextView(act);
        messageView.setText(content);
        messageView.setTextAppearance(act, R.style.textDialogMessageContent);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(params);
        builder.setView(messageView);
        if (!TextUtils.isEmpty(btnLeft)) {
            builder.setNegativeButton(btnLeft, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callBack != null) {
                        callBack.onDismiss(IDialogCallBack.DISMISS_CANCEL_BTN);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(btnRight)) {
            builder.setPositiveButton(btnRight, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callBack != null) {
                        callBack.onDismiss(IDialogCallBack.DISMISS_POSITIVE_BTN);
                    }
                }
            });
        }
        // Cancel, button and show handling mirror showSceneDialog, with the callback passed in
        // directly instead of read from a setting.
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (callBack != null) {
                    callBack.onDismiss(IDialogCallBack.DISMISS_OTHER);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        // Only isFinishing decides here whether the dialog is shown and onShow is called.
        if (act != null && !act.isFinishing()) {
            alertDialog.show();
            if (callBack != null) {
                callBack.onShow();
            }
        }
        return alertDialog;
    }

    /**
     * 创建一个图标
     * 
     * @param dialogSetting
     * @return
     */
    private static View createOneIconContentView(SceneDialogSetting dialogSetting) {
        // Only the first package is used, since showSceneDialog routes here only for a one-entry
        // list; its icon is loaded into the view by BitmapLoader as an installed package.
        String pkgName = dialogSetting.pkgList.get(0);
        String descText = dialogSetting.descText;
        String ignoreText = dialogSetting.ignoreText;
        final IDialogCallBack callBack = dialogSetting.dialogCallBack;
        View mRootView = LayoutInflater.from(MoSecurityApplication.getInstance()).inflate(
                R.layout.dialog_scene_one_icon,
                null);
        if (!TextUtils.isEmpty(pkgName)) {
            ImageView pkg_img = (ImageView) mRootView.findViewById(R.id.scene_dialog_app_icon_img);
            BitmapLoader.getInstance().loadDrawable(pkg_img, pkgName, BitmapLoader.TaskType.INSTALLED_APK);
        }
        // Description and ignore text are parsed as HTML; empty text leaves the layout's own
        // content in place.
        if (!TextUtils.isEmpty(descText)) {
            TextView desc_tv = (TextView) mRootView.findViewById(R.id.scene_dialog_desc_tv);
            desc_tv.setText(HtmlUtil.fromHtml(descText));
        }
        // The ignore link is made visible only with non-empty text; tapping it reports
        // DISMISS_IGNORE, but this listener does not close the dialog itself.
        if (!TextUtils.isEmpty(ignoreText)) {
            TextView ignore_tv = (TextView) mRootView.findViewById(R.id.scene_dialog_ignore_tv);
            ignore_tv.setText(HtmlUtil.fromHtml(ignoreText));
            ignore_tv.setVisibility(View.VISIBLE);
            ignore_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onDismiss(IDialogCallBack.DISMISS_IGNORE);
                    }
                }
            });
        }
        return mRootView;
    }

    /**
     * 创建多个图标
     * 
     * @param dialogSetting
     * @return
     */
    private static View createMultiIconContentView(SceneDialogSetting dialogSetting) {
        List<String> pkgNameList = dialogSetting.pkgList;
        String descText = dialogSetting.descText;
        String ignoreText = dialogSetting.ignoreText;
        final IDialogCallBack callBack = dialogSetting.dialogCallBack;
        View mRootView = LayoutInflater.from(MoSecurityApplication.getInstance()).inflate(
                R.layout.dialog_scene_mutil_icon,
                null);
        LinearLayout iconContainer = (LinearLayout) mRootView
                .findViewById(R.id.scene_dialog_app_icon_container);
        // At most five icons are added; with seven packages the first five appear in list order
        // and the last two are dropped.
        int appCount = pkgNameList.size();
        if (appCount > 5) {
            appCount = 5;
        }
        // Only the first icon gets isFirst true, so it alone has no left margin.
        for (int i = 0; i < appCount; i++) {
            ImageView imageView = createIconView(pkgNameList.get(i), i == 0);
            iconContainer.addView(imageView);
        }
        if (!TextUtils.isEmpty(descText)) {
            TextView desc_tv = (TextView) mRootView.findViewById(R.id.scene_dialog_multi_desc_tv);
            desc_tv.setText(HtmlUtil.fromHtml(descText));
        }
        // Same ignore handling as the single-icon view, using the multi layout's view ids.
        if (!TextUtils.isEmpty(ignoreText)) {
            TextView ignore_tv = (TextView) mRootView
                    .findViewById(R.id.scene_dialog_multi_ignore_tv);
            ignore_tv.setText(HtmlUtil.fromHtml(ignoreText));
            ignore_tv.setVisibility(View.VISIBLE);
            ignore_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onDismiss(IDialogCallBack.DISMISS_IGNORE);
                    }
                }
            });
        }
        return mRootView;
    }

    /**
     * 创建图标
     * 
     * @param pkgName
     * @param isFirst
     * @return
     */
    private static ImageView createIconView(String pkgName, boolean isFirst) {
        // Each icon is a 45 dp square, and all but the first get a 20 dp left gap, so five icons
        // take 5 × 45 + 4 × 20 = 305 dp of row width.
        ImageView icon_img = new ImageView(MoSecurityApplication.getInstance());
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                DimenUtils.dp2px(45f), DimenUtils.dp2px(45f));
        if (!isFirst) {
            mParams.leftMargin = DimenUtils.dp2px(20f);
        }
        icon_img.setLayoutParams(mParams);
        BitmapLoader.getInstance().loadDrawable(icon_img, pkgName, BitmapLoader.TaskType.INSTALLED_APK);
        return icon_img;
    }

    /**
     * 无图标的弹窗
     * 
     * @param dialogSetting
     * @return
     */
    public static View createTextContentView(SceneDialogSetting dialogSetting) {
        // Public, unlike the icon builders; a null setting returns null rather than an inflated
        // view.
        View mRootView = null;
        if (dialogSetting != null) {
            mRootView = LayoutInflater.from(MoSecurityApplication.getInstance()).inflate(
                    R.layout.dialog_scene_no_icon,
                    null);
            TextView desc_tv = (TextView) mRootView.findViewById(R.id.scene_dialog_desc_tv);
            if (!TextUtils.isEmpty(dialogSetting.descText)) {
                desc_tv.setText(HtmlUtil.fromHtml(dialogSetting.descText));
            }
            // The sub-description is filled and made visible only when its text is non-empty.
            TextView sub_desc_tv = (TextView) mRootView.findViewById(R.id.scene_dialog_subdesc_tv);
            if (!TextUtils.isEmpty(dialogSetting.subDescText)) {
                sub_desc_tv.setText(HtmlUtil.fromHtml(dialogSetting.subDescText));
                sub_desc_tv.setVisibility(View.VISIBLE);
            }
        }
        return mRootView;
    }

    /**
     * Plain holder read by showSceneDialog; every field is public, and the icon types additionally
     * need a non-empty pkgList or nothing is shown.
     */
    public static class SceneDialogSetting {
        public static final int TYPE_ONE_ICON = 1;
        public static final int TYPE_MORE_ICON = 2;
        public static final int TYPE_NO_ICON = 3;

        /**
         * One of TYPE_ONE_ICON, TYPE_MORE_ICON or TYPE_NO_ICON; for the first two the actual
         * layout is chosen by pkgList size.
         */
        public int type;
        public List<String> pkgList;
        public String title;
        public String descText;
        public String subDescText;
        public String ignoreText;
        public String negBtnText;
        public String posBtnText;
        /**
         * Receives every dismiss code and onShow; it may be null, in which case the events are
         * dropped.
         */
        public IDialogCallBack dialogCallBack;
    }

    /**
     * onDismiss gets one of the codes below, telling which action ended the dialog.
     */
    public interface IDialogCallBack {
        /**
         * DISMISS_IGNORE comes only from the ignore link in the icon layouts, and DISMISS_OTHER
         * from cancel by back press or outside touch.
         */
        public static final int DISMISS_POSITIVE_BTN = 1;
        public static final int DISMISS_CANCEL_BTN = 2;
        public static final int DISMISS_OTHER = 3;
        public static final int DISMISS_IGNORE = 4;

        void onDismiss(int type);

        /**
         * Called right after show(), and only when the dialog was actually shown.
         */
        void onShow();
    }
}
