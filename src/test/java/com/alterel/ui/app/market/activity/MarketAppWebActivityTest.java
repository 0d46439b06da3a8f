/*
 * Checks how the market web screen's WebViewClient routes links. The screen is started through
 * startActivityForCMKnowledge from a plain host activity, and the captured intent builds it. The
 * client taken from the shadow WebView is then asked about two URLs: a link under the same host
 * stays in the WebView, while a link to another host is taken over and leaves as an ACTION_VIEW
 * intent carrying that URL.
 */
package com.alterel.ui.app.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketAppWebActivityTest {

    @Test
    public void linkToAnotherSiteOpensInTheBrowserAndNotBesideTheBridge() {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        MarketAppWebActivity.startActivityForCMKnowledge(host, "https://help.example.com/tips",
                "Tips", "", "", "Tips");
        Intent start = shadowOf(host).getNextStartedActivity();
        MarketAppWebActivity act = Robolectric.buildActivity(MarketAppWebActivity.class, start).setup().get();
        WebView web = (WebView) act.getMainWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();

        // false means the WebView loads the URL itself; true means the client handled it instead.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://help.example.com/tips/2"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example.org/page"));
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example.org/page", browser.getDataString());
    }
}
