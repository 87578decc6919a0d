/*
 * Declares the type, readiness check and Application startup hooks that each payment channel
 * subclass must provide.
 */
package com.lanreLio;

import android.app.Application;
import android.content.Context;

/**
 * 支付通道在Application中的代理，PayManager在Application启动时创建
 */
public abstract class BasePayApplicationAgent
{
	public abstract int getPayType();

	public abstract boolean isInited();

	public abstract void attachBaseContext(Application application, Context base);

	public abstract void onCreate(Application application);
}
