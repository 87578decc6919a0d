/*
 * Static bridge between the native game layer and ADManager. The native side passes requests as
 * HashMaps of string values. loadAd builds an ADParam and caches it by id; openAd, closeAd and
 * checkAd look it up by the map's "id" entry and work under a lock on that parameter before
 * delegating. init must run before results are expected: it installs the callback that reports
 * results to native code, drops closed ads from the cache and then forwards to the optional
 * sResultCallback.
 */
package com.norneVio;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;

public class ADManagerNative
{
	/**
	 * Cache of loaded ad parameters, keyed by boxed integer id. Entries are added by loadAd and
	 * removed on close or on a Closed status.
	 */
	private static HashMap m_AdParamMap = new HashMap();

	// Native接口
	public static native String nativeGetProperty( String keyWord );
	public static native void setActive(int status);

	public static native void nativeADTJ( int adLocationId, int tj_type, int data );

	public static native void nativeSetSourceItemStatus( int itemId, int status );
		
	public static native void nativeSetSourceItemManualCheckStatus( int manualCheck );
			
	public static native void nativeOnAdClicked( int id );
	
	public native static void nativeOpenResult( int itemId, int result );
		
	public native static void nativeAddGameCoin( int itemId, int scene, int num, String context );

	public static native String nativeGetPositionName(int adLocationId);
	/**
	 * 点击数上限
	 * 
	 * @return 点击数上限
	 */
	public static native int getClickLimitNum();

	public static void setProperty( String Key, String value )
	{

	}

	public static void init()
	{
		ADManager.getInstance().setAdParamCallback( new  ADManager.AdParamCallback()
		{
			@Override
			public final void onOpenResult(ADParam adParam, int result)
			{
				nativeOpenResult( adParam.getId(), result );
				if( sResultCallback!=null )
				{
					sResultCallback.onOpenResult( adParam, result );
				}
			}

			@Override
			public final void onStatusChanged(ADParam adParam, int status)
			{
				// A closed ad leaves the cache, so a later openAd with its id finds nothing until
				// the ad is loaded again.
				if( status == ADParam.ADItemStaus_Closed )
				{
					m_AdParamMap.remove(Integer.valueOf(adParam.getId()));
				}
				nativeSetSourceItemStatus( adParam.getId(), status );
				if( sResultCallback!=null )
				{
					sResultCallback.onStatusChanged( adParam, status );
				}
			}

			@Override
			public final void onRequestAddGameCoin(ADParam adParam, int scene, int num, String context)
			{
				nativeAddGameCoin( adParam.getId(), scene, num, context );
				if( sResultCallback!=null )
				{
					sResultCallback.onRequestAddGameCoin( adParam, scene, num, context );
				}
			}
		} );
	}
	public static String getSupportAgents()
	{
		return ADManager.getInstance().getSupportAgents();
	}
	/**
	 * The id arrives as a string, such as "5", and is parsed and boxed to find the key that loadAd
	 * stored. A missing or non-numeric id throws NumberFormatException.
	 */
	private static ADParam getAdParam( HashMap map)
	{
		int id = Integer.parseInt((String) map.get("id"));
		return (ADParam) m_AdParamMap.get(id);
	}
	public static void loadAdSource( HashMap map)
	{
		ADSourceParam adSourceParam = new ADSourceParam( map );
		ADManager.getInstance().loadAdSource(adSourceParam);
	}
	public static void loadAd( HashMap map)
	{
		ADParam adParam = new ADParam( map );
		m_AdParamMap.put( adParam.getId(), adParam);
		ADManager.getInstance().loadAd(adParam);
	}
	public static void openAd( HashMap state )
	{
		ADParam adParam = getAdParam(state);
		if( adParam == null )
		{
			return;
		}
		synchronized (adParam)
		{
			// Only an ad that loaded, or whose load state is unknown, can be opened. The request's
			// status, plus any position and size it gives, are copied onto the ad first.
			if( adParam.getStatus() == ADParam.ADItemStaus_LoadSuccess 
				|| adParam.getStatus() == ADParam.ADItemStaus_LoadUnknow )
			{
				adParam.setValue("status", (String) state.get("status"));
				//设置位置
				if(state.get("x") != null) {
					adParam.setValue("x", (String) state.get("x"));
				}
				if(state.get("y") != null) {
					adParam.setValue("y", (String) state.get("y"));
				}
				//设置窗口宽和高
				if(state.get("width") != null ) {
					adParam.setValue("width", (String) state.get("width"));
				}
				if(state.get("height") != null ) {
					adParam.setValue("height", (String) state.get("height"));
				}
				m_AdParamMap.put( adParam.getId(), adParam);

				ADManager.getInstance().openAd(adParam);
			}
		}
	}
	public static void closeAd(HashMap state)
	{
		ADParam adParam = getAdParam(state);
		if( adParam == null )
		{
			return;
		}
		synchronized (adParam)
		{
			// Only an opening or opened ad can be closed. It leaves the cache before ADManager
			// closes it.
			if( adParam.getStatus() == ADParam.ADItemStaus_Opening 
				|| adParam.getStatus() == ADParam.ADItemStaus_Opened )
			{
				adParam.setValue("status", (String) state.get("status"));
				
				m_AdParamMap.remove( Integer.valueOf(adParam.getId()) );
				ADManager.getInstance().closeAd(adParam);
			}
		}
	}
	static ADManager.AdParamCallback sResultCallback;
	public static void setADResultCallback(ADManager.AdParamCallback resultCallback )
	{
		sResultCallback = resultCallback;
	}
	public static void checkAd(HashMap state)
	{
		ADParam adParam = getAdParam(state);
		if( adParam == null )
		{
			return;
		}
		synchronized (adParam)
		{
			ADManager.getInstance().checkAd( adParam );
		}
	}
	
	static native void nativeGameAwaken();
	static native boolean nativeIsAwakenADSuitable();
	public static HashMap getScreenSize()
	{
		DisplayMetrics dm = new DisplayMetrics();
		// Needs the activity set by ADManager.activityOnCreate. From API 17 the real metrics
		// include the system bars, so the result is the whole display in pixels, returned as
		// strings.
		WindowManager systemService = ((WindowManager) ADManager.getInstance().mActivity.getSystemService(Context.WINDOW_SERVICE));
		if (Build.VERSION.SDK_INT >= 17) {
			systemService.getDefaultDisplay().getRealMetrics(dm);
		} else {
			systemService.getDefaultDisplay().getMetrics(dm);
		}
		HashMap mMap = new HashMap();
		mMap.put("width",String.valueOf(dm.widthPixels));
		mMap.put("height",String.valueOf(dm.heightPixels));
		return mMap;
	}
	//获取banner的水平位置: 0-左边, 1-居中, 2-右边, 默认1
	public static int getBannerHAlignment() {
		String hAlignmentStr = nativeGetProperty("BannerHAlignment");
		if( hAlignmentStr!=null && hAlignmentStr.length() > 0 ) {
			// A non-numeric property throws NumberFormatException; an empty or null one falls back
			// to centered.
			return Integer.parseInt( hAlignmentStr );
		}
		else {
			return ADDef.BannerHAlignment_CENTER;
		}
	}
	//获取banner的竖直位置: 0-顶部, 1-居中, 2-底部, 默认2
	public static int getBannerVAlignment() {
		String vAlignmentStr = nativeGetProperty("BannerVAlignment");
		if( vAlignmentStr!=null && vAlignmentStr.length() > 0 ) {
			return Integer.parseInt( vAlignmentStr );
		}
		else {
			return ADDef.BannerVAlignment_BUTTOM;
		}
	}
}
