/*
 * Shows a full-screen popup listing checkable options, each with a title, an info line and an
 * integer id chosen by the caller. Callers construct it, then call `setTitle`, `addOption` for
 * each row and `setCallback`. Each checkbox tap stores the new state in its `OptionItem` and
 * reports the id and state to the callback. The back key or a tap on the outer root layout
 * dismisses the popup.
 */
package com.alterel.settings;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.util.DimenUtils;
import com.alterel.util.PhonePadUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class SettingMultiOptionDlg extends PopupWindow {
  private View mLayout       = null;
  private IOnCheckCallback mCB = null;
  /**
   * Options in the order `addOption` was called; a row's list position is separate from its `mID`,
   * and only `mID` is passed to the callback.
   */
  private List<OptionItem> mOptions = new ArrayList<OptionItem>();
  private BaseAdapter mAdapter = new BaseAdapter() {
	    @Override
	    public int getCount() {
	        return mOptions.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return mOptions.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
        
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// Only the inflation is skipped for a recycled row. Text, checked state and listener
	    	// are rebound from the item at this position on every call, so a recycled row never
	    	// keeps another option's state.
	    	if (convertView == null) {
	    		convertView = LayoutInflater.from(MoSecurityApplication.getInstance()).inflate(R.layout.setting_multi_option_item,  null);
	    	}
	    	final OptionItem item = mOptions.get(position);
	        CheckBox cb = (CheckBox)convertView.findViewById(R.id.option_btn);
	        TextView tvTitle = (TextView)convertView.findViewById(R.id.option_btn_title);
	        tvTitle.setText(item.mName);
	        TextView tvInfo = (TextView)convertView.findViewById(R.id.option_btn_info);
	        tvInfo.setText(item.mInfo);
	        cb.setChecked(item.mChecked);
	        cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the box's state after the click and stores it in the item so later
					// redraws show it; with no callback set, the change is only stored.
					item.mChecked = ((CheckBox)v).isChecked();
					if (mCB != null) {
						mCB.onCheckStatusChanged(item.mID, item.mChecked);
					}
				}
			});
	        return convertView;
	    }
  };
  public SettingMultiOptionDlg(Activity activity) {
    // The content view is inflated with the application context and fills the whole screen; the
    // inner card is sized separately below.
    super(LayoutInflater.from(MoSecurityApplication.getInstance().getApplicationContext()).inflate(R.layout.setting_multi_option_layout, null),
    	    ViewGroup.LayoutParams.MATCH_PARENT, 
  	    	ViewGroup.LayoutParams.MATCH_PARENT);
    mLayout = super.getContentView();
    LinearLayout lineLayout = (LinearLayout)mLayout.findViewById(R.id.setting_muloption);
    // Card width is the screen width times a ratio chosen from the activity's requested
    // orientation, for example 1080 px times 0.9 gives 972 px. Height wraps the content, and the
    // card is centred.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(DimenUtils.getScreenWidth() * PhonePadUtils.getInstance().getDialogWidthRatio(activity.getRequestedOrientation())),
    		                            LinearLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    lineLayout.setLayoutParams(params);
    // Focusable so the popup receives key events, which the back-key listener in `initView` needs.
    setFocusable(true); 
    initView();
  }
  public void setCallback(IOnCheckCallback cb) {
	  mCB = cb;
  }
  public void setTitle(String title) {
	  TextView tv = (TextView)mLayout.findViewById(R.id.option_title);
	  tv.setText(title);
  }
  public void addOption(String optionName, String optionInfo, int optionID, boolean isCheck) {
	  mOptions.add(new OptionItem(optionName, optionInfo, optionID, isCheck));
	  // Refreshes a list already on screen so the new row appears at the end.
	  mAdapter.notifyDataSetChanged();
  }
  private void initView() {
	  // Lets `mLayout` take focus so its key listener receives the back key.
	  mLayout.setFocusableInTouchMode(true);      
      mLayout.setOnKeyListener( new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
          	boolean bResult = false;
              if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
              	SettingMultiOptionDlg.this.dismiss();
              	bResult = true;
              }
              return bResult;
          } 
      });
      mLayout.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() { 
          @Override
          public void onClick(View v) {
          	int id = v.getId();
          	// Only a tap on the root itself closes the popup; taps on the card or the list go to
          	// their own views.
          	if (R.id.root_layout == id) {
          		SettingMultiOptionDlg.this.dismiss();
          	}
          }  
      });
      
      ListView listView = (ListView)mLayout.findViewById(R.id.option_cg);
      listView.setAdapter(mAdapter);
  }
  public static interface IOnCheckCallback {
	  /**
	   * Called with the option's `mID` and its new checked state after each checkbox tap.
	   */
	  public void onCheckStatusChanged(int cbID, boolean isCheck);
  }
  private static class OptionItem {
	  String mName;
	  String mInfo;
	  int    mID;
	  boolean mChecked;
	  public OptionItem(String name, String info, int id, boolean checked) {
		  this.mName = name;
		  this.mInfo = info;
		  this.mID = id;
		  this.mChecked = checked;
	  }
  }
}
