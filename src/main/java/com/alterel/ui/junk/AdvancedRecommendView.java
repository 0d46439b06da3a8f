/*
 * Builds a card from the advanced_recommend_view layout with a title, a main info line and a
 * second info line that stays hidden until it is set. An extra image is shown only when
 * ServiceConfigManager's isStandFinshCleanFirstToAdvance flag is true at construction. getParams
 * gives the size and top margin a host container should use when adding the card.
 */
package com.alterel.ui.junk;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.ui.widget.PublicParam;
import com.alterel.util.DimenUtils;

public class AdvancedRecommendView extends RelativeLayout implements PublicParam {
    private Context mContext = null;
    private View    mLayout = null;
    private TextView    mTitleView = null;
    private TextView    mInfoView = null;
    private TextView mInfoView1;
    private ImageView buttonNewView = null;
    public AdvancedRecommendView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    
    public AdvancedRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    
    public void setTitle(String title) {
        mTitleView.setText(title);
    }
    
    public void setInfo(Spanned info) {
        mInfoView.setText(info);
    }
    /**
     * The second line starts hidden (initView sets it GONE), so this also makes it visible;
     * nothing in this class hides it again.
     */
    public void setInfo1(Spanned info) {
        	mInfoView1.setText(info);
        	mInfoView1.setVisibility(View.VISIBLE);
        }
    
    private void initView() {
        // Inflating with a null parent means the layout root's own layout_* attributes are not
        // applied; the params passed to addView below decide its size, full width and content
        // height.
        mLayout = LayoutInflater.from(mContext).inflate(R.layout.advanced_recommend_view, null);
        addView(mLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buttonNewView = (ImageView) mLayout.findViewById(R.id.junk_result_button_new_image);
        // When the flag is false the image keeps whatever visibility the layout file declares.
        if (ServiceConfigManager.getInstanse(mContext).isStandFinshCleanFirstToAdvance()) {
        	buttonNewView.setVisibility(View.VISIBLE);
        }
        mTitleView = (TextView) mLayout.findViewById(R.id.title_view);
        mInfoView = (TextView) mLayout.findViewById(R.id.info_view);
        mInfoView1 = (TextView) mLayout.findViewById(R.id.info_view1);
        mInfoView1.setVisibility(View.GONE);
    }
    
    @Override
    public void onDestroy() {
        
    }

    @Override
    public LayoutParams getParams() {
        // Fixed height of 122dp with a 15dp top margin, both turned into pixels by
        // DimenUtils.dp2px so the card keeps the same physical size on every density.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.dp2px(122));
        lp.topMargin = DimenUtils.dp2px(15);
        return lp;
    }
}
