/*
 * Forwards each message a page posts through postMessage to the shared static listener, and drops
 * it silently when no listener is set.
 */
package com.seltevel.inappbrowser.data;

import android.webkit.JavascriptInterface;

import com.seltevel.inappbrowser.unity.EventDispatcher;

public class JavascriptBridge {
    @JavascriptInterface
    public void postMessage(String message) {
        if (EventDispatcher.event_listener != null)
            EventDispatcher.event_listener.onBrowserJSCallback(message);
    }
}
