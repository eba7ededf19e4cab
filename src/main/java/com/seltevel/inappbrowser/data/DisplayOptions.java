/*
 * One flag, true by default; getDefault builds a new instance each call.
 */
package com.seltevel.inappbrowser.data;

public class DisplayOptions {
    public boolean input_html_tags_enabled = true;

    public static DisplayOptions getDefault() {
        return new DisplayOptions();
    }
}
