/*
 * Runs each job of the app by starting MainActivity with the launcher's intent in Robolectric and
 * going through the WebView and the Client that it joined.
 */
package online.bravetix.go.pressall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric supplies shadow Android classes, so the WebView and its history can be driven and
 * inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tests expect the activity to load this URL first and the client to serve paths under it
     * from the bundled www assets.
     */
    private static final String START = "https://www.webapp-host.example/go/pressall/";

    private ActivityController<MainActivity> controller;

    /**
     * Runs before every test, so each test gets a freshly created, started and resumed activity.
     */
    @Before
    public void launch() {
        // Starts the activity with the launcher intent for the package, as the home screen would.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("online.bravetix.go.pressall");
        this.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Assumes the WebView is the first child of the content view; any other layout makes this cast
     * fail.
     */
    private WebView web() {
        ViewGroup content = this.controller.get().findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    /**
     * Reads the client that the activity installed, taken from the shadow of the WebView.
     */
    private WebViewClient client() {
        return shadowOf(web()).getWebViewClient();
    }

    /**
     * Builds a minimal GET request with a user gesture and no headers; only the URL and the
     * main-frame flag vary between tests.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * The path is relative to START and the request is always for the main frame, so "" asks for
     * the start URL itself.
     */
    private WebResourceResponse serve(String path) {
        return client().shouldInterceptRequest(web(), request(START + path, true));
    }

    @Test
    public void launchLoadsStartPageThroughClient() {
        WebView web = web();
        assertEquals(START, shadowOf(web).getLastLoadedUrl());
        assertTrue(client() instanceof Client);
        assertEquals(0xff14181c, shadowOf(web).getBackgroundColor());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
    }

    @Test
    public void startUrlServesBundledIndex() throws Exception {
        // The bare start URL must map to www/index.html and be returned byte for byte.
        WebResourceResponse page = serve("");
        assertEquals("text/html", page.getMimeType());
        byte[] bundled = this.controller.get().getAssets().open("www/index.html").readAllBytes();
        assertArrayEquals(bundled, page.getData().readAllBytes());
    }

    @Test
    public void assetsAreTypedByExtensionElseLeftToNetwork() {
        assertEquals("text/javascript", serve("a.js").getMimeType());
        assertEquals("text/css", serve("a.css").getMimeType());
        assertEquals("image/png", serve("a.png").getMimeType());
        // Null tells the WebView to fetch from the network itself; a missing asset, another host,
        // or a path outside /go/pressall/ all get null.
        assertNull(serve("missing.html"));
        assertNull(client().shouldInterceptRequest(web(),
                request("https://other.example/go/pressall/", true)));
        assertNull(client().shouldInterceptRequest(web(),
                request("https://www.webapp-host.example/members/", true)));
    }

    @Test
    public void navigationStaysInsideOrGoesToAnotherApp() {
        WebViewClient client = client();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // False lets the WebView load the page itself, so same-app pages stay inside.
        assertFalse(client.shouldOverrideUrlLoading(web(), request(START + "index.html", true)));
        // True means the client handled it by starting an ACTION_VIEW activity with the same URL.
        assertTrue(client.shouldOverrideUrlLoading(web(), request("https://other.example/", true)));
        Intent opened = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/", opened.getDataString());
        // Plain http is still reported as handled, but nothing is opened.
        assertTrue(client.shouldOverrideUrlLoading(web(), request("http://other.example/", true)));
        assertNull(app.getNextStartedActivity());
        // Subframe navigations are never overridden, even to other hosts.
        assertFalse(client.shouldOverrideUrlLoading(web(), request("https://other.example/", false)));
        // From here, starting an activity with no matching handler throws, so the client must
        // handle that failure and still return true.
        app.checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web(), request("https://other.example/", true)));
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        // Builds a two-entry history without loading anything.
        shadowOf(web()).pushEntryToHistory(START);
        shadowOf(web()).pushEntryToHistory(START + "next.html");
        // The first back press steps back in the WebView; the second, with no history left,
        // finishes the activity.
        this.controller.get().onBackPressed();
        assertEquals(START, web().getUrl());
        assertFalse(this.controller.get().isFinishing());
        this.controller.get().onBackPressed();
        assertTrue(this.controller.get().isFinishing());
    }

    @Test
    public void historySurvivesRotation() {
        shadowOf(web()).pushEntryToHistory(START);
        shadowOf(web()).pushEntryToHistory(START + "next.html");
        // Destroys and rebuilds the activity as a rotation would; web() then finds the new
        // WebView, which must have its history restored.
        this.controller.recreate();
        assertEquals(START + "next.html", web().getUrl());
        assertTrue(web().canGoBack());
    }
}
