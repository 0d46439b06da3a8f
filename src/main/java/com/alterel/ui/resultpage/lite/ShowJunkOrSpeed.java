/*
 * Card that points the user to the speed-boost feature, with a rocket icon and fixed title,
 * summary and button text. createJunk is its only factory and gives it posid 1305.
 */
package com.alterel.ui.resultpage.lite;

import android.view.LayoutInflater;

import com.alterel.boost.R;
import com.ixvatra.security.MoSecurityApplication;

public class ShowJunkOrSpeed extends LiteBaseItem {
    public static ShowJunkOrSpeed createJunk() {
        ShowJunkOrSpeed item = new ShowJunkOrSpeed();
        item.posid = 1305;
        return item;
    }

    @Override
    public void initView(LayoutInflater inflater) {
        mViewHolder.mCmViewAnimator.setDisplayedChild(1);
        showBoostIcon();
        showBtGreen();
        ResultIcon mIcon = new ResultIcon(MoSecurityApplication.getInstance(), 1, R.drawable.cm_home_icon_rocket, "");
        mViewHolder.mBoostIcon.removeAllViews();
        // The -1 sizes are MATCH_PARENT, so the icon fills the container. The container is cleared
        // first so repeated initView calls don't stack icons.
        mViewHolder.mBoostIcon.addView(mIcon, -1, -1);
        mViewHolder.mNormalIconView.setBackgroundResource(R.drawable.cm_home_icon_rocket);
        mViewHolder.mNormalTitlteView.setText(R.string.result_show_to_speed_title);
        mViewHolder.mNormalContentView.setText(R.string.result_show_to_speed_summery);
        mViewHolder.mNormalButton.setText(R.string.result_show_to_speed_bt);
    }
}
