/*
 * Implements a payment agent of type 13 that does no charging itself. Instead it shows a discount
 * dialog listing the agents that PayManager holds under types 11 and 10, and it forwards the order
 * to whichever one the user taps. init must succeed before pay does anything: it loads fee info
 * and registers this agent with PayManager. pay builds a fresh PayParams for each agent it offers,
 * so each choice carries its own pay type and a pay-times value of 2. When neither agent is ready
 * and holds a matching fee item, the order finishes at once with result 1.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.extra.DiscountDailog;
import com.lanreLio.BasePayAgent;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;

/*
    简介：实现网络计费
 */
public class NetPayAgent extends BasePayAgent {
    /**
     * Constants returned by getPayType and getPayAttribute. The types 11 and 10 used in pay are
     * looked up as other agents in PayManager.
     */
    public static final int PAYTYPE = 13;
    public static final int PAYATTR = 2;
    public static final String PAYFILE = "feedata_wx.xml";

    @Override
    public int getPayType() {
        return PAYTYPE;
    }

    @Override
    public int getPayAttribute() {
        return PAYATTR;
    }

    @Override
    public String getFeeInfoFileName() {
        return PAYFILE;
    }

    @Override
    public boolean init(Activity activity) {
        // Repeated calls return true without reloading fee info or registering a second time.
        if (isInited()) return true;

        // PayManager registration and onInitFinish happen only after fee info loads. On failure
        // nothing is registered and false is returned, so a later call tries again.
        if (initFeeInfo(activity)) {
            PayManager.getInstance().onInitPayAgentFinish(this);
            onInitFinish();

            return true;
        }
        return false;
    }

    @Override
    public void pay(final Activity activity, PayParams params) {
        // Not inited
        if (!isInited()) {
            // Result -2 marks a pay request made before init succeeded. The caller gets
            // onPayFinish at once and no dialog is built.
            params.setPayResult(-2);
            onPayFinish(params);
            return;
        }

        // The dialog is built on the context carried in params, while the chosen agent's pay
        // receives the activity argument.
        Context activity_ = params.getContext();
        int payId = params.getPayId();
        int payPrice = params.getPayPrice();
        String payDesc = params.getPayDesc();

        final DiscountDailog dialog = new DiscountDailog(activity_, payPrice, payDesc);
        dialog.setTitle("第三方支付更优惠");

        // Lookups by pay type. Either may be null when no agent of that type is registered, and
        // each is offered only if it is inited and has a fee item for this payId and price.
        final BasePayAgent wxPayAgent = PayManager.getInstance().getPayAgent(11);
        final BasePayAgent zfbPayAgent = PayManager.getInstance().getPayAgent(10);

        int count = 0;
        dialog.setGiftPercent(params.getGiftCoinPercent());
        // -- WX
        if (wxPayAgent != null && wxPayAgent.isInited()) {
            if (wxPayAgent.haveFeeItem(payId, payPrice)) {

                // The copy carries id, price, description, gift percent and user data, but its own
                // pay type, so the order sent on a click is labelled for the agent that handles
                // it.
                final PayParams wxPayParams = new PayParams();
                wxPayParams.setContext(params.getContext());
                wxPayParams.setPayId(params.getPayId());
                wxPayParams.setPayPrice(params.getPayPrice());
                wxPayParams.setPayDesc(params.getPayDesc());
                wxPayParams.setPayTimes(2);
                wxPayParams.setPayType(11);
                wxPayParams.setGiftCoinPercent(params.getGiftCoinPercent());
                wxPayParams.setUserdata(params.getUserdata());

                dialog.setWxClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On this path NetPayAgent does not call onPayFinish itself; the result
                        // comes from the chosen agent handling its copy of the order.
                        wxPayAgent.pay(activity, wxPayParams);
                        dialog.dismiss();
                    }
                });
                count++;
            }
        }

        // -- ZFB
        if (zfbPayAgent != null && zfbPayAgent.isInited()) {
            if (zfbPayAgent.haveFeeItem(payId, payPrice)) {

                final PayParams zfbPayParams = new PayParams();
                zfbPayParams.setContext(params.getContext());
                zfbPayParams.setPayId(params.getPayId());
                zfbPayParams.setPayPrice(params.getPayPrice());
                zfbPayParams.setPayDesc(params.getPayDesc());
                zfbPayParams.setPayTimes(2);
                zfbPayParams.setPayType(10);
                zfbPayParams.setGiftCoinPercent(params.getGiftCoinPercent());
                zfbPayParams.setUserdata(params.getUserdata());

                dialog.setZfbClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        zfbPayAgent.pay(activity, zfbPayParams);
                        dialog.dismiss();
                    }
                });
                count++;
            }
        }

        // The dialog only appears if at least one agent offers a fee item for this payId and
        // price; otherwise the order fails at once.
        if (count > 0) {
            dialog.show();
        } else {
            params.setPayResult(1);
            params.setReason("支付失败！暂时没有可用的计费方式，请稍后再试！");
            onPayFinish(params);
        }
    }
}
