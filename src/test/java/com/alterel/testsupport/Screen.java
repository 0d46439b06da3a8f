package com.alterel.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alterel.watcher.BackgroundThread;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a screen under Robolectric and reads it: lets the background thread and the main looper
 * work, and plays the frames that layout animations wait for (Robolectric draws nothing, so a
 * list's layout animation would never start or end); finds views and list rows by their text, and
 * reads the texts that custom views draw.
 */
public final class Screen {
    private Screen() {
    }

    /** Lets the screen's work run to its end: background jobs, messages, animations. */
    public static void settle(Activity act) {
        for (int i = 0; i < 30; i++) {
            frame(act.getWindow().getDecorView());
            shadowOf(BackgroundThread.getHandler().getLooper()).idle();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /** Ends the pending layout animations of shown view groups, as drawing them would. */
    private static void frame(View v) {
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        Animation.AnimationListener l = g.getLayoutAnimationListener();
        if (l != null && g.isShown() && g.getLayoutAnimation() != null) {
            g.setLayoutAnimationListener(null);
            l.onAnimationStart(null);
            l.onAnimationEnd(null);
        }
        for (int i = 0; i < g.getChildCount(); i++) frame(g.getChildAt(i));
    }

    /** The texts of the visible text views under v, space separated. */
    public static String text(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    public static String text(Activity act) {
        return text(act.getWindow().getDecorView());
    }

    /** The shown row of a list whose texts contain s, or null. */
    public static View row(AdapterView<?> list, String s) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(s)) return list.getChildAt(i);
        }
        return null;
    }

    /** The view under v with exactly the text s, or null. */
    public static View find(View v, String s) {
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), s);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Writes a file of the given size, making its folders. */
    public static File file(File f, int size) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** The texts that a custom view draws on its canvas. */
    public static List<String> drawn(View v) {
        final List<String> out = new ArrayList<>();
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        };
        v.draw(c);
        return out;
    }
}
