package com.norneVio;

import android.app.Activity;
import android.content.Intent;

/**
 * An ad network; ADManager creates it from its class name and hands it the items whose agent
 * name matches getAgentName. It reports through the ADParam's status changes and through
 * ADManager's onAdOpenResult, onAdRequestAddGameCoin and onAdClicked.
 */
public abstract class BaseADAgent
{
	public abstract boolean init(Activity activity);

	public abstract String getAgentName();

	public abstract void loadAdSource(ADSourceParam adSourceParam);

	public abstract void loadSplash(ADParam adParam);

	public abstract void loadBanner(ADParam adParam);

	public abstract void loadIntersitial(ADParam adParam);

	public abstract void loadVideo(ADParam adParam);

	public abstract void loadOfferWall(ADParam adParam);

	public abstract void openSplash(ADParam adParam);

	public abstract void openBanner(ADParam adParam);

	public abstract void openIntersitial(ADParam adParam);

	public abstract void openVideo(ADParam adParam);

	public abstract void openOfferWall(ADParam adParam);

	public abstract void closeBanner(ADParam adParam);

	public abstract void closeIntersitial(ADParam adParam);

	public abstract void checkAd(ADParam adParam);

	public void onResume(Activity activity)
	{
	}

	public void onPause(Activity activity)
	{
	}

	public void onDestroy(Activity activity)
	{
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
	}

	public boolean onBackPressed()
	{
		return false;
	}
}
