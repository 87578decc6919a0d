/*
 * Process-wide helper that a game calls to check for updates, open web pages, launch optional
 * activities and upload play and payment statistics. getInstance returns a single lazily created
 * object. init must run first, because nearly every call reads the stored Context; init also hands
 * that Context to Util, Param and Reminder and starts the advertising ID lookup. Web pages open in
 * two ways: openHeadlineWeb shows a WebDialog on the UI thread, while the other openers post a
 * Bundle to a static Handler that starts AppWebView for a result. Statistics are sent on new
 * threads as Base64-encoded query values.
 */
package com.google.extra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.dmservice.Base64;
import com.google.dmservice.MMPayUtils;
import com.google.dmservice.Param;
import com.google.dmservice.Util;
import com.google.extra.platform.Utils;
import com.google.extra.remind.Reminder;
import com.google.extra.update.Updater;

import java.io.IOException;
import java.util.Random;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class GameHelper
{
	
	public static final int REQUESTCODE_APPWEB = 1;
	
	private Context mContext = null;
	/**
	 * This is created and started in init and stays null until then.
	 */
	AdvertisingIDGetter advertingIDGetter;

	public Context getContext()
	{
		return mContext;
	}

	public static GameHelper getInstance()
	{
		return GameHelperHolder.INSTANCE;
	}

	/**
	 * In this holder idiom, INSTANCE is built when getInstance first touches this class, and class
	 * initialization makes that thread-safe.
	 */
	final private static class GameHelperHolder {
		private final static GameHelper INSTANCE = new GameHelper();
	}

	public void init(Context c)
	{
		mContext = c;
		Util.context = c;
		Param.context = c;
		Reminder.getInstance().init(c);
		advertingIDGetter = new AdvertisingIDGetter(c);
		advertingIDGetter.start();
	}

	public void checkUpdate()
	{
		String ver = Utils.get_app_ver();
		String pack = Utils.get_package_name();
		String pid = Utils.get_prjid();
		String imei = Utils.get_imei();
		MMPayUtils.getMMChannelID(mContext);
		// All query values are appended raw, without URL encoding.
		String apkupdateUrl = "http://update.example:8998/upac?v=" + ver + "&p="
				+ pack +"&imei="+ imei + "&pid="+pid;
		Updater.doUpdate(mContext,apkupdateUrl);
	}

	/**
	 * 打开用户协议
	 */
	public void openUserAgreement()
	{
		openDialogWebView("file:///android_asset/agreement.html", "《用户协议》", "");
	}

	/**
	 * 打开应用推荐对话框
	 */
	public void openAppWebDialog()
	{
		openDialogWebView("http://g.example:6501/d", "【详情】", "");
	}

	/**
	 * Web对话框的调用
	 */
	public void openDialogWebView(String link)
	{
		// The title is the application name read from the stored context, so init must have run.
		openDialogWebView(link, com.google.psoffers.Utils.getApplicationName(mContext), "");
	}
	
	public void openDialogWebView(String link, String title, String showTabactivity)
	{
		Bundle b = new Bundle();
		b.putString("linkUrl", link);
		b.putString("title", title);
		b.putString("flag", showTabactivity);
		// Only an Activity can start AppWebView for a result, so with any other context this call
		// does nothing.
		if (mContext instanceof Activity) {
			Message msg = new Message();
			msg.obj = b;
			mhandler.sendMessage(msg);
		}
	}
	
	/**
	 * 联网获取最新公告内容并显示相应的弹框
	 * 
	 * @param url
	 */
	public void openHeadlineWeb(final String url)
	{
		// The cast is unchecked, so a non-Activity context throws ClassCastException, while a null
		// context is skipped. The dialog is built inside runOnUiThread because views must be
		// created on the UI thread.
		final Activity activity = (Activity) mContext;
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The theme is looked up by name. If the style is missing, getIdentifier
					// returns 0.
					int id = activity.getResources().getIdentifier(
							"CustomThemeDialog", "style",
							activity.getPackageName());
					// 加载自定义对话框显示样式
					WebDialog dialog = new WebDialog(activity, id, "【最新公告】",
							url);
					dialog.show();
				}
			});
		}
	}

	/**
	 * 联网获取最新排名内容并显示相应的弹框
	 * 
	 * @param url
	 */
	public void openBonusWeb(final String url)
	{
		openDialogWebView(url, "【最新排名】", "Bonus");

	}

	/**
	 * 联网获取最新活动内容并显示相应的弹框
	 * 
	 * @param url
	 */
	public void openActivityWeb(final String url)
	{
		openDialogWebView(url, "【最新活动】", "Activity");
	}
	
	public void openActivityWeb(final String url, final int level, final int score,
			final int coins, final int total)
	{
		if(url != null && url.length() > 0)
		{
			// Everything after "value=" is treated as one Base64 payload. A URL without "value="
			// opens nothing.
			int index = url.indexOf("value=");
			if(index < 0)
				return;
			// 6 is the length of "value=", so index now points at the first payload character.
			index += 6;
			byte[] bytes = Base64.decode(url.substring(index, url.length()));
			StringBuilder info = new StringBuilder(new String(bytes));
            info.append("&level=");
            info.append(level);
            info.append("&score=");
            info.append(score);
            info.append("&coins=");
            info.append(coins);
            info.append("&total=");
            info.append(total);
            bytes = info.toString().getBytes();
            String data = Base64.encode(bytes);
            
			String newUrl = url.substring(0, index);
			newUrl += data;
			openActivityWeb(newUrl);
		}
	}

	public void openCommunityActivity(final String userId)
	{
		// Class.forName checks that the app contains this activity. If it does not, the exception
		// is printed and nothing is started.
		String targetStr = "com.libExtention.CommunityActivity";
        try{
        	// 判断是否存在默认论坛activity
			Class.forName(targetStr);
	        //启动针对性的论坛activity
			Intent intent=new Intent();
	         intent.setClassName(mContext, targetStr);
	         intent.putExtra("userId", userId);
	         mContext.startActivity(intent);
        }
        catch(ClassNotFoundException cnfe){
			// 没有实现默认论坛activity
			cnfe.printStackTrace();
		}
	}
	
	public void openNews(final String newsId, final String newsUrl)
	{
		String targetStr = "com.libExtention.NewsActivity";
        try{
        	// 判断是否存在新闻activity
			Class.forName(targetStr);
	        //启动新闻activity
			Intent intent=new Intent();
	         intent.setClassName(mContext, targetStr);
	         // Null or empty values are left out of the intent. Note that newsId travels under the
	         // "title" extra.
	         if(newsUrl != null && newsUrl.length() > 0)
	        	 intent.putExtra("url", newsUrl);
	         if(newsId != null && newsId.length() > 0)
	        	 intent.putExtra("title", newsId);  
	         mContext.startActivity(intent);
        }
        catch(ClassNotFoundException cnfe){
			// 没有实现新闻activity
			cnfe.printStackTrace();
		}
	}
	
	/**
	 * 调用通关数据上传接口
	 * @param level 关卡Id
	 * @param score 得分
	 * @param coins 消费
	 * @param total 累计消费
	 */
	public void postLevelData(boolean isForbidden, int level, int score, int coins, int total){
		// Data is uploaded only when isForbidden is true; false returns at once.
		if (!isForbidden){
			return;
		}
		// The upload also needs init to have run and a live network connection; otherwise nothing
		// is sent.
		if(mContext!=null&& SysManager.isNetAvaliable(mContext)){
			String postUrl = "http://ad.example:8998/AlonePostServlet?value=";
			String info = "pid=" + Utils.get_prjid() + "&lsn="+ Utils.get_lsn() + 
                          "&imsi="+ Utils.get_imsi() + "&chlid="
                      + Utils.get_mmid() + "&appid=" 
                      + Utils.get_appid()+ "&imei=" 
                      + Utils.get_imei();
			
			StringBuilder finalInfo = new StringBuilder(info);
			finalInfo.append("&level=");
			finalInfo.append(level);
			finalInfo.append("&score=");
			finalInfo.append(score);
			finalInfo.append("&coins=");
			finalInfo.append(coins);
			finalInfo.append("&total=");
			finalInfo.append(total);
			// The whole query string is Base64-encoded into the single value parameter of the URL,
			// and the POST carries no body.
			final String data = postUrl + Base64.encode(finalInfo.toString().getBytes());
			
			// Network I/O runs on a new thread so the caller, often the UI thread, does not block.
			new Thread(){
				public void run(){
					try {
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpPost postRequest = new HttpPost(data);
                        httpClient.execute(postRequest);
                        httpClient.getConnectionManager().shutdown(); } catch (IOException e) {
                        		e.printStackTrace(); }
				}
			}.start();
		}
	}
	
	/**
	 * 调用通关数据上传接口
	 * @param level 关卡Id
	 * @param score 得分
	 * @param coins 消费
	 * @param total 累计消费
	 */
	public void postLevelData(int level, int score, int coins, int total){
		// Passing true means this overload always gets past the gate above.
		postLevelData(true, level, score, coins, total);
	}
    
	/**
	 * 支付数据上传接口
	 * @param price 支付金额
	 * @param onlineMillis 在线时长
	 */
	public void postPayInfo(final int price, final long onlineMillis){
		new Thread(){
			public void run(){
				// A clock-seeded random number is fed into the sign and also sent as ran, so each
				// request carries its own value.
				Random rand = new Random(System.currentTimeMillis());
				int indexp = rand.nextInt(Integer.MAX_VALUE);
				String postUrl = "http://ad.example:8998/AdYouMiGetClient?value=";
				String info = "lsn=" + Utils.get_lsn() + "&prjid="
								+ Utils.get_prjid() + "&imei="
								+ Utils.get_imei() + "&imsi="
								+ Utils.get_imsi() + "&mac="
								+ Utils.macaddress() + "&pay=" + price+
								"&appid=" + Utils.get_appid()+
								"&mmid=" + Utils.get_mmid()+
								"&online=" + onlineMillis;

				String sign = Utils.generateSign(info, indexp);
				Debug.Log("sign="+sign);
				
				// ran and sign are appended after signing, so the sign covers only info.
				String finalInfo = info + "&ran=" + indexp;
				finalInfo = finalInfo + "&sign=" + sign;

				Debug.Log("value="+finalInfo);
				finalInfo = Base64.encode(finalInfo.getBytes());
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(postUrl + finalInfo);
			
				// The finally block shuts down the connection manager whether execute succeeds or
				// throws.
				try {
					httpclient.execute(httpGet);
				} catch (IOException e) {
					e.printStackTrace();
				}finally {
					// 释放所有的链接
					httpclient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
	
	public Reminder getReminder() {
		return Reminder.getInstance();
	}
	
	public AdvertisingIDGetter getAdvertingIDGetter(){
		return advertingIDGetter;
	}
	
	/**
	 * A Handler built with no Looper binds to the Looper of the thread that first initializes
	 * GameHelper, so that thread must have one.
	 */
	private static Handler mhandler = new Handler() {
		@Override public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = (Bundle)msg.obj;
			// The context is read from the singleton when the message is delivered, so it must
			// still be an Activity at that point. The result returns to that Activity with
			// REQUESTCODE_APPWEB.
			Intent intent = new Intent(GameHelper.getInstance().getContext(),AppWebView.class);
			intent.putExtra("linkUrl",b.getString("linkUrl"));
			intent.putExtra("title",b.getString("title"));
			intent.putExtra("flag",b.getString("flag"));
			Activity activity = (Activity)(GameHelper.getInstance().getContext());  
			activity.startActivityForResult(intent, REQUESTCODE_APPWEB);
		}
	};
}
