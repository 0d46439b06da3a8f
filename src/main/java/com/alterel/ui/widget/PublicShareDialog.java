/*
 * Builds share-picker dialogs. showShareDiaolog fills a grid from ShareHelper.getAllShareData,
 * starts the chosen share and reports a DialogDismissReason to the callback.
 * showWeiXinShareDiaolog fills a grid from ShareHelper.getWeiXin and calls one of two ShareHelper
 * methods depending on the tapped position. Each dialog field works as a one-at-a-time guard: it
 * is set when the dialog is shown and cleared in that dialog's dismiss listener. mShareItemClicked
 * links the item-click and dismiss listeners, so a tap reports its share reason and not CANCEL.
 */
package com.alterel.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.process.abnormaldetection.AbnormalNotifyActivity;
import com.alterel.util.CameraUtils;
import com.alterel.util.DimenUtils;
import com.alterel.util.ShareHelper;
import com.garvelin.check.ConflictCommons;
import com.drarivik.cleaner.adapter.AboutShareAdapter;
import com.ixvatra.security.util.MyAlertDialog;

import java.util.List;

/**
 * 分享入口的弹窗
 */
public class PublicShareDialog {

    private static final String SHARE_NAME = "share.png";
    private static String sharePngPath;
    /**
     * These start empty, and setDirectShare only replaces them with non-empty values.
     */
    private String mSharePicPath = "";
    private String mShareContent = "";
    private String mShareUrl = "";
    private String mShareTitle = "";
    private boolean mIsUseDirectDateForShare = false;
    private boolean mIsHideSummaryTv = false;
    /**
     * Read while showShareDiaolog builds its view, so call this before showing the dialog; the
     * summary text is still set when it is hidden.
     */
    public void setHideSummaryText(boolean ishide){
        mIsHideSummaryTv = ishide;
    }

    /**
     * Set by the item click just before it dismisses the dialog. The dismiss listener reads it and
     * clears it, so only a dismissal without a tap reports CANCEL.
     */
    private boolean mShareItemClicked = false;

    public enum DialogDismissReason {
        SHARE_UNKNOWN,
        SHARE_WX,
        SHARE_WX_GROUP,
        SHARE_WEIBO_SINA,
        SHARE_WEIBO_TX,
        SHARE_QQ,
        SHARE_QZONE,
        CANCEL
    }

    public interface IDialogCallback {
        public void onDismiss(DialogDismissReason reason);
    }

    /**
     * Non-null while the general share dialog is showing; a second showShareDiaolog call returns
     * early until it is dismissed.
     */
    private MyAlertDialog aboutShareDialog = null;
    private MyAlertDialog weixinShareDialog = null;
    private IDialogCallback mCallback = null;

    /**
     * Does nothing when the context is null, is an Activity that is finishing, a dialog is already
     * open, or ShareHelper.getShareCount returns 0 or less.
     */
    public void showShareDiaolog(final Context context, final int fromPage, int shareValue, CharSequence shareTitle, CharSequence shareSummary, final String shareContent){
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (activity.isFinishing()) {
                return;
            }
        }
        if (aboutShareDialog != null) {
            return;
        }
        final int sharecount = ShareHelper.getShareCount();

