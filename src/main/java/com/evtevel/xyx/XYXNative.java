package com.evtevel.xyx;

import com.google.psoffers.Utils;

public class XYXNative {

    /**
     * Reports a show or click of the item with this icon to url, on a worker thread.
     */
    public static void exposure(final String url, final String icon) {
        new Thread() {
            public void run() {
                Utils.exposure(url, icon);
            }
        }.start();
    }
}
