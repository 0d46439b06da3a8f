/*
 * Drives the feedback screen end to end against a local HTTP server. Send validates the fields and
 * starts LocalService with the report. The test runs that service by hand and polls until the
 * screen shows a toast. The server URL is stored in default SharedPreferences, where LocalService
 * reads it, and tests repoint it at a stopped server, a non-JSON page or no reply at all. After
 * each failure Send must be enabled again and the screen must stay open.
 */
package com.alterel.functionfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.alterel.boost.R;
import com.alterel.functionactivity.FeedBackActivity;
import com.alterel.service.LocalService;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.FeedbackServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackFragmentTest {
    /**
     * The Robolectric application shared by every test; its cache dir holds the server's received
     * files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started anew before each test and stopped after it.
     */
    private FeedbackServer server;
    /**
     * Reassigned when a test reopens the screen.
     */
    private Activity act;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; getPort below gives the chosen one.
        server = new FeedbackServer(0, new File(app.getCacheDir(), "server"));
        server.start();
        // Setting this key points the upload service at the stub server instead of the real
        // address.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(LocalService.KEY_FEEDBACK_SERVER_URL,
                "http://127.0.0.1:" + server.getPort() + "/feedback").commit();
        // opened as MainPageTitleLayout's Feedback item opens it
        act = Robolectric.buildActivity(FeedBackActivity.class, FeedBackActivity.getLaunchIntent(app)).setup().get();
        // Lets the fragment finish any setup posted to the main looper before a test clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Stopped here even if a test already stopped it.
        server.stop();
    }

    private void type(int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** Runs the upload service that Send started, as Android would, and waits for the screen's answer. */
    private void runUpload(String expectedToast) throws Exception {
        // Send only starts the service; Robolectric records the start without running it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocalService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers one start command (flags 0, start id 1) with the
        // recorded intent.
        Robolectric.buildService(LocalService.class, started).create().startCommand(0, 1);
        // Polls for the expected toast at most 500 times, 20 ms apart (about 10 s), idling the
        // main looper so answers posted from the upload can run.
        for (int i = 0; i < 500 && !expectedToast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with the toast actually shown if the expected one never appeared.
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendWithImageReachesServerAndFailureAllowsRetry() throws Exception {
        // the user picks one image for the first slot
        File picked = new File(Environment.getExternalStorageDirectory(), "shot.png");
        // A 900 x 700 opaque image gives the screen a real picture to load and encode.
        Bitmap bmp = Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Saved as lossless PNG; the server must still receive a JPEG.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the fragment numbers its image slots 0..2 (their view ids)
        FeedbackAddView slot = act.findViewById(0);
        // Clicking an empty slot starts an image picker for result.
        slot.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picker's answer is a file URI to the saved PNG.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertFalse(slot.isEmpty());

        type(R.id.edit_des, "Boost freezes");
        type(R.id.edit_connect, "me@example.org");
        View send = act.findViewById(R.id.btn_commit);
        send.performClick();
        // Send is disabled while the upload is under way, so a second tap cannot start a second
        // one.
        assertFalse(send.isEnabled());
        runUpload(app.getString(R.string.feedback_success));
        // On success the screen closes.
        assertTrue(act.isFinishing());
        assertEquals(1, server.getReceived().size());
        FeedbackServer.Received got = server.getReceived().get(0);
        assertEquals("Boost freezes", got.content);
        assertEquals("me@example.org", got.contact);
        assertEquals(1, got.files.size());
        byte[] jpeg = Files.readAllBytes(got.files.get(0).toPath());
        // The upload is a JPEG, shown by its first two bytes 0xFF 0xD8, so the picked PNG was
        // re-encoded.
        assertTrue(jpeg.length > 100 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);

        // with the server stopped the screen tells of the failure and Send works again
        server.stop();
        // A fresh screen, which must offer the contact given on the last send.
        act = Robolectric.buildActivity(FeedBackActivity.class, FeedBackActivity.getLaunchIntent(app)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.edit_des, "Again");
        assertEquals("me@example.org", ((EditText) act.findViewById(R.id.edit_connect)).getText().toString());
        send = act.findViewById(R.id.btn_commit);
        send.performClick();
        // The stopped server makes the upload fail, so the failure toast is expected.
        runUpload(app.getString(R.string.feedback_fail));
        assertTrue(send.isEnabled());
        // The progress view is hidden again once the failure is handled.
        assertEquals(View.GONE, act.findViewById(R.id.progress).getVisibility());
        assertFalse(act.isFinishing());
    }

    @Test
    public void emptyContactAsksForOneAndSendsNothing() {
        type(R.id.edit_des, "Boost freezes");
        act.findViewById(R.id.btn_commit).performClick();
        // Without a contact the screen asks for one with a toast instead of sending.
        assertEquals(app.getString(R.string.feedback_no_contact), ShadowToast.getTextOfLatestToast());
        // No service start is recorded, so nothing was uploaded.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(act.findViewById(R.id.btn_commit).isEnabled());
    }

    @Test
    public void timeoutLetsSendAgain() {
        type(R.id.edit_des, "Boost freezes");
        type(R.id.edit_connect, "me@example.org");
        View send = act.findViewById(R.id.btn_commit);
        send.performClick();
        // The service start is only recorded and never run, so no answer ever comes.
        assertNotNull(shadowOf(app).getNextStartedService());
        // no answer within the screen's timeout
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
    }

    @Test
    public void replyThatIsNotJsonShowsFailureAndLetsSendAgain() throws Exception {
        // the feedback address answers with a web page instead of the server's JSON
        StubServer page = new StubServer(0, app.getCacheDir(), "/feedback") {
            @Override
            protected void handle(HttpExchange ex) throws IOException {
                byte[] out = "<html>Please sign in</html>".getBytes(StandardCharsets.UTF_8);
                // The length is sent up front so the body is exactly these bytes.
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        };
        page.start();
        // The finally block stops the page server even when an assertion fails.
        try {
            // This overrides the URL setUp stored, pointing the service at the HTML page.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(LocalService.KEY_FEEDBACK_SERVER_URL,
                    "http://127.0.0.1:" + page.getPort() + "/feedback").commit();
            type(R.id.edit_des, "Boost freezes");
            type(R.id.edit_connect, "me@example.org");
            View send = act.findViewById(R.id.btn_commit);
            send.performClick();
            // A body that is not the server's JSON counts as a failure, not a success.
            runUpload(app.getString(R.string.feedback_fail));
            assertTrue(send.isEnabled());
            assertFalse(act.isFinishing());
        } finally {
            page.stop();
        }
    }
}
