/*
 * Static bridge between native game code and the PayManager singleton. Native code calls these
 * static methods to set options, start payments and open screens. init installs a PayManager
 * callback that passes each agent's fee text and each payment result down through the native
 * methods, then to an optional Java listener set by setPayResultCallback. init does nothing until
 * PayManager has a context, so it must run after that context is set.
 */
package com.lanreLio;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

/**
 * 供native层调用的支付接口
 */

public class PayManagerNative {

    /**
     * Optional second listener, called after the native call in each forwarded event.
     */
    public static PayManager.PayCallback sResultCallback;

    public static native void nativeInsertFeeInfo(int paytype, String feeinfostr);
    public static native void nativeOnPayFinish(HashMap kvs);
    public static native void nativeOnGotInventoryFinish(HashMap kvs);
    public static native void nativeOnGameExit();

    public static void init(){
        // Returning here installs no callbacks, so native code receives no init, payment or exit
        // events.
        if(PayManager.getInstance().getContext() == null)
        {
            return;
        }
        PayManager.getInstance().setPayCallback(new PayManager.PayCallback() {
            @Override
            public void onInitPayAgentFinish(BasePayAgent payAgent) {
                // An agent whose fee file failed to load gives null text and is not reported to
                // native code, but the Java listener still hears of it.
                String feeInfoString = payAgent.getFeeInfoString();
                if (feeInfoString != null) {
                    int nPayType = payAgent.getPayType();
                    nativeInsertFeeInfo(nPayType, feeInfoString);
                }

                if(sResultCallback != null){
                    sResultCallback.onInitPayAgentFinish(payAgent);
                }
            }

            @Override
            public void onPayFinish(PayParams tradeData) {
                // The result is flattened to a map of strings before it crosses to native code.
                nativeOnPayFinish(PayParams.PayParams2HashMap(tradeData));

                if(sResultCallback != null){
                    sResultCallback.onPayFinish(tradeData);
                }
            }
        });

        //游戏退出监听
        PayManager.getInstance().setOnGameExitCallback(new Runnable() {
            @Override
            public void run() {
                nativeOnGameExit();
            }
        });

    }

    public static void setQPayOnOff(int nOnOff){
        PayManager.getInstance().setQPayOnOff(nOnOff);
    }

    /**
     * The init is posted to the UI thread, so it runs later rather than before this returns; the
     * stored context must be an Activity for the cast.
     */
    public static void initByCtrlType(final int ctrlType){
        final Context context = PayManager.getInstance().getContext();
        if(context != null){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayManager.getInstance().initByCtrlType(ctrlType);
                }
            });
        }
    }

    /**
     * Only true has an effect; false leaves any earlier setting unchanged.
     */
    public static void setSecondPay(boolean isSecondPay){
        if(isSecondPay)
        {
            PayManager.getInstance().setSecondPay(1);
        }
    }
    public static int getPayOperator(){
        return PayTools.getPayOperator(PayManager.getInstance().getContext());
    }

    public static int getMarketType(){
        return PayManager.getInstance().getMarketType();
    }

    public static int getDefaultPayType(){
        return PayManager.getInstance().getDefaultPayType();
    }
    public static void setDefaultPayType(int nPayType){
        PayManager.getInstance().setDefaultPayType(nPayType);
    }
    /**
     * The map's string values are parsed by the PayParams constructor, for example payId "3" and
     * payPrice "600".
     */
    public static void orderPay(HashMap hashMap)
    {
        final PayParams payParams = new PayParams(hashMap);
        PayManager.getInstance().orderPay(payParams);
    }

    /**
     * 更多游戏
     */
    public static boolean isMoreGame(){
        return PayManager.getInstance().isMoreGame();
    }
    public static void openMoreGame(){
        PayManager.getInstance().openMoreGame();
    }

    /**
     * 退出界面
     * @return
     */
    public static boolean isExitGame(){
        return  PayManager.getInstance().isExitGame();
    }

    public static void openExitGame(){
        PayManager.getInstance().openExitGame();
    }

    /**
     * 跳转到评论界面
     */
    public static boolean openAppraise(){
        return PayManager.getInstance().openAppraise();
    }
    /**
     * 显示信息
     */
    public static void showText(final String text){
        final Context context = PayManager.getInstance().getContext();
        // Empty text is ignored; the toast is shown on the UI thread using the stored context,
        // which must be an Activity.
        if(context != null && text.length() > 0){
            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
                }
            });

        }
    }


    public static void setPayResultCallback(PayManager.PayCallback resultCallback){
        sResultCallback = resultCallback;
    }

}
