/*
 * Base activity that applies the theme before any window setup and keeps an app-wide count of
 * started activities. Each onStart adds one and each onStop subtracts one, and when the count
 * reaches zero the application is marked as taken to the background. On devices where
 * hasSmartBar() is true, subclasses can register bottom menu items and a toggle listener. The
 * options menu is rebuilt from those items, with an extra "more" item whose id is 0. A receiver
 * for CLOSE_SYSTEM_DIALOGS stays registered from onStart until onDestroy or the first "homekey"
 * broadcast, and it calls the dealHomeKey hook.
 */
package com.ixvatra.security.main;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.Window;
import android.widget.PopupWindow;

import com.alterel.boost.R;
import com.alterel.util.PhonePadUtils;
import com.cm.base.infoc.InfocSDK;
import com.ixvatra.security.MoSecurityApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {
	private static final String TAG = "BaseActivity";
	/**
	 * Vertical offset in pixels for the popup menu: 48 dp converted with the screen density in
	 * init.
	 */
	private int m_yOffset;
	protected boolean needReportActActive = true;

	/**
	 * Bottom menu items kept in insertion order, with at most one item per item id; the list is
	 * filled only when hasSmartBar() is true.
	 */
	private ArrayList<BottomMenuItem> m_listMenuItems = new ArrayList<BaseActivity.BottomMenuItem>();
	/**
	 * Whether the subclass asked for a menu through setNeedMenu; both menu callbacks return false
	 * while it is false.
	 */
	private boolean m_bSmartBar = false;
	private boolean m_bShowMore = true;
	private ToggleMenuListener m_listener = null;
	
	/**
	 * Inner class, so every instance is tied to an activity; the resource-id constructor loads its
	 * icon through that activity's getResources().
	 */
	public abstract class BottomMenuItem
	{
		private int		m_groupId	= 1;
		private int		m_itemId	= 1;
		private int		m_order		= 1;
		private String	m_title		= "";
		private Drawable m_icon 		= null;

		public BottomMenuItem(int groupId, int itemId, int order,
				String title, int resId) {
			m_groupId = groupId;
			m_itemId = itemId;
			m_order = order;
			m_title = title;
			m_icon = getResources().getDrawable(resId);
		}
		public BottomMenuItem(int groupId, int itemId, int order,
				String title, Drawable icon) {
			m_groupId = groupId;
			m_itemId = itemId;
			m_order = order;
			m_title = title;
			m_icon = icon;
		}

		public int getGroupId() {
			return m_groupId;
		}

		public int getItemId() {
			return m_itemId;
		}

		public int getOrder() {
			return m_order;
		}

		public String getTitle() {
			return m_title;
		}

		public Drawable getIcon() {
			return m_icon;
		}
		
		public abstract void onClick();
	}
	
	/**
	 * Theme selection must come before init and super.onCreate, because requestWindowFeature and
	 * setTheme have to be called before the window content is set up. A themeId of -1 selects
	 * FirewallSettingsStyle on the non-smart-bar paths.
	 */
	protected void onCreate(Bundle savedInstanceState, int themeId) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			if(MoSecurityApplication.getInstance().hasSmartBar())
			{
				// On smart-bar devices only three theme ids are honoured (Transparent is mapped to
				// Theme_Transparent); every other id falls back to FirewallSettingsStyle_Holo.
				if( themeId == R.style.Transparent )
				{
					setTheme(R.style.Theme_Transparent);
				}
				else if( themeId == R.style.Dialog_transparent1 )
				{
					setTheme(themeId);
				}
				else if( themeId == R.style.GameBox_Transparent )
				{
					setTheme(themeId);
				}
				else
				{
					setTheme(R.style.FirewallSettingsStyle_Holo);
				}
				try {
					// setActionBarViewCollapsable is looked up by name because it is not part of
					// the standard ActionBar API. When it is missing, the exception is printed and
					// setDisplayOptions(0) is skipped.
					Class<?> actionBarClass = Class.forName("android.app.ActionBar");
					Method setCollapsableMethod = actionBarClass.getMethod("setActionBarViewCollapsable",
							boolean.class);
					try {
						setCollapsableMethod.invoke(getActionBar(), true );
						getActionBar().setDisplayOptions(0);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
			}
			else
			{
				if( themeId == -1 )
				{
					setCommonFeature(R.style.FirewallSettingsStyle);
				}
				else
				{
					setCommonFeature(themeId);
				}
			}
		}
		else
		{
			if( themeId == -1 )
			{
				setCommonFeature(R.style.FirewallSettingsStyle);
				
			}
			else
			{
				setCommonFeature(themeId);
			}
		}
		init(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	@Deprecated
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			if(MoSecurityApplication.getInstance().hasSmartBar())
			{
				// API level 26 gets its own Holo theme variant; other smart-bar devices use the
				// plain Holo theme.
				if(Build.VERSION.SDK_INT == 26){
					setTheme(R.style.FirewallSettingsStyle_Holo_Api_26);
				}else{
					setTheme(R.style.FirewallSettingsStyle_Holo);
				}
				try {
					Class<?> actionBarClass = Class.forName("android.app.ActionBar");
					Method setCollapsableMethod = actionBarClass.getMethod("setActionBarViewCollapsable",
							boolean.class);
					try {
						setCollapsableMethod.invoke(getActionBar(), true );
						getActionBar().setDisplayOptions(0);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
			}
			else
			{
				setCommonFeature(R.style.FirewallSettingsStyle);
			}
		}
		else
		{
			setCommonFeature(R.style.FirewallSettingsStyle);
		}
		init(savedInstanceState);
		
		super.onCreate(savedInstanceState);
	}
	
	private void setCommonFeature(int themeId) {
		// setTheme must run before requestWindowFeature, and both must run before content is
		// added, or requestWindowFeature throws.
		setTheme(themeId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		registerHomeKeyListener();

		// The counter lives on the application, so it is shared by every activity derived from
		// this class.
		MoSecurityApplication.getInstance().setForegroundCount(MoSecurityApplication.getInstance().getForegroundCount() + 1);
		
		// A start after the count had reached zero clears the background flag set in onStop.
		if (MoSecurityApplication.getInstance().hasTakenTobackground())
		{
			MoSecurityApplication.getInstance().setTakenToBackground(false);
		}
	}

	private void init(Bundle savedInstanceState) {
		DisplayMetrics	metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// For example, a density of 2.0 gives 48 * 2.0 = 96 pixels, and a density of 1.5 gives 72.
		m_yOffset = (int)(48 * metric.density);

		construct(savedInstanceState);
	}
	
	protected void construct( Bundle savedInstanceState ) {
		// The exact class is compared, so subclasses of NewMainActivity still go through the check
		// below.
		if(this.getClass().equals(NewMainActivity.class))
		{
			return;
		}
		
		// The exception is thrown only on a fresh create (no saved state) of a child activity
		// whose parent is not an ActivityGroup and whose requested orientation is not unspecified.
		// Top-level activities always skip it.
		if(	getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED &&
			savedInstanceState == null &&
			getParent() != null &&
			!ActivityGroup.class.isAssignableFrom(getParent().getClass()))
		{
			throw new RuntimeException( "You cannot use android:screenOrientation property in AndroidManifest.xml by " + this.getClass().toString() + "|" + PhonePadUtils.getInstance().transformRequestedOrientationToString(getRequestedOrientation()) );
		}
		
		PhonePadUtils.getInstance().setActivityOrientation(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reporting calls are made only when hasAccess is set, and any exception they throw is
		// ignored.
		if(MoSecurityApplication.getInstance().hasAccess.get())
		{
			//统计模块
			try{
				InfocSDK.onResume(this);
				}catch(Exception e){}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(MoSecurityApplication.getInstance().hasAccess.get())
		{
			//统计模块
			try{
				InfocSDK.onPause(this);
				}catch(Exception e){}
		}
	}

	@Override
	protected void onStop() {
		// Decrements before super.onStop. When the decremented count is 0, the application is
		// marked as taken to the background.
		MoSecurityApplication.getInstance().setForegroundCount(MoSecurityApplication.getInstance().getForegroundCount() - 1);
		if(MoSecurityApplication.getInstance().getForegroundCount() == 0)
		{
			MoSecurityApplication.getInstance().setTakenToBackground(true);
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		unregistedHomeKeyListener();
		super.onDestroy();
	}
	
	public interface ToggleMenuListener
	{
		void onToggle(); 
	}
	
	/*增加一个菜单项*/
	public void addMenuItem( BottomMenuItem menuItem )
	{
		// On devices without a smart bar the item is dropped. If an item with the same id is
		// already in the list, the earlier one is kept.
		if(MoSecurityApplication.getInstance().hasSmartBar())
		{
			boolean bContains = false;
			for (BottomMenuItem ami : m_listMenuItems)
			{
				if(ami.getItemId() == menuItem.getItemId())
				{
					bContains = true;
				}
			}
			if(!bContains)
			{
				m_listMenuItems.add(menuItem);				
			}
		}
	}

	/*添加一个监听器*/
	public void addToggleMenuListner( ToggleMenuListener listener ) {
		m_listener = listener;
	}
	
	/*设置是否需要菜单*/
	public void setNeedMenu( boolean need ) {
		if(MoSecurityApplication.getInstance().hasSmartBar())
		{
			m_bSmartBar = need;
			// Turning the menu off switches back to the plain FirewallSettingsStyle theme; turning
			// it on requests a split action bar on API 14 and above.
			if(!need)
			{
				setTheme(R.style.FirewallSettingsStyle);
			}
			else
			{
				if(android.os.Build.VERSION.SDK_INT >= 14){	
					getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
				}
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// Forces onPrepareOptionsMenu to run again so the menu reflects the new flag.
				invalidateOptionsMenu();
			}
		}
	}
	
	/*设置是否显示更多*/
	public void setShowMoreMenu( boolean show ) {
		if(MoSecurityApplication.getInstance().hasSmartBar()) {
			m_bShowMore = show;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				invalidateOptionsMenu();
			}
		}
	}
	
	public void showPopupWindowMenu( PopupWindow pWindow ) {
		if(pWindow != null) {
			if(MoSecurityApplication.getInstance().hasSmartBar()) {
				pWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM | Gravity.RIGHT, 0, m_yOffset);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean bRet = false;
		if (m_bSmartBar && MoSecurityApplication.getInstance().hasSmartBar()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& m_bShowMore) {
				// Item id 0 is the "more" entry that onOptionsItemSelected maps to the toggle
				// listener.
				MenuItem moreMenu = menu.add(0, 0, 0, "");
				moreMenu.setIcon(R.drawable.main_menu_btn_selector);
				moreMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				bRet = true;
			} else {
				bRet = super.onCreateOptionsMenu(menu);
			}
		}
		return bRet;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean bRet = false;
		if(m_bSmartBar && MoSecurityApplication.getInstance().hasSmartBar() )
		{
			// The menu is cleared and rebuilt on every prepare, so items added with addMenuItem
			// show up after the next invalidation.
			menu.clear();
			for(final BottomMenuItem item : m_listMenuItems)
			{
				menu.add(item.getGroupId(), 
						item.getItemId(), 
						item.getOrder(), 
						item.getTitle()).setOnMenuItemClickListener(
								new OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem menuItem) {
										item.onClick();
										// Returning false lets the selection also reach
										// onOptionsItemSelected, where a bottom item with id 0
										// would take the toggle branch.
										return false;
									}
								}).setIcon(item.getIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && m_bShowMore)
			{
				MenuItem moreMenu = menu.add(0,0,0,"");
				moreMenu.setIcon(R.drawable.main_menu_btn_selector);
				moreMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				bRet = true;
			}
			else
			{
				bRet = super.onPrepareOptionsMenu(menu);
			}
		}
		return bRet;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;
		switch (item.getItemId()) {
		case 0:
			if(m_bShowMore)
			{
				// Relies on a listener having been set through addToggleMenuListner.
				m_listener.onToggle();
				bRet = true;
				break;
			}
			// without the "more" menu, item 0 is handled like any other item
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}
	
	private boolean mIsRegistered = false;
	
	private void registerHomeKeyListener() {
		// The flag prevents a second registration across repeated onStart calls.
		if (!mIsRegistered) {

			try {
				final IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
				registerReceiver(mCloseSystemDialogsReceiver, homeFilter);
			} catch (final Exception e) {
			}
			
			mIsRegistered = true;
		}
	}

	private void unregistedHomeKeyListener() {
		if (mIsRegistered) {
			try {
				unregisterReceiver(mCloseSystemDialogsReceiver);
			} catch (final Exception e) {
			}
			
			// The flag is cleared even when unregisterReceiver throws, so the next onStart
			// registers again.
			mIsRegistered = false;
		}
	}

	private final BroadcastReceiver mCloseSystemDialogsReceiver = new CloseSystemDialogsIntentReceiver();
	
	
	/**
	 * 处理HOME键  需要子类继承
	 */
	public void dealHomeKey(){

	}
	
	private class CloseSystemDialogsIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String reason = intent.getStringExtra("reason");

			// Only the "homekey" reason triggers the hook; the receiver then unregisters itself
			// until the next onStart.
			if ("homekey".equals(reason)) {
				dealHomeKey();

				unregistedHomeKeyListener();
			}
		}
	}
}
