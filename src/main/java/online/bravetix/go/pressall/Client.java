/*
 * Serves the PressAll pages from the app's bundled assets instead of the network, and keeps
 * top-level navigation inside the PressAll path and the members area. shouldInterceptRequest turns
 * a request URL into an asset path under www/ and picks a MIME type from the file extension.
 * shouldOverrideUrlLoading decides, for main-frame loads only, whether the WebView may continue or
 * the URL goes to an external app.
 */
package online.bravetix.go.pressall;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Client class patches WebViewClient to serve html, JS, CSS and PNG files under the PressAll
 * folder from the app's bundled assets rather than requesting those resources from the network.
 *
 * This class also blocks main-frame navigation to URLs outside of the PressAll folder and the
 * members area; such https URLs are handed to an external app instead.
 */
public class Client extends WebViewClient {
    /**
     * Set once by the constructor and used to open every intercepted asset.
     */
    private final AssetManager am;

    public Client(AssetManager am) {
        this.am = am;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Returning null lets the WebView fetch the resource from the network as usual.
        if (!"www.webapp-host.example".equals(uri.getHost())) {
            return null;
        }

        String path = uri.getPath();
        if (!(path != null && path.startsWith("/go/pressall/"))) {
            return null;
        }

        // Example: "/go/pressall/css/site.css" gives "css/site.css", opened as "www/css/site.css"
        // with type text/css.
        String relPath = path.substring("/go/pressall/".length());
        if (relPath.length() == 0) {
            relPath = "index.html";
        }

        // Any extension not tested below, including .html, is sent as text/html.
        String type = "text/html";
        if (relPath.endsWith(".js")) {
            type = "text/javascript";
        }
        if (relPath.endsWith(".css")) {
            type = "text/css";
        }
        if (relPath.endsWith(".png")) {
            type = "image/png";
        }

        String resPath = "www/" + relPath;

        InputStream in;
        try {
            in = am.open(resPath);
        } catch (IOException e) {
            // A missing asset falls back to a normal network load.
            return null;
        }

        return new WebResourceResponse(type, "utf-8", in);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Subframe loads are never blocked here.
        if (request.isForMainFrame()) {
            Uri uri = request.getUrl();
            String str = uri.toString();

            if (!str.startsWith("https://www.webapp-host.example/go/pressall/")
                    && !str.startsWith("https://www.webapp-host.example/members/")) {
                // URLs that are not https, such as http or custom schemes, are dropped without
                // opening anything.
                if (str.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    Context context = view.getContext();
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                // True cancels the load in this WebView whether or not an external app was found.
                return true;
            }
        }
        return false;
    }
}
