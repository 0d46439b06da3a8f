/*
 * Row of share buttons filled from ShareHelper's share list, one button per entry up to the number
 * of button slots. initViews picks the tips view, wires each button to startShare with its entry's
 * type, then calls the initExtra and initText hooks. Those two methods and startShare do nothing
 * here; GiveMeShareBarForAbnormal overrides all three.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.util.DimenUtils;
import com.alterel.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class GiveMeShareBar extends SimpleLinearLayout {

    TextView mRankText;
    TextView mShareTips;
    
    public GiveMeShareBar(Context context){
        super(context);
    }
    
    public GiveMeShareBar(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    public GiveMeShareBar(Context context, Bundle bundle) {
        super(context, bundle);
    }
    
    @Override
    ViewGroup getView() {
        ViewGroup mainLayout = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.share_bar_layout, this);
        return mainLayout;
    }
    
    @Override
    void initViews() {
        mRankText = (TextView)findId(R.id.clean_result_rank);
        
        ShareHelper.cleanShareInfo();
        final List<ShareHelper.ShareData> list = ShareHelper.getAllShareData();
        // Two or fewer entries use the second tips view; more entries use the first.
        if(list.size()<=2){
            mShareTips = (TextView)findId(R.id.share_tips2);
            
        }else{
            mShareTips = (TextView)findId(R.id.share_tips);
        }     
        List<Integer> rids = new ArrayList<Integer>();
        rids.add(R.id.share_button1);
        rids.add(R.id.share_button2);
        rids.add(R.id.share_button3);
        // The fourth slot is added only when getIsChinese is true; otherwise at most three buttons
        // are filled.
        if(ShareHelper.getIsChinese())
            rids.add(R.id.share_button4);
        // Stops at the shorter list: five entries with three slots fill three buttons, and one
        // entry fills only the first.
        for(int i = 0; i < list.size() && i < rids.size(); i++){
            final ShareHelper.ShareData shareData = list.get(i);
            int rid = rids.get(i);
            final AlphaImageView shareBtn = (AlphaImageView)findId(rid);
            // A slot id not found in the layout is skipped.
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
        
  	    // The hooks run last, so overrides see mRankText and mShareTips already set.
  	    initExtra();
        initText();
    }
    
    void initExtra(){
        
	}
 
    void initText(){
        
    }
    
    void startShare(int which) {
        
    }
    

    @Override
    public void onDestroy() {
        
    }

    @Override
    public RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DimenUtils.dp2px(85));
        lp.topMargin = DimenUtils.dp2px(20);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return lp;
    }
}
