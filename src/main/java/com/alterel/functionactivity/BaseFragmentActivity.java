/*
 * Base activity that wires each screen into the app-wide bookkeeping of MoSecurityApplication and
 * into event delivery through Core.I() under the "ui" key. onCreate picks the theme and window
 * features, then runs init and the overridable construct hook, and only then calls super.onCreate.
 * onStart and onStop keep a shared foreground count that decides when the app is marked as taken
 * to the background. Events reach subclasses through onEventInUiThread on the UI thread, and
 * handler messages through onMessage. When the smart bar path is active, the options menu is
 * rebuilt from m_listMenuItems plus a trailing "more" item that drives ToggleMenuListener.
 */
package com.alterel.functionactivity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import client.core.Core;
import client.core.model.Event;
import client.core.model.EventListener;

import com.alterel.util.PhonePadUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class BaseFragmentActivity extends FragmentActivity implements EventListener {

    /**
     * When true, onPause detaches this activity from "ui" events and onResume reattaches it, so
     * events stop while the screen is paused; a subclass that sets it false keeps receiving them
     * until onDestroy.
     */
    boolean mEnableAutoDetachOnPause = true;

    /**
     * Vertical offset in pixels, set in init to 48 density-independent pixels.
     */
    private int m_yOffset;
    private ArrayList<BottomMenuItem> m_listMenuItems = new ArrayList<BottomMenuItem>();

    private boolean m_bSmartBar = false;
    private boolean m_bShowMore = true;
    private ToggleMenuListener m_listener = null;

    /**
     * Messages go first to onMessage; only those it does not consume (returns false) fall back to
     * the default Handler processing.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!onMessage(msg))
                super.handleMessage(msg);
        }
    };

    /**
     * Subclass hook; return true once a message is fully handled so the default processing is
     * skipped.
     */
    protected boolean onMessage(Message msg) {
        return false;
    }

    /**
     * Final so the thread hop cannot be bypassed: whatever thread delivers the event,
     * onEventInUiThread runs on the UI thread and may touch views.
     */
    public final void onEvent(final Event event) {

        this.runOnUiThread(new Runnable() {
            public void run() {
                onEventInUiThread(event);
            }
        });
    }

    protected void onEventInUiThread(Event event) {
    	
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        MoSecurityApplication.getInstance().addActivity(this);

        Core.I().addListener("ui", this);

        // Theme and window features must be set before super.onCreate and before any content view
        // is set, or they do not take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (MoSecurityApplication.getInstance().hasSmartBar()) {

                setTheme(com.alterel.boost.R.style.FirewallSettingsStyle_Holo);

                try {
                    // The collapsing call is looked up by reflection because it is not part of the
                    // standard ActionBar API; where it is absent, NoSuchMethodException is printed
                    // and the Holo theme set above stays in effect.
                    Class<?> actionBarClass = Class
                            .forName("android.app.ActionBar");
                    Method setActionBarViewCollapsable = actionBarClass
                            .getMethod("setActionBarViewCollapsable",
                                    Boolean.TYPE);

                    try {
                        setActionBarViewCollapsable.invoke(getActionBar(),
                                true);

                        // Runs only if the reflective call returned normally; clearing all display
                        // options hides the action bar's title and home elements.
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

            } else {
                setCommonFeature(com.alterel.boost.R.style.FirewallSettingsStyle);
            }
        } else {
            setCommonFeature(com.alterel.boost.R.style.FirewallSettingsStyle);
        }

        // init, and through it construct, runs before super.onCreate, so subclass construct
        // overrides execute before FragmentActivity restores its saved fragment state.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Counts started activities across the app. Example: A starts (1), B starts (2), A stops
        // (1), B stops (0); only that last stop marks the app as taken to the background, and the
        // next onStart clears the mark.
        MoSecurityApplication.getInstance().setForegroundCount(MoSecurityApplication.getInstance().getForegroundCount() + 1);

        if (MoSecurityApplication.getInstance().hasTakenTobackground()) {
            MoSecurityApplication.getInstance().setTakenToBackground(false);
        }
    }

    @Override
    protected void onStop() {
    	MoSecurityApplication.getInstance().setForegroundCount(MoSecurityApplication.getInstance().getForegroundCount() - 1);
        // Only the stop that brings the count to zero sets the background flag.
        if (MoSecurityApplication.getInstance().getForegroundCount() == 0) {
        	MoSecurityApplication.getInstance().setTakenToBackground(true);
        }
        super.onStop();
    }

    private void init(Bundle savedInstanceState) {
        // 获得屏幕参数和密度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: density 1.5 gives 72 pixels and density 2.0 gives 96; the cast drops any
        // fraction.
        m_yOffset = (int) (48 * dm.density);

        construct(savedInstanceState);
    }

    protected void construct(Bundle savedInstanceState) {

        // A fixed manifest orientation is rejected on first creation under a parent that is not
        // an ActivityGroup; PhonePadUtils sets the orientation instead.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                && null == savedInstanceState && null != getParent()
                && !ActivityGroup.class.isAssignableFrom(getParent().getClass())) {

            throw new RuntimeException("You cannot use android:screenOrientation property in AndroidManifest.xml by "
                            + getClass().toString()
                            + "|"
                            + PhonePadUtils.getInstance()
                                    .transformRequestedOrientationToString(this.getRequestedOrientation()));
        }

        // Reached only when the check above passes; subclasses overriding construct must call
        // super to keep this orientation setup.
        PhonePadUtils.getInstance().setActivityOrientation(this);
    }

    private void setCommonFeature(int style) {
        setTheme(style);
        // Used on the non-smart-bar path so the window has no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mEnableAutoDetachOnPause)
            Core.I().removeListener("ui", this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mEnableAutoDetachOnPause)
            Core.I().addListener("ui", this);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Removed unconditionally, which also covers subclasses that turned off auto-detach.
        Core.I().removeListener("ui", this);

        MoSecurityApplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean result = false;
        // Returning false means no options menu is shown; a menu appears only when m_bSmartBar is
        // set and the device reports a smart bar.
        if (m_bSmartBar && MoSecurityApplication.getInstance().hasSmartBar()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && m_bShowMore) {
                // The "more" item uses id 0 and an empty title; onOptionsItemSelected recognises
                // it by that id.
                menu.add(0, 0, 0, "").setIcon(com.alterel.boost.R.drawable.main_menu_btn_selector)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                result = true;
            } else {
                result = super.onCreateOptionsMenu(menu);
            }

        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;

        if (m_bSmartBar && MoSecurityApplication.getInstance().hasSmartBar()) {
            // The menu is cleared and rebuilt on every prepare, so changes to m_listMenuItems show
            // up the next time it is prepared and items are not added twice.
            menu.clear();

            for (final BottomMenuItem item : m_listMenuItems) {
                menu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle())
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem mi) {

                                item.onClick();
                                // Returning false lets the platform go on to onOptionsItemSelected
                                // with the same item, so an item whose id is 0 would also reach
                                // the toggle branch there.
                                return false;
                            }
                        }).setIcon(item.getIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && m_bShowMore) {
                menu.add(0, 0, 0, "").setIcon(com.alterel.boost.R.drawable.main_menu_btn_selector)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                result = true;
            } else
                result = super.onPrepareOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {

        boolean result = false;
        switch (mi.getItemId()) {
            // When m_bShowMore is false or no toggle listener is set, control deliberately falls
            // through to the default handling.
            case 0:
                if (m_bShowMore && m_listener != null) {
                    m_listener.onToggle();
                    result = true;
                    break;
                }
            default:
                result = super.onOptionsItemSelected(mi);
        }
        return result;
    }

    /**
     * Inner rather than static because the resource-id constructor loads the icon through the
     * enclosing activity's getResources(), so instances must be created from an activity instance.
     * The field defaults are overwritten by both constructors.
     */
    public abstract class BottomMenuItem {

        private int m_groupId = 1;
        private int m_itemId = 1;
        private int m_order = 1;
        private String m_title = "";
        private Drawable m_icon = null;

        public BottomMenuItem(int groupId, int itemId, int order, String title, int iconId) {

            m_groupId = groupId;
            m_itemId = itemId;
            m_order = order;
            m_title = title;
            // The drawable is resolved once, at construction, not each time the menu is rebuilt.
            m_icon = getResources().getDrawable(iconId);
        }

        public BottomMenuItem(int groupId, int itemId, int order, String title, Drawable icon) {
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

        /**
         * Run by the click listener that onPrepareOptionsMenu attaches to this item's menu entry.
         */
        public abstract void onClick();

    }

    /**
     * Callback for the "more" item with id 0; onOptionsItemSelected calls it only while
     * m_bShowMore is true.
     */
    public interface ToggleMenuListener {

        public void onToggle();
    }
}
