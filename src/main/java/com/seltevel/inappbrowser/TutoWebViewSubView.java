/*
 * Shows a WebView panel over the host activity's content view, placed by margins, loads URLs or
 * HTML into it and passes page events to EventDispatcher's listener. The panel is inflated lazily
 * by the first show, so loadUrl and loadHtml calls made before that are held in openUrl and
 * openHtml and replayed by show. Every view operation is posted with runOnUiThread, so callers may
 * use any thread and the calls run in the order they were posted.
 */
package com.seltevel.inappbrowser;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.seltevel.inappbrowser.data.DisplayOptions;
import com.seltevel.inappbrowser.data.JavascriptBridge;
import com.seltevel.inappbrowser.data.Rect;
import com.seltevel.inappbrowser.unity.EventDispatcher;

import java.nio.charset.StandardCharsets;

public class TutoWebViewSubView {
    /**
     * Static, so all instances share it; only onPageFinished reads it, to decide whether input
     * elements get disabled.
     */
    private static DisplayOptions display_options = DisplayOptions.getDefault();
    private WebView web_view;

    private View view_panel;
    private final Activity parent_activity;
    private final ViewGroup root_view;
    private boolean isOpen;
    /**
     * Makes initLayout run once, so hide followed by show reattaches the same panel and WebView
     * instead of inflating new ones.
     */
    private boolean initialized = false;
    /**
     * Set by onReceivedError and read by the next onPageFinished, so a failed load reports only
     * the error event and not also a finished event.
     */
    private boolean received_error = false;
    /**
     * Only the latest request is kept, since each loadUrl or loadHtml before the first show
     * overwrites it.
     */
    private String openUrl = null;
    private String openHtml = null;

    public TutoWebViewSubView(Activity parent_activity) {
        this.parent_activity = parent_activity;

        root_view = parent_activity.findViewById(android.R.id.content);

        isOpen = false;
    }

    private void initLayout() {
        if (initialized)
            return;

        initialized = true;

        LayoutInflater inflater = parent_activity.getLayoutInflater();
        // With a null root the panel is inflated detached and the attach flag has no effect; show
        // adds it to root_view later.
        view_panel = inflater.inflate(R.layout.browser_subview, null, true);
        web_view = view_panel.findViewById(R.id.BrowserSubviewWebView);

        setWebClient();
    }

    private void setWebClient() {
        if (web_view == null) {
            Log.e("TutoWebViewSubView", "WEB VIEW is null");
            return;
        }

        // Remote debugging of page contents is turned on only when the app carries the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled((parent_activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings settings = web_view.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);

        web_view.setWebChromeClient(new WebChromeClient());

        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes this WebView load every navigation itself instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.d("SubView", "Started: " + url);

                if (EventDispatcher.event_listener != null)
                    EventDispatcher.event_listener.onBrowserStartedLoading(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.d("SubView", "Finished: " + url);

                // Runs after every finished load while the option is off, so inputs added to the
                // page after this point stay enabled.
                if (!display_options.input_html_tags_enabled)
                    web_view.evaluateJavascript("document.querySelectorAll(\"input\").forEach(x => x.disabled = true)", null);

                if (EventDispatcher.event_listener != null && !received_error)
                    EventDispatcher.event_listener.onBrowserFinishedLoading(url);

                // Cleared here so one error does not suppress the finished event of a later load.
                received_error = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Log.e("SubView", "Error: " + description);

                if (EventDispatcher.event_listener != null)
                    EventDispatcher.event_listener.onBrowserFinishedLoadingWithError(failingUrl, description);

                received_error = true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // The status code is passed as a string, for example "404".
                if (EventDispatcher.event_listener != null) EventDispatcher.event_listener.onBrowserHttpResponse(request.getUrl().toString(), String.valueOf(errorResponse.getStatusCode()));

            }
        });

        // Pages reach the bridge as window.jsinterface from their own script.
        web_view.addJavascriptInterface(new JavascriptBridge(), "jsinterface");
    }

    public void show(Rect rect) {
        parent_activity.runOnUiThread(() -> {
            initLayout();

            // Margins are applied before the buffered content loads; resize needs web_view, which
            // initLayout has just created.
            resize(rect);

            if (openUrl != null) {
                web_view.loadUrl(openUrl);
                openUrl = null;
            }

            if (openHtml != null) {
                // Base64 of the UTF-8 bytes keeps characters such as '#' and '%' in the HTML from
                // being read as URL syntax; NO_WRAP keeps line breaks out of the data.
                web_view.loadData(Base64.encodeToString(openHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html", "base64");
                openHtml = null;
            }

            // The check keeps a second show without a hide from adding the panel to root_view
            // twice.
            if (view_panel.getParent() == null)
                root_view.addView(view_panel);
            isOpen = true;
        });
    }

    public void hide(boolean clear_cache) {
        parent_activity.runOnUiThread(() -> {

            // Clearing applies only once show has created the WebView; without clear_cache the
            // history and cache last until the next show.
            if (web_view != null && clear_cache) {
                web_view.clearHistory();
                web_view.clearFormData();
                web_view.clearCache(true);
            }

            root_view.removeView(view_panel);
            isOpen = false;
        });
    }

    public void resizeOnMainThread(Rect rect) {
        parent_activity.runOnUiThread(() -> resize(rect));
    }

    private void resize(Rect rect) {
        if (web_view == null)
            return;

        // Margins take effect through the RelativeLayout params of the inflated layout, e.g.
        // marginLeft 20 and marginTop 100 put the WebView 20 px from the left and 100 px from the
        // top.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web_view.getLayoutParams();

        if (params != null) {
            params.leftMargin = rect.marginLeft;
            params.rightMargin = rect.marginRight;
            params.topMargin = rect.marginTop;
            params.bottomMargin = rect.marginBottom;
            web_view.setLayoutParams(params);
        }
    }

    public void loadUrl(String url) {
        parent_activity.runOnUiThread(() -> {
            // Before the first show the URL is kept in openUrl and loaded when the panel appears.
            if (web_view != null)
                web_view.loadUrl(url);
            else
                openUrl = url;
        });
    }

    public void loadHtml(String html) {
        parent_activity.runOnUiThread(() -> {
            if (web_view != null)
                web_view.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html", "base64");
            else
                openHtml = html;
        });
    }

    public void executeJs(String js) {
        parent_activity.runOnUiThread(() -> {
            // Unlike loadUrl and loadHtml, script sent before the first show is not buffered and
            // never runs.
            if (web_view != null)
                web_view.evaluateJavascript(js, null);
        });
    }

    public boolean isVisible() {
        // Changes only when the posted show or hide task runs, so right after a call from another
        // thread it can still hold the old value.
        return isOpen;
    }
}
