package com.ixvatra.security.cmbase;

import android.content.ContentValues;
import android.content.Context;

import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.kinfoc.base.InfocCommonBase;
import com.cm.base.infoc.InfocSDK;
import com.cm.base.infoc.bean.ReportState;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.ReportSDKInfoUtil;

/** Sets up the report SDK at start and sends the app's own SDK rows. */
public class InfoCSdkClient {
    /** Opens reporting (with the public data) when the user agreed, closes it otherwise. */
    public static void initInfoCSdk(boolean hasAccess) {
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        InfocSDK.setReportState(ctx, hasAccess ? ReportState.OPEN : ReportState.CLOSED, false);
        if (!hasAccess) return;
        ContentValues data = new ContentValues();
        data.put("uuid", ReportSDKInfoUtil.getUUID());
        data.put("ver", ReportSDKInfoUtil.getVer());
        data.put("mcc", ReportSDKInfoUtil.getMcc());
        data.put("mnc", ReportSDKInfoUtil.getMnc());
        data.put("cl", ReportSDKInfoUtil.getCl());
        data.put("model", ReportSDKInfoUtil.getModel());
        InfocCommonBase common = InfocCommonBase.getInstance();
        if (common != null) data.put("brand", common.brand());
        InfocSDK.updatePublicData(ctx, data, true);
    }

    /** Records that the junk page was opened from the main screen. */
    public static void reportJunk(Context context) {
        KInfocClientAssist.getInstance().reportData("cmlite_junk_open", "time=" + System.currentTimeMillis() / 1000);
    }
}
