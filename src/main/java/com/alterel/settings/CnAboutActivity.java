package com.alterel.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.common.ConfigIniReader;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.util.CmBoxUtils;
import com.drarivik.cleaner.bean.FeedbackItem;
import com.ixvatra.security.util.MyAlertDialog;

import java.io.File;
import java.util.Comparator;

public class CnAboutActivity extends GATrackedBaseActivity {

	private MyAlertDialog mAboutShareDialog = null; 

	private File mShareTmpFile;
	private int m_iCopyRightClickCount = 0;	
	private boolean m_bCopyRightTimerRunning = false;
	/**
	 * Created while the activity is constructed on the main thread, so its delayed Runnables run
	 * on the same thread as the click listener.
	 */
	private Handler m_handler = new Handler();
	
	private static final int INTERVAL_CLEAN_COUNT                = 2*1000;

	@Override
	protected void onCreate(Bundle outState) {
		super.onCreate(outState);
		setContentView(R.layout.activity_about_cn);
		initTitleView();
		initView();
		
		mShareTmpFile = new File(CmBoxUtils.getAndroidDataFile(getPackageName()),"cm_tmp.jpg");
	}
	
	private void initTitleView() {
		FlatTitleLayout titleLayout = (FlatTitleLayout)findViewById(R.id.about_title_layout);
		titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
		titleLayout.setTitle(getResources().getString(R.string.about_title));
		titleLayout.setMenuVisibility(View.GONE);
		titleLayout.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(FlatTitleLayout.ClickType clickType) {
				switch(clickType){
					case BACK:
						finish();
					break;
				}
			}
		});
	}
	
	/**
	 * Returns an empty string when the package lookup fails, which leaves the version label blank.
	 */
	private String getVerName() {
	    String vtext = "";    
	    try {
	        vtext = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    } catch (final Exception nex) {
	        nex.printStackTrace();
	    }
	    return vtext;
	}
	
	private void initView(){
		String verName = getVerName();
		
		TextView tvCopyRight = ( TextView ) findViewById( R.id.about_rights_reserved );
		tvCopyRight.setOnClickListener( new View.OnClickListener(){
			public void onClick( View v ){
				// Only the first tap of a window schedules the reset. Taps at 0, 0.5 and 1.2
				// seconds open the dialog. Taps at 0, 1.0 and 2.5 seconds do not, because the
				// count is cleared at 2.0 and the third tap starts a new window.
				if( !m_bCopyRightTimerRunning ){
					m_handler.postDelayed( new Runnable(){
						@Override
						public void run() {
							m_iCopyRightClickCount = 0;
							m_bCopyRightTimerRunning = false;
						}
					}, INTERVAL_CLEAN_COUNT );
					m_bCopyRightTimerRunning = true;
				}
				
				++m_iCopyRightClickCount;
				if( m_iCopyRightClickCount >= 3 ){
					// After this reset, a fourth quick tap starts a new count instead of opening a
					// second dialog.
					m_iCopyRightClickCount = 0;
					new AlertDialog.Builder( CnAboutActivity.this )
					.setTitle("cn=" + Commons.getChannelIdString())
					.setMessage(ConfigIniReader.getInstance().getContent())
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			}
		});
		
		TextView tvCmVersion = (TextView) findViewById(R.id.tv_version);
		tvCmVersion.setText(verName);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mShareTmpFile != null && mShareTmpFile.exists()){
			mShareTmpFile.delete();
		}
	}
	
	class ComparatorShare implements Comparator<FeedbackItem>{

		@Override
		public int compare(FeedbackItem lhs, FeedbackItem rhs) {
			// Orders items by ascending weight and returns 0 for equal weights.
			return lhs.getWeight() > rhs.getWeight() ? 1 : (lhs.getWeight() < rhs.getWeight()) ? -1 : 0;
		}	
	}
}
