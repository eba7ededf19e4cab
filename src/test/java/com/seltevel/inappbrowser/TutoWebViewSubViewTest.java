/*
 * Exercises TutoWebViewSubView under Robolectric, with a real Activity and the WebView shadow
 * recording loads, JavaScript and clear calls. Calls made before show are expected to be queued,
 * and show attaches the web view under the content view at the given margins. Events are captured
 * by installing a dynamic proxy as the static EventDispatcher listener, which @After resets so no
 * test leaks a listener into the next. The web view is looked up by id on each access because hide
 * detaches it.
 */
package com.seltevel.inappbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.seltevel.inappbrowser.data.JavascriptBridge;
import com.seltevel.inappbrowser.data.Rect;
import com.seltevel.inappbrowser.unity.BrowserEventListener;
import com.seltevel.inappbrowser.unity.EventDispatcher;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TutoWebViewSubViewTest {
    private static final String URL = "https://example.com/";
    /**
     * JUnit builds a new instance of this class per test, so each test gets its own Activity and
     * sub-view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TutoWebViewSubView sub_view = new TutoWebViewSubView(activity);
    /**
     * Each entry is a listener method name followed by its argument list, e.g.
     * onBrowserJSCallback[hello].
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void clearListener() {
        // The listener field is static, so one left set would outlive this test and catch the next
        // test's events.
        EventDispatcher.event_listener = null;
    }

    /**
     * Builds a JDK dynamic proxy that routes every interface call to the handler; used for the
     * listener and for a request stub.
     */
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    static String html(WebView web_view) {
        ShadowWebView.LoadData data = shadowOf(web_view).getLastLoadData();
        // The HTML reaches the shadow Base64 encoded, so it is decoded as UTF-8 before comparing;
        // null when no data load was recorded.
        return data == null ? null : new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private WebView webView() {
        // Returns null once hide has taken the view out of the Activity's hierarchy.
        return activity.findViewById(R.id.BrowserSubviewWebView);
    }

    private void listen() {
        EventDispatcher.event_listener = proxy(BrowserEventListener.class, (p, method, args) -> events.add(method.getName() + Arrays.asList(args)));
    }

    /**
     * Arms the shadow so the next loadUrl runs the client's page started and finished callbacks,
     * then idles the main Looper so anything posted to it runs before events are read.
     */
    private void pageLoad(String url) {
        shadowOf(webView()).performSuccessfulPageLoadClientCallbacks();
        sub_view.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts to RelativeLayout.LayoutParams, so this fails if the view is ever placed in another
     * layout type.
     */
    private static void assertMargins(WebView web_view, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web_view.getLayoutParams();
        assertEquals(Arrays.asList(left, top, right, bottom), Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
    }

    @Test
    public void showLoadsQueuedUrlUnderContentAtMargins() {
        sub_view.loadUrl(URL);
        sub_view.show(new Rect(1, 2, 3, 4));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Parent of the parent: the web view sits in a container that in turn is added to
        // android.R.id.content.
        assertSame(content, webView().getParent().getParent());
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
        assertMargins(webView(), 1, 2, 3, 4);
        assertTrue(sub_view.isVisible());

        // A second show on an already shown view must move it to the new margins.
        sub_view.show(new Rect(5, 6, 7, 8));
        assertMargins(webView(), 5, 6, 7, 8);
    }

    @Test
    public void showLoadsQueuedHtml() {
        // The % and # check that the markup survives the encoded round trip unchanged.
        sub_view.loadHtml("<p>100% #1</p>");
        sub_view.show(new Rect(0, 0, 0, 0));

        assertEquals("<p>100% #1</p>", html(webView()));
    }

    @Test
    public void callsAfterShowReachWebView() {
        // Made before show, so these only have to not throw.
        sub_view.executeJs("go()");
        sub_view.resizeOnMainThread(new Rect(0, 0, 0, 0));
        sub_view.show(new Rect(0, 0, 0, 0));
        ShadowWebView shadow = shadowOf(webView());

        // Once shown, each call must reach the web view at once, with no Looper idle in between.
        sub_view.loadUrl(URL);
        assertEquals(URL, shadow.getLastLoadedUrl());
        sub_view.loadHtml("<p>now</p>");
        assertEquals("<p>now</p>", html(webView()));
        sub_view.executeJs("go()");
        assertEquals("go()", shadow.getLastEvaluatedJavascript());
        sub_view.resizeOnMainThread(new Rect(5, 6, 7, 8));
        assertMargins(webView(), 5, 6, 7, 8);
    }

    @Test
    public void hideClearsOnlyWhenAsked() {
        sub_view.show(new Rect(0, 0, 0, 0));
        // The shadow is kept because webView() returns null after hide; the same WebView comes
        // back on the second show, so it records both hides.
        ShadowWebView shadow = shadowOf(webView());

        // hide(false) detaches the view but must leave history, form data and cache untouched.
        sub_view.hide(false);
        assertFalse(sub_view.isVisible());
        assertNull(webView());
        assertFalse(shadow.wasClearHistoryCalled() || shadow.wasClearFormDataCalled() || shadow.wasClearCacheCalled());

        sub_view.show(new Rect(0, 0, 0, 0));
        assertTrue(sub_view.isVisible());
        sub_view.hide(true);
        assertNull(webView());
        // hide(true) must clear history, form data and the cache including disk files.
        assertTrue(shadow.wasClearHistoryCalled() && shadow.wasClearFormDataCalled() && shadow.didClearCacheIncludeDiskFiles());
    }

    @Test
    public void pageLoadsReportStartFinishAndErrors() {
        sub_view.show(new Rect(0, 0, 0, 0));
        listen();
        // Read once; the same client serves every load below.
        WebViewClient client = shadowOf(webView()).getWebViewClient();

        pageLoad(URL);
        // An error followed by onPageFinished must give exactly one finished-with-error event with
        // the description, not also a plain finished event; the next load then reports plain
        // finished again, so the error must not carry over.
        client.onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "no host", URL);
        client.onPageFinished(webView(), URL);
        pageLoad(URL + "next");
        // The stub answers every request method with the URI, which covers getUrl; the 404 status
        // becomes the event's second argument.
        client.onReceivedHttpError(webView(), proxy(WebResourceRequest.class, (p, method, args) -> Uri.parse(URL)),
                new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));

        assertEquals(Arrays.asList(
                "onBrowserStartedLoading[" + URL + "]",
                "onBrowserFinishedLoading[" + URL + "]",
                "onBrowserFinishedLoadingWithError[" + URL + ", no host]",
                "onBrowserStartedLoading[" + URL + "next]",
                "onBrowserFinishedLoading[" + URL + "next]",
                "onBrowserHttpResponse[" + URL + ", 404]"), events);
    }

    @Test
    public void pageMessageReachesListener() {
        sub_view.show(new Rect(0, 0, 0, 0));
        listen();

        ((JavascriptBridge) shadowOf(webView()).getJavascriptInterface("jsinterface")).postMessage("hello");

        assertEquals(Arrays.asList("onBrowserJSCallback[hello]"), events);
    }

    @Test
    public void noListenerRaisesNothing() {
        sub_view.show(new Rect(0, 0, 0, 0));

        // Passes by not throwing: with no listener, load events and page messages must be dropped.
        pageLoad(URL);
        ((JavascriptBridge) shadowOf(webView()).getJavascriptInterface("jsinterface")).postMessage("hello");
    }
}
