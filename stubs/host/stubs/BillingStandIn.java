/*
 * Stand-in for a third-party billing service (WeChat, Alipay), which can't be had here. The agent
 * loads its fee file and keeps BasePayAgent's pay record and limits, but no money moves: every
 * payment answers unpaid (payResult 1) unless a test's own call to setPaid says otherwise.
 */
package stubs;

import android.app.Activity;

import com.lanreLio.BasePayAgent;
import com.lanreLio.PayParams;

public abstract class BillingStandIn extends BasePayAgent {
	private static boolean sPaid = false;

	/** For a test only: whether the next payments succeed. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	public int getPayAttribute() {
		return 2;
	}

	@Override
	public boolean init(Activity activity) {
		if (isInited())
			return true;
		if (!initFeeInfo(activity))
			return false;
		mPayAgentRecord = new PayAgentRecord(getClass().getSimpleName());
		onInitFinish();
		return true;
	}

	@Override
	public void pay(Activity activity, PayParams params) {
		if (mPayAgentRecord.isReachDayLimit() || mPayAgentRecord.isReachMonthLimit()
				|| mPayAgentRecord.isTooFrequent()) {
			params.setPayResult(1);
			params.setReason("limit");
		} else if (sPaid) {
			params.setPayResult(0);
		} else {
			params.setPayResult(1);
			params.setReason("unpaid");
		}
		onPayFinish(params);
	}
}
