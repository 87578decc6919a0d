/*
 * Carries one payment request and, once it is finished, its outcome. Native code supplies a string
 * map that the map constructor parses into fields, and the agent fills in type, attribute, result,
 * trade ID and reason. PayParams2HashMap turns the object back into a string map for the trip back
 * to native code. Fields that are not given keep their defaults, such as a result of -4 and a
 * discount of 1.
 */
package com.lanreLio;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PayParams {
	private int		payTimes	= 1;									// 支付次数
	private int		payType		= 0;									// 支付类型
	private int		payAttribute=-1;									// 支付属性，值含义因PayType不同而不同

	private int		payId		= -1;									// 支付的礼包ID
	private int		payPrice	= 0;									// 支付的金额
	private String	payCode		= "";									// 支付使用的Code
	private String	payDesc		= "";									// 支付使用的描述
	/**
	 * Stays -4 until setPayResult runs; 0 is the only value that BasePayAgent's record counts as
	 * paid.
	 */
	private int		payResult	= -4;									// 支付结果

	private String	tradeId		= "";									// 交易ID
	private String	reason		= "";									// 框架自己生成的原因
	private String	reasonCode  = "";								// 计费组件返回的原因信息码

	private int giftCoinNum = 0;									// 赠送多少数量的游戏币
	private float giftCoinPercent = 0;								// 赠送多少数量的百分比
	private float discount = 1;									// 几折

	private String		userdata		= "";								// 用于传递用户自定义的付费数据

	// 上下文
	private Context context = null;

	public PayParams(){

	}

	// Params:<payId:礼包ID,  payPrice:礼包金额, userdata:用户自定义数据 >
	public PayParams(HashMap payParams) {
		// Keys and values are cast to String, so other value types throw, and numeric fields that
		// fail to parse let NumberFormatException escape. Example: {payId:"3", payPrice:"600",
		// foo:"x"} sets payId 3 and payPrice 600 and ignores foo.
		for(Map.Entry entry : (Set<Map.Entry>) payParams.entrySet()){
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			// A null entry is skipped, leaving its field at the default.
			if(key == null || value == null){
				continue;
			}
			switch (key){
				case "payType":
					setPayType(Integer.parseInt(value));
					break;
				case "payId":
					setPayId(Integer.parseInt(value));
					break;
				case "payCode":
					setPayCode(value);
					break;
				case "payPrice":
					setPayPrice(Integer.parseInt(value));
					break;
				case "payDesc":
					setPayDesc(value);
					break;
				case "userdata":
					setUserdata(value);
					break;
				case "giftCoinPercent":
					setGiftCoinPercent(Float.parseFloat(value));
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Builds an anonymous HashMap subclass filled in its initializer; every number is turned into
	 * text, so a discount of 1 becomes "1.0".
	 */
	public static HashMap PayParams2HashMap(final PayParams payParams){
		HashMap hashMap = new HashMap(){
			{
				put("payTimes",String.valueOf(payParams.getPayTimes()));
				put("payType", String.valueOf(payParams.getPayType()));
				put("payAttribute",String.valueOf(payParams.getPayAttribute()));
				put("payId", String.valueOf(payParams.getPayId()));
				put("payPrice",String.valueOf(payParams.getPayPrice()));
				put("payCode",String.valueOf(payParams.getPayCode()));
				// payDesc, tradeId, reasonCode and userdata go in as stored, so a null given to
				// setPayDesc or setUserdata appears as a null value, while fields wrapped in
				// String.valueOf give the text "null".
				put("payDesc",payParams.getPayDesc());
				put("payResult",String.valueOf(payParams.getPayResult()));
				put("tradeId",payParams.getTradeId());
				put("reason",String.valueOf(payParams.getReason()));
				put("reasonCode",payParams.getReasonCode());
				put("giftCoinNum", String.valueOf(payParams.getGiftCoinNum()));
				put("giftCoinPercent",String.valueOf(payParams.getGiftCoinPercent()));
				put("discount",String.valueOf(payParams.getDiscount()));
				put("userdata", payParams.getUserdata());
			}
		};
		return hashMap;
	}

	/**
	 * The only way payAttribute is set; it also overwrites any payType parsed from the map with
	 * the agent's type.
	 */
	public void setPayAgent(BasePayAgent payLayer) {
		payType = payLayer.getPayType();
		payAttribute = payLayer.getPayAttribute();
	}
	
	public int getPayTimes() {
		return payTimes;
	}

	public void setPayTimes(int payTimes) {
		this.payTimes = payTimes;
	}

	public int getPayResult() {
		return payResult;
	}

	/**
	 * For -1, -2 and -3 this also overwrites reason with a fixed message, and other codes leave
	 * reason as it was, so a custom reason must be set after the result.
	 */
	public void setPayResult(int payResult) {
		this.payResult = payResult;
		if (this.payResult == -1) {
			reason = "此价格的礼包已经卖完！请选择其他礼包！";
		} else if (this.payResult == -2) {
			reason = "支付正在初始化，请稍后再试!";
		} else if (this.payResult == -3) {
			reason = "计费信息获取错误，请选择其他礼包！";
		}
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		// This setter, like setReason and setReasonCode, stores null as empty text, so these
		// values are never null in the outgoing map.
		this.tradeId = (tradeId == null) ? "" : tradeId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = (reason == null) ? "" : reason;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String errorCode) {
		this.reasonCode = (errorCode == null) ? "" : errorCode;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getPayAttribute() {
		return payAttribute;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getPayId() {
		return payId;
	}

	public void setPayId(int payId) {
		this.payId = payId;
	}

	public int getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(int payPrice) {
		this.payPrice = payPrice;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public String getPayDesc() {
		return payDesc;
	}

	public void setPayDesc(String payDesc) {
		this.payDesc = payDesc;
	}


	public int getGiftCoinNum() {
		return giftCoinNum;
	}

	public void setGiftCoinNum(int giftCoinNum) {
		this.giftCoinNum = giftCoinNum;
	}


	public float getGiftCoinPercent() {
		return giftCoinPercent;
	}


	public void setGiftCoinPercent(float giftCoinPercent) {
		this.giftCoinPercent = giftCoinPercent;
	}


	public float getDiscount() {
		return discount;
	}


	public void setDiscount(float discount) {
		this.discount = discount;
	}


	public String getUserdata() {
		return userdata;
	}

	public void setUserdata(String userdata) {
		this.userdata = userdata;
	}

}
