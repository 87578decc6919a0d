/*
 * Finds ad agent classes, creates them, and routes the app's ad requests and lifecycle events to
 * them. At attach time it scans the app's dex file and the XML files under the wbADFiles assets
 * folder for agent class names, and it builds the application-level agents at once. Activity-level
 * agents are built on the UI thread once activityOnCreate supplies an activity. Load, open, close
 * and check requests are matched to agents by agent name, ignoring case, and are posted to the UI
 * thread. Agent results come back through the on... methods, which pass them to the registered
 * AdParamCallback or to the native layer. Permissions that agents register are requested in one
 * batch after the activity agents are initialized.
 */
package com.norneVio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ADManager
{
	private static final String TAG = "ADManager";
	/**
	 * Created lazily by getInstance. Every caller shares this one manager, so the agent lists, the
	 * activity and the callbacks act as global state.
	 */
	private static ADManager mInstance = null;

	/**
	 * Fully qualified class names of activity-level agents. loadAgents fills it and init reads it.
	 * It is static, so every instance shares it, and it is cleared on each load.
	 */
	private static final List mADAgentClassNameList = new ArrayList();

	/**
	 * Class names of application-level agents. A name lands here when it contains "Application" in
	 * the dex scan, or when it comes from an applicationagentname XML element.
	 */
	private static final List mADApplicationAgentClassNameList = new ArrayList();
	protected String mOpenActivityName = "";

	public static ADManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ADManager();
		}
		return mInstance;
	}

	public String getOpenActivityName()
	{
		return mOpenActivityName;
	}

	public void setOpenActivityName(String openActivityName)
	{
		mOpenActivityName = openActivityName;
	}

	/**
	 * Agents whose init returned true. Only these receive requests and lifecycle calls, in the
	 * order their names were listed.
	 */
	List mADAgentList = new ArrayList();
	List mADApplicationAgentList = new ArrayList();

	/**
	 * Set when activity-agent creation starts. It makes later init calls do nothing and lets
	 * onADAgentInitFinish trigger onInitFinish.
	 */
	boolean mIsInited = false;
	/**
	 * Number of onADAgentInitFinish calls. It is compared with the size of mADAgentList to decide
	 * when the init-finish runnable runs.
	 */
	int mInitedAgentNum = 0;
	Application mApplication = null;
	Activity mActivity = null;
	Runnable mOnAdInitFinishRunnable = null;
	Runnable mOnResetGameFocusRunnable = null;
	AdParamCallback mAdParamCallback = null;

	/**
	 * Must run first. It stores the application that loadAgents needs for the code path and the
	 * assets, discovers the agent names, builds the application agents and only then hands each of
	 * them the base context.
	 */
	public void applicationAttachBaseContext(Application app, Context base)
	{
		mApplication = app;
		loadAgents();
		initApplicationAgents();
		if (this.mADApplicationAgentList.size() > 0)
		{
			for (int i = 0; i < this.mADApplicationAgentList.size(); i++)
			{
				BaseAdApplicationAgent agent = (BaseAdApplicationAgent) this.mADApplicationAgentList.get(i);
				agent.attachBaseContext(app, base);
			}
		}
	}

	/**
	 * Forwards onCreate to every application agent built in applicationAttachBaseContext. With
	 * none, it only stores the application.
	 */
	public void applicationOnCreate(Application app)
	{
		mApplication = app;
		if (mADApplicationAgentList.size() > 0)
		{
			for (int i = 0; i < this.mADApplicationAgentList.size(); i++)
			{
				BaseAdApplicationAgent agent = (BaseAdApplicationAgent) this.mADApplicationAgentList.get(i);
				agent.onCreate(app);
			}
		}
	}

	/**
	 * Activity agents need an activity, so their creation waits until this point rather than
	 * attach time.
	 */
	public void activityOnCreate(Activity activity)
	{
		mActivity = activity;
		init();
	}

	/**
	 * Fills both name lists from two sources. The dex scan keeps a name when the part after the
	 * package prefix has no further dot or dollar sign (so no subpackages or nested classes) and
	 * contains "Agent". For example, "com.norneVio.ADAgents.FooApplicationAgent" goes to the
	 * application list and "com.norneVio.ADAgents.FooAgent" to the activity list. The XML assets
	 * may then add names not already present.
	 */
	private void loadAgents()
	{
		mADAgentClassNameList.clear();
		mADApplicationAgentClassNameList.clear();
		try
		{
			DexFile df = new DexFile(mApplication.getPackageCodePath());
			for (Enumeration<String> iter = df.entries(); iter.hasMoreElements(); )
			{
				String className = iter.nextElement();
				if (className.contains("com.norneVio.ADAgents"))
				{
					// Assumes the name starts with the 21-character package prefix and drops it
					// plus the dot, e.g. "com.norneVio.ADAgents.FooAgent" becomes "FooAgent".
					String shortName = className.substring(22);
					if (!shortName.contains(".") && !shortName.contains("$") && shortName.contains("Agent"))
					{
						if (className.contains("Application"))
						{
							mADApplicationAgentClassNameList.add(className);
						} else
						{
							mADAgentClassNameList.add(className);
						}
					}
				}
			}
			df.close();
		} catch (IOException e)
		{
			// A failed dex scan is only logged; the XML step below still runs.
			e.printStackTrace();
		}

		// 加载配置文件指定的引用的广告Agent
		try
		{
			// Only files ending in .xml are read. From each, the first agentname element and the
			// first applicationagentname element add at most one name to each list. An exception
			// in any file ends the loop, so files after it are not read.
			String[] fileNames = mApplication.getAssets().list("wbADFiles");
			if (fileNames != null && fileNames.length > 0)
			{
				for (String filename : fileNames)
				{
					if (!filename.endsWith(".xml"))
					{
						continue;
					}

					InputStream inputStream = mApplication.getAssets().open("wbADFiles/" + filename);
					DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
					DocumentBuilder dombuilder = domfac.newDocumentBuilder();
					Document doc = dombuilder.parse(inputStream);
					inputStream.close();
					Element root = doc.getDocumentElement();
					if (root != null)
					{
						Element root_element = (Element) root.getElementsByTagName("agentname").item(0);
						if (root_element != null)
						{
							if (!mADAgentClassNameList.contains(root_element.getTextContent()))
							{
								mADAgentClassNameList.add(root_element.getTextContent());
							}
						}
						root_element = (Element) root.getElementsByTagName("applicationagentname").item(0);
						if (root_element != null)
						{
							if (!mADApplicationAgentClassNameList.contains(root_element.getTextContent()))
							{
								mADApplicationAgentClassNameList.add(root_element.getTextContent());
							}
						}
					}
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until activityOnCreate has set the activity. The work is posted to the UI
	 * thread, where each listed class is created through initAgent. The init-finish check and the
	 * permission request then follow.
	 */
	public void init()
	{
		if (mActivity == null)
		{
			return;
		}
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (this)
				{
					if (!mIsInited)
					{
						mIsInited = true;
						Iterator initClassNameIterator = mADAgentClassNameList.iterator();
						while (initClassNameIterator.hasNext())
						{
							String className = (String) initClassNameIterator.next();
							initAgent(className);
						}
						onInitFinish();
						// Runs after every agent's init, so permissions added through
						// addAgentPermission during init, and the application agents' ones, are
						// part of this single request.
						requestPermission(permissions);
					}
				}
			}
		});
	}

	/**
	 * Loads the class with this class's loader. The agent is kept only if the class extends
	 * BaseADAgent, has an accessible no-argument constructor, and its init with the current
	 * activity returns true. Any exception, including a missing class, yields false and the agent
	 * is skipped.
	 */
	private boolean initAgent(String className)
	{
		if (className == null)
		{
			return false;
		}
		ClassLoader loader = this.getClass().getClassLoader();
		try {
			Class<?> clazz = loader.loadClass(className);
			if (BaseADAgent.class.isAssignableFrom(clazz))
			{
				BaseADAgent agent = (BaseADAgent) clazz.newInstance();
				boolean result = agent.init(mActivity);
				if (result)
				{
					mADAgentList.add(agent);
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Follows the same pattern as initAgent, but for BaseAdApplicationAgent, whose init takes no
	 * arguments. Classes that fail to load, don't extend the base type, or return false are
	 * skipped without a log.
	 */
	public boolean initApplicationAgents()
	{
		boolean isInit = false;
		for (int i = 0; i < this.mADApplicationAgentClassNameList.size(); i++)
		{
			String className = (String) this.mADApplicationAgentClassNameList.get(i);

			if (className == null)
			{
				continue;
			}
			ClassLoader loader = this.getClass().getClassLoader();
			try
			{
				Class<?> clazz = loader.loadClass(className);
				if (BaseAdApplicationAgent.class.isAssignableFrom(clazz))
				{
					BaseAdApplicationAgent appAgent = (BaseAdApplicationAgent) clazz.newInstance();
					boolean result = appAgent.init();
					if (result)
					{
						mADApplicationAgentList.add(appAgent);
					}
				}
			} catch (Exception e)
			{

			}
		}
		// no activity yet: they are asked for with the agents' permissions once one exists
		permissions.addAll(this.permissionsApp);

		return isInit;
	}

	/**
	 * Joins the names of the kept agents with commas and trims the trailing one. For example,
	 * agents named A and B give "A,B". With no agents it returns an empty string.
	 */
	public String getSupportAgents()
	{
		String strAgents = "";
		if (mADAgentList.size() > 0)
		{
			for (Iterator it = mADAgentList.iterator(); it.hasNext(); )
			{
				BaseADAgent agent = (BaseADAgent) it.next();
				strAgents += agent.getAgentName();
				strAgents += ",";
			}
			strAgents = strAgents.substring(0, strAgents.length() - 1);
		}
		return strAgents;
	}

	public void setAdParamCallback(AdParamCallback callback)
	{
		this.mAdParamCallback = callback;
	}

	/**
	 * Agent status reports reach the callback on the UI thread. With no callback set, or no
	 * activity yet, the report is dropped.
	 */
	public void onAdStatusChanged(final ADParam adParam, final int status)
	{
		if (mAdParamCallback != null && mActivity != null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mAdParamCallback.onStatusChanged(adParam, status);
				}
			});
		}
	}

	public void onAdClicked(final ADParam adParam )
	{
		// Unlike the other reports, this calls the native layer directly on the caller's thread,
		// with no activity or callback check.
		ADManagerNative.nativeOnAdClicked(adParam.getId());
	}

	public void onAdOpenResult(final ADParam adParam, final int result)
	{
		if (mAdParamCallback != null && mActivity != null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mAdParamCallback.onOpenResult( adParam, result );
				}
			});
		}
	}

	public void onAdRequestAddGameCoin(final ADParam adParam, final int scene, final int num, final String context)
	{
		if (mAdParamCallback != null && mActivity != null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mAdParamCallback.onRequestAddGameCoin(adParam, scene, num, context );
				}
			});
		}
	}

	/**
	 * Statistics reports are posted to the UI thread for the native layer. They are dropped when
	 * the activity or the parameter is null.
	 */
	public void onADTJ( final ADParam adParam,final int tj_type, final int data )
	{
		if (mActivity != null && adParam != null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					ADManagerNative.nativeADTJ( adParam.getId(), tj_type, data );
				}
			});
		}
	}

	/**
	 * Only the first agent whose name matches the source's agent name, ignoring case, receives the
	 * source.
	 */
	public void loadAdSource(ADSourceParam adSourceParam)
	{
		if (mActivity != null)
		{
			final ADSourceParam adSource = adSourceParam;
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String adAgentName = adSource.getAgentName();
					Iterator it = mADAgentList.iterator();
					while (it.hasNext())
					{
						BaseADAgent agent = (BaseADAgent) it.next();
						String name = agent.getAgentName();
						if (!name.equalsIgnoreCase(adAgentName))
							continue;
						if (agent != null)
						{
							agent.loadAdSource(adSource);
						}
						break;
					}
				}
			});
		}
	}

	/**
	 * Dispatches on the UI thread to the first agent whose name matches, ignoring case. The type
	 * picks the load method: "plaque" means interstitial and "wall" means the offer wall. An
	 * unknown type loads nothing but still stops the search.
	 */
	public void loadAd(ADParam adParam)
	{
		synchronized (this)
		{
			if (mActivity != null)
			{
				final ADParam adEntity = adParam;
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						String adAgentName = adEntity.getAgentName();
						String adTypeName = adEntity.getType();
						Iterator it = mADAgentList.iterator();
						while (it.hasNext())
						{
							BaseADAgent agent = (BaseADAgent) it.next();
							String name = agent.getAgentName();
							if (!name.equalsIgnoreCase(adAgentName))
								continue;
							Log.d(ADManager.TAG, "loadAd, adAgentName = " + adAgentName + "adTypeName = " + adTypeName);

							if ("splash".equalsIgnoreCase(adTypeName))
							{
								agent.loadSplash(adEntity);
							} else if ("banner".equalsIgnoreCase(adTypeName))
							{
								agent.loadBanner(adEntity);
							} else if ("plaque".equalsIgnoreCase(adTypeName))
							{
								agent.loadIntersitial(adEntity);
							} else if ("video".equalsIgnoreCase(adTypeName))
							{
								agent.loadVideo(adEntity);
							} else if ("wall".equalsIgnoreCase(adTypeName))
							{
								agent.loadOfferWall(adEntity);
							}
							break;
						}
					}
				});
			}
		}
	}

	/**
	 * Unlike loadAd, the loop has no break, so every agent with a matching name gets the open call
	 * for a splash, banner, plaque, video or wall type.
	 */
	public void openAd(ADParam adParam)
	{
		synchronized (this)
		{
			if (mActivity != null)
			{
				final ADParam adEntity = adParam;
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						String adAgentName = adEntity.getAgentName();
						String adTypeName = adEntity.getType();
						Iterator it = mADAgentList.iterator();
						while (it.hasNext())
						{
							BaseADAgent agent = (BaseADAgent) it.next();
							String name = agent.getAgentName();
							if (name.equalsIgnoreCase(adAgentName))
							{
								Log.d(ADManager.TAG, "openAd, adAgentName = " + adAgentName + "adTypeName = " + adTypeName);
								if ("splash".equalsIgnoreCase(adTypeName))
								{
									agent.openSplash(adEntity);
								} else if ("banner".equalsIgnoreCase(adTypeName))
								{
									agent.openBanner(adEntity);
								} else if ("plaque".equalsIgnoreCase(adTypeName))
								{
									agent.openIntersitial(adEntity);
								} else if ("video".equalsIgnoreCase(adTypeName))
								{
									agent.openVideo(adEntity);
								} else if ("wall".equalsIgnoreCase(adTypeName))
								{
									agent.openOfferWall(adEntity);
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Only banner and plaque ads are closed through the agent. A splash is just marked closed on
	 * its parameter, and video or wall types are ignored. Every agent with a matching name is
	 * visited.
	 */
	public void closeAd(ADParam adParam)
	{
		synchronized (this)
		{
			if (mActivity != null)
			{
				final ADParam adEntity = adParam;
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						String adAgentName = adEntity.getAgentName();
						String adTypeName = adEntity.getType();
						Iterator it = mADAgentList.iterator();
						while (it.hasNext())
						{
							BaseADAgent agent = (BaseADAgent) it.next();
							String name = agent.getAgentName();
							if (!name.equalsIgnoreCase(adAgentName))
								continue;
							Log.d(ADManager.TAG, "closeAd, adAgentName = " + adAgentName + "adTypeName = " + adTypeName);
							if ("banner".equalsIgnoreCase(adTypeName))
							{
								agent.closeBanner(adEntity);
							} else if ("plaque".equalsIgnoreCase(adTypeName))
							{
								agent.closeIntersitial(adEntity);
							} else if ("splash".equalsIgnoreCase(adTypeName))
							{
								adEntity.setStatusClosed();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Forwards to every agent with a matching name, whatever the ad type.
	 */
	public void checkAd(ADParam adParam)
	{
		synchronized (this)
		{
			if (mActivity != null)
			{
				final ADParam adEntity = adParam;
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						String adAgentName = adEntity.getAgentName();
						String adTypeName = adEntity.getType();
						Iterator it = mADAgentList.iterator();
						while (it.hasNext())
						{
							BaseADAgent agent = (BaseADAgent) it.next();
							String name = agent.getAgentName();
							if (!name.equalsIgnoreCase(adAgentName))
								continue;
							Log.d(ADManager.TAG, "checkAd, adAgentName = " + adAgentName + "adTypeName = " + adTypeName);
							agent.checkAd(adEntity);
						}
					}
				});
			}
		}
	}

	/**
	 * Tells the native layer the app is active (1) before resuming each agent; activityOnPause
	 * sends 0.
	 */
	public void activityOnResume(Activity activity)
	{
		ADManagerNative.setActive( 1 );
		Iterator itADAgentList = mADAgentList.iterator();
		while (itADAgentList.hasNext())
		{
			BaseADAgent agent = (BaseADAgent) itADAgentList.next();
			agent.onResume(activity);
		}
	}

	public void activityOnPause(Activity activity)
	{
		ADManagerNative.setActive( 0 );
		Iterator it = mADAgentList.iterator();
		while (it.hasNext())
		{
			BaseADAgent agent = (BaseADAgent) it.next();
			agent.onPause(activity);
		}
	}

	public void activityOnDestroy(Activity activity)
	{
		Iterator itADAgentList = mADAgentList.iterator();
		while (itADAgentList.hasNext())
		{
			BaseADAgent agent = (BaseADAgent) itADAgentList.next();
			agent.onDestroy(activity);
		}
	}
	public void activityOnRestart(Activity activity)
	{
	}
	/**
	 * Every agent is called so each one sees the event, but only the first true answer counts.
	 * Once result is true, the remaining agents' answers are ignored, so the method returns true
	 * if any agent handled the event.
	 */
	public boolean onBackPressed()
	{
		boolean result = false;
		Iterator itADAgentList = mADAgentList.iterator();
		while (itADAgentList.hasNext())
		{
			BaseADAgent agent = (BaseADAgent) itADAgentList.next();
			if (result)
			{
				agent.onBackPressed();
			} else
			{
				result = agent.onBackPressed();
			}
		}
		return result;
	}
	public void activityOnActivityResult(Activity activity,final int requestCode, final int resultCode, final Intent data)
	{
		Iterator itADAgentList = mADAgentList.iterator();
		while (itADAgentList.hasNext())
		{
			BaseADAgent agent = (BaseADAgent) itADAgentList.next();
			agent.onActivityResult(activity,requestCode,resultCode,data);
		}
	}
	public void setOnInitFinish(Runnable r)
	{
		this.mOnAdInitFinishRunnable = r;
	}

	/**
	 * Runs the init-finish runnable once the reported count reaches the number of kept agents; for
	 * example, with two agents it fires on the second report. Every later call also passes the
	 * check, so the runnable can run more than once. With zero agents it runs straight from init.
	 */
	public void onInitFinish()
	{
		if (mOnAdInitFinishRunnable != null)
		{
			if (mInitedAgentNum >= mADAgentList.size())
			{
				mOnAdInitFinishRunnable.run();
			}
		}

	}

	/**
	 * Before init starts, reports are only counted. Because mIsInited is set before the agents are
	 * created, a report made during an agent's own init is compared with the list as built so far.
	 */
	public void onADAgentInitFinish(BaseADAgent agent)
	{
		mInitedAgentNum += 1;
		if (mIsInited)
			onInitFinish();
	}

	public void setOnResetGameFocus(Runnable r)
	{
		this.mOnResetGameFocusRunnable = r;
	}

	/**
	 * Runs the registered focus runnable on the UI thread. Nothing happens without an activity,
	 * and whether a runnable is set is checked only when the posted task runs.
	 */
	public void resetGameFocus()
	{
		if (mActivity != null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (mOnResetGameFocusRunnable != null)
					{
						mOnResetGameFocusRunnable.run();
					}
				}
			});
		}
	}

	/**
	 * Receiver for agent results. ADManagerNative.init installs the implementation that forwards
	 * them to the native layer.
	 */
	public interface AdParamCallback
	{
		public abstract void onStatusChanged(ADParam adParam, int status);

		public abstract void onOpenResult(ADParam adParam, int result);

		public abstract void onRequestAddGameCoin(ADParam adParam, int scene, int num, String context);
	}

	// 后台唤醒APP广告处理
	public void onAwaken()
	{
		// 通知游戏
		if (mActivity != null)
		{
			ADManagerNative.nativeGameAwaken();
		}
	}

	/**
	 * Without an activity the answer is false, and the native layer is not asked.
	 */
	public boolean isAwakenADSuitable()
	{
		boolean bResult = false;
		if (mActivity != null)
		{
			bResult = ADManagerNative.nativeIsAwakenADSuitable();
		}
		return bResult;
	}

	// Banner对齐处理

	public int getBannerHRelativeLayout()
	{
		// Maps the native horizontal alignment code to a RelativeLayout rule. Unrecognised codes
		// keep the centered default.
		int type = ADManagerNative.getBannerHAlignment();
		int rule = RelativeLayout.CENTER_HORIZONTAL;
		switch (type)
		{
			case ADDef.BannerHAlignment_LEFT:
				rule = RelativeLayout.ALIGN_PARENT_LEFT;
				break;
			case ADDef.BannerHAlignment_CENTER:
				rule = RelativeLayout.CENTER_HORIZONTAL;
				break;
			case ADDef.BannerHAlignment_RIGHT:
				rule = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;
		}

		return rule;
	}

	/**
	 * Same mapping as getBannerHRelativeLayout, but to Gravity flags, with center as the fallback.
	 */
	public int getBannerHGravity()
	{
		int type = ADManagerNative.getBannerHAlignment();
		int rule = Gravity.CENTER_HORIZONTAL;
		switch (type)
		{
			case ADDef.BannerHAlignment_LEFT:
				rule = Gravity.LEFT;
				break;
			case ADDef.BannerHAlignment_CENTER:
				rule = Gravity.CENTER_HORIZONTAL;
				break;
			case ADDef.BannerHAlignment_RIGHT:
				rule = Gravity.RIGHT;
				break;
		}

		return rule;
	}

	/**
	 * Vertical counterpart. Unrecognised codes keep the bottom default, which matches the default
	 * of ADManagerNative.getBannerVAlignment.
	 */
	public int getBannerVRelativeLayout()
	{
		int type = ADManagerNative.getBannerVAlignment();
		int rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
		switch (type)
		{
			case ADDef.BannerVAlignment_TOP:
				rule = RelativeLayout.ALIGN_PARENT_TOP;
				break;
			case ADDef.BannerVAlignment_CENTER:
				rule = RelativeLayout.CENTER_VERTICAL;
				break;
			case ADDef.BannerVAlignment_BUTTOM:
				rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
				break;
		}
		return rule;
	}

	public int getBannerVGravity()
	{
		int type = ADManagerNative.getBannerVAlignment();
		int rule = Gravity.BOTTOM;
		switch (type)
		{
			case ADDef.BannerVAlignment_TOP:
				rule = Gravity.TOP;
				break;
			case ADDef.BannerVAlignment_CENTER:
				rule = Gravity.CENTER_VERTICAL;
				break;
			case ADDef.BannerVAlignment_BUTTOM:
				rule = Gravity.BOTTOM;
				break;
		}

		return rule;
	}

	/**
	 * Permissions added by agents, plus the application agents' ones merged in by
	 * initApplicationAgents, are requested together by init. Init requests only once, so a
	 * permission added after it has run is not requested by this class.
	 */
	private ArrayList permissions = new ArrayList();
	private ArrayList permissionsApp = new ArrayList();
	public void addAgentPermission(String permission)
	{
		permissions.add(permission);
	}
	/**
	 * To be merged, a permission must be added before initApplicationAgents reaches its merge
	 * step.
	 */
	public void addAppAgentPermission(String permission)
	{
		permissionsApp.add(permission);
	}
	/**
	 * Only runs on API 23 and later. It asks only for permissions not yet granted, using request
	 * code 111, which the activity's onRequestPermissionsResult receives.
	 */
	void requestPermission(ArrayList permissions)
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			if (permissions.size() > 0) {
				ArrayList noPermissionList = new ArrayList();
				for (int i = 0; i < permissions.size(); i++) {
					int checkPermission = ActivityCompat.checkSelfPermission(mActivity, (String) permissions.get(i));
					if (PackageManager.PERMISSION_GRANTED != checkPermission) {
						noPermissionList.add(permissions.get(i));
					}
				}
				if (noPermissionList.size() > 0) {
					String[] strings = new String[noPermissionList.size()];
					noPermissionList.toArray(strings);
					ActivityCompat.requestPermissions(mActivity, strings, 111);
				}
			}
		}
	}
}
