/*
 * Builds and binds a result-page row that shows a title and a percentage circle, with optional
 * content and right-hand text. createSdRankItem checks the percentage, fills the private fields
 * and a posid, and returns the item. initView later reads those fields to decide which child views
 * of the inherited view holder are visible. setRightContent styles the first number of the
 * right-hand text.
 */
package com.alterel.ui.resultpage.lite;

import android.graphics.Color;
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
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.widget.MainColorController;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainRecommendItem extends MainBaseItem {
    private String rightText = "";
    private String topText = "";
    private String bottomText = "";
    private boolean useLeftIcon = false;
    private int resId;
    private String text;
    private int type;
    /**
     * Matches the first run of digits, optionally followed by dots and more digits, such as
     * "120.5" in "120.5MB". It is shared by all instances.
     */
    private static Pattern sPattern = Pattern.compile("([0-9]+[.]*[0-9]*)");
    /**
     * Percentage drawn by the circle view. createSdRankItem only ever stores values from 0 to 100
     * here.
     */
    private int process;

    @Override
    public void initView(LayoutInflater inflater) {
        mViewHolder.mCmViewAnimator.setDisplayedChild(0);
        mViewHolder.mNormalIcon.setVisibility(View.GONE);
        mViewHolder.mNormalTitlteView.setText(topText);
        mViewHolder.mNormalButton.setVisibility(View.GONE);
        mViewHolder.mLine.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bottomText)) {
            mViewHolder.mNormalContentView.setVisibility(View.VISIBLE);
            mViewHolder.mNormalContentView.setText(bottomText);
        } else {
            mViewHolder.mNormalContentView.setVisibility(View.GONE);
        }
        // The right text view is changed only when rightText is non-empty. Its compound drawables
        // are cleared before the styled text is set.
        if (!TextUtils.isEmpty(rightText)) {
            mViewHolder.mNormalRightText.setVisibility(View.VISIBLE);
            mViewHolder.mNormalRightText.setCompoundDrawables(null, null, null, null);
            setRightContent(rightText, mViewHolder.mNormalRightText);
        }
        // useLeftIcon selects a ResultIcon built from type, resId and text; otherwise the
        // percentage circle shows process. createSdRankItem sets it to false, so its items take
        // the circle branch.
        if (useLeftIcon) {
            mViewHolder.mNormalIconView.setVisibility(View.GONE);
            mViewHolder.mNormalPercentCircleView.setVisibility(View.GONE);
            mViewHolder.mBoostIcon.setVisibility(View.VISIBLE);
            // Existing children are removed first, so rebinding a reused row does not stack a
            // second icon.
            mViewHolder.mBoostIcon.removeAllViews();
            mViewHolder.mBoostIcon.addView(new ResultIcon(MoSecurityApplication
                    .getInstance(), type, resId, text), -1, -1);
        } else {
            mViewHolder.mNormalIconView.setVisibility(View.GONE);
            mViewHolder.mBoostIcon.setVisibility(View.GONE);
            mViewHolder.mNormalPercentCircleView.setVisibility(View.VISIBLE);
            mViewHolder.mNormalPercentCircleView.setProgress(process);
        }
        DimenUtils.updateLayout(this.mViewHolder.mNormalRoot, -3, DimenUtils.dp2px(74));
    }

    public static BottomItem createSdRankItem(int process) {
        // Out-of-range input gives null instead of an item: 101 or -1 return null, while 0 and 100
        // are accepted.
        if (process < 0 || process > 100) {
            return null;
        }
        MainRecommendItem res = new MainRecommendItem();
        res.topText = MoSecurityApplication.getInstance().getString(R.string.sdcard_info_activity_desc);
        res.useLeftIcon = false;
        res.type = 1;
        res.resId = R.drawable.boost_cpu_icon;
        // posid is the key the list adapter uses to cache, report, find and remove this item.
        res.posid = 4006;
        res.process = process;

        return res;
    }

    /**
     * Colors the first match of sPattern with the green from
     * MainColorController.RgbBackBottomGreen and sizes it to 22 dp. For "120.5MB", characters 0 to
     * 5 get both spans and "MB" keeps the view's style. Empty text leaves the view untouched, and
     * text without digits is set without spans.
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
            // Clears any background resource so only the styled text shows.
            mRightContentR.setBackgroundResource(0);
            mRightContentR.setText(spanableMess);
        }
    }

}
