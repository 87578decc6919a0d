/*
 * Stand-in for the Alipay billing agent (pay type 10; registered by assets
 * wbPayFiles/AliPayAgent.xml). See stubs.BillingStandIn.
 */
package com.lanreLio.PayAgents;

import stubs.BillingStandIn;

public class AliPayAgent extends BillingStandIn {
	@Override
	public int getPayType() {
		return 10;
	}

	@Override
	public String getFeeInfoFileName() {
		return "feedata_alipay.xml";
	}
}
