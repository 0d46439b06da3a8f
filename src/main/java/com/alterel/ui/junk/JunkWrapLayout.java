/*
 * A LinearLayout row that holds a CacheInfo, an item name, list positions and lock, move and
 * delete flags for its owner, and switches a back layer under the row during swipes.
 * beginLeftSwipe and beginRightSwipe tint back_layout and show one of back_right or back_left.
 * They record the direction in mInitStatus, so repeated calls in the same direction do nothing.
 * revertStatus clears that direction; revert also clears it, restores the front layer's alpha and
 * offset, and hides the back layer. changeLockText writes one of four lock strings into back_left.
 */
package com.alterel.ui.junk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.ui.widget.ViewCompatHelper;
import com.drarivik.cleaner.bean.CacheInfo;
import com.nineoldandroids.view.ViewHelper;

public class JunkWrapLayout extends LinearLayout{
	private CacheInfo cacheInfo;
	private boolean moveable = true;
	private String itemName;
	private boolean locked = false;
	/**
	 * Both positions stay -1 until the owner sets them.
	 */
	private int groupPosition = -1;
	private int childPosition = -1;
	
	public final static int INIT_STATUS_NONE = -1;
	public final static int INIT_STATUS_LEFT = 1;
	public final static int INIT_STATUS_RIGHT = 2;
	
	/**
	 * Direction whose back styling is currently applied; the swipe methods compare against it to
	 * skip work that is already done.
	 */
	private int mInitStatus = INIT_STATUS_NONE;
	
	private boolean enableDelete = false;
	
	public boolean isEnableDelete() {
		return enableDelete;
	}
	
	public void setEnableDelete(boolean enableDelete) {
		this.enableDelete = enableDelete;
	}
	
	public void setCacheInfo(CacheInfo cacheInfo) {
		this.cacheInfo = cacheInfo;
	}
	
	public CacheInfo getCacheInfo() {
		return cacheInfo;
	}

	public boolean isMoveable() {
		return moveable;
	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}

	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}

	public JunkWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JunkWrapLayout(Context context) {
		super(context);
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	/**
	 * Found on the first swipe call and cached; while it is null, the lookup repeats on each call.
	 */
	private View mBackView;
	public void beginLeftSwipe() {
		if (mBackView == null) {
			mBackView = (View) findViewById(R.id.back_layout); 
		}
		
		// Returning when already in the left state means repeated calls during one gesture change
		// nothing; a right swipe or a revert is needed first.
		if (mBackView == null || mInitStatus == INIT_STATUS_LEFT) {
			return;
		} else {
			mInitStatus = INIT_STATUS_LEFT;
		}
		
		View backRight = (View) findViewById(R.id.back_right);
		View backLeft = (View) findViewById(R.id.back_left);
		
		int color = getContext().getResources().getColor(R.color.swipe_left_bg);
		mBackView.setBackgroundColor(color);
		mBackView.setVisibility(View.VISIBLE);
		
		// A left swipe shows back_right and hides back_left; INVISIBLE keeps back_left's space in
		// the layout.
		if (backRight != null) {
			backRight.setVisibility(View.VISIBLE);
		}
		if (backLeft != null) {
			backLeft.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public void beginRightSwipe() {
		if (mBackView == null) {
			mBackView = (View) findViewById(R.id.back_layout); 
		}
		
		if (mBackView == null || mInitStatus == INIT_STATUS_RIGHT) {
			return;
		} else {
			mInitStatus = INIT_STATUS_RIGHT;
		}
		
		View backRight = (View) findViewById(R.id.back_right);
		View backLeft = (View) findViewById(R.id.back_left);
		
		int color = getContext().getResources().getColor(R.color.swipe_right_bg);
		mBackView.setBackgroundColor(color);
		mBackView.setVisibility(View.VISIBLE);
		
		// Mirror of the left case: back_left shows and back_right is hidden.
		if (backRight != null) {
			backRight.setVisibility(View.INVISIBLE);
		}
		if (backLeft != null) {
			backLeft.setVisibility(View.VISIBLE);
		}
	}
	
	public void revertStatus() {
		mInitStatus = INIT_STATUS_NONE;
	}
	
	public void revert() {
		// Clearing the status lets the next swipe in either direction reapply its background.
		revertStatus();
		
		View frontView = findViewById(R.id.front_layout);
		if (frontView != null) {
			ViewCompatHelper.setAlpha(frontView, 1.0f);
			ViewHelper.setTranslationX(frontView, 0.0f);
		}
		
		// Looked up afresh here rather than through mBackView, so revert also works before any
		// swipe call.
		View backView = findViewById(R.id.back_layout);
		if (backView != null) {
			backView.setVisibility(View.GONE);
			backView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			ViewCompatHelper.setAlpha(backView, 1.0f);
		}
	}
	
	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public void changeLockText(boolean complete) {
		TextView backLockTextView = (TextView) findViewById(R.id.back_left);
		if (backLockTextView == null) {
			return;
		}

		// Locked rows get unlock wording and unlocked rows get lock wording; complete selects the
		// past form, so locked and complete gives operation_unlocked.
		if (isLocked()) {
			if (complete) {
				setTextViewText(R.string.operation_unlocked, backLockTextView);
			} else {
				setTextViewText(R.string.operation_unlock, backLockTextView);
			}
		} else {
			if (complete) {
				setTextViewText(R.string.operation_locked, backLockTextView);
			} else {
				setTextViewText(R.string.operation_lock, backLockTextView);
			}
		}
	}
	
	public void setTextViewText(int resId, TextView textView) {
		String text = getContext().getString(resId);
    	// setText is skipped when equals finds that the current text already matches.
    	if (!text.equals(textView.getText())) {
    		textView.setText(text);
    	}
	}
}
