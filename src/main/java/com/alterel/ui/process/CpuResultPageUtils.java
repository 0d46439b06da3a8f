/*
 * Builds the bottom recommendation items for a CPU result page and handles taps on them.
 * getAbnormalDetectItemList assembles items through the getRecommendItem overloads, each gated by
 * a per-position cloud switch. Choosing the app-specific item records mFunctionRecommendPkgName
 * and possibly mUpgradeUrl, which the click listeners later act on. A tap records its posid,
 * package and version; resumeResultPage later checks whether that action took effect and, if so,
 * removes the item and shows a toast. Call order matters: build the list before taps, call
 * setHandler before force-stop results arrive, and call resumeResultPage after the user returns.
 */
package com.alterel.ui.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alterel.boost.R;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.common.Commons;
import com.alterel.common.UrlParamBuilder;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.CpuOptionHistoryCache;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.functionactivity.FeedBackActivity;
import com.alterel.process.abnormaldetection.AbnormalDetetionCpuRecommend;
import com.alterel.ui.boost.BoostMainActivity;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.lite.BaseBoostResultItem;
import com.alterel.ui.resultpage.lite.ResultExpandableListAdapter;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.ui.widget.PublicShareDialog;
import com.alterel.util.PackageUtil;
import com.alterel.util.ShareHelper;
import com.alterel.util.TypeToastManager;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class CpuResultPageUtils {
    public static final int CLOUD_ITEM_POLICY = 2;

    /**
     * Position ids tag each BottomItem through its posid field. The click handlers and
     * resumeResultPage switch on them, and isItemCanShow builds its cloud switch key from them,
     * e.g. 50010 gives cpu_item_new_switch_50010.
     */
    public static final int CPU_POSID_ABNORMAL_AUTOSTART = 50018;
    public static final int CPU_POSID_ABNORMAL_BOOST_MAIN = 50017;
    public static final int CPU_POSID_COOL_DOWN = 50006;
    public static final int CPU_POSID_DISABLE = 50012;
    public static final int CPU_POSID_FAQ = 50004;
    public static final int CPU_POSID_FEEDBACK = 50003;
    public static final int CPU_POSID_FORCESTOP = 50010;
    public static final int CPU_POSID_INGORE = 50009;
    public static final int CPU_POSID_NORMAL_SHARE = 50015;
    public static final int CPU_POSID_POWER_CHARGING = 50016;
    public static final int CPU_POSID_REASON = 50013;
    public static final int CPU_POSID_UNINSTALL = 50007;
    public static final int CPU_POSID_UPGRADE = 50008;
    public static final int CPU_POSID_WHY_COOL_DOWN = 50011;
    public static final int CPU_STATE_SHARE = 50002;
    /**
     * Set only when an upgrade item is chosen in getCpuFunctionRecommendItem and read by the
     * upgrade tap. It stays null when the model has no show info, and then the tap does nothing.
     */
    protected String mUpgradeUrl;
    private String mAbnormalShareContent = null;
    private Context mContext = null;
    private Handler mHandler = null;
    private boolean mIsHasShareItem = false;
    /**
     * Zero means no pending tap. Every tap sets it, and resumeResultPage clears it once it has
     * evaluated the tap.
     */
    private int mLastClickPosid = 0;
    private String mLastClickPkgName = null;
    /**
     * Version code captured at tap time, so resumeResultPage can tell whether an upgrade happened
     * while the user was away.
     */
    private int mLastClickVersion = 0;
    /**
     * Package of the single app-specific item. The uninstall, ignore and force-stop branches all
     * act on it, and it is copied into mLastClickPkgName on every tap.
     */
    private String mFunctionRecommendPkgName = null;
    private String mFaqUrl = "";

    /**
     * The context serves resource lookups, toasts and package queries. With a null context the
     * item builders return null and the handlers return early.
     */
    public CpuResultPageUtils(final Context context) {
        this.mContext = context;

        final boolean isCNVersion = ConflictCommons.isCNVersion();
        if (isCNVersion) {
            mFaqUrl += UrlParamBuilder.getFAQParam("cpu", true);
        } else {
            mFaqUrl += UrlParamBuilder.getFAQParam("cpu", true);
        }
    }

    /**
     * disableOrStopApp posts its result through this handler. Without it, a successful stop never
     * removes the item.
     */
    public void setHandler(final Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Text for the CPU_STATE_SHARE tap; when it is null or empty, that tap does nothing.
     */
    public void setAbnormalShareContent(final String shareContentInfo) {
        this.mAbnormalShareContent = shareContentInfo;
    }


    /**
     * Runs when the page is shown again and checks whether the action recorded by the last tap has
     * succeeded.
     */
    public void resumeResultPage(final ResultView viewFinish) {
        // These early returns leave the recorded tap in place, so a later call with a visible view
        // and a package can still process it.
        if (mLastClickPosid <= 0) {
            return;
        }

        if (viewFinish == null || viewFinish.getVisibility() != View.VISIBLE) {
            return;
        }

        if (TextUtils.isEmpty(mLastClickPkgName)) {
            return;
        }

        if (mContext == null) {
            return;
        }
        switch (mLastClickPosid) {
            case CPU_POSID_FORCESTOP:
                // A force stop counts as done once the package's process is no longer alive.
                // Otherwise the item stays and no toast appears.
                boolean isAlive = PackageUtil.isPackageAlive(mLastClickPkgName);
                if (!isAlive) {
                    viewFinish.remvoeItem(mLastClickPosid);
                    Toast info = Toast
                            .makeText(mContext, R.string.cpu_forces_success, Toast.LENGTH_SHORT);
                    TypeToastManager.showToast(info);
                }
                break;
            case CPU_POSID_DISABLE:
                // A disable is judged the same way, by whether the package is still alive.
                boolean isDisableAlive = PackageUtil.isPackageAlive(mLastClickPkgName);
                if (!isDisableAlive) {
                    viewFinish.remvoeItem(mLastClickPosid);
                    Toast info = Toast
                            .makeText(mContext, R.string.cpu_disable_success, Toast.LENGTH_SHORT);
                    TypeToastManager.showToast(info);
                }
                break;
            case CPU_POSID_UPGRADE:
                int versionNow = Commons.getVersionCode(mContext, mLastClickPkgName);
                // Example: recorded 120 and now 121 removes the item, while now 120 keeps it. A
                // recorded version of 0 skips the check altogether.
                if (mLastClickVersion > 0 && versionNow > mLastClickVersion) {
                    viewFinish.remvoeItem(mLastClickPosid);
                    Toast info = Toast
                            .makeText(mContext, R.string.cpu_upgrade_success, Toast.LENGTH_SHORT);
                    TypeToastManager.showToast(info);
                }
                break;
            case CPU_POSID_UNINSTALL:
                // An uninstall counts as done once the package is no longer installed.
                boolean isInstalled = PackageUtil.isPkgInstalled(mLastClickPkgName);
                if (!isInstalled) {
                    viewFinish.remvoeItem(mLastClickPosid);
                    Toast info = Toast
                            .makeText(mContext, R.string.cpu_uninstall_success, Toast.LENGTH_SHORT);
                    TypeToastManager.showToast(info);
                }
                break;
            default:
                break;
        }
        // Clearing here means each tap is evaluated at most once, even when its case did nothing.
        mLastClickPosid = 0;
        mLastClickPkgName = null;
        mLastClickVersion = 0;
    }

    /**
     * Order: the autostart item first when isShowFirstAutostart is set, then the boost-main item,
     * then the app-specific item. Builders that return null are dropped by addItemToList, so the
     * list can hold zero to three items.
     */
    public List<BottomItem> getAbnormalDetectItemList(boolean isShowFirstAutostart,
            AbnormalDetetionCpuRecommend cpuFunctionListInfo) {
        List<BottomItem> list = new ArrayList<BottomItem>();
        // Built before the autostart check but added after it, so the boost item ends up second
        // whenever autostart is shown.
        BaseBoostResultItem firstItem = getRecommendItem(R.string.cpu_abnormal_result_boost_title,
                R.drawable.cm_boost_ico_phone_boost,
                R.string.cpu_abnormal_result_boost_summary,
                R.string.cpu_abnormal_result_boost_btn,
                CPU_POSID_ABNORMAL_BOOST_MAIN);
        if (isShowFirstAutostart) {
            //引导开启自启动
            BaseBoostResultItem autostartItem = getRecommendItem(R.string.cpu_abnormal_result_autostart_title,
                    R.drawable.cm_boost_result_ico_auto_stop,
                    R.string.cpu_abnormal_result_autostart_summary,
                    R.string.cpu_abnormal_result_autostart_btn,
                    CPU_POSID_ABNORMAL_AUTOSTART);
            addItemToList(list, autostartItem);
        }

        addItemToList(list, firstItem);

        // May be null when no model maps to an action or the cloud switch hides it.
        BottomItem functionRecommendItem = getCpuFunctionRecommendItem(cpuFunctionListInfo);
        addItemToList(list, functionRecommendItem);
        return list;
    }

    /**
     * Picks the first usable model in the recommendation list and maps it to one action item. As
     * side effects it sets mFunctionRecommendPkgName, and for an upgrade also mUpgradeUrl.
     */
    private BottomItem getCpuFunctionRecommendItem(
            AbnormalDetetionCpuRecommend cpuFunctionListInfo) {
        if (cpuFunctionListInfo == null) {
            return null;
        }
        List<AbnormalDetetionCpuRecommend.CpuResultRecommendModel> list = cpuFunctionListInfo.getRecommendResult();
        if (list == null || list.isEmpty()) {
            return null;
        }
        int titleResid = 0;
        int summaryResId = 0;
        int btnResId = 0;
        int posId = 0;
        boolean isFindResult = false;
        CpuAbnormalTotalModel appInfoModel = null;
        for (AbnormalDetetionCpuRecommend.CpuResultRecommendModel resultModel : list) {
            // Null entries, and entries without an app model, are passed over rather than ending
            // the search.
            if (resultModel == null || resultModel.appModel == null) {
                continue;
            }
            // 自启动在是第一条
            if (resultModel.guideType == 1 || resultModel.guideType == 2) {
                continue;
            }

            // Mapping: GUIDE_FORCESTOP gives the force-stop item, GUIDE_IGNORE the ignore item, 5
            // the upgrade item and 6 the uninstall item. Any other value leaves isFindResult
            // false, and the loop goes on. Example: guide types 2 then 6 skip the first and choose
            // uninstall.
            switch (resultModel.guideType) {
                case AbnormalDetetionCpuRecommend.GUIDE_FORCESTOP:
                    isFindResult = true;
                    summaryResId = R.string.cpu_abnormal_result_forcestop;
                    titleResid = R.string.cpu_abnormal_result_forcestop_title;
                    btnResId = R.string.cpu_abnormal_result_forcestop_btn;
                    posId = CPU_POSID_FORCESTOP;
                    break;
                case AbnormalDetetionCpuRecommend.GUIDE_IGNORE:
                    isFindResult = true;
                    summaryResId = R.string.cpu_abnormal_result_ignore;
                    titleResid = R.string.cpu_abnormal_result_ignore_title;
                    btnResId = R.string.cpu_abnormal_result_ignore_btn;
                    posId = CPU_POSID_INGORE;
                    break;
                case 5:
                    isFindResult = true;
                    summaryResId = R.string.cpu_abnormal_result_upgrade_cloudy;
                    titleResid = R.string.cpu_abnormal_result_upgrade_cloudy_title;
                    btnResId = R.string.cpu_abnormal_result_upgrade_cloudy_btn;
                    // This branch alone writes mUpgradeUrl, so for other actions a URL from an
                    // earlier call stays in place.
                    mUpgradeUrl = getUpgradeUrl(resultModel.appModel);
                    posId = CPU_POSID_UPGRADE;
                    break;
                case 6:
                    isFindResult = true;
                    summaryResId = R.string.cpu_abnormal_result_uninstall_cloudy;
                    titleResid = R.string.cpu_abnormal_result_uninstall_cloudy_title;
                    btnResId = R.string.cpu_abnormal_result_uninstall_cloudy_btn;
                    posId = CPU_POSID_UNINSTALL;
                    break;
                default :
                    break;
            }

            // The first matching model wins; later models are never looked at.
            if (isFindResult) {
                appInfoModel = resultModel.appModel;
                break;
            }
        }

        // With no match, null is returned and mFunctionRecommendPkgName keeps whatever value it
        // had before.
        if (appInfoModel == null) {
            return null;
        }

        // The package is recorded even if getRecommendItem below returns null because the item's
        // cloud switch is off.
        mFunctionRecommendPkgName = appInfoModel.getAbnoramlApp().pkgName;
        Drawable pkgIcon = Commons.getAppIcon(mContext, mFunctionRecommendPkgName);
        BaseBoostResultItem itemInfo = null;
        // Uses the app's own icon when one can be loaded, otherwise the bundled default icon
        // resource.
        if (pkgIcon != null) {
            itemInfo = getRecommendItem(titleResid, pkgIcon, summaryResId, btnResId, posId);
        } else {
            itemInfo = getRecommendItem(titleResid, R.drawable.default_icon, summaryResId,
                    btnResId,
                    posId);
        }
        return itemInfo;

    }

    /**
     * Returns the tap listener for the abnormal-result list. Each tap first records posid, package
     * and version for resumeResultPage, then dispatches on posid.
     */
    public ResultExpandableListAdapter.ChildClick getAbnormalResultChildClick(final ResultView viewFinish,
            final Activity act) {
        ResultExpandableListAdapter.ChildClick expandableClick = new ResultExpandableListAdapter.ChildClick() {
            @Override
            public void onChildClick(final BottomItem rateItem) {

                if (rateItem == null) {
                    return;
                }
                if (mContext == null) {
                    return;
                }
                if (act == null || act.isFinishing()) {
                    return;
                }

                final int posid = rateItem.posid;
                // Recorded even for posids with no follow-up check; resumeResultPage's default
                // branch simply clears them.
                mLastClickPosid = posid;
                // The version is read before the action runs, so a later upgrade shows up as a
                // higher version code.
                if (!TextUtils.isEmpty(mFunctionRecommendPkgName)) {
                    mLastClickPkgName = mFunctionRecommendPkgName;
                    mLastClickVersion = Commons.getVersionCode(mContext, mLastClickPkgName);
                }
                switch (posid) {
                    case CPU_STATE_SHARE:
                        // When share data exists, the ShareHelper path runs. Otherwise the view's
                        // own share dialog opens.
                        if (!TextUtils.isEmpty(mAbnormalShareContent)) {
                            ShareHelper.ShareData shareData = ShareHelper.getShareDataByType(false, 6);
                            if (shareData != null) {
                                ShareHelper.startShareEx(act, 6,
                                        "Clean Master",
                                        mAbnormalShareContent,
                                        PublicShareDialog.getSharePicPath(act, shareData.mType),
                                        null);
                            } else {
                                viewFinish.showShareDialog(act, true);
                            }
                        }
                        break;
                    case CPU_POSID_UNINSTALL:
                        if (!TextUtils.isEmpty(mFunctionRecommendPkgName)) {
                            if (mContext != null) {
                                // Only starts the uninstall. Success is detected in
                                // resumeResultPage through isPkgInstalled.
                                Commons.uninstall(mContext, mFunctionRecommendPkgName);
                            }
                        }
                        break;
                    case CPU_POSID_INGORE:
                        if (!TextUtils.isEmpty(mFunctionRecommendPkgName)) {
                            if (mContext != null) {
                                // Shows a confirmation whose text is formatted with the app's
                                // label and the cloud ignore time.
                                ProcessDialogUtils dialogUtils = new ProcessDialogUtils(mContext);
                                int ingoreTime = CloudCfgDataWrapper
                                        .getCloudCfgIntValue("cpu_setting", "cpu_ingore_time", 36);
                                dialogUtils.showNormalConfirmDialog(R.drawable.cpu_result_ignore_icon,
                                        mContext.getResources().getString(R.string.cpu_ingore_btn),
                                        Html.fromHtml(String.format(
                                                mContext.getString(R.string.cpu_ingore_dialog_detail),
                                                LabelNameUtil.getInstance()
                                                        .getLabelNameOut(mFunctionRecommendPkgName,
                                                                null), ingoreTime)),
                                        mContext.getResources().getString(R.string.cancel),
                                        mContext.getResources()
                                                .getString(R.string.cpu_ingore_btn),
                                        new ProcessDialogUtils.DialogConfirmListener() {
                                            @Override
                                            public void clickOk() {
                                                // On confirm, the package is stored in the ignore
                                                // history with value 1 and the item is removed at
                                                // once. resumeResultPage's default branch therefore
                                                // has no work for this posid, and cancel changes
                                                // nothing.
                                                CpuOptionHistoryCache.getInstance()
                                                        .insertOrUpdateIngoreInfo(
                                                                mFunctionRecommendPkgName,
                                                                1);
                                                if (viewFinish != null && act != null) {
                                                    viewFinish.remvoeItem(posid);
                                                    Toast info = Toast.makeText(
                                                            mContext,
                                                            R.string.cpu_ingore_success,
                                                            Toast.LENGTH_SHORT);
                                                    TypeToastManager.showToast(info);
                                                }
                                            }

                                            @Override
                                            public void clickCancel() {
                                            }
                                        });
                            }
                        }
                        break;
                    case CPU_POSID_UPGRADE:
                        // Opens the URL in a browser. Whether the upgrade happened is checked by
                        // version comparison on resume.
                        if (!TextUtils.isEmpty(mUpgradeUrl)) {
                            Commons.openUriByWebBrowser(mContext, mUpgradeUrl);
                        }
                        break;
                    case CPU_POSID_ABNORMAL_BOOST_MAIN:
                        // Both boost entries open BoostMainActivity and differ only in the source
                        // argument.
                        BoostMainActivity.intentTo(act, 1, 101, false);
                        break;
                    case CPU_POSID_ABNORMAL_AUTOSTART:
                        BoostMainActivity.intentTo(act, BoostMainActivity.FROM_MAIN_AUTOSTART, 101, false);
                        break;
                    case CPU_POSID_FORCESTOP:
                        if (!TextUtils.isEmpty(mFunctionRecommendPkgName)) {
                            if (mContext != null) {
                                // Passing true makes disableOrStopApp take the force-stop path and
                                // remove the force-stop item on success.
                                disableOrStopApp(viewFinish, act, true);
                            }
                        }
                        break;
                    default :
                        break;
                }
            }
        };
        return expandableClick;
    }

    /**
     * Passes the negation of isForceStop to CpuUiUtils.onStopClick. The result is posted to
     * mHandler, so the item removal and toast run on the handler's thread. A failed result, or a
     * missing handler, leaves the item in place. isForceStop chooses which posid is removed and
     * which toast is shown.
     */
    protected void disableOrStopApp(final ResultView viewFinish, final Activity act,
            final boolean isForceStop) {
        CpuUiUtils.onStopClick(mContext, mFunctionRecommendPkgName, !isForceStop,
                new CpuUiUtils.CpuUiCallback() {
                    @Override
                    public void result(boolean isSuccess) {
                        if (mHandler != null) {
                            // Copied into a final local so the posted Runnable can read it.
                            final boolean success = isSuccess;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewFinish != null && act != null && success) {
                                        if (isForceStop) {
                                            viewFinish.remvoeItem(CPU_POSID_FORCESTOP);
                                            Toast info = Toast.makeText(mContext,
                                                    R.string.cpu_forces_success, Toast.LENGTH_SHORT);
                                            TypeToastManager.showToast(info);
                                        } else {
                                            viewFinish.remvoeItem(CPU_POSID_DISABLE);
                                            Toast info = Toast.makeText(mContext,
                                                    R.string.cpu_disable_success,
                                                    Toast.LENGTH_SHORT);
                                            TypeToastManager.showToast(info);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onUserLeave() {
                        if (mHandler == null) {
                        }
                    }
                });

    }

    /**
     * Returns null when the model has no show info, or when that info holds no update URL.
     */
    private String getUpgradeUrl(CpuAbnormalTotalModel item) {
        String curUpgradeUrl = null;
        final CpuAbnormalTotalModel.CpuShowUIInfo showUIInfo = item.getShowInfo();
        if (showUIInfo != null) {
            curUpgradeUrl = showUIInfo.mUpdateUrl;
        }
        return curUpgradeUrl;
    }

    /**
     * A state value of -1 returns the newly created list at once.
     */
    public List<BottomItem> getCpuNormalItemLists(ResultView viewFinish, int stateValue,
            boolean isCharged) {
        List<BottomItem> list = new ArrayList<BottomItem>();
        boolean fixChargingOnTop = true;

        if (-1 == stateValue) {
            return list;
        }

        switch (stateValue) {
            case 7:
            case 8:
            case 10:
            case 12:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                fixChargingOnTop = false;
                break;
            default :
                break;
        }

        return list;
    }

    /**
     * Drops null items, so the builders can return null freely and callers need no checks.
     */
    private void addItemToList(List<BottomItem> list, BottomItem rateItem) {
        if (list == null || rateItem == null) {
            return;
        }
        list.add(rateItem);
    }

    /**
     * Builds a focused item tagged with posId from resource ids. It returns null when the cloud
     * switch hides the posid, when there is no context, or when any id is 0. The FAQ title
     * resource is replaced by the fixed text "FAQ" instead of being looked up.
     */
    private BaseBoostResultItem getRecommendItem(int titleId, int iconId, int descId, int btnId,
            int posId) {
        if (!isItemCanShow(posId)) {
            return null;
        }
        if (mContext == null) {
            return null;
        }
        if (titleId == 0 || iconId == 0 || descId == 0 || btnId == 0) {
            return null;
        }
        String title = "FAQ";
        if (titleId != R.string.cpu_faq_title) {
            title = mContext.getResources().getString(titleId);
        }
        BaseBoostResultItem item = new BaseBoostResultItem(title,
                mContext.getResources().getDrawable(iconId),
                mContext.getResources().getString(descId),
                mContext.getResources().getString(btnId));

        item.setFocus(true);
        item.posid = posId;
        return item;
    }

    /**
     * Same as the id-based overload, but with a ready Drawable, so the icon is not checked. For
     * the ignore item, the description also gets the ignore time filled in.
     */
    private BaseBoostResultItem getRecommendItem(int titleId, Drawable iconDrawable, int descId,
            int btnId, int posId) {
        if (!isItemCanShow(posId)) {
            return null;
        }

        if (mContext == null) {
            return null;
        }
        if (titleId == 0 || descId == 0 || btnId == 0) {
            return null;
        }

        String title = "FAQ";
        if (titleId != R.string.cpu_faq_title) {
            title = mContext.getResources().getString(titleId);
        }
        String decripStr = mContext.getResources().getString(descId);
        // String.format fills the description's placeholder with the cloud cpu_ingore_time value;
        // 36 is the fallback argument passed in.
        if (posId == CPU_POSID_INGORE) {

            int ingoreTime = CloudCfgDataWrapper
                    .getCloudCfgIntValue("cpu_setting", "cpu_ingore_time",
                            36);
            decripStr = String.format(decripStr, ingoreTime);
        }

        BaseBoostResultItem item = new BaseBoostResultItem(title,
                iconDrawable,
                decripStr,
                mContext.getResources().getString(btnId));
        item.setFocus(true);
        item.posid = posId;
        return item;
    }

    /**
     * Returns the tap listener for the normal-result list. Only the posid is recorded here; the
     * package and version keep their earlier values.
     */
    public ResultExpandableListAdapter.ChildClick getNormalResultChildClick(final ResultView viewFinish, final Activity act) {
        ResultExpandableListAdapter.ChildClick expandableClick = new ResultExpandableListAdapter.ChildClick() {
            @Override
            public void onChildClick(BottomItem rateItem) {

                final int posid = rateItem.posid;
                mLastClickPosid = posid;

                if (posid == CPU_POSID_FEEDBACK) {
                    Intent intent = FeedBackActivity.getLaunchIntent(act, 1);
                    Commons.startActivity(act, intent);
                } else if (posid == CPU_POSID_NORMAL_SHARE) {
                    if (viewFinish != null && act != null && !act.isFinishing()) {
                        viewFinish.showShareDialog(act, false);
                        // The share dialog opens first, and then the rating/share tap is recorded
                        // in the service config.
                        ServiceConfigManager sdt = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
                        sdt.setCpuNormalRatingUsClick();
                    }
                }
            }
        };
        return expandableClick;
    }


    /**
     * Reads the boolean key cpu_item_new_switch_<posId> from the cpu_item_switch section, passing
     * true as the fallback value. An item is hidden only when the cloud value is false.
     */
    private boolean isItemCanShow(int posId) {
        boolean curValue = true;
        curValue = CloudCfgDataWrapper.getCloudCfgBooleanValue("cpu_item_switch", "cpu_item_new_switch_" + posId, true);

        return curValue;
    }
}
