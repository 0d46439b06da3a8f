/*
 * Drives the in-app update flow end to end under Robolectric against a local UpdateServer, which
 * serves version.ini and the APK from a cache folder. Before each test, setUp points the update
 * preference at that server, agrees on the welcome screen, and places the title menu on a plain
 * activity, where chooseUpdate picks Update. The check and the download run off the main thread,
 * so the tests poll: they sleep, run the main looper, and inspect the latest dialog or started
 * activity until it matches or 300 rounds pass. One test covers a newer version handed to the
 * package installer, and the other covers an up-to-date answer and a stopped server.
 */
package com.ixvatra.security.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.ui.widget.MainPageTitleLayout;
import com.ixvatra.security.main.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stubserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateUIHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File serverDir = new File(app.getCacheDir(), "update-server");
    private UpdateServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        serverDir.mkdirs();
        // The preference URL below is built from getPort() after start, so it uses the port the
        // server reports rather than the 0 passed here.
        server = new UpdateServer(0, serverDir);
        server.start();
        // commit() writes synchronously, so the URL is stored before the update flow reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(UpdateManager.PREF_SERVER_URL, "http://127.0.0.1:" + server.getPort() + "/update/").commit();
        // a new user agrees on the welcome screen; the main screen's title bar holds the menu with Update
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.agree_btn).performClick();
        // chooseUpdate looks up the menu through this activity, so its content must be the title
        // layout.
        main = Robolectric.buildActivity(Activity.class).setup().get();
        main.setContentView(new MainPageTitleLayout(main));
    }

    @After
    public void tearDown() {
        // Stopping the server here lets the next test's setUp start a fresh one. The second test
        // may already have stopped it.
        server.stop();
    }

    /**
     * For example, versionIni(2, "1.0.1", 307200) writes an [alterel.apk] section whose path
     * points at the APK file placed in serverDir.
     */
    private void versionIni(int versionCode, String version, long size) throws Exception {
        Files.write(new File(serverDir, "version.ini").toPath(), ("[alterel.apk]\nversion=" + version + "\nversioncode="
                + versionCode + "\nsize=" + size + "\npath=alterel.apk\ndesc=Faster boost\n").getBytes("UTF-8"));
    }

    /** The user opens the title menu and chooses Update. */
    private void chooseUpdate() {
        main.findViewById(R.id.menu_layout).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.main_menu_update).performClick();
    }

    /** Lets the background work and the main thread run until the latest dialog matches. */
    private Dialog awaitDialog(Predicate<Dialog> what) throws Exception {
        // Each round sleeps so the background work gets real time, then runs the main looper and
        // advances its clock by 100 ms so delayed posts also fire.
        for (int i = 0; i < 300; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && what.test(d)) return d;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // On timeout, the latest dialog's message, title and failure text are put into the error
        // to show what appeared instead.
        throw new AssertionError("dialog not shown; latest: " + d + " " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() + " " + shadowOf((AlertDialog) d).getTitle() + " " + text(d, R.id.fail_description): ""));
    }

    private static String text(Dialog d, int id) {
        TextView v = d.findViewById(id);
        // A null result means the dialog has no view with that id, and the wait predicates use
        // this to tell the confirm, result and failure dialogs apart.
        return v == null ? null : v.getText().toString();
    }

    @Test
    public void newerVersionDownloadsAndOpensInstaller() throws Exception {
        // The fixed seed makes the 307200 random bytes the same on every run. That is 300 KB,
        // which is why the info text is expected to contain "300".
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        Files.write(new File(serverDir, "alterel.apk").toPath(), apk);
        versionIni(2, "1.0.1", apk.length);
        // the storage of the app's external files, with 2 GB free
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1_000_000, 500_000, 500_000);

        chooseUpdate();
        // The dialog that shows update_info is the confirmation, which appears only after
        // version.ini has been fetched.
        Dialog dlg = awaitDialog(d -> text(d, R.id.update_info) != null);
        String info = text(dlg, R.id.update_info);
        // Passing info as the message shows the actual text if it lacks the current version, the
        // new version or the size.
        assertTrue(info, info.contains("1.0.0") && info.contains("1.0.1") && info.contains("300"));

        ((AlertDialog) dlg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        // getNextStartedActivity removes each intent it returns, so started activities other than
        // the ACTION_VIEW installer are skipped and dropped.
        for (int i = 0; i < 300 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install = next;
        }
        assertNotNull("installer not started", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getScheme()); // the installer may read it (Android 7 and later)
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying through the content resolver checks that the URI resolves and that its reported
        // size equals the served APK.
        try (Cursor c = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst()); // the app's FileProvider serves the downloaded APK under that URI
            assertEquals(apk.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The URI's last segment names the downloaded file in the external "update" folder, and
        // its bytes must match what the server sent.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getExternalFilesDir("update"), install.getData().getLastPathSegment()).toPath()));
    }

    @Test
    public void sameVersionIsUpToDateAndServerDownFails() throws Exception {
        versionIni(1, "1.0.0", 1000);
        chooseUpdate();
        // The check uses startsWith because the message may carry more text after the up-to-date
        // string.
        Dialog dlg = awaitDialog(d -> !TextUtils.isEmpty(shadowOf((AlertDialog) d).getMessage()));
        assertTrue(shadowOf((AlertDialog) dlg).getMessage().toString(), shadowOf((AlertDialog) dlg).getMessage().toString()
                .startsWith(app.getString(R.string.update_result_failed_current_ver_latest)));
        // Dismissing makes isShowing false, so this dialog cannot satisfy the next wait even while
        // it is still the latest one.
        dlg.dismiss();

        // With the server stopped, the request cannot connect, and the flow must show the network
        // failure text.
        server.stop();
        chooseUpdate();
        dlg = awaitDialog(d -> text(d, R.id.fail_description) != null);
        assertEquals(app.getString(R.string.update_failed_by_network2), text(dlg, R.id.fail_description));
    }
}
