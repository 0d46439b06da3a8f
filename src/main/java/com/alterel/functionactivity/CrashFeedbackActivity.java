/*
 * Shows a dialog-themed, transparent activity that asks whether to mail a crash log, started from
 * any context through launchMe with the log and a dump key as extras. If either extra is missing,
 * the activity finishes at once. Otherwise, Send builds an ACTION_SEND intent aimed at the mail
 * app's compose screen, trying a second class name if the first cannot be started. Each finish
 * leads to onDestroy, which ends the process through Commons.killMyself.
 */
package com.alterel.functionactivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.common.UrlParamBuilder;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.ixvatra.security.update.VersionUtils;
import com.ixvatra.security.util.MyAlertDialog;

public class CrashFeedbackActivity extends GATrackedBaseActivity {

    /**
     * Extra keys shared by launchMe, which writes them, and onCreate, which reads them.
     */
    private static String CRASH_LOG_EXTRA = "CrashLogExtra";
    private static String DUMPKEY_EXTRA = "DumpKeyExtra";

    private String mCrashLog;
    private String mDumpKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The two-argument super call hands the dialog theme to GATrackedBaseActivity.
        super.onCreate(savedInstanceState, android.R.style.Theme_Dialog);
        try {
            // SCREEN_ORIENTATION_BEHIND follows the orientation of the activity underneath.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Intent intent = getIntent();
            if (null == intent) {
                finish();
            } else {
                mCrashLog = intent.getStringExtra(CRASH_LOG_EXTRA);
                mDumpKey = intent.getStringExtra(DUMPKEY_EXTRA);
                // An empty or absent log or dump key ends the activity without showing a dialog.
                if (TextUtils.isEmpty(mCrashLog) || TextUtils.isEmpty(mDumpKey)) {
                    finish();
                } else {
                    showFeedbackDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the cancel, send and missing-extra finishes, so the process exits once the
        // dialog is gone.
        Commons.killMyself();
    }

    private void showFeedbackDialog() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle(R.string.app_short_name);
        builder.setMessage(getString(R.string.crash_feedback_dialog_content));
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.btn_send, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSendGmail();
                finish();
            }
        });

        // Back-key cancellation also finishes, because outside touches are not allowed to cancel
        // the dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.showIsOutsideCancelable(false);
    }

    private void onSendGmail() {
        try {
            // If starting the first compose class fails, the second class name is tried;
            // exceptions from either attempt are printed and the activity still finishes.
            if (!feedbackByGmail("com.google.android.gm.ComposeActivityGmail")) {
                feedbackByGmail("com.android.mail.compose.ComposeActivityGmail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean feedbackByGmail(String classname) {
        Intent mailIntent = new Intent();

        mailIntent.setAction(Intent.ACTION_SEND);
        mailIntent.setComponent(new ComponentName("com.google.android.gm", classname));
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
            getString(R.string.crash_feedback_gmail)
        });

        // subject
        PackageInfo packInfo = null;
        // Fallback version text used when the package info cannot be read.
        String apkVersion = "unknow";
        try {
            packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
           e1.printStackTrace();
        }
        if (null != packInfo) {
            apkVersion = VersionUtils.translateDecimal(packInfo.versionCode);
        }
        // Example: with dump key k1, the format argument is the version text followed by
        // "-Crash-k1"; a language value of en then appends "(en)" to the subject.
        String subject = String.format(getString(R.string.feedback_subject), apkVersion + "-Crash-"
                + mDumpKey);

        // add language info to title
        String cmlanguage = UrlParamBuilder.getCMLanguageParam(this);
        if (!TextUtils.isEmpty(cmlanguage)) {
            String language = "(" + cmlanguage + ")";
            subject += language;
        }
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // content
        mailIntent.putExtra(Intent.EXTRA_TEXT, mCrashLog);

        // The result tells onSendGmail whether to try the other class name.
        return Commons.startActivity(this, mailIntent);
    }

    public static boolean launchMe(Context context, String log, String dumpkey) {
        boolean result = false;

        try {
            Intent intent = new Intent();
            // Needed because the context may not be an activity, and starting an activity from a
            // non-activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, CrashFeedbackActivity.class);
            intent.putExtra(CRASH_LOG_EXTRA, log);
            intent.putExtra(DUMPKEY_EXTRA, dumpkey);
            context.startActivity(intent);
            // Set only when startActivity returned without throwing.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
