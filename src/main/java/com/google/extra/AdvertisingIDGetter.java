package com.google.extra;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Fetches the Google advertising id off the main thread. Play services is looked up by
 * reflection, so an app without it keeps the id "".
 */
public class AdvertisingIDGetter
{
	private Context mContext;
	private volatile String mADID = "";

	public AdvertisingIDGetter(Context context)
	{
		mContext = context;
	}

	public void start()
	{
		new Thread()
		{
			public void run()
			{
				try {
					Class clientClazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
					Method getInfo = clientClazz.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
					Object info = getInfo.invoke(null, mContext);
					Object id = info.getClass().getMethod("getId").invoke(info);
					if (id != null) {
						mADID = (String) id;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public String getADID()
	{
		return mADID;
	}
}