        if (sharecount > 0) {
            ShareHelper.cleanShareInfo();
            ViewGroup container = (ViewGroup)LayoutInflater.from(context)
                    .inflate(R.layout.result_share_layout, null);

            if (!TextUtils.isEmpty(shareTitle)) {
                final TextView titleTv = (TextView)container.findViewById(com.google.firebase.R.id.title);
                titleTv.setText(shareTitle);
            }
            final TextView summary = (TextView)container.findViewById(R.id.summary);
            summary.setText(shareSummary);
            if(mIsHideSummaryTv){
                summary.setVisibility(View.GONE);
            }
            final GridView grid = (GridView)container.findViewById(R.id.gridview);
            final List<ShareHelper.ShareData> sharedata = ShareHelper.getAllShareData(true);
            final AboutShareAdapter adapter = new AboutShareAdapter(context, sharedata, false);
            grid.setAdapter(adapter);
            // Row count is the number of items divided by three, rounded up, then capped at two.
            // For example, 1 item gives 1 row, 5 give (5-1)/3+1 = 2, and 7 give 3, which is capped
            // to 2. The grid height is that count times 90 dp.
            int rowCount = (sharedata.size() - 1) / 3 + 1;
            if (rowCount > 2) {
                rowCount = 2;
            }
            int itemHeight = DimenUtils.dp2px(90f);
            DimenUtils.updateLayout(grid, -3, rowCount * itemHeight);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                    // The flag is set before dismiss so that the dismiss listener sees the tap
                    // whenever it runs.
                    mShareItemClicked = true;
                    if (aboutShareDialog != null) {
                        aboutShareDialog.dismiss();
                    }
                    final ShareHelper.ShareData data = adapter.getItem(position);

                    // Content comes from getShareContent and the picture path from
                    // getSharePicPath, both worked out for the tapped item's type.
                    ShareHelper.startShareEx(context, data.mType, "Clean Master", getShareContent(context,fromPage, data.mType, shareContent), getSharePicPath(context, data.mType), null);
                    DialogDismissReason reason = DialogDismissReason.SHARE_UNKNOWN;
                    // The ShareHelper share types map to reasons here. Any other type reports
                    // SHARE_UNKNOWN.
                    switch (data.mType) {
                        case ShareHelper.MMS: {
                            reason = DialogDismissReason.SHARE_WX;
                            break;
                        }
                        case ShareHelper.MMS_GROUP: {
                            reason = DialogDismissReason.SHARE_WX_GROUP;
                            break;
                        }
                        case ShareHelper.SINA: {
                            reason = DialogDismissReason.SHARE_WEIBO_SINA;
                            break;
                        }
                        case ShareHelper.TX: {
                            reason = DialogDismissReason.SHARE_WEIBO_TX;
                            break;
                        }
                        case ShareHelper.QQ: {
                            reason = DialogDismissReason.SHARE_QQ;
                            break;
                        }
                        case ShareHelper.QZONE: {
                            reason = DialogDismissReason.SHARE_QZONE;
                            break;
                        }
                    }
                    // The share reason goes to the callback here, and the dismiss listener then
                    // skips its CANCEL report because the flag is set.
                    if (mCallback != null) {
                        mCallback.onDismiss(reason);
                    }
                }
            });
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context).setView(container);
            builder.setCustomNoPadding(true);
            // The dismiss listener is attached after the dialog is shown, and tapping outside the
            // dialog can close it, which leads to a CANCEL report.
            aboutShareDialog = builder.showIsOutsideCancelable(true);
            aboutShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss (final DialogInterface dlg) {
                    // Clearing the field lets the next showShareDiaolog call build a new dialog.
                    aboutShareDialog = null;
                    if (mShareItemClicked) {
                        mShareItemClicked = false;
                    } else {
                        if (mCallback != null) {
                            mCallback.onDismiss(DialogDismissReason.CANCEL);
                        }
                    }
                }
            });
        }
    }


    /**
     * Returns a snapshot path only when the context is an AbnormalNotifyActivity; every other
     * context gets null. The share type plays no part in the result.
     */
    public static String getSharePicPath(Context ctx, int sharetype) {
        String picPath = null;
        if(ctx instanceof AbnormalNotifyActivity) {
            picPath = CameraUtils.getShareSnapPath(1003);
        }
        return picPath;
    }

    /**
     * Returns shareContent as it is, or an empty string when shareContent is null or empty;
     * fromPage and shareType do not change the result.
     */
    public static String getShareContent(Context context, int fromPage, int shareType, final String shareContent){
        ConflictCommons.isCNVersion();
        String content = null;
        if (content == null) {
            if (TextUtils.isEmpty(shareContent)) {
                content = "";
            } else {
                content = shareContent;
            }
        }else {
            if(shareContent != null)
                content = String.format(content, shareContent);
        }
        return content;
    }

    /**
     * Empty arguments keep the earlier stored values, but the direct-share flag is set on every
     * call.
     */
    public void setDirectShare(String shareSnapPath, String shareContent, String shareUrl, String shareTitle) {
        if (!TextUtils.isEmpty(shareSnapPath)) {
            mSharePicPath = shareSnapPath;
        }
        if (!TextUtils.isEmpty(shareContent)) {
            mShareContent = shareContent;
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            mShareUrl = shareUrl;
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            mShareTitle = shareTitle;
        }
        mIsUseDirectDateForShare = true;
    }

    /**
     * Uses the same guards as showShareDiaolog, and also returns early when ShareHelper.getWeiXin
     * gives null or an empty list. Only the summary is filled from desc; no title is set.
     */
    public void showWeiXinShareDiaolog(final Context context, final String url, final String title, final String desc, final Bitmap thumbBmp) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (activity.isFinishing()) {
                return;
            }
        }
        if (weixinShareDialog != null) {
            return;
        }

        final List<ShareHelper.ShareData> shares = ShareHelper.getWeiXin();
        if (shares == null || shares.isEmpty()) {
            return;
        }

        ViewGroup container = (ViewGroup)LayoutInflater.from(context)
                .inflate(R.layout.result_share_layout, null);
        final TextView summary = (TextView)container.findViewById(R.id.summary);
        summary.setText(desc);

        final GridView grid = (GridView)container.findViewById(R.id.gridview);
        final AboutShareAdapter adapter = new AboutShareAdapter(context, shares, true);
        grid.setAdapter(adapter);
        // Same rows-of-three calculation capped at two as the general dialog.
        int rowCount = (shares.size() - 1) / 3 + 1;
        if (rowCount > 2) {
            rowCount = 2;
        }
        int itemHeight = DimenUtils.dp2px(90f);
        DimenUtils.updateLayout(grid, -3, rowCount * itemHeight);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                if (weixinShareDialog != null) {
                    weixinShareDialog.dismiss();
                }
                // Positions are fixed: 0 calls shareMMS, 1 calls shareMMS_GROUP, and any other
                // position only dismisses the dialog.
                switch (position) {
                    case 0:
                        //如果是微信则使用特殊接口。
                        ShareHelper.shareMMS(context, url, title, desc, thumbBmp);
                        break;
                    case 1:
                        ShareHelper.shareMMS_GROUP(context, url, title, desc, thumbBmp);
                        break;
                }
            }
        });

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context).setView(container);
        builder.setCustomNoPadding(true);
        weixinShareDialog = builder.showIsOutsideCancelable(true);

        // This listener only clears the guard field; no callback is reported for this dialog.
        weixinShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss (final DialogInterface dlg) {
                weixinShareDialog = null;
            }
        });
    }
}
