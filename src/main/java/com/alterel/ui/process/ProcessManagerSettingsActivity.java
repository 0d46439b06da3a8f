/*
 * Shows the process manager's settings. onCreate reads each switch's value from
 * ServiceConfigManager and draws it on or off, and each click handler inverts the stored value and
 * redraws its image. The memory reminder threshold is chosen in a dialog offering 95, 90 and 80
 * percent. The shown percentage is also recorded in a ProcessSettingsInfoc, which is reported when
 * the activity is destroyed. Screen-off killing drives the kill-toast switch: turning it on or off
 * sets the toast flag to match and greys or restores that row. The toast switch itself only
 * toggles while screen-off killing is on.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.commonactivity.SettingOptionDlg;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessSettingsInfoc;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.watcher.MemoryWatcherClient;

/**
 * 进程管理设置
 *
 */
public class ProcessManagerSettingsActivity extends GATrackedBaseActivity implements FlatTitleLayout.OnTitleClickListener{	
	
	/**
	 * Assigned in onCreate and read by every handler, so no handler may run before onCreate.
	 */
	private ServiceConfigManager mConfig = null;
	/**
	 * A new dialog is built on each selectPercent call.
	 */
	private SettingOptionDlg mMemReminderPercDlg = null;
	
	/**
	 * Holds the last percentage shown and is reported once, in onDestroy.
	 */
	private ProcessSettingsInfoc mInfoc = new ProcessSettingsInfoc();
	public static Intent getLaunchIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ProcessManagerSettingsActivity.class);
		return intent;
	}

	public static void startDefault(Context context) {
		context.startActivity(getLaunchIntent(context));
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_setting);
        
        mConfig = ServiceConfigManager.getInstanse(this);
        
        initTitleView();
        changeTaskReminderShow(mConfig.getMemUsedReminder());
        // setAutoKillPercent also records the value in mInfoc, so the stored percentage is
        // reported even when the user never changes it.
        setAutoKillPercent(mConfig.getMemNotifyPercentage());
        // Besides drawing, this writes the kill-toast flag to match screen-off killing: the user's
        // toast choice, read before, is put back.
        boolean bToast = mConfig.getKillProcessToast();
        changeTaskillShow(mConfig.getKillProcessScreenOFF());
        mConfig.setKillProcessToast(bToast);
        // changeTaskillShow draws the toast switch to match screen-off killing, so a saved "off"
        // toast choice needs its image redrawn here; an "on" choice keeps whatever image
        // changeTaskillShow drew.
        if (!bToast) {
            ((ImageView) findViewById(R.id.task_auto_kill_toast)).setImageResource(R.drawable.cm_settings_switch_off);
        }
        changeCpuReminder(mConfig.isCpuReminder());
        changeFreqstartReminder(mConfig.isFreqstartReminder());
    }
	
	private void initTitleView() 
	{
		FlatTitleLayout titleLayout = (FlatTitleLayout) findViewById(R.id.process_setting_title_layout);
		titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
		titleLayout.setMenuVisibility(View.GONE);
		titleLayout.setTitle(getResources().getString(R.string.pm_task_settings));
		titleLayout.setOnTitleClickListener(this);
	}
	
	/**
	 * Shows the value through the settings_mem_pecentage_value string, so 90 appears as "90%", and
	 * records it in mInfoc. It does not save the value to the config, which is the caller's job.
	 */
	public void setAutoKillPercent(int percent)
	{
		TextView textview = (TextView)findViewById(R.id.memory_used_pecentage_select);
		textview.setText(getString(R.string.settings_mem_pecentage_value,percent + "%"));
		mInfoc.setPercentage(percent);
	}

	@Override
	public void onTitleClick(FlatTitleLayout.ClickType type)
	{
		// Only BACK is handled; other click types do nothing.
		switch( type ){
		case BACK:
			finish();
			
			break;
		}
	}
	
	public void onClickTaskReminder(View view)
	{
		onSettingTaskReminder();
	}
	
	public void onClickAutoKill(View view)
	{
		onSettingTaskAutoKill();
	}
	
	public void onClickAutoKillToast(View view)
	{
		onSettingTaskAutoKillToast();
	}
	
	public void onClickAutoKillByPercent(View view)
	{
		selectPercent();
	}
	
	// CPU 偏高提醒
	public void onClickCpuReminder(View view)
	{
	    // Stores the inverted value, then redraws the clicked view, which must be the switch
	    // ImageView because of the cast below.
	    boolean cpu_reminder = true;
        
        if(mConfig.isCpuReminder())
        {        	
        	cpu_reminder = false;
        }
        
        mConfig.setCpuReminder(cpu_reminder);
        
        ImageView imgView = (ImageView) view;
        if (cpu_reminder)
        {
        	imgView.setImageResource(R.drawable.cm_settings_switch_on);
        }
        else
        {
        	imgView.setImageResource(R.drawable.cm_settings_switch_off);
        }
    }
	
	// 标记频繁启动
	public void onClickFreqstartReminder(View view)
	{
		// Works like onClickCpuReminder: stores the inverted value and redraws the clicked view,
		// which must be an ImageView.
		boolean freqstart_reminder = true;
		
        if(mConfig.isFreqstartReminder())
        {        	
        	freqstart_reminder = false;
        }
        
        mConfig.setFreqstartReminder(freqstart_reminder);
        
        ImageView imgView = (ImageView) view;
        if (freqstart_reminder)
        {
        	imgView.setImageResource(R.drawable.cm_settings_switch_on);
        }
        else
        {
        	imgView.setImageResource(R.drawable.cm_settings_switch_off);
        }
    }
	
	//屏灭自动杀进程
	private void onSettingTaskAutoKill()
	{
		// Stores the inverted value and then calls changeTaskillShow, which also sets the toast
		// flag to the new value. So turning screen-off killing back on turns the toast on, even if
		// it was off before.
		boolean bAutoKill = mConfig.getKillProcessScreenOFF();
		
		ServiceConfigManager.getInstanse(this).setKillProcessScreenOFF(!bAutoKill);
		
		changeTaskillShow(!bAutoKill);
		
	}
	
	//内存提醒
	private void onSettingTaskReminder(){

		// Inverts the stored reminder and redraws the row. When the reminder is off, the
		// percentage row is greyed and made unclickable.
		boolean bReminder = !mConfig.getMemUsedReminder();
		
		mConfig.setMemUsedReminder(bReminder);
		
		changeTaskReminderShow(bReminder);

		if (bReminder){
			// 重新拉起内存提醒
			MemoryWatcherClient.getIns().postponeNotification();
		}
	}
	
	private void selectPercent()
	{
		mMemReminderPercDlg = new SettingOptionDlg(this);

		mMemReminderPercDlg.setTitle(getString(R.string.settings_memory_used));

		mMemReminderPercDlg.addOption("95%", 95);
		mMemReminderPercDlg.addOption("90%", 90);
		mMemReminderPercDlg.addOption("80%", 80);

		// Preselects the stored percentage so the dialog opens on the current choice.
		mMemReminderPercDlg.checkOriValue(mConfig.getMemNotifyPercentage());

		mMemReminderPercDlg.setOnFinishListener(new SettingOptionDlg.OnFinishListener() {
			@Override
			public void onFinish(int selectValue) {
				
				// The label and mInfoc are updated before the config is saved, and both receive
				// the same selected value.
				setAutoKillPercent(selectValue);
				mConfig.setMemNotifyPercentage(selectValue);
				
			}
		});

		mMemReminderPercDlg.showAtLocation((View) findViewById(R.id.setting_activity_root),
				Gravity.CENTER, 0, 0);

	}
	
	//屏灭后自动杀进程美化控制
	private void changeTaskillShow(boolean bAutoKill)
	{
		// Writes config as well as drawing: the toast flag is forced to bAutoKill, and the toast
		// row turns black when the flag is true and light gray when it is false.
		ImageView imageview = (ImageView)findViewById(R.id.task_auto_kill);
		ImageView autoKillToastIcon = (ImageView)findViewById(R.id.task_auto_kill_toast);
		TextView autoKillToastTitle = (TextView)findViewById(R.id.kill_toast_desc);

		if(bAutoKill)
		{
			imageview.setImageResource(R.drawable.cm_settings_switch_on);
			mConfig.setKillProcessToast(true);
            autoKillToastIcon.setImageResource(R.drawable.cm_settings_switch_on);
            autoKillToastTitle.setTextColor(getResources().getColorStateList(R.color.black));
            ((TextView)findViewById(R.id.settings_item_content_desc)).setTextColor(getResources().getColorStateList(R.color.text_gray));
		}
		else
		{
			imageview.setImageResource(R.drawable.cm_settings_switch_off);
			mConfig.setKillProcessToast(false);
            autoKillToastIcon.setImageResource(R.drawable.cm_settings_switch_off);
            autoKillToastTitle.setTextColor(getResources().getColorStateList(R.color.light_gray));
            ((TextView)findViewById(R.id.settings_item_content_desc)).setTextColor(getResources().getColorStateList(R.color.light_gray));
        }
	}

	//任务管理美化控制
	private void changeTaskReminderShow(boolean bReminder)
	{
		// When the reminder is off, the percentage row is made unclickable, so selectPercent
		// cannot be reached from it; its title and value turn light gray.
		ImageView imageview = (ImageView)findViewById(R.id.task_reminder);
		TextView  textview  = (TextView)findViewById(R.id.memory_used_pecentage_select);
		if(bReminder)
		{
			imageview.setImageResource(R.drawable.cm_settings_switch_on);
			((TextView)findViewById(R.id.memory_used_title)).setTextColor(getResources().getColor(R.color.black));
			textview.setTextColor(getResources().getColor(R.color.blue_text));
			findViewById(R.id.setting_memory_used_percent).setClickable(true);
		}
		else
		{
			imageview.setImageResource(R.drawable.cm_settings_switch_off);
			((TextView)findViewById(R.id.memory_used_title)).setTextColor(getResources().getColor(R.color.light_gray));
			textview.setTextColor(getResources().getColor(R.color.light_gray));
			findViewById(R.id.setting_memory_used_percent).setClickable(false);
		}
	}
	
	private void changeCpuReminder(boolean cpu_reminder)
	{
		ImageView imageview = (ImageView)findViewById(R.id.cpu_reminder_switch);
		if(cpu_reminder)
		{
			imageview.setImageResource(R.drawable.cm_settings_switch_on);
		}
		else
		{
			imageview.setImageResource(R.drawable.cm_settings_switch_off);
		}
	}
	
	private void changeFreqstartReminder(boolean freqstart_reminder)
	{		
		ImageView imageview = (ImageView)findViewById(R.id.freqstart_reminder_switch);
		if(freqstart_reminder)
		{
			imageview.setImageResource(R.drawable.cm_settings_switch_on);
		}
		else
		{
			imageview.setImageResource(R.drawable.cm_settings_switch_off);
		}
	}
	
	//屏灭后自动杀设置toast控制
	private void onSettingTaskAutoKillToast()
	{
		// Clicks are ignored while screen-off killing is off, which matches the greyed toast row;
		// otherwise the flag is inverted and the image is drawn for the new state.
		if(mConfig.getKillProcessScreenOFF())
		{
			boolean bToast = mConfig.getKillProcessToast();
			
			mConfig.setKillProcessToast(!bToast);
			
			ImageView view =(ImageView)findViewById(R.id.task_auto_kill_toast);
			
			if(!bToast)
			{
				view.setImageResource(R.drawable.cm_settings_switch_on);
				
			}
			else 
			{
				view.setImageResource(R.drawable.cm_settings_switch_off);
			}
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Sends the collected settings record once, after super.onDestroy has run.
        if (mInfoc != null)
        {
        	mInfoc.reportInfoc();
        }
        
    }
	
}
