/*
 * Holds the one shared listener; null means events are dropped.
 */
package com.seltevel.inappbrowser.unity;

public class EventDispatcher {
    public static BrowserEventListener event_listener = null;
}
