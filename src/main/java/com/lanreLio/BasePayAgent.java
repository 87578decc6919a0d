/*
 * Base for payment channel agents. Subclasses supply the pay type, attribute, fee file name, init
 * and pay. This class loads the fee list, tracks init state and reports completions to the
 * PayManager singleton. A subclass loads its fee points through initFeeInfo, calls onInitFinish
 * when its channel is ready and onPayFinish after each payment, and both forward to PayManager.
 * When a subclass creates mPayAgentRecord, each finished payment is also added to daily, monthly
 * and total spending counts kept in SharedPreferences, which the record uses for spending limits
 * and a 15-second gap between payments.
 */
package com.lanreLio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.selnoVio.MmChnlManager;

import java.util.Calendar;

/**
 * 支付代理抽象类，其他支付通道派生于这个类
 */
public abstract class BasePayAgent
{
	/// 是否完成初始化
	protected boolean mIsInited = false;

	/**
	 * 所有计费点
	 */
	protected FeeInfo mFeeInfo = null;

	public abstract int getPayType();

	public String getMarketPackage(){
		return "";
	}

	public abstract int getPayAttribute();

	public boolean isSupportLogin(){
		return false;
	}


	public abstract String getFeeInfoFileName();

	/**
	 * Needs mFeeInfo to have been loaded by initFeeInfo first; gives the raw fee file text, or
	 * null when no file could be read.
	 */
	public String getFeeInfoString()
	{
		return mFeeInfo.getFeeInfoString();
	}

	public FeeInfo getFeeInfo(){
		return mFeeInfo;
	}

	/**
	 * Remembers the first Activity seen so showText has a window to post toasts to, then loads the
	 * subclass's own fee file.
	 */
	protected boolean initFeeInfo(Context context)
	{
		// 若传入的是Activity，则记录下来用于显示提示
		if(mActivity == null && context != null && context instanceof Activity){
			mActivity = (Activity)context;
		}
		return initFeeInfo(context, getFeeInfoFileName());
	}

	/**
	 * Replaces any earlier FeeInfo with a fresh one on each call; success means at least one
	 * feeinfo entry was parsed, so a missing file or one holding only settings returns false.
	 */
	protected boolean initFeeInfo(Context context, String feeInfoString)
	{
		mFeeInfo = new FeeInfo();
		mFeeInfo.loadXmlFile(context, feeInfoString);
		if(mFeeInfo.getFeeItemNumber() > 0)
			return true;
		return false;
	}


