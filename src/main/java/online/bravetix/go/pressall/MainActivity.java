/*
 * Hosts one full-screen WebView that uses Client for asset serving and navigation rules, and
 * enables JavaScript and storage for the pages. It loads the PressAll start page or restores saved
 * history, and the back key walks that history before leaving.
 */
package online.bravetix.go.pressall;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The MainActivity class instantiates the WebView, assigns various WebViewClient and WebChromeClient objects,
 * loads some starting content and controls the saving and restoring of the WebView state due to Activity
 * lifecycle events such as rotation of device.
 */
public class MainActivity extends Activity {
    private WebView web;

    @Override
    public void onBackPressed() {
        // Steps back through page history first, so back only exits at the first page.
        if (this.web.canGoBack()) {
            this.web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle state) {

        super.onCreate(state);

        this.web = new WebView(this);

        // Fully opaque ARGB color, shown until the page paints.
        this.web.setBackgroundColor(0xff14181c);

        WebSettings ws = this.web.getSettings();
        this.web.setWebViewClient(new Client(getAssets()));
        this.web.setWebChromeClient(new WebChromeClient());

        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setMediaPlaybackRequiresUserGesture(false);

        setContentView(this.web);

        // restoreState returns null when the bundle has no saved WebView state, so a fresh start
        // loads the start URL.
        if (state == null || this.web.restoreState(state) == null) {
            this.web.loadUrl("https://www.webapp-host.example/go/pressall/");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Pairs with restoreState in onCreate so history survives rotation.
        this.web.saveState(state);
    }
}
