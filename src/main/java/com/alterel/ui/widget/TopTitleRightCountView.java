/*
 * Inflates a layout holding a text view and a size label, adds it as the only child of this
 * LinearLayout, and keeps references to both views.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.commonactivity.FontFitTextView;

public class TopTitleRightCountView extends LinearLayout {

    private Context mContext = null;
    private View mLayout = null;
    private FontFitTextView mText = null;
    private TextView mTextSize = null;
    
    public TopTitleRightCountView(Context context) {
        super(context);
        mContext = context;
        
        initView();
    }

    public TopTitleRightCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        
        initView();
    }
    
    private void initView() {
        mLayout = LayoutInflater.from(mContext).inflate(R.layout.top_title_right_count_layout, null);
        // Inflated without a parent, so the params given here (wrap width, full height) size the
        // child instead of those in the layout file.
        addView(mLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // Looked up after addView, because findViewById searches only views already attached under
        // this layout.
        mText = (FontFitTextView) findViewById(R.id.tv_switch);
        mTextSize = (TextView) findViewById(R.id.tv_size);    
    }

}
