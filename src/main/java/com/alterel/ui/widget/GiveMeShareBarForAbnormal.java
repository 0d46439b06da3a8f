/*
 * Share bar variant for the abnormal-result screen: it always uses the first tips view, hides the
 * rank text and shows a fixed abnormal share title. Each button tap shares through ShareHelper
 * using the application context and a snapshot path from CameraUtils, then reports the chosen
 * share type with fromtype 4. The title name comes from setTitleName, or from the extras bundle
 * when initExtra finds one; the later write wins.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.util.CameraUtils;
import com.alterel.util.DimenUtils;
import com.alterel.util.ShareHelper;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class GiveMeShareBarForAbnormal extends GiveMeShareBar {

    private String mTitleName = null;
    public GiveMeShareBarForAbnormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initExtra() {
        Bundle bundle = getExtra();
        if(bundle != null){
            // A null lookup result becomes an empty string; with no bundle the field is left
            // untouched.
            mTitleName = bundle.getString(mTitleName);
            if(mTitleName == null){
                mTitleName = "";
            }
        }
    }
    
    /**
     * initExtra, which runs at the end of initViews, overwrites this when getExtra returns a
     * bundle.
     */
    public void setTitleName(String titleName){
        mTitleName = titleName;
    }
    
    public void reportDisplay() {
        
    }
    
    @Override
    void initViews() {
        mRankText = (TextView)findId(R.id.clean_result_rank);
        
          ShareHelper.cleanShareInfo();
          final List<ShareHelper.ShareData> list = ShareHelper.getAllShareData();
          mShareTips = (TextView)findId(R.id.share_tips);
          List<Integer> rids = new ArrayList<Integer>();
          rids.add(R.id.share_button1);
          rids.add(R.id.share_button2);
          rids.add(R.id.share_button3);
          if(ShareHelper.getIsChinese())
              rids.add(R.id.share_button4);
          for(int i = 0; i < list.size() && i < rids.size(); i++){
              final ShareHelper.ShareData shareData = list.get(i);
              int rid = rids.get(i);
              final AlphaImageView shareBtn = (AlphaImageView)findId(rid);
              if (shareBtn != null) {
                  shareBtn.setImageResource(shareData.mIconId);
                  shareBtn.setEnablePressed(true);
                  shareBtn.setPerformAlpha(160, 255);
                  shareBtn.setClickable(true);
                  shareBtn.setVisibility(View.VISIBLE);
                  shareBtn.setOnClickListener(new OnClickListener() {

                      @Override
                      public void onClick(View v) {
                          startShare(shareData.mType);
                      }
                  });
              }
          }
          
          initExtra();
          initText();
      }
    /**
     * Replaces the rank line with the abnormal share title in the tips view; either view is
     * skipped if absent.
     */
    void initText(){
        if (mRankText != null) {
            mRankText.setVisibility(View.GONE);
        }
        String text = mContext.getString(R.string.abnormal_share_title);
        if (mShareTips != null) {
            mShareTips.setVisibility(View.VISIBLE);
            mShareTips.setText(text);
        }
    }
    
    void startShare(int which) {
        // Shares first, then reports; the report string carries the share type and fromtype=4.
        startShareForAbnormal(which, mTitleName);
        KInfocClientAssist.getInstance().reportData("cm_sharetofriends", "cm_whichshare="+which + "&fromtype=4");
    }
    
    /**
     * Static and built on the application context, so it can share without a bar instance.
     */
    static public void startShareForAbnormal(int which, String titleName) {      
        Context appContext = MoSecurityApplication.getInstance();
        ShareHelper.startShare(appContext, which, "Clean Master", getShareContentForProcess(which, titleName), getShareSnapPathForProcess(which));
    }
    
    private static String getShareContentForProcess(int which, String titleName){
        return "";
    }
    private static String getShareSnapPathForProcess(int which){
        return CameraUtils.getShareSnapPath();
    }
    @Override
    public RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DimenUtils.dp2px(80));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return lp;
    }
}
