/*
 * Builds and binds the main result-page rows for junk, processes, temperature and forced boost.
 * Each static factory fills private fields and a posid, or returns null when there is nothing to
 * show. initView then reads those fields to choose one of three left visuals, and also sets the
 * title, optional content, right-hand text and an optional button. refreshForceBoostItem updates
 * an existing force-boost item in place, and the list adapter's refreshItem calls it by posid
 * before asking for a redraw.
 */
package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.widget.MainColorController;
import com.alterel.util.DimenUtils;
import com.alterel.util.WeatherUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainResultItem extends MainBaseItem {
    private String rightText = "";
    private String topText = "";
    private String bottomText = "";
    private Drawable leftIcon = null;
    private String rightBtnText = "";
    private boolean isResultIcon = false;
    private int resId;
    private String text;
    private int type;
    /**
     * Matches the first run of digits, optionally followed by dots and more digits, such as
     * "512.3" in "512.3MB".
     */
    private static Pattern sPattern = Pattern.compile("([0-9]+[.]*[0-9]*)");
    /**
     * Progress for the circle view. It is used only when leftIcon is null and isResultIcon is
     * false.
     */
    private int percent = 0;
    /**
     * Target temperature set by createCoolItem. initView keeps the right text's compound drawables
     * only while this is positive.
     */
    private int mTemp = 0;
    public int[] mCurrentRGB = {44, 100, 217};

    @Override
    public void initView(LayoutInflater inflater) {
        mViewHolder.mCmViewAnimator.setDisplayedChild(0);
        mViewHolder.mNormalIcon.setVisibility(View.GONE);
        mViewHolder.mNormalTitlteView.setText(topText);
        if (!TextUtils.isEmpty(bottomText)) {
            mViewHolder.mNormalContentView.setVisibility(View.VISIBLE);
            mViewHolder.mNormalContentView.setText(bottomText);
        } else {
            mViewHolder.mNormalContentView.setVisibility(View.GONE);
        }
        // When rightText is empty, the right text view's visibility and text are left as they
        // were.
        if (!TextUtils.isEmpty(rightText)) {
            mViewHolder.mNormalRightText.setVisibility(View.VISIBLE);
            setRightContent(rightText, mViewHolder.mNormalRightText);
        }
        // This check is independent of rightText. Every item except a createCoolItem result with
        // temp above 0 has its right-hand compound drawables cleared.
        if (mTemp <= 0) {
            mViewHolder.mNormalRightText.setCompoundDrawables(null, null, null, null);
        }
        // The order of checks gives leftIcon priority. createForceBoostItem sets both leftIcon and
        // isResultIcon, yet its row shows the drawable.
        if (leftIcon != null) {
            mViewHolder.mNormalIconView.setBackgroundDrawable(leftIcon);
            mViewHolder.mNormalIconView.setVisibility(View.VISIBLE);
            mViewHolder.mNormalPercentCircleView.setVisibility(View.GONE);
            mViewHolder.mBoostIcon.setVisibility(View.GONE);
        } else if (isResultIcon) {
            mViewHolder.mNormalIconView.setVisibility(View.GONE);
            mViewHolder.mNormalPercentCircleView.setVisibility(View.GONE);
            mViewHolder.mBoostIcon.setVisibility(View.VISIBLE);
            // Old children are removed first, so a reused row does not hold two icons.
            mViewHolder.mBoostIcon.removeAllViews();
            mViewHolder.mBoostIcon.addView(new ResultIcon(MoSecurityApplication
                    .getInstance(), type, resId, text), -1, -1);
        } else {
            mViewHolder.mNormalIconView.setVisibility(View.GONE);
            mViewHolder.mBoostIcon.setVisibility(View.GONE);
            mViewHolder.mNormalPercentCircleView.setVisibility(View.VISIBLE);
            mViewHolder.mNormalPercentCircleView.setProgress(this.percent);
        }
        // The button shows only with non-empty rightBtnText, which among these factories only
        // createForceBoostItem sets.
        if (TextUtils.isEmpty(rightBtnText)) {
            mViewHolder.mNormalButton.setVisibility(View.GONE);
        } else {
            mViewHolder.mNormalButton.setText(rightBtnText);
            mViewHolder.mNormalButton.setVisibility(View.VISIBLE);
        }
        DimenUtils.updateLayout(this.mViewHolder.mNormalRoot, -3, DimenUtils.dp2px(74));
    }

    public static BottomItem createJunkItem(long size) {
        // Only zero counts as nothing to show. Any other size yields an item whose right text is
        // the result of Commons.formatSize2MB.
        if (size == 0) {
            return null;
        }
        MainResultItem res = new MainResultItem();
        res.isResultIcon = true;
        res.type = 1;
        res.resId = R.drawable.cm_home_icon_junk;
        res.topText = MoSecurityApplication.getInstance().getResources().getString(R.string.result_main_junk);
        res.rightText = Commons.formatSize2MB(size);
        res.posid = 4005;
        return res;
    }

    public static BottomItem createProcessItem(long size) {
        // A size of zero gives null, as in createJunkItem; other sizes yield a row with the
        // formatted size on the right.
        if (size == 0) {
            return null;
        }
        MainResultItem res = new MainResultItem();
        res.topText = MoSecurityApplication.getInstance().getResources().getString(R.string.result_main_process);
        res.isResultIcon = true;
        res.type = 1;
        res.posid = 4003;
        res.resId = R.drawable.cm_home_icon_rocket;
        res.rightText = Commons.formatSize2MB(size);
        return res;
    }

    public static BottomItem createCoolItem(int temp, int currentTemp) {
        // Returns null only when both values are zero. A positive temp shows that value under
        // result_main_cool_r1; otherwise currentTemp shows under result_main_cool_r2. For example,
        // temp 0 and currentTemp 45 give "45" plus the current sign under r2, or the converted
        // value when WeatherUtils.iTempF() is true.
        if (currentTemp == 0 && temp == 0) {
            return null;
        }
        String statusText;
        MainResultItem res = new MainResultItem();
        // Both strings are built before the choice is made. Each is passed through
        // changeTemperatureCToF when iTempF() is true, then the current temperature sign is
        // appended.
        String current = (WeatherUtils.iTempF()?WeatherUtils.changeTemperatureCToF(currentTemp):currentTemp)+ WeatherUtils.getCurrentTempSign();
        String after = (WeatherUtils.iTempF()?WeatherUtils.changeTemperatureCToF(temp):temp) + WeatherUtils.getCurrentTempSign();
        res.rightText = temp > 0 ? after : current;
        statusText = temp > 0 ? MoSecurityApplication
                .getInstance().getResources().getString(R.string.result_main_cool_r1) : MoSecurityApplication
                .getInstance().getResources().getString(R.string.result_main_cool_r2);
        res.topText = statusText;
        res.isResultIcon = true;
        res.type = 1;
        res.resId = R.drawable.boost_cpu_icon;
        // Stored so initView keeps the right text's compound drawables when temp is positive.
        res.mTemp = temp;
        res.posid = 4004;
        return res;
    }

    /**
     * The context is used only to load the left drawable; all strings come from the application
     * instance. No condition makes this factory return null.
     */
    public static BottomItem createForceBoostItem(Context context) {
        MainResultItem res = new MainResultItem();
        res.topText = MoSecurityApplication
                .getInstance().getResources().getString(R.string.main_result_force_boost_item_title);
        res.bottomText = MoSecurityApplication
                .getInstance().getResources().getString(R.string.main_result_force_boost_item_content);
        res.type = 1;
        res.isResultIcon = true;
        // Because leftIcon is non-null, initView shows this drawable rather than a ResultIcon,
        // even though isResultIcon is true.
        res.leftIcon = context.getResources().getDrawable(R.drawable.main_result_item_app_standby_icon);
        res.posid = 4009;
        res.rightBtnText = MoSecurityApplication
                .getInstance().getResources().getString(R.string.main_result_force_boost_item_right_btn_text);
        return res;
    }

    /**
     * A null item is ignored. A positive standby count from ServiceConfigManager replaces the
     * content with a string formatted with that count; a count of 3, for example, passes "3". A
     * count of 0 or less keeps the earlier content. type, isResultIcon and posid are reset to the
     * force-boost values either way. The new text only appears after the row is bound again
     * through initView.
     */
    public static void refreshForceBoostItem(MainResultItem item) {
        if (item != null) {
            int count = ServiceConfigManager.getInstanse(MoSecurityApplication
                    .getInstance()).getLastAppStandByAppCount();
            if (count > 0) {
                item.bottomText = MoSecurityApplication
                        .getInstance().getString(R.string.main_result_force_boost_item_boosted_content, "" + count);
            }
            item.type = 1;
            item.isResultIcon = true;
            item.posid = 4009;
        }
    }

    /**
     * Colors and enlarges to 22 dp only the first number in the text; "2.5GB", for example, styles
     * characters 0 to 3. Empty text leaves the view untouched, and text without digits is set
     * without spans.
     */
    protected void setRightContent(String num, TextView mRightContentR) {
        int color[] = MainColorController.RgbBackBottomGreen;
        if (!TextUtils.isEmpty(num)) {
            Matcher match = sPattern.matcher(num);
            Spannable spanableMess = new SpannableString(num);
            if (match.find()) {
                spanableMess.setSpan(new ForegroundColorSpan(Color.argb(255, color[0], color[1], color[2])), match.start(), match.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanableMess.setSpan(new AbsoluteSizeSpan(22, true), match.start(), match.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mRightContentR.setBackgroundResource(0);
            mRightContentR.setText(spanableMess);
        }
    }

}
