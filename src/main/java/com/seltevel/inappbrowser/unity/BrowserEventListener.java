/*
 * Callbacks for load start, load finish, finish with an error description, HTTP status and page
 * messages; statuses such as 404 arrive as strings.
 */
package com.seltevel.inappbrowser.unity;

// Implemented by the host (Unity, with an AndroidJavaProxy) and set as EventDispatcher.event_listener.
public interface BrowserEventListener {
    void onBrowserStartedLoading(String url);

    void onBrowserFinishedLoading(String url);

    void onBrowserFinishedLoadingWithError(String url, String error);

    void onBrowserHttpResponse(String url, String status);

    void onBrowserJSCallback(String message);
}
