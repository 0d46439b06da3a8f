package com.alterel.process.abnormaldetection;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * UI-thread handler of AbnormalNotifyActivity. 1 show loading, 2 data ready, 3 load data,
 * 4 hide loading, 5 remove a handled row, 6 batch done, 7 remove an uninstalled row, 8 ignore a
 * row for 3 days, 10 refresh the CPU rows' times every second, 11 refresh the open dialog's CPU
 * time every second, 12 end a row's loading state, 13 back from the system App Info screen.
 */
final class AbnormalNotifyHandler extends Handler {
    private final WeakReference<AbnormalNotifyActivity> mAct;

    AbnormalNotifyHandler(AbnormalNotifyActivity act) {
        super(Looper.getMainLooper());
        mAct = new WeakReference<AbnormalNotifyActivity>(act);
    }

    @Override
    public void handleMessage(Message msg) {
        AbnormalNotifyActivity act = mAct.get();
        if (act == null || act.isFinishing() || act.isDestroyed()) {
            return;
        }
        switch (msg.what) {
            case 1:
                act.showLoading();
                break;
            case 2:
                act.dataReady();
                break;
            case 3:
                act.dataLoading();
                break;
            case 4:
                act.hideLoading();
                break;
            case 5:
                act.dataRemove(msg.obj);
                break;
            case 6:
                act.dataRemoveBatch();
                break;
            case 7:
                act.dataRemoveUninstall(msg.obj);
                break;
            case 8:
                act.dataRemoveIgnore(msg.obj);
                break;
            case 10:
                if (act.mAdapter != null && !act.mAdapter.isEmpty()) {
                    act.mAdapter.notifyDataSetChanged();
                    sendEmptyMessageDelayed(10, 1000);
                }
                break;
            case 11:
                if (act.mDialogCPUApp != null && act.mDialogCPUTimeTv != null) {
                    AbnormalDetectionUtils.DescHelper.getCPUTimeDesc(act, act.mDialogCPUTimeTv, act.mDialogCPUApp);
                    sendEmptyMessageDelayed(11, 1000);
                }
                break;
            case 12:
                act.hideLoading(msg.obj);
                break;
            case 13: {
                Intent intent = new Intent(act, AbnormalNotifyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                act.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
