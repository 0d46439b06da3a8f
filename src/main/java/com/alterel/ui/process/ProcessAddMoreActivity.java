/*
 * Shows the installed packages that can still be added to the task whitelist. onCreate reads a
 * list of already-whitelisted package names from the intent and builds an empty adapter. It then
 * starts a worker thread that collects candidate packages, orders them by whether they are
 * running, and posts the result to MyHandler. The handler copies the result into mDatas, the same
 * list the adapter was built with, and refreshes the adapter. A tap on a row's add button is
 * handled inside the adapter.
 */
package com.alterel.ui.process;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import gardevo.util.ArrayMap;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.boost.R;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.cache.PackageManagerWrapper;
import com.alterel.func.process.ProcessModel;
import com.alterel.func.process.ProcessUtils;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.ui.common.UIUtils;
import com.alterel.ui.widget.FlatTitleLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ProcessAddMoreActivity extends GATrackedBaseActivity implements FlatTitleLayout.OnTitleClickListener {

    private ListView mListView;
    private ProcessAddMoreAdapter mListAdapter;
    private List<ProcessAddMoreAdapter.ProcessWhiteListItem> mDatas;
    /**
     * Created while the activity is being constructed, so it uses that thread's Looper; messages
     * sent from the worker thread in initData are handled there.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Package names from the "whitelist" intent extra; this is null when the extra is absent, and
     * noexist allows for that.
     */
    private List<String> mWhiteList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.style.TitleBarStyle);
        setContentView(R.layout.proc_add_more_wl);
        // getStringArrayListExtra returns null when the extra is missing.
        mWhiteList = getIntent().getStringArrayListExtra("whitelist");
        // initView must run before initData so that mDatas and mListAdapter exist when the
        // worker's message arrives; the handler skips the update if either is null.
        initView();
        initData();
    }

    private void initData() {
        // Reading the package list and the running processes happens off the UI thread; only the
        // finished list crosses back, as msg.obj.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, ProcessAddMoreAdapter.ProcessWhiteListItem> datas = getAllShown();
                List<ProcessAddMoreAdapter.ProcessWhiteListItem> lsr = sort(datas);
                Message msg = new Message();
                msg.what = MyHandler.MSG_UPDATE_UI;
                msg.obj = lsr;
                mHandler.sendMessage(msg);
            }
        });
        t.start();
    }

    /**
     * 排序: running user apps first, then running system apps, then the rest
     */
    private List<ProcessAddMoreAdapter.ProcessWhiteListItem> sort(ArrayMap<String, ProcessAddMoreAdapter.ProcessWhiteListItem> datas) {
        // A null result is ignored by the handler, so with no candidates the list simply stays
        // empty.
        if (null == datas || datas.size() == 0) {
            return null;
        }
        List<ProcessAddMoreAdapter.ProcessWhiteListItem> lresult = null;
        List<ProcessAddMoreAdapter.ProcessWhiteListItem> tLiveUsers = new ArrayList<ProcessAddMoreAdapter.ProcessWhiteListItem>();
        List<ProcessAddMoreAdapter.ProcessWhiteListItem> tLiveSys = new ArrayList<ProcessAddMoreAdapter.ProcessWhiteListItem>();
        List<RunningAppProcessInfo> lrs = ProcessUtils.getRunningAppProcesses();
        if (lrs != null) {
            for (RunningAppProcessInfo idx : lrs) {
                // Only the first package of each running process is looked up; packages that are
                // not candidates are skipped.
                if (idx.pkgList != null && idx.pkgList.length > 0) {
                    ProcessAddMoreAdapter.ProcessWhiteListItem pwl = datas.get(idx.pkgList[0]);
                    if (pwl == null) {
                        continue;
                    }
                    if (pwl.flag_system) {
                        tLiveSys.add(pwl);
                    } else {
                        tLiveUsers.add(pwl);
                    }
                    // Removing the key lists a package at most once even when several processes
                    // report it, and leaves datas holding only packages that are not running. For
                    // example, with user app A running, system app B running and C idle, the
                    // result is [A, B, C].
                    datas.remove(idx.pkgList[0]);
                }
            }
        }
        lresult = new ArrayList<ProcessAddMoreAdapter.ProcessWhiteListItem>();
        lresult.addAll(tLiveUsers);
        lresult.addAll(tLiveSys);
        // Packages that are not running keep the iteration order of the ArrayMap.
        if (datas.size() > 0) {
            Collection<ProcessAddMoreAdapter.ProcessWhiteListItem> remains = datas.values();
            lresult.addAll(remains);
        }
        tLiveUsers.clear();
        tLiveSys.clear();
        // The values were already copied into lresult by addAll, so clearing the map does not
        // empty the result.
        datas.clear();
        return lresult;
    }

    private ArrayMap<String, ProcessAddMoreAdapter.ProcessWhiteListItem> getAllShown() {
        PackageManagerWrapper pkgWrapper = PackageManagerWrapper.getInstance();
        List<PackageInfo> pkgList = pkgWrapper.getPkgInfoList();
        ArrayMap<String, ProcessAddMoreAdapter.ProcessWhiteListItem> datas = null;
        if (pkgList != null && pkgList.size() != 0) {
            List<ProcessModel> whitelist = null;
            // Returns null when the package list is null or empty.
            if (null == whitelist) {
                whitelist = WhiteListsWrapper.getTaskWhiteList(false);
            }
            datas = new ArrayMap<String, ProcessAddMoreAdapter.ProcessWhiteListItem>();
            Iterator<PackageInfo> iter = pkgList.iterator();
            while (iter.hasNext()) {
                PackageInfo pi = iter.next();
                if (noexist(whitelist, pi.packageName)) {
                    ProcessAddMoreAdapter.ProcessWhiteListItem i = new ProcessAddMoreAdapter.ProcessWhiteListItem();
                    i.pkgName = pi.packageName;
                    i.lable = LabelNameUtil.getInstance().getLabelNameOut(pi.packageName, null);
                    // FLAG_SYSTEM is bit 0, so the masked value is exactly 1 or 0.
                    i.flag_system = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
                    datas.put(i.pkgName, i);
                } else {
                    iter.remove();
                }
            }
        }
        return datas;
    }

    /**
     * Returns true only for a non-empty name that is not this app's own package and is not found
     * in the list it checks.
     */
    private boolean noexist(List<ProcessModel> whitelist, String pkgname) {
        boolean result = false;
        if (!TextUtils.isEmpty(pkgname) && !pkgname.equals(getPackageName())) {
            // The do/while(false) lets break jump straight to result = true once a list has been
            // searched without a match.
            do {
                if (null != whitelist && whitelist.size() > 0) {
                    for (ProcessModel idx : whitelist) {
                        if (pkgname.equals(idx.getPkgName())) {
                            return result;
                        }
                    }
                    // A non-empty task whitelist ends the search here, so mWhiteList is consulted
                    // only when the task whitelist is null or empty.
                    break;
                }
                if (null != mWhiteList && mWhiteList.size() > 0) {
                    for (String whitePkg : mWhiteList) {
                        if (pkgname.equals(whitePkg)) {
                            return result;
                        }
                    }
                    break;
                }
            } while (false);
            result = true;
        }
        return result;
    }

    private void initView() {
        FlatTitleLayout titleLayout = (FlatTitleLayout) findViewById(R.id.title_layout);
        titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
        titleLayout.setMenuVisibility(View.GONE);
        titleLayout.setTitle(getResources().getString(R.string.pm_longclick_ignore));
        titleLayout.setOnTitleClickListener(this);

        mListView = (ListView) findViewById(R.id.proc_add_more_list);

        UIUtils.setOverScrollMode(mListView);

        // The adapter holds this same list instance, so the handler fills it in place before
        // calling setData.
        mDatas = new ArrayList<ProcessAddMoreAdapter.ProcessWhiteListItem>();
        mListAdapter = new ProcessAddMoreAdapter(this, mDatas);
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onTitleClick(FlatTitleLayout.ClickType type) {
        // Only BACK is acted on; every other click type is ignored.
        switch (type) {
            case BACK:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity through a WeakReference, so a pending message does not keep a finished
     * activity reachable; it does nothing once the activity has been collected.
     */
    class MyHandler extends Handler {
        public static final int MSG_UPDATE_UI = 1;

        private final WeakReference<ProcessAddMoreActivity> mAct;

        public MyHandler(ProcessAddMoreActivity act) {
            this.mAct = new WeakReference<ProcessAddMoreActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProcessAddMoreActivity act = this.mAct.get();
            if (act != null) {
                switch (msg.what) {
                    case MSG_UPDATE_UI:
                        if (msg.obj != null) {
                            List<ProcessAddMoreAdapter.ProcessWhiteListItem> datas = (List<ProcessAddMoreAdapter.ProcessWhiteListItem>)msg.obj;
                            // Guards against a message that arrives before initView has set up the
                            // list and adapter.
                            if (act.mDatas != null && act.mListAdapter != null) {
                                act.mDatas.clear();
                                act.mDatas.addAll(datas);
                                // The worker's list is emptied once its items are copied; mDatas
                                // keeps the item objects.
                                datas.clear();
                                act.mListAdapter.setData(mDatas);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