	/**
	 * True when at least one fee point has this ID, whatever its price; relies on getFeeItemList
	 * returning null rather than an empty list when none match.
	 */
	public boolean haveFeeItem(int nItemId)
	{
		if(mFeeInfo.getFeeItemList(nItemId) != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * ID and price must match together: ID 3 at price 600 fails if the file only lists ID 3 at
	 * 400.
	 */
	public boolean haveFeeItem(int nItemID, int payPrice)
	{
		// 根据ID和价格查找计费点
		if(mFeeInfo == null)
			return false;
		if(mFeeInfo.getFeeItem(nItemID, payPrice) != null)
		{
			return true;
		}
		return false;
	}

	public abstract boolean init(Activity context);

    public abstract void pay(Activity context,PayParams payParams);

	/**
	 * Set only by initFeeInfo(Context) when it is given an Activity; showText posts through it.
	 */
	protected Activity mActivity = null;

	public void onResume(Activity activity)
	{
	}

	public void onPause(Activity activity)
	{
	}

	public void onStop(Activity activity)
	{
	}

	public void onDestroy(Activity activity)
	{
	}

	public void onRestart(Activity activity)
	{

	}

	public void onNewIntent(Intent intent)
	{
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * 初始化
	 */
	private boolean mInitFinished = false;

	public boolean isInited()
	{
		return mIsInited;
	}
	public boolean isInitFinished(){
		return mInitFinished;
	}
	/**
	 * Called by a subclass once its channel is ready; both flags are set before PayManager is
	 * notified, so isInited and isInitFinished already read true inside that callback.
	 */
	public void onInitFinish()
	{
		mInitFinished = true;
		mIsInited = true;
		PayManager.getInstance().onInitPayAgentFinish(this);
	}

	/**
	 * The spend is recorded before PayManager is notified, so limit checks made from the callback
	 * already see this payment.
	 */
	public void onPayFinish(PayParams tradeData)
	{
		if(mPayAgentRecord != null)
		{
			mPayAgentRecord.recordOnPayFinish(tradeData);
		}

		PayManager.getInstance().onPayFinish(tradeData);
	}

	/** 使用sharedPreferences来保存计费信息 */
	protected PayAgentRecord mPayAgentRecord = null;
	/**
	 * Each record works on one SharedPreferences file by name, holding the keys Price_Day,
	 * Price_Month, Price_All and LastPayMillis.
	 */
	public class PayAgentRecord
	{
		private SharedPreferences sharedPreferences = null;

		/**
		 * Needs PayManager to already hold a context; checkReset runs at once so stale day or
		 * month totals are cleared before any limit check.
		 */
		public PayAgentRecord(String strSpFileName)
		{
			sharedPreferences = PayManager.getInstance().getContext().getApplicationContext().
					getSharedPreferences(strSpFileName, Context.MODE_PRIVATE);
			checkReset();
		}

		/**
		 * Only a result of 0 is counted; checkReset first rolls the totals over, and LastPayMillis
		 * is stamped after adding so later resets and the frequency check measure from this
		 * payment.
		 */
		public void recordOnPayFinish(PayParams tradeData)
		{
			checkReset();
			if (tradeData.getPayResult() == 0){
				recordPrice(tradeData.getPayPrice());
				sharedPreferences.edit().putLong("LastPayMillis", System.currentTimeMillis()).commit();
			}
		}

		
		/**
		 * Compares the current day-of-year and month with those of the last paid time and zeroes
		 * the totals that differ. Example: last pay on Jan 31 and now Feb 1, both differ, so
		 * Price_Day and Price_Month reset; a last pay earlier the same day resets nothing. With no
		 * stored time the default is now, so nothing resets.
		 */
		void checkReset()
		{
			Calendar calendar = Calendar.getInstance();
			long millis = System.currentTimeMillis();
			calendar.setTimeInMillis(millis);
			int day = calendar.get(Calendar.DAY_OF_YEAR);
			int month = calendar.get(Calendar.MONTH);
			
			millis = sharedPreferences.getLong("LastPayMillis", millis);
			calendar.setTimeInMillis(millis);
			int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
			int lastMonth = calendar.get(Calendar.MONTH);
			if (day != lastDay)
			{
				sharedPreferences.edit().putInt("Price_Day", 0).commit();
			}
			if (month != lastMonth)
			{
				sharedPreferences.edit().putInt("Price_Month", 0).commit();
			}
		}
		
		/**
		 * Each total is read and written back with its own commit; for example, Price_Day 5900
		 * plus 200 becomes 6100.
		 */
		public void recordPrice(int price)
		{
			sharedPreferences.edit().putInt("Price_Day", getRecordPriceDay() + price).commit();
			sharedPreferences.edit().putInt("Price_Month", getRecordPriceMonth() + price).commit();
			sharedPreferences.edit().putInt("Price_All", getRecordPriceAll() + price).commit();
		}

		
		protected int getRecordPriceDay()
		{
			return sharedPreferences.getInt("Price_Day", 0);
		}
		
		public int getRecordPriceMonth()
		{
			return sharedPreferences.getInt("Price_Month", 0);
		}
		
		public int getRecordPriceAll()
		{
			return sharedPreferences.getInt("Price_All", 0);
		}
		

		/**
		 * A PayLimit value of exactly "false" turns the check off. Otherwise the day is blocked
		 * once its total is above 6000, so exactly 6000 still passes, and a toast is shown.
		 */
		public boolean isReachDayLimit()
		{
			String price = MmChnlManager.nativeGetValue("PayLimit");
			if (price != null)
			{
				if (price.equals("false"))
				{
					return false;
				}
			}
			if (getRecordPriceDay() > 6000)
			{
				showText("今日已达限额，请明天再次购买！");
				return true;
			}
			return false;
		}
		
		/**
		 * Uses the same PayLimit switch as the day check, with a bound of 15000 on the month
		 * total.
		 */
		public boolean isReachMonthLimit()
		{
			String price = MmChnlManager.nativeGetValue("PayLimit");
			if (price != null)
			{
				if (price.equals("false"))
				{
					return false;
				}
			}
			if (getRecordPriceMonth() > 15000)
			{
				showText("当月已达限额，请下月再次购买！");
				return true;
			}
			return false;
		}
		/**
		 * 最小支付间隔为15秒
		 */
		public boolean isTooFrequent(){
			long nNow = System.currentTimeMillis();
			long lLastMillis = sharedPreferences.getLong("LastPayMillis", 0);
			long nDelta = nNow - lLastMillis;
			// A missing time reads as 0 and never blocks, and a negative delta from a clock set
			// back is ignored. Example: last pay at 100000 ms and now 110000 ms gives a delta of
			// 10000, which is under 15000, so the pay is blocked.
			if(lLastMillis > 0 && nDelta > 0 && nDelta < 15000){
				showText("15秒内不能连续支付，请稍后再试！");
				return true;
			}
			return false;
		}
	};

	/**
	 * Posts the toast to the UI thread so it can be called from any thread; it uses mActivity, so
	 * initFeeInfo(Context) must have received an Activity.
	 */
	public void showText(final String message)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
