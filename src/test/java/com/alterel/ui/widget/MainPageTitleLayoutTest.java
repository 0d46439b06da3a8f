/*
 * Puts MainPageTitleLayout in a plain activity and opens each item of its popup menu in turn:
 * Settings (for a result), About, which shows the package version, and Help, which loads the FAQ
 * page from a local stub server. The privacy and licence launches of LocalWebActivity both load
 * the bundled terms.html asset. tap opens the menu, checks the item's label and clicks it, so each
 * check uses the latest popup window.
 */
package com.alterel.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.settings.CnAboutActivity;
import com.alterel.settings.LocalWebActivity;
import com.ixvatra.security.main.NewSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;

import stubserver.FaqServer;

@RunWith(RobolectricTestRunner.class)
public class MainPageTitleLayoutTest {

    @Test
    public void menuItemsOpenTheirPages() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(new MainPageTitleLayout(host));

        tap(host, R.id.main_menu_setting, "Settings");
        // Settings is started for a result with request code 104.
        ShadowActivity.IntentForResult settings = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(NewSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(104, settings.requestCode);

        tap(host, R.id.main_menu_about, "About");
        Activity about = Robolectric.buildActivity(CnAboutActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The About page must show the package's versionName, which is "1.0.0" here.
        String version = host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName;
        assertEquals("1.0.0", version);
        assertEquals(version, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        tap(host, R.id.main_menu_introduce, "Help");
        Intent help = shadowOf(host).getNextStartedActivity();
        // The Help intent carries FOR_HELP in its "launch" extra.
        assertEquals(LocalWebActivity.FOR_HELP, help.getIntExtra("launch", -1));
        // Help shows the FAQ server's page (its stand-in here) with the app's questions
        FaqServer faq = new FaqServer(0);
        faq.start();
        // The URL is committed before LocalWebActivity is built so that it reads this server's
        // address, with the port read back from getPort.
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putString(LocalWebActivity.KEY_FAQ_SERVER_URL, "http://127.0.0.1:" + faq.getPort() + "/faq").commit();
        Activity page = Robolectric.buildActivity(LocalWebActivity.class, help).setup().get();
        // Robolectric's WebView only records the URL, so the test fetches that URL itself. The
        // finally block stops the server even when the fetch or the assertion fails.
        try (InputStream in = new URL(shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("What does Junk Clean remove?"));
        } finally {
            faq.stop();
        }

        // privacy (from the settings page) and licence: the app's licence page from its assets
        for (int launch : new int[] {LocalWebActivity.FOR_PRIVACY, LocalWebActivity.FOR_USER_LICENSE}) {
            Activity web = Robolectric.buildActivity(LocalWebActivity.class,
                    new Intent(host, LocalWebActivity.class).putExtra("launch", launch)).setup().get();
            assertFalse(web.isFinishing());
            assertEquals("file:///android_asset/terms.html", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        }
        // The asset is read directly to show that the page it loads is the licence text.
        assertTrue(new String(host.getAssets().open("terms.html").readAllBytes(), "UTF-8").contains("License"));
    }

    /**
     * Each call opens the menu again and reads the newest popup, so taps do not reuse a dismissed
     * window.
     */
    private static void tap(Activity host, int item, String label) {
        host.findViewById(R.id.menu_layout).performClick();
        TextView tv = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
        assertEquals(label, tv.getText().toString());
        tv.performClick();
    }
}
