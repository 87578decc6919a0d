/*
 * Stand-in for an ad network's agent (registered by assets wbADFiles/LocalADAgent.xml): no ad is
 * fetched or drawn. Loading succeeds at once, opening goes through Opening and Opened and reports
 * a successful open, and closing sets Closed, all through the ADParam as a real agent does.
 */
package com.norneVio.ADAgents;

import android.app.Activity;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;

import java.util.ArrayList;
import java.util.List;

public class LocalADAgent extends BaseADAgent {
	public static final String AGENT_NAME = "local";
	/** The sources the core handed in. */
	public static final List<ADSourceParam> sources = new ArrayList<ADSourceParam>();

	@Override
	public boolean init(Activity activity) {
		return true;
	}

	@Override
	public String getAgentName() {
		return AGENT_NAME;
	}

	@Override
	public void loadAdSource(ADSourceParam adSourceParam) {
		sources.add(adSourceParam);
	}

	private void load(ADParam adParam) {
		adParam.setStatusLoadSuccess();
	}

	private void open(ADParam adParam) {
		adParam.setStatusOpening();
		adParam.setStatusOpened();
		ADManager.getInstance().onAdOpenResult(adParam, ADParam.ADOpenResult_Success);
	}

	@Override public void loadSplash(ADParam adParam) { load(adParam); }
	@Override public void loadBanner(ADParam adParam) { load(adParam); }
	@Override public void loadIntersitial(ADParam adParam) { load(adParam); }
	@Override public void loadVideo(ADParam adParam) { load(adParam); }
	@Override public void loadOfferWall(ADParam adParam) { load(adParam); }
	@Override public void openSplash(ADParam adParam) { open(adParam); }
	@Override public void openBanner(ADParam adParam) { open(adParam); }
	@Override public void openIntersitial(ADParam adParam) { open(adParam); }
	@Override public void openVideo(ADParam adParam) { open(adParam); }
	@Override public void openOfferWall(ADParam adParam) { open(adParam); }
	@Override public void closeBanner(ADParam adParam) { adParam.setStatusClosed(); }
	@Override public void closeIntersitial(ADParam adParam) { adParam.setStatusClosed(); }

	@Override
	public void checkAd(ADParam adParam) {
		ADManager.getInstance().onAdStatusChanged(adParam, adParam.getStatus());
	}
}
