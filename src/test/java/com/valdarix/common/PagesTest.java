/*
 * Opens the SDK's feedback, privacy and user-agreement pages from a running AppActivity under
 * Robolectric, then checks the URL each WebView loads and how each page handles load failures and
 * keys. Each VALDARIXConfigure call only records an activity start on the game. lastStarted takes
 * that Intent and clears the queue, and the test or openedPage then builds the target activity
 * from it. Load errors do not come from a network: failLoad hands a built request and error
 * straight to the WebViewClient the page installed. find walks the view tree depth first to reach
 * the WebView, or a TextView by its text.
 */
package com.valdarix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fingertip.zlzq.mi.R;
import com.valdarix.AppTestBase;
import com.valdarix.feedback.FeedBackAct;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;

/** The SDK's pages for the game: feedback, privacy policy and user agreement, and the licence text. */
public class PagesTest extends AppTestBase {

    @Test
    public void feedbackPrivacyTermsAndLicencePagesForTheGame() throws Exception {
        // setup() takes AppActivity through create, start and resume, so the game's launch work
        // has run before any page is asked for.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

        // Feedback: FeedBackAct loads the feedback URL built from the device and app values.
        VALDARIXConfigure.showFeedback(game);
        // Robolectric only records the started Intent and does not launch it, so the test builds
        // FeedBackAct from that Intent below.
        Intent intent = lastStarted(game);
        assertEquals(FeedBackAct.class.getName(), intent.getComponent().getClassName());
        // The controller is kept, not just the activity, because the pause and resume step below
        // needs it.
        ActivityController<FeedBackAct> feedbackScreen = Robolectric.buildActivity(FeedBackAct.class, intent).setup();
        FeedBackAct feedback = feedbackScreen.get();
        WebView web = find(feedback.findViewById(android.R.id.content), WebView.class);
        // The shadow remembers the last URL passed to loadUrl, so no request is made; parsing it
        // as a Uri gives each query parameter by name.
        String url = shadowOf(web).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        // indexOf returns -1 when there is no '?', and substring then throws, so this line also
        // requires a query string.
        assertEquals("https://feedback.vendor.example/FeedbackServer/feedback/new.do",
                url.substring(0, url.indexOf('?')));
        assertEquals(UserApp.getDeviceId(false), uri.getQueryParameter("deviceid"));
        assertEquals("YOUR_DBT_APP_KEY", uri.getQueryParameter("appid"));
        assertEquals("com.fingertip.zlzq.mi", uri.getQueryParameter("pkgid"));
        assertEquals("1.0", uri.getQueryParameter("appver"));
        assertEquals("1.0", uri.getQueryParameter("devver"));
        // The device model is four Build fields joined by commas in this order; the expected
        // string is built from the emulated device's fields, not fixed text.
        assertEquals(Build.MANUFACTURER + "," + Build.PRODUCT + "," + Build.BRAND + "," + Build.MODEL,
                uri.getQueryParameter("devicemodel"));
        assertEquals("1", uri.getQueryParameter("os"));
        assertEquals(Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE, uri.getQueryParameter("osver"));
        assertEquals("xiaomi", uri.getQueryParameter("chnl"));
        assertEquals("en", uri.getQueryParameter("lang"));
        assertEquals("0", uri.getQueryParameter("isroot"));
        // Back from another app, the loaded page is not reloaded, so what the user typed stays.
        feedbackScreen.pause().resume();
        // pause().resume() plays leaving and coming back; a reload count of zero shows the resume
        // did not call reload on the WebView.
        assertEquals(0, shadowOf(web).getReloadInvocations());
        // The page fails to load: the retry panel replaces it; a tap retries and a loaded page removes it.
        String netError = feedback.getString(R.string.valdarix_net_error);
        // Before any error, no TextView under the content root carries the network-error string,
        // so findText returns null.
        assertNull(findText(feedback, netError));
        failMainFrame(web, url);
        TextView panelText = findText(feedback, netError);
        assertNotNull(panelText);
        // The WebView is GONE while the panel shows, so the panel takes its place rather than
        // covering it.
        assertEquals(View.GONE, web.getVisibility());
        ((View) panelText.getParent()).performClick();
        // onPageFinished is called by hand to play a successful retry; it is this callback that
        // must remove the panel and show the WebView again.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(findText(feedback, netError));
        assertEquals(View.VISIBLE, web.getVisibility());

        // Privacy policy and user agreement: the online pages from online config, the bundled ones offline.
        assertTrue(GameHost.settle(15000, () -> !TextUtils.isEmpty(BaseActivityHelper.getOnlineConfigParams("TermsServiceUrl"))));
        VALDARIXConfigure.jumpToPrivacyPolicyView(game);
        WebView privacy = openedPage(game);
        assertEquals(server.baseUrl() + "privacy.html", shadowOf(privacy).getLastLoadedUrl());
        failMainFrame(privacy, server.baseUrl() + "privacy.html");
        // A main-frame failure of the online page makes the same WebView load the bundled asset
        // copy.
        assertEquals("file:///android_asset/privacy.html", shadowOf(privacy).getLastLoadedUrl());
        VALDARIXConfigure.jumpToUserAgreementView(game);
        // The user agreement loads terms.html online, while its bundled copy, checked below, is a
        // different file.
        assertEquals(server.baseUrl() + "terms.html", shadowOf(openedPage(game)).getLastLoadedUrl());

        // The online privacy page: a sub-resource that fails keeps the page; keys other than Back go on to the system.
        Intent online = new Intent(game, WebviewAct.class)
                .putExtra("onlineUrl", server.baseUrl() + "privacy.html")
                .putExtra("offlineUrl", "file:///android_asset/privacy.html");
        // WebviewAct is built straight from an Intent with both extras, so this part does not
        // depend on VALDARIXConfigure or online config.
        WebviewAct page = Robolectric.buildActivity(WebviewAct.class, online).setup().get();
        WebView pageWeb = find(page.findViewById(android.R.id.content), WebView.class);
        // false marks a sub-resource error; the last loaded URL stays the online page, so no
        // switch to the bundled copy happened.
        failLoad(pageWeb, server.baseUrl() + "logo.png", false);
        assertEquals(server.baseUrl() + "privacy.html", shadowOf(pageWeb).getLastLoadedUrl());
        // Volume keys return false from both onKeyDown and onKeyUp, which leaves them to the
        // system.
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(page.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back returns true on both down and up, so the page consumes it.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

        // Offline: the bundled pages.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With the active network info set to null, each page loads its bundled asset instead of
        // the online address.
        VALDARIXConfigure.jumpToPrivacyPolicyView(game);
        assertEquals("file:///android_asset/privacy.html", shadowOf(openedPage(game)).getLastLoadedUrl());
        VALDARIXConfigure.jumpToUserAgreementView(game);
        // The offline user agreement is xieyi.html, not terms.html.
        assertEquals("file:///android_asset/xieyi.html", shadowOf(openedPage(game)).getLastLoadedUrl());

        // The game's licence text (banhao.txt).
        assertEquals("著作权人：本游戏开发者\n出版单位：（占位）\n审批文号：（占位）\n", VALDARIXConfigure.getGameBanhao());
    }

    /** Runs the WebviewAct the last call started; returns its WebView. */
    private static WebView openedPage(Activity game) {
        // Fails unless the last start targeted WebviewAct, so a call that opened another screen is
        // caught here.
        Intent intent = lastStarted(game);
        assertEquals(WebviewAct.class.getName(), intent.getComponent().getClassName());
        WebviewAct page = Robolectric.buildActivity(WebviewAct.class, intent).setup().get();
        return find(page.findViewById(android.R.id.content), WebView.class);
    }

    /** A main-frame load error, reported to the page's WebViewClient as the WebView does. */
    private static void failMainFrame(WebView web, String url) {
        failLoad(web, url, true);
    }

    /** A load error of the page itself or of one of its sub-resources, reported as the WebView does. */
    private static void failLoad(WebView web, String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary; the request is otherwise a plain GET with no
        // headers, gesture or redirect.
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Every failure is reported as a host lookup error, so a client that branches on the error
        // code only ever sees this one.
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The overload that takes a request is used, which lets the page tell main-frame errors
        // from sub-resource errors.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
    }

    /** The activity start recorded last (Robolectric hands them out newest first); forgets the older ones. */
    private static Intent lastStarted(Activity activity) {
        // Takes the first entry of the shadow's queue of started activities. It is null if nothing
        // was started, and the caller's getComponent then fails.
        Intent last = shadowOf(activity).getNextStartedActivity();
        // The empty loop drains the rest of the queue, so the next lastStarted sees only starts
        // made after this call.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // older starts
        }
        return last;
    }

    /**
     * Returns null when no TextView under the content root has exactly this text.
     */
    private static TextView findText(Activity activity, String text) {
        View found = find(activity.findViewById(android.R.id.content), TextView.class, text);
        return (TextView) found;
    }

    /**
     * With a null text any view of the type matches, so the first one in depth-first order is
     * returned.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // contentEquals compares characters, so styled text matches too. The cast to TextView only
        // happens for a non-null text, which only findText passes, with TextView.class.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        // Children are searched in index order and the first match in any subtree wins, so the
        // search is pre-order and depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached by a leaf that does not match, or by a group with no matching descendant.
        return null;
    }
}
