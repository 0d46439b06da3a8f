/*
 * Turns a wizard card's function id into an Intent for one of five screens and copies any
 * parameters onto it as string extras. It then starts the screen through Commons.startActivity and
 * returns that call's result. A null context or an unknown id returns false before anything is
 * started.
 */
package com.alterel.ui.resultpage.item.wizard;

import android.content.Context;
import android.content.Intent;

import com.alterel.acc.ui.AppStandbyActivity;
import com.alterel.common.Commons;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.ui.boost.BoostMainActivity;
import com.alterel.ui.process.CpuNormalActivity;
import com.alterel.ui.process.ProcessManagerActivity;

import java.util.HashMap;

/**
 * Opens the app screen that a wizard card's "functionID" names.
 */
public class CMWizardFuncJumper {
    /**
     * These are the function ids a card can name; any other value leads nowhere.
     */
    public static final int FUNC_JUNK = 1;
    public static final int FUNC_BOOST = 2;
    public static final int FUNC_PROCESS = 3;
    public static final int FUNC_CPU = 4;
    public static final int FUNC_APP_STANDBY = 5;

    /** False when the id names no screen or the screen could not be started. */
    public static boolean jumpFunctionPage(Context ct, int functionID, HashMap<String, String> param) {
        if (ct == null) {
            return false;
        }
        Intent intent;
        switch (functionID) {
            case FUNC_JUNK:
                intent = JunkManagerActivity.getLauncherIntent(ct, true, (byte) 0);
                break;
            case FUNC_BOOST:
                intent = new Intent(ct, BoostMainActivity.class);
                break;
            case FUNC_PROCESS:
                intent = new Intent(ct, ProcessManagerActivity.class);
                break;
            case FUNC_CPU:
                intent = new Intent(ct, CpuNormalActivity.class);
                // Tells the CPU screen that it was opened from a result-page card.
                intent.putExtra(CpuNormalActivity.FROM_TYPE, CpuNormalActivity.FROM_RESULT_LIEBAO_KNOW_ITEM);
                break;
            case FUNC_APP_STANDBY:
                intent = new Intent(ct, AppStandbyActivity.class);
                break;
            default:
                return false;
        }
        // Each parameter becomes a string extra after the switch, so a key equal to an extra set
        // above, such as FROM_TYPE, replaces it.
        if (param != null) {
            for (String key : param.keySet()) {
                intent.putExtra(key, param.get(key));
            }
        }
        return Commons.startActivity(ct, intent);
    }
}
