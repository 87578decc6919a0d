/*
 * Parses an XML ad configuration into a debug flag and two lists. One list holds ad sources
 * (agent, app ID, key and their placement children); the other holds ad positions (name, type,
 * rate, agent list and percent list). createFromXml is the entry point and returns a filled config
 * only when both the adsources and adpositions sections are found and parsed, otherwise null.
 * ADSourceList and ADPositionList look entries up by name ignoring case, and ADSource.getPlacement
 * picks a placement by ad type and position name. Each parse method clears its list before
 * refilling it.
 */
package com.norneVio;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ADConfig {
    ADSourceList    m_adSourceList      = new ADSourceList();
    ADPositionList m_adPositionList     = new ADPositionList();
    /**
     * Set to true only when the first Debug element's text is exactly "1".
     */
    boolean mDebug = false;

    public ADConfig() {
        super();
    }

    public ADSourceList getSourceList() {
        return m_adSourceList;
    }

    /**
     * Null or empty XML returns null without any parsing.
     */
    static ADConfig createFromXml(String szXml) {
        if (TextUtils.isEmpty(szXml))
            return null;
        ADConfig adActionConfig = new ADConfig();
        if (adActionConfig.parseAdConfigXml(szXml))
            return adActionConfig;
        else
            return null;
    }

    /**
     * Parses szXml with DOM and fills both lists. The result is true only when both sections were
     * present and parsed. A parse error is printed and leaves the result false, as does a missing
     * section. Only the first element of each tag name found under the root is used.
     */
    boolean parseAdConfigXml(String szXml) {
        Element root = null;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            // refuse DOCTYPE declarations so external entities are never resolved
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        DocumentBuilder builder;
        boolean sourcesParsed = false;
        boolean positionsParsed = false;
        try {
            builder = builderFactory.newDocumentBuilder();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            Document document = builder.parse(new ByteArrayInputStream(szXml.getBytes()));
            root = document.getDocumentElement();

            // getElementsByTagName searches all descendants, so a Debug element nested anywhere
            // counts. item(0) is null when the tag is absent, and the check below handles that.
            Element debug = (Element) root.getElementsByTagName("Debug").item(0);
            if (debug != null) {
                mDebug = debug.getTextContent().equals("1");
            }
            Element rootSources = (Element) root.getElementsByTagName("adsources").item(0);
            if (rootSources != null) {
                sourcesParsed = parseAdSource(rootSources);
            }

            Element rootPositions = (Element) root.getElementsByTagName("adpositions").item(0);
            if (rootPositions != null) {
                positionsParsed = parseAdPosition(rootPositions);
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (sourcesParsed && positionsParsed)
            return true;
        else
            return false;
    }

    /**
     * Turns each adsource element that has at least one attribute into an ADSource built from
     * agent, appid and appkey, attaching its placement children. Missing attributes become "" per
     * DOM getAttribute. Elements with no attributes are skipped. The method always returns true.
     */
    boolean parseAdSource(Element nodeSources) {
        m_adSourceList.clear();
        NodeList childSources = nodeSources.getElementsByTagName("adsource");
        for (int i = 0; i < childSources.getLength(); ++i) {
            Element eleSource = (Element) childSources.item(i);
            if (eleSource.getAttributes().getLength() == 0)
                continue;
            String agent = eleSource.getAttribute("agent");
            String appid = eleSource.getAttribute("appid");
            String appkey = eleSource.getAttribute("appkey");
            ADSource source = new ADSource(agent, appid, appkey);
            m_adSourceList.add(source);
            // Only direct children named placement are read, unlike the descendant search used for
            // adsource.
            NodeList placementList = eleSource.getChildNodes();
            for (int j = 0; j < placementList.getLength(); ++j) {
                if (placementList.item(j).getNodeName().equals("placement")) {
                    Element placementEle = (Element) placementList.item(j);
                    Placement placement = new Placement();
                    placement.type = placementEle.getAttribute("type");
                    placement.code = placementEle.getAttribute("code");
                    placement.limitname = placementEle.getAttribute("limitname");
                    source.placementList.add(placement);
                }
            }

        }

        return true;
    }

    /**
     * Reads each adposition element that has attributes into an ADPosition. A missing or
     * non-numeric rate, or a non-numeric percent entry, throws NumberFormatException. That
     * exception is not among those parseAdConfigXml catches, so it escapes createFromXml.
     */
    boolean parseAdPosition(Element nodePositions) {
        m_adPositionList.clear();
        NodeList nodePosList = nodePositions.getElementsByTagName("adposition");
        for (int i = 0; i < nodePosList.getLength(); ++i) {
            Element eleNode = (Element) nodePosList.item(i);
            if (eleNode.getAttributes().getLength() == 0)
                continue;
            ADPosition position = new ADPosition();
            position.name = eleNode.getAttribute("name");
            position.type = eleNode.getAttribute("type");
            position.rate = Integer.parseInt(eleNode.getAttribute("rate"));
            position.setAgent(eleNode.getAttribute("agent"));
            // The percent list comes from the attribute spelled agentpecent, so the XML must use
            // that exact name.
            position.setAgentPercent(eleNode.getAttribute("agentpecent"));
            m_adPositionList.add(position);
        }

        return true;
    }

    public static class ADSource {
        public String   agent;
        public String   appid;
        public String   appkey;
        ArrayList placementList = new ArrayList();

        public ADSource(String _agent, String _appid, String _appkey) {
            this.agent = _agent;
            this.appid = _appid;
            this.appkey = _appkey;
        }

        /**
         * Returns the first placement whose type equals adtype and whose limitname is empty or
         * lists posName among its comma-separated entries. For example, limitname "home,level"
         * matches "level" but not "Level" or " level". Returns null when none match.
         */
        public Placement getPlacement(String adtype, String posName) {
            for (int i = 0; i < placementList.size(); ++i) {
                Placement place = (Placement) placementList.get(i);
                if (place == null || !place.type.equals(adtype))
                    continue;
                if (TextUtils.isEmpty(place.limitname))
                    return place;
                String[] strings = place.limitname.split(",");
                for (String s : strings) {
                    if (s.equals(posName))
                        return place;
                }
            }
            return null;
        }
    }

    public static class Placement {
        public String   type;
        public String   code;
        public String   limitname;
    }

    public static class ADPosition {
        public String name;
        public String type;
        public int rate;
        public String[] agent;
        public Integer[] agentpercent;

        /**
         * Splits a comma-separated agent list; empty input leaves agent null.
         */
        public void setAgent(String str) {
            if (TextUtils.isEmpty(str))
                return;
            agent = str.split(",");
        }

        /**
         * Parses, for example, "60,40" into {60, 40}. Empty input leaves agentpercent null, and a
         * non-numeric entry throws NumberFormatException.
         */
        public void setAgentPercent(String str) {
            if (TextUtils.isEmpty(str))
                return;
            String[] strs = str.split(",");
            // A string of only commas, such as ",,", splits to an empty array, and this check then
            // leaves agentpercent null.
            if (strs.length > 0) {
                agentpercent = new Integer[strs.length];
                int i = 0;
                for (String sub : strs) {
                    agentpercent[i] = Integer.parseInt(sub);
                    i += 1;
                }
            }
        }
    }

    /**
     * Raw list of ADSource; getAdSource returns the first entry whose agent equals agentName
     * ignoring case, or null.
     */
    public static class ADSourceList extends ArrayList {
        public ADSource getAdSource(String agentName) {
            for (int i = 0; i < this.size(); ++i) {
                ADSource source = (ADSource) this.get(i);
                if (source.agent.equalsIgnoreCase(agentName))
                    return source;
            }
            return null;
        }
    }

    /**
     * Raw list of ADPosition; getAdPosition returns the first entry whose name equals posName
     * ignoring case, or null.
     */
    public static class ADPositionList extends ArrayList {
        public ADPosition getAdPosition(String posName) {
            for (int i = 0; i < this.size(); ++i) {
                ADPosition adPosition = (ADPosition) this.get(i);
                if (adPosition.name.equalsIgnoreCase(posName))
                    return adPosition;
            }
            return null;
        }
    }
}
