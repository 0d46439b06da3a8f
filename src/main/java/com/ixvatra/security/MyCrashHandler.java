package com.ixvatra.security;

import android.content.Context;
import android.util.Log;

import com.alterel.functionactivity.CrashFeedbackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The app's uncaught-exception handler. A crash is written to a log file in the app's files
 * folder ("crash/") and CrashFeedbackActivity is opened with the log and the file's name as dump
 * key; then the previous handler ends the process as usual. throwOne records a caught throwable
 * the same way without the feedback screen.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "MyCrashHandler";
    private static final MyCrashHandler sInstance = new MyCrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mPrevious;
    private final Set<String> mReported = new HashSet<String>();

    public static MyCrashHandler getInstance() {
        return sInstance;
    }

    public synchronized void register(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler cur = Thread.getDefaultUncaughtExceptionHandler();
        if (cur != this) {
            mPrevious = cur;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String log = buildLog(thread, ex);
            File file = writeLog(log);
            if (mContext != null && !RuntimeCheck.IsCrashProcess()) {
                CrashFeedbackActivity.launchMe(mContext, log, file == null ? "" : file.getName());
            }
        } catch (Throwable t) {
            Log.e(TAG, "crash handling failed", t);
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, ex);
        }
    }

    /**
     * Records a caught throwable. A throwable of the same kind and place is recorded once per
     * process unless always is true.
     */
    public void throwOne(Throwable ex, boolean always) {
        if (ex == null) {
            return;
        }
        StackTraceElement[] st = ex.getStackTrace();
        String key = ex.getClass().getName() + "@" + (st.length > 0 ? st[0].toString() : "");
        synchronized (mReported) {
            if (!mReported.add(key) && !always) {
                return;
            }
        }
        Log.w(TAG, "caught", ex);
        writeLog(buildLog(Thread.currentThread(), ex));
    }

    private String buildLog(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        if (mContext != null) {
            pw.println("version: " + Env.getVersionNameL(mContext));
        }
        pw.println("thread: " + (thread == null ? "" : thread.getName()));
        ex.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private File writeLog(String log) {
        if (mContext == null) {
            return null;
        }
        File dir = new File(mContext.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(log.getBytes("UTF-8"));
            return file;
        } catch (Exception e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
