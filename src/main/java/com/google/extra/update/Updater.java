/*
 * Fetches update XML from a URL on a background thread and parses it with UpdateSaxHandler into an
 * UpdateInfo. It posts that object to one shared UpdateHandler, which shows the prompt on the main
 * thread. The second doUpdate can also be called directly with an UpdateInfo built elsewhere.
 */
package com.google.extra.update;

import android.content.Context;
import android.os.Message;

import com.google.extra.Debug;
import com.google.psoffers.HttpWorker;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Updater
{

	/**
	 * Created by the first doUpdate call that reaches it; later calls reuse it with that first
	 * context even if another context is passed.
	 */
	private static UpdateHandler mUpdateHandler;

	/**
	 * 获取更新信息，并在需要时提示更新.
	 * <p/>
	 * 当网络有故障时，不做任何提示
	 * 
	 * @param url
	 *            升级XML的地址
	 */
	public static void doUpdate(Context context, final String url)
	{
		Thread updateThread = new Thread()
		{
			public final void run()
			{
				super.run();
				// 获取更新信息
				String strUpdateInfo = HttpWorker.getStringFromSiteURL(url);
				Debug.Log("Updater:" + "content=" + strUpdateInfo);
				if (strUpdateInfo == null || strUpdateInfo.length() == 0)
				{
					// 网络错误
					return;
				}

				// 转换到XML进行解析
				SAXParserFactory factory = SAXParserFactory.newInstance();
				UpdateInfo info = new UpdateInfo();
				try
				{
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// 禁止解析外部实体，不支持时照常解析
					try
					{
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					reader.setContentHandler(new UpdateSaxHandler(info));
					reader.parse(new InputSource(new StringReader(strUpdateInfo)));
				} catch (Exception e)
				{
					// A parse failure is only logged; the partly filled info is still passed on,
					// and doUpdate drops it if its flag is still empty.
					e.printStackTrace();
				}

				doUpdate(context, info);
			}
		};
		updateThread.start();
	}

	/**
	 * 应用更新的接口
	 * 
	 * @param updateInfo
	 *            更新信息
	 * @param context
	 *            上下文对象
	 */
	public static void doUpdate(Context context, UpdateInfo updateInfo)
	{
		if (mUpdateHandler == null)
			mUpdateHandler = new UpdateHandler(context);
		// The handler is created before the flag check, so even an empty result fixes which
		// context later prompts use.
		if (updateInfo == null || updateInfo.flag.equals(""))
			return;

		Message msg = new Message();
		msg.what = UpdateHandler.HANDLER_SHOW_ALEART_DIALOG;
		msg.obj = updateInfo;
		mUpdateHandler.sendMessage(msg);
	}

}
