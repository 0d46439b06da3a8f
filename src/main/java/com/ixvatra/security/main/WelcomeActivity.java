/*
 * Gates app start on the user's consent. If the application's hasAccess flag is already set, it
 * forwards to NewMainActivity and finishes without showing anything. Otherwise it shows a welcome
 * layout with HTML privacy text and an agree button. Tapping agree initializes the application and
 * sets the flag. It then stores a preference, opens the report SDK, makes an IPC call, pushes
 * common report fields and starts the main activity.
 */
package com.ixvatra.security.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.kinfoc.base.InfocCommonBase;
import com.alterel.synipc.SyncIpcCtrl;
import com.cm.base.infoc.InfocSDK;
import com.cm.base.infoc.bean.ReportState;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.ReportSDKInfoUtil;

/**
 * 启动界面：欢迎界面
 * */
public class WelcomeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(MoSecurityApplication.getInstance().hasAccess.get()){
			//如果已经选择过“同意”则启动MainActivity
			Intent intent = new Intent(WelcomeActivity.this, NewMainActivity.class);
			startActivity(intent);
			finish();
		}else{
			//否则显示欢迎界面，并提供“同意”选项
			setContentView(R.layout.activity_welcome);
			getActionBar().hide();
			
			TextView agree_privacy_policy = (TextView)findViewById(R.id.agree_privacy_policy_tv);
	        agree_privacy_policy.setText(Html.fromHtml(getString(R.string.agree_privacy_policy)));
	        // Makes links in the HTML privacy text open when tapped.
	        agree_privacy_policy.setMovementMethod(LinkMovementMethod.getInstance());
			
			Button agree = (Button)findViewById(R.id.agree_btn);
			// The activity itself is the listener, so the tap lands in onClick below.
			agree.setOnClickListener(WelcomeActivity.this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}//#end onResume()

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//如果同意的话保存标记；然后进行初始化，最后启动MainActivity
		case R.id.agree_btn:
		    // initApplication runs before hasAccess is set, and the flag must be true by the time
		    // startMainActivity checks it.
		    MoSecurityApplication.getInstance().initApplication();
            MoSecurityApplication.getInstance().hasAccess.set(true);
            MoSecurityApplication.getInstance().sharedPreferences.edit().putString("ghskthjikrvcmglcmf", "fgjkderikrnvffgtgdfrtref").commit();
            // Reporting is switched on only after consent is given.
            InfocSDK.setReportState(getApplicationContext(), ReportState.OPEN, true);
            try {
				SyncIpcCtrl.getIns().getIPCClient().startGameByGameBox("MoSecurityApplication.getInstance().initApplication()");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
            updateInfocData();
            startMainActivity();
			break;
		}
	}//#end onClick		
	
	// 更新上报公共数据
	private void updateInfocData() {
		// Common fields attached to later reports; root is sent as 1 for a rooted device and 0
		// otherwise.
		ContentValues publicData = new ContentValues();
		publicData.put("uuid", ReportSDKInfoUtil.getUUID());
		publicData.put("ver", ReportSDKInfoUtil.getVer());
		publicData.put("mnc", ReportSDKInfoUtil.getMnc());
		publicData.put("mcc", ReportSDKInfoUtil.getMcc());
		publicData.put("cl", ReportSDKInfoUtil.getCl());
		publicData.put("xaid", ReportSDKInfoUtil.getXaid());
		publicData.put("cn", ReportSDKInfoUtil.getCn());
		publicData.put("cn2", ReportSDKInfoUtil.getCn2());
		publicData.put("root", InfocCommonBase.getInstance().isMobileRoot() ? 1 : 0);
		publicData.put("capi", InfocCommonBase.getInstance().getSDKLevel());
		publicData.put("prodid", InfocCommonBase.getInstance().getProductId());
		publicData.put("brand", InfocCommonBase.getInstance().brand());//在调用getInstance()创建InfocCommonBase对象成功后，调用它的对象方法
		publicData.put("model", ReportSDKInfoUtil.getModel());
		publicData.put("serial", InfocCommonBase.getInstance().SERIAL());
		
		InfocSDK.updatePublicData(getApplicationContext(), publicData, true);
	}
	
	/**
	 * 跳转到主页界面；
	 * */
	private void startMainActivity(){
		// Starts the main activity only if the flag is set; otherwise this screen stays open.
		if(MoSecurityApplication.getInstance().hasAccess.get()){
			Intent intent = new Intent(this, NewMainActivity.class);
			startActivity(intent);
			finish();
		}
	}//#end startMainActivity

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//退出应用
		this.finish();
	}
}
