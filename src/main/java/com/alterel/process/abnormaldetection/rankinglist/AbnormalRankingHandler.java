/*
 * Carries work results to AbnormalRankingActivity on the main thread. It holds the activity only
 * weakly, so a queued message does not keep a closed screen alive. Each message is dropped once
 * the activity is gone or finishing.
 */
package com.alterel.process.abnormaldetection.rankinglist;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * UI-thread handler of AbnormalRankingActivity: 1 loading view on/off (obj Boolean), 2 load data,
 * 3 data ready, 4 handle an app (obj), 6 back from the system App Info screen.
 */
public class AbnormalRankingHandler extends Handler {
    private final WeakReference<AbnormalRankingActivity> mAct;

    public AbnormalRankingHandler(AbnormalRankingActivity act) {
        // The main looper makes handleMessage run on the UI thread, whichever thread builds this
        // handler.
        super(Looper.getMainLooper());
        mAct = new WeakReference<AbnormalRankingActivity>(act);
    }

    @Override
    public void handleMessage(Message msg) {
        AbnormalRankingActivity act = mAct.get();
        if (act == null || act.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1:
                // Boolean.TRUE.equals treats a null or non-Boolean obj as false, which hides the
                // loading view.
                act.loadingLayout(Boolean.TRUE.equals(msg.obj));
                break;
            case 2:
                act.onDataLoad();
                break;
            case 3:
                act.onDataReady();
                break;
            case 4:
                // The instanceof check also rejects a null obj, so the message is ignored then.
                if (msg.obj instanceof IAbnormalRankingData) {
                    act.onDataHandle((IAbnormalRankingData) msg.obj);
                }
                break;
            case 6: {
                Intent intent = new Intent(act, AbnormalRankingActivity.class);
                // REORDER_TO_FRONT brings the existing activity of the task back to the front
                // instead of starting a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                act.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
