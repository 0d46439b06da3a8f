/*
 * Holds the text that a share dialog shows for a given DialogType, for the abnormal-app and
 * autostart cases. Each data object is made with a fixed type, and the getters pick string
 * resources through the application-wide context from MoSecurityApplication rather than through a
 * caller context. A getter returns null for a type it does not handle, and the second-stage
 * descriptions also return null until a count or configured times value is above zero.
 */
package com.alterel.process.shareguide;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.alterel.boost.R;
import com.alterel.configmanager.UIConfigManager;
import com.ixvatra.security.MoSecurityApplication;

public final class BoostShareData {
    public enum DialogType {
        ABNORMAL1, ABNORMAL2, AUTOSTART1, AUTOSTART2
    }

    private interface IShareData {
        CharSequence getShareText();

        String getPicPath();
    }

    public interface IDialogShareData extends IShareData {
        DialogType getDialogType();

        CharSequence getDialogTitleText();

        CharSequence getDialogDescText();
    }

    public static final class AbnormalShareData implements IDialogShareData {
        public enum DescType {
            FREQSTART, //频繁开机自启
            CPU, //CPU高占用

        }

        /**
         * Fixed at construction; the getters below switch on it to choose their strings.
         */
        private final DialogType mType;
        private DescType mDescType;
        private String mAppName;
        private boolean mMultiple;
        private String mPicPath;
        
        public AbnormalShareData(DialogType type) {
            mType = type;
        }

        @Override
        public DialogType getDialogType() {
            return mType;
        }

        public void setDescType(DescType descType) {
            mDescType = descType;
        }

        public void setAppName(String appName) {
            mAppName = appName;
        }

        public void setMultiple() {
            mMultiple = true;
        }

        @Override
        public String getPicPath() {
            return mPicPath;
        }

        @Override
        public CharSequence getShareText() {
            String text = null;
            switch (mType) {
                case AUTOSTART1:
                case AUTOSTART2:
                    break;

                default:
                    if (mDescType == null || !TextUtils.isEmpty(mAppName)) {
                    }
                    break;
            }

            return text;
        }

        @Override
        public CharSequence getDialogTitleText() {
            String text = null;
            Context context = MoSecurityApplication.getInstance();
            text = context.getString(R.string.boost_share_dialog_btn_text_abnormal);
            return text;
        }

        @Override
        public CharSequence getDialogDescText() {
            CharSequence text = null;
            Context context = MoSecurityApplication.getInstance();
            // With no default branch, the autostart types give a null description here.
            switch (mType) {
                case ABNORMAL1:
                    text = context.getString(R.string.boost_share_dialog_desc_text_abnormal1);
                    break;

                case ABNORMAL2:
                    // The ABNORMAL2 description depends on a stored counter in UIConfigManager:
                    // when that value is zero or below, no text is produced. The string is parsed
                    // as HTML so that any markup in the resource is rendered.
                    UIConfigManager cfgMgr = UIConfigManager.getInstanse(context);
                    int times = cfgMgr.getBoostShareGuideAbnormalResultPageTimes();
                    if (times > 0) {
                        String tmp = context
                                .getString(R.string.boost_share_dialog_desc_text_abnormal2);

                        text = Html.fromHtml(tmp);
                    }
                    break;
            }

            return text;
        }

    }

    public static final class AutostartShareData implements IDialogShareData {

        private final DialogType mType;
        private String mPicPath;
        private int mCount;

        public AutostartShareData(DialogType type) {
            mType = type;
        }

        @Override
        public DialogType getDialogType() {
            return mType;
        }

        @Override
        public CharSequence getShareText() {
            return null;
        }

        @Override
        public String getPicPath() {
            return mPicPath;
        }

        @Override
        public CharSequence getDialogTitleText() {
            String text = null;
            Context context = MoSecurityApplication.getInstance();
            // Only the two autostart types have titles; an abnormal type passed to this class
            // gives null.
            switch (mType) {
                case AUTOSTART1:
                    text = context.getString(R.string.boost_share_dialog_btn_text_autostart1);
                    break;

                case AUTOSTART2:
                    text = context.getString(R.string.boost_share_dialog_btn_text_autostart2);
                    break;
            }
            return text;
        }

        @Override
        public CharSequence getDialogDescText() {
            CharSequence text = null;
            Context context = MoSecurityApplication.getInstance();
            switch (mType) {
                case AUTOSTART1:
                    text = context.getString(R.string.boost_share_dialog_desc_text_autostart1);
                    break;

                case AUTOSTART2:
                    // AUTOSTART2 shows its HTML-parsed description only after setCount has set a
                    // positive count; the default count of zero gives null.
                    if (mCount > 0) {
                        String tmp = context
                                .getString(R.string.boost_share_dialog_desc_text_autostart2);

                        text = Html.fromHtml(tmp);
                    }
                    break;
            }
            return text;
        }

        public void setPicPath(String picPath) {
            mPicPath = picPath;
        }

        public void setCount(int count) {
            mCount = count;
        }
    }
}
