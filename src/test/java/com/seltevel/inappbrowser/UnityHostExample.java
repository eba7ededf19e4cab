/*
 * Walks one TutoWebViewSubView through show, a page load, a page message, HTML, JavaScript, resize
 * and hide, printing the web view's recorded state after each step. A proxy listener prints each
 * event as it fires, so the output interleaves events with step lines. It reuses the proxy and
 * HTML helpers from TutoWebViewSubViewTest.
 */
package com.seltevel.inappbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.seltevel.inappbrowser.data.JavascriptBridge;
import com.seltevel.inappbrowser.data.Rect;
import com.seltevel.inappbrowser.unity.BrowserEventListener;
import com.seltevel.inappbrowser.unity.EventDispatcher;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

// The start: plays the part of the Unity host, which is not here, on a Robolectric Activity.
// Robolectric's WebView shadow stands in for the renderer. Run: mvn -q test -Dtest=UnityHostExample
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TutoWebViewSubView sub_view = new TutoWebViewSubView(activity);
    /**
     * Set only after show, since the view is findable by id only once attached; print needs it.
     */
    private WebView web_view;

    private void print(String step) {
        ShadowWebView shadow = shadowOf(web_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web_view.getLayoutParams();
        System.out.println(step + ": url=" + shadow.getLastLoadedUrl()
                + " html=" + TutoWebViewSubViewTest.html(web_view)
                + " js=" + shadow.getLastEvaluatedJavascript()
                + " margins=" + Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin)
                + " visible=" + sub_view.isVisible());
    }

    @Test
    public void run() {
        EventDispatcher.event_listener = TutoWebViewSubViewTest.proxy(BrowserEventListener.class,
                (p, method, args) -> System.out.printf("event %s%s%n", method.getName(), Arrays.asList(args)));

        sub_view.loadUrl("https://example.com/");
        // The queued URL loads here, with a top margin of 100 and zero on the other sides.
        sub_view.show(new Rect(0, 100, 0, 0));
        web_view = activity.findViewById(R.id.BrowserSubviewWebView);
        print("show");

        // Arms the shadow so this loadUrl fires started and finished events, then idles the main
        // Looper so they run.
        shadowOf(web_view).performSuccessfulPageLoadClientCallbacks();
        sub_view.loadUrl("https://example.com/next");
        shadowOf(Looper.getMainLooper()).idle();
        print("page load");

        ((JavascriptBridge) shadowOf(web_view).getJavascriptInterface("jsinterface")).postMessage("hello from the page");
        sub_view.loadHtml("<h1>Hello</h1>");
        print("loadHtml");
        sub_view.executeJs("document.title = 'Hi'");
        print("executeJs");
        sub_view.resizeOnMainThread(new Rect(10, 20, 30, 40));
        print("resize");
        // print still works after hide because the field keeps the detached view.
        sub_view.hide(true);
        print("hide");
        // Cleared by hand since this class has no @After.
        EventDispatcher.event_listener = null;
    }
}
