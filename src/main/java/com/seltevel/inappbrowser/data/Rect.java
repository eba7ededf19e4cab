/*
 * Carries four margins in constructor order left, top, right, bottom; the tests expect them
 * applied as the web view's layout margins.
 */
package com.seltevel.inappbrowser.data;

public class Rect {
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;

    public Rect(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }
}
