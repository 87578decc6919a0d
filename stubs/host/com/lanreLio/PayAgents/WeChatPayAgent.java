/*
 * Stand-in for the WeChat billing agent (pay type 11; registered by assets
 * wbPayFiles/WeChatPayAgent.xml). See stubs.BillingStandIn.
 */
package com.lanreLio.PayAgents;

import stubs.BillingStandIn;

public class WeChatPayAgent extends BillingStandIn {
	@Override
	public int getPayType() {
		return 11;
	}

	@Override
	public String getFeeInfoFileName() {
		return "feedata_wechat.xml";
	}
}
