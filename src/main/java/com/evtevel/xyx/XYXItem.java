/*
 * Wraps the attribute map of one ad element and reads its values by key, returning an empty string
 * instead of null for a missing key, so callers checking these getters for null never see one.
 */
package com.evtevel.xyx;

import java.util.HashMap;

public class XYXItem {
    HashMap mParams;

    public XYXItem(HashMap params) {
        mParams = params;
    }

    public String getIcon() {
        return getValue("icon");
    }

    public String getLinkUrl() {
        return getValue("linkUrl");
    }

    public String getOpen() {
        return getValue("open");
    }

    public String getOpenParam() {
        return getValue("param");
    }

    public String getValue(String key) {
        String value = (String) mParams.get(key);
        if (value == null)
            return "";
        return value;
    }

    public HashMap getParams() {
        return mParams;
    }
}
