/*
 * Inflates a panel holding a title, a size line, a message and two buttons, and pins it to the
 * bottom of the activity's AnySlidingView with id backLayer. The cancel button closes that layer
 * through closeLayer(true), and the exit button finishes the activity. isOpened forwards to the
 * sliding view.
 */
package com.alterel.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alterel.boost.R;

public class AnySlidingViewJunkBackCtr {
	
	
	private static final float BottomLayoutHeightRatio = 2.5f;

	private Activity mActivity;
	
	View junkBackView;
	
	private TextView titleView;
	
	private TextView sizeView;
	
	private TextView contentView;
	
	private Button exitBtn;
	
	private Button cancelBtn;
	
	private AnySlidingView slidingView;
	
	public AnySlidingViewJunkBackCtr(Activity activity) {
		
		mActivity = activity;
		
		// With a null parent the layout's root loses its own layout_ attributes, so the
		// FrameLayout params built below supply width, height and gravity instead.
		junkBackView = LayoutInflater.from(activity).inflate(R.layout.junk_back_layout, null);
		
		titleView = (TextView) junkBackView.findViewById(R.id.tv_title);
		sizeView = (TextView) junkBackView.findViewById(R.id.tv_size);
		contentView = (TextView) junkBackView.findViewById(R.id.tv_content);
		
		exitBtn = (Button) junkBackView.findViewById(R.id.btn_exit);
		cancelBtn = (Button) junkBackView.findViewById(R.id.btn_cancel);
		
		
		// slidingView is assigned further down in this constructor, but the field is read only
		// when the button is clicked, after construction has finished.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				slidingView.closeLayer(true);
			}
		});
		
		exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		// The activity's content view must already contain backLayer; otherwise this returns null
		// and setContent below throws.
		slidingView = (AnySlidingView) activity.findViewById(R.id.backLayer);
		

		// Full width, height wrapped to the panel's content, anchored to the bottom edge of the
		// sliding view.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
				);
		p.gravity = Gravity.BOTTOM;
		slidingView.setContent(junkBackView, p);
		
		// All four callbacks are empty, so opening and closing the layer trigger nothing extra
		// here.
		slidingView.setOnInteractListener(new AnySlidingView.OnInteractListener() {

			@Override
			public void onOpened() {
				
			}
			
			@Override
			public void onOpen() {
				
			}
			
			@Override
			public void onClosed() {
				
			}
			
			@Override
			public void onClose() {
				
			}
		});
	}
	
	public boolean isOpened(){
		return slidingView.isOpened();
	}
}
