/*
 * Turns an XML string into three results: XYXItem entries built from the attributes of each ad
 * element, a map of the text of each element nested in extraparam, and names from the
 * comma-separated text of gamelist. loadXml fills these fields and the getters read them.
 * handleClick uses an item with the adShow and adClick extra parameters to report exposures
 * through XYXNative, then opens a web page or, by reflection, a mini program.
 */
package com.evtevel.xyx;

import android.util.Xml;

import com.selnoVio.SdkManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XYXConfig {
    /**
     * The last string given to loadXml, stored even when parsing failed, so passing that same
     * string again returns at once without reparsing.
     */
    String mXmlStr;
    HashMap extraParams;
    ArrayList itemList;
    /**
     * Created once with the object and never cleared, so each load of a different string appends
     * its game names after those already here.
     */
    ArrayList gameList = new ArrayList();

    void loadXml(String xmlStr) {
        if (mXmlStr != null && mXmlStr.equals(xmlStr)) {
            return;
        }
        // Items and extra parameters are reset before parsing; a document without adlist or
        // extraparam leaves them null, which getExtraParam treats as no value.
        itemList = null;
        extraParams = null;
        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream bis = new ByteArrayInputStream(xmlStr.getBytes());
        try {
            parser.setInput(bis, "utf-8");
            int eventType = parser.getEventType();
            boolean isInExtraParam = false;
            XYXItem item = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("adlist".equals(tag)) {
                        itemList = new ArrayList();
                    } else if ("ad".equals(tag)) {
                        HashMap params = new HashMap();
                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            params.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        item = new XYXItem(params);
                    } else if ("extraparam".equals(tag)) {
                        extraParams = new HashMap();
                        isInExtraParam = true;
                    } else if (isInExtraParam) {
                        String extraValue = parser.nextText();
                        extraParams.put(tag, extraValue);
                    } else if ("gamelist".equals(tag)) {
                        String gameStr = parser.nextText();
                        if (gameStr.length() > 0) {
                            // For example, a,b gives two names, while a,,b gives three with an
                            // empty middle one; trailing empty pieces are dropped by split.
                            String[] games = gameStr.split(",");
                            if (games.length > 0) {
                                for (int i = 0; i < games.length; i++) {
                                    gameList.add(games[i]);
                                }
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if ("ad".equals(tag)) {
                        // The item built at the matching ad start tag is added only here, once the
                        // whole element has been read.
                        itemList.add(item);
                    } else if ("extraparam".equals(tag)) {
                        isInExtraParam = false;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mXmlStr = xmlStr;
    }

    public ArrayList getGameList() {
        return gameList;
    }

    public ArrayList getItemList() {
        return itemList;
    }

    public String getExtraParam(String paramName) {
        return extraParams == null ? null : (String) extraParams.get(paramName);
    }

    public void exposureShow(XYXItem item) {
        String itemIcon = item.getIcon();
        String showUrl = getExtraParam("adShow");
        if (showUrl != null && itemIcon != null) {
            XYXNative.exposure(showUrl, itemIcon);
        }
    }

    protected void exposureClick(XYXItem item) {
        String itemIcon = item.getIcon();
        String clickUrl = getExtraParam("adClick");
        if (clickUrl != null && itemIcon != null) {
            XYXNative.exposure(clickUrl, itemIcon);
        }
    }

    /**
     * The click exposure is reported before the open type is checked, so it is sent for every
     * type, including image and unknown types, which open nothing.
     */
    public void handleClick(XYXItem item) {
        String openType = item.getOpen();
        exposureClick(item);
        if ("image".equals(openType)) {
            // nothing to do
        } else if ("url".equals(openType)) {
            openUrl(item.getLinkUrl());
        } else if ("miniProgram".equals(openType)) {
            openMiniProgram(item.getLinkUrl(), item.getOpenParam());
        }
    }

    private void openUrl(String url) {
        if (url != null && url.length() > 0) {
            SdkManager.getInstance().openWebPage(url);
        }
    }

    private void openMiniProgram(String miniID, String path) {
        if (miniID != null) {
            if (path == null)
                path = "";
            try {
                // Loaded by name at runtime, so this code compiles without that class; any lookup
                // or call failure is printed and ignored.
                Class socialClazz = Class.forName("com.libSocial.SocialManagerNative");
                Method launchMiniProgram = socialClazz.getDeclaredMethod("launchMiniProgram", int.class, String.class, String.class);
                launchMiniProgram.invoke(null, 1, miniID, path);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
