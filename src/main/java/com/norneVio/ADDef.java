/*
 * String and int constants for the ad code: agent identifiers, ad type names, a folder name,
 * banner alignment codes, parameter key names, and event and result codes. The class has no state
 * or methods. Its fields are compile-time constants, which Java inlines into the classes that use
 * them, so changing a value means recompiling those users.
 */
package com.norneVio;

public class ADDef {
    /**
     * Agent names mix cases (e.g. "gdtNative", "MMAd"). Lookups through ADSourceList.getAdSource
     * ignore case, but a plain equals comparison would not.
     */
    public final static String AD_AgentName_DOMOB = "domob";
    public final static String AD_AgentName_InMobi = "inmobi";
    public final static String AD_AgentName_Baidu = "baidu";
    public final static String AD_AgentName_GDT   = "gdt";
    public final static String AD_AgentName_GDTNative   = "gdtNative";
    public final static String AD_AgentName_Google= "Admob";
    public final static String AD_AgentName_GoogleNative= "AdmobNative";
    public final static String AD_AgentName_AdsMogo = "AdsMogo";
    public final static String AD_AgentName_YYB = "yyb";
    public final static String AD_AgentName_Anzhi = "anzhi";
    public final static String AD_AgentName_Evtevel = "Qpay";
    public final static String AD_AgentName_Gionee = "gionee";
    public final static String AD_AgentName_Mi = "MiAd";
    public final static String AD_AgentName_MM = "MMAd";
    public final static String AD_AgentName_Pingcoo = "pingcoo";
    public final static String AD_AgentName_Ali = "ali";
    public final static String AD_AgentName_ADView = "adview";
    public final static String AD_AgentName_Meizu = "meizu";
    public final static String AD_AgentName_DianView = "DianView";
    public final static String AD_AgentName_YuMi = "yumi";
    public final static String AD_AgentName_Vungle = "vungle";
    public final static String AD_AgentName_Unity = "unity";
    public final static String AD_AgentName_OPPO = "OPPO";
    public final static String AD_AgentName_FB = "facebook";
    public final static String AD_AgentName_AppLovin = "AppLovin";
    public final static String AD_AgentName_Fyber = "Fyber";

    /**
     * The interstitial constant's value is "plaque", not a form of its constant name.
     */
    public final static String AD_TypeName_Splash     = "splash";
    public final static String AD_TypeName_Banner     = "banner";
    public final static String AD_TypeName_Intersitial= "plaque";
    public final static String AD_TypeName_Video      = "video";
    public final static String AD_TypeName_OfferWall  = "wall";

    public final static String AD_FILES_PATH = "wbADFiles";

    // Banner的放置位置
    public final static int BannerVAlignment_TOP = 0;
    /**
     * Vertical and horizontal codes share the values 0 to 2, so a value alone doesn't tell which
     * axis it belongs to.
     */
    public final static int BannerVAlignment_CENTER = 1;
    public final static int BannerVAlignment_BUTTOM = 2;
    public final static int BannerHAlignment_LEFT = 0;
    public final static int BannerHAlignment_CENTER = 1;
    public final static int BannerHAlignment_RIGHT = 2;

    /**
     * Key names, not values; each is the literal string "appid", "code", "appkey" or "adparam".
     */
    public final static String AD_APPID = "appid";
    public final static String AD_CODE = "code";
    public final static String AD_APPKEY = "appkey";
    public final static String AD_PARAM = "adparam";

    public final static int TJ_REPORT = 0;//数据上报
    /**
     * These event codes overlap in value with the result codes below: 0 is shared by TJ_REPORT and
     * TJ_REPORT_FAIL, and 1 by TJ_SHOW and TJ_REPORT_SUCC, so each set must be read in its own
     * context.
     */
    public final static int TJ_SHOW = 1;
    public final static int TJ_CLICKED = 2;
    public final static int TJ_REPORT_FAIL = 0;//数据上报
    public final static int TJ_REPORT_SUCC = 1;
}
