/*
 * Base FragmentActivity that applies a theme and runs setup before FragmentActivity's own
 * onCreate, registers itself with the application object, and reports activity through
 * KInfocClientAssist and InfocSDK. onStart and onStop raise and lower a foreground count kept in
 * the application singleton and shared by every activity built on this class. When the count falls
 * to zero the app is marked as taken to the background, and the next onStart clears that mark.
 * When the smart bar flag and the device both allow it, the options menu is rebuilt from a list of
 * BottomMenuItem entries plus an item with id 0, and selecting id 0 calls a ToggleMenuListener.
 */
package com.alterel.commonactivity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.alterel.boost.R;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.util.PhonePadUtils;
import com.cm.base.infoc.InfocSDK;
import com.ixvatra.security.MoSecurityApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class GATrackedBaseFragmentActivity extends FragmentActivity implements IReportActiveControl{
    /**
     * When false, onStart reports automatically. When true, reporting happens only through the
     * reportActive methods. Set through manualReport.
     */
    private boolean mManualReport = false;
    /**
     * Set at the start of onDestroy so that isFinishing returns true from then on.
     */
    private boolean mDestroyed = false;
    
    /**
     * 48dp converted to pixels in init. For example, density 2.0 gives 96 and density 1.5 gives
     * 72.
     */
    private int m_yOffset;
    /**
     * Every onPrepareOptionsMenu call adds these entries to the menu, in list order.
     */
    private ArrayList<BottomMenuItem> m_listMenuItems = new ArrayList<BottomMenuItem>();
    private boolean   m_bSmartBar = false;
    /**
     * Decides whether the id 0 "more" item is added to the menu and whether selecting it calls
     * m_listener.
     */
    private boolean   m_bShowMore = true; //showmore item
    private ToggleMenuListener m_listener = null;
    
    protected boolean needReportActActive = true;

    @Override    
    protected void onStart() {    
      super.onStart();
      // In manual mode this automatic report is skipped, so reportActive() is the only path.
      if (!this.mManualReport) KInfocClientAssist.getInstance().reportActive(this);
      // Each onStart is paired with a decrement in onStop, so the count equals the number of
      // started activities of this class.
      MoSecurityApplication.getInstance().setForegroundCount( MoSecurityApplication.getInstance().getForegroundCount() + 1);
      // The flag was set when an earlier onStop brought the count to zero. Clearing it here means
      // only the first activity to start after that sees the app as returning from the background.
      if (MoSecurityApplication.getInstance().hasTakenTobackground()) {
            MoSecurityApplication.getInstance().setTakenToBackground(false);
            if(needReportActActive) {
            }
      }
    }   
           
    @Override
    protected void onStop() {
       super.onStop();
       MoSecurityApplication.getInstance().setForegroundCount( MoSecurityApplication.getInstance().getForegroundCount() - 1);
       // For example, pressing Home while one activity is visible takes the count from 1 to 0.
       if (MoSecurityApplication.getInstance().getForegroundCount() == 0) {
           MoSecurityApplication.getInstance().setTakenToBackground(true);
       }
    }
    
    // 必须在super.onCreate(savedInstanceState)前执行，否则theme设置无效
    protected void onCreate(Bundle savedInstanceState, int themeId) {

        // Paired with removeActivity in onDestroy.
        MoSecurityApplication.getInstance().addActivity(this);
        
        // ActionBar and getActionBar exist from API 11 onward, so older versions only get a theme.
        if ( Build.VERSION.SDK_INT >= 11){
            if(MoSecurityApplication.getInstance().hasSmartBar()){
                // A theme of Transparent_Activity becomes Transparent_Activity_SmartBar,
                // GameBox_Transparent is kept, and any other id, including 0, becomes
                // FirewallSettingsStyle_Holo.
                if(themeId == R.style.Transparent_Activity){ 
                    this.setTheme(R.style.Transparent_Activity_SmartBar);
                }else if(themeId == R.style.GameBox_Transparent) {
                    this.setTheme(R.style.GameBox_Transparent);
                }
                else{            
                    this.setTheme(R.style.FirewallSettingsStyle_Holo);
                }
                Class actionBarClass;
                try {
                    // setActionBarViewCollapsable is looked up by reflection because it is not
                    // part of the standard ActionBar API. If the lookup fails, the exception is
                    // printed and the theme stays applied.
                    actionBarClass = Class.forName("android.app.ActionBar");
                    Method method = actionBarClass.getMethod("setActionBarViewCollapsable", boolean.class);
                    try {
                        method.invoke(this.getActionBar(), true);
                        // Clears all ActionBar display option flags. This runs only if the
                        // reflective call did not throw.
                        this.getActionBar().setDisplayOptions(0);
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
            }else{
                // A themeId of 0 means no theme was given, so the default style is used.
                this.setCommonFeature(themeId==0?R.style.FirewallSettingsStyle:themeId);
            }
        }else
            this.setCommonFeature(themeId!=0?themeId:R.style.FirewallSettingsStyle);
        
        // Runs before super.onCreate, so construct overrides see the activity before
        // FragmentActivity's onCreate has run.
        this.init(savedInstanceState);
        super.onCreate(savedInstanceState);
    }
    
    // 必须在super.onCreate(savedInstanceState)前执行，否则theme设置无效
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same sequence as the two-argument onCreate, but with fixed themes:
        // FirewallSettingsStyle_Holo with a smart bar and FirewallSettingsStyle otherwise.
        MoSecurityApplication.getInstance().addActivity(this);
        
        if ( Build.VERSION.SDK_INT >= 11){
            if(MoSecurityApplication.getInstance().hasSmartBar()){
                this.setTheme(R.style.FirewallSettingsStyle_Holo);
                Class actionBarClass;
                try {
                    actionBarClass = Class.forName("android.app.ActionBar");
                    Method method = actionBarClass.getMethod("setActionBarViewCollapsable", boolean.class);
                    try {
                        method.invoke(this.getActionBar(), true);
                        this.getActionBar().setDisplayOptions(0);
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
            }else{
                this.setCommonFeature(R.style.FirewallSettingsStyle);
            }
        }else
            this.setCommonFeature(R.style.FirewallSettingsStyle);
        
        this.init(savedInstanceState);
        
        super.onCreate(savedInstanceState);        
    }
    
    private void init(Bundle savedInstanceState)
    {     
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The cast truncates toward zero. For example, density 1.33 gives 63.84, stored as 63.
        m_yOffset = (int)(48 * metric.density);
        this.construct(savedInstanceState);
    }
    
    /**
     * Overridable hook. Keeping the super call keeps the orientation check and the call to
     * PhonePadUtils.
     */
    protected void construct(Bundle savedInstanceState) {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // The check runs only on a fresh creation of an activity whose parent exists and is
            // not an ActivityGroup. Recreation from saved state and activities with no parent skip
            // it.
            if (savedInstanceState == null 
                    && getParent()!=null 
                    && !ActivityGroup.class.isAssignableFrom(getParent().getClass())){
                throw new RuntimeException("You cannot use android:screenOrientation property in AndroidManifest.xml by "
                        +getClass().toString()
                        +"|"
                        +PhonePadUtils.getInstance().transformRequestedOrientationToString(getRequestedOrientation()));
            }
        }
        // Orientation is always set through PhonePadUtils once the check passes.
        PhonePadUtils.getInstance().setActivityOrientation(this);
    }
    
    private void setCommonFeature(int themeId)
    {
        setTheme(themeId);
    }
    
    /**
     * An inner class, so the int-icon constructor can use the enclosing activity's getResources.
     * Subclasses supply the click action in onClick.
     */
    public abstract class BottomMenuItem
    {
        private int    m_groupId   = 1;
        private int    m_itemId    = 1;
        private int    m_order     = 1;
        private String m_title     = "";
        private Drawable m_icon    = null;
        
        public BottomMenuItem(int groupId, int itemId, int order, String title, int icon)
        {
            m_groupId = groupId;
            m_itemId  = itemId;
            m_order   = order;
            m_title   = title;
            // The icon id is resolved into a Drawable immediately, through the activity's
            // resources.
            m_icon    = getResources().getDrawable(icon);
        }
        public BottomMenuItem(int groupId, int itemId, int order, String title, Drawable icon)
        {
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
     * Called when the menu item with id 0 is selected while m_bShowMore is true.
     */
    public interface ToggleMenuListener
    {
        public void onToggle();
    }
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false shows no options menu unless both the flag and the device allow the
        // smart bar.
        if (m_bSmartBar && MoSecurityApplication.getInstance().hasSmartBar()){
            if ( Build.VERSION.SDK_INT >= 11 && m_bShowMore) {
                                
                // Id 0 is the id onOptionsItemSelected treats as the toggle.
                menu.add(0, 0, 0, "")
                .setIcon(R.drawable.main_menu_btn_selector)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            }
            return super.onCreateOptionsMenu(menu);
        }
        return false;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {       
        if (m_bSmartBar && MoSecurityApplication.getInstance().hasSmartBar()){
            // The menu is cleared and rebuilt on each prepare, so changes to m_listMenuItems
            // appear next time and entries are never added twice.
            menu.clear();
            for (BottomMenuItem item : m_listMenuItems)
            {
                menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle())
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem)
                    {
                        // Returning false lets the normal onOptionsItemSelected handling also run
                        // for this item.
                        item.onClick(); return false;
                    }
                }).setIcon(item.getIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if ( Build.VERSION.SDK_INT >= 11 && m_bShowMore) {
                                
                menu.add(0, 0, 0, "")
                .setIcon(R.drawable.main_menu_btn_selector)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            }
            return super.onPrepareOptionsMenu(menu);
        }
        return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean bRet = false;
        switch (menuItem.getItemId()) {       
        case 0: {
            // Selecting id 0 is consumed here only when both m_bShowMore is true and a listener is
            // set.
            if(m_bShowMore && m_listener != null){
                m_listener.onToggle();
                bRet = true;
                break;
            }
            // falls through to the default handling when "more" is hidden
        }
        default:
            bRet = super.onOptionsItemSelected(menuItem);
        }
        return bRet;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // hasAccess is checked on each call, so the InfocSDK calls happen only while access is
        // granted.
        if(MoSecurityApplication.getInstance().hasAccess.get())
        InfocSDK.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(MoSecurityApplication.getInstance().hasAccess.get())
        InfocSDK.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so code running during destruction already sees
        // isFinishing() as true.
        mDestroyed = true;
        super.onDestroy();
        MoSecurityApplication.getInstance().removeActivity(this);
    }
    
    @Override
    public void manualReport(boolean manual) {
        mManualReport = manual;
    }
    
    @Override
    public void reportActive() {
        // Active only in manual mode, so a visit is never reported both automatically and
        // manually.
        if (this.mManualReport) KInfocClientAssist.getInstance().reportActive(this);
    }

    @Override
    public void reportActive(Bundle ext) {
        if (this.mManualReport) KInfocClientAssist.getInstance().reportActive(this, ext);
    }
    
    @Override
    public void onBackPressed() {
        // Any exception from the default back handling is printed and swallowed instead of ending
        // the activity.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final boolean isFinishing() {
        // Final, so subclasses cannot drop the mDestroyed condition.
        return super.isFinishing() || mDestroyed;
    }
 
}
