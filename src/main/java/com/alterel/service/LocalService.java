/*
 * Both static starters build the same intent and differ only in the "from" value they send.
 * onStartCommand runs each upload on its own thread, times it against UPLOAD_WAIT_MS to flag a
 * late answer, pushes the result, and then stops with that start's id. uploadFeedback writes the
 * multipart body through writeField, writeFile and readAll.
 */
package com.alterel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alterel.functionactivity.event.EvFeedbackResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import client.core.Core;

/**
 * The app's local work service. ACTION_UPLOAD_FEEDBACK sends a feedback (text, contact, up to
 * three image files) as a multipart/form-data POST to the feedback server named by the default
 * SharedPreferences key "feedback_server_url", then posts EvFeedbackResult with the server's
 * answer, or with none on failure, on the "ui" channel.
 */
public class LocalService extends Service {
    public static final String GROUP_UI = "ui";
    public static final String ACTION_UPLOAD_FEEDBACK = "com.alterel.service.ACTION_UPLOAD_FEEDBACK";
    public static final String KEY_FEEDBACK_SERVER_URL = "feedback_server_url";
    /**
     * This URL is used only when the preference key holds no value.
     */
    public static final String DEFAULT_FEEDBACK_SERVER_URL = "http://127.0.0.1:18081/feedback";
    /** How long the feedback screen waits for the answer. */
    public static final long UPLOAD_WAIT_MS = 39 * 1000;

    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_CONTACT = "contact";
    private static final String EXTRA_PATHS = "paths";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_FROM = "from";
    private static final String TAG = "LocalService";

    public static void start_ACTION_UPLOAD_FEEDBACK_AND_LOGS(Context context, String content, String contact,
                                                             String[] paths, String type) {
        // "app" becomes the "from" form field of the upload.
        startUpload(context, content, contact, paths, type, "app");
    }

    public static void start_ACTION_UPLOAD_FEEDBACK_FOR_CPU(Context context, String content, String contact,
                                                            String[] paths, String type) {
        // "cpu" becomes the "from" form field of the upload.
        startUpload(context, content, contact, paths, type, "cpu");
    }

    private static void startUpload(Context context, String content, String contact, String[] paths,
                                    String type, String from) {
        Intent intent = new Intent(context, LocalService.class);
        intent.setAction(ACTION_UPLOAD_FEEDBACK);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CONTACT, contact);
        // The paths may be null; uploadFeedback then sends no file parts.
        intent.putExtra(EXTRA_PATHS, paths);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_FROM, from);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A null intent, as after a restart, or another action stops this start without doing
        // anything.
        if (intent == null || !ACTION_UPLOAD_FEEDBACK.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Network calls are not allowed on the main thread, so the upload runs on a new thread.
        new Thread("feedback-upload") {
            @Override
            public void run() {
                long begin = System.currentTimeMillis();
                String answer = uploadFeedback(intent);
                // Example: an upload that takes 40,000 ms is over the 39,000 ms wait, so late is
                // true.
                boolean late = System.currentTimeMillis() - begin > UPLOAD_WAIT_MS;
                EvFeedbackResult result = new EvFeedbackResult(answer, late);
                result.setFrom(TAG);
                result.setTo(GROUP_UI);
                Core.I().push(result);
                // stopSelf(startId) stops the service only if this is still the latest start, so
                // an upload that started later keeps it running.
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    /** Sends the feedback; returns the server's answer, or null when it failed. */
    private String uploadFeedback(Intent intent) {
        String url = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(KEY_FEEDBACK_SERVER_URL, DEFAULT_FEEDBACK_SERVER_URL);
        // Each request gets a boundary made from the current time. Every part opens with "--" plus
        // the boundary, and the body ends with the boundary followed by "--".
        String boundary = "----alterel" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeField(out, boundary, "content", intent.getStringExtra(EXTRA_CONTENT));
            writeField(out, boundary, "contact", intent.getStringExtra(EXTRA_CONTACT));
            writeField(out, boundary, "type", intent.getStringExtra(EXTRA_TYPE));
            writeField(out, boundary, "from", intent.getStringExtra(EXTRA_FROM));
            // Null paths and paths that are not regular files are skipped. Each remaining file
            // becomes a "file" part.
            String[] paths = intent.getStringArrayExtra(EXTRA_PATHS);
            if (paths != null) {
                for (String path : paths) {
                    if (path != null && new File(path).isFile()) {
                        writeFile(out, boundary, new File(path));
                    }
                }
            }
            // This closing delimiter ends the multipart body.
            out.writeBytes("--" + boundary + "--\r\n");
            out.flush();
            out.close();
            // getResponseCode sends the request and reads the status. Any status other than 200
            // returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The answer body is decoded as UTF-8.
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            Log.w(TAG, "feedback upload failed", e);
            return null;
        } finally {
            // The connection is released in finally, whether the upload succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeField(DataOutputStream out, String boundary, String name, String value) throws Exception {
        // A null value leaves the field out entirely rather than sending it empty.
        if (value == null) {
            return;
        }
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
        out.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
        // The header lines go through writeBytes, which writes one byte per char, while the value
        // itself is encoded as UTF-8.
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static void writeFile(DataOutputStream out, String boundary, File file) throws Exception {
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
        out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
        InputStream in = new FileInputStream(file);
        try {
            // The whole file is read into memory before it is written to the request.
            out.write(readAll(in));
        } finally {
            in.close();
        }
        out.writeBytes("\r\n");
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // The loop copies 8 KB chunks until read reports the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
