/*
 * Sets up in-app payments and routes them through pluggable pay agents, with one shared instance
 * from getInstance. loadAgents collects agent class names from the app's dex and from XML assets,
 * and initConfig reads ConfigPay.xml to turn market and per-operator names into numeric pay types.
 * initApplicationAgents and init then create the agents by reflection. Lifecycle calls go only to
 * agents that report themselves initialized, and orderPay hands each order to the agent for its
 * pay type; results come back through onPayFinish. applicationAttachBaseContext must run before
 * activityOnCreate so the class-name lists are filled, and most methods dereference mActivity, so
 * they need activityOnCreate first.
 */
package com.lanreLio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.google.dmservice.Payment;
import com.google.extra.Debug;
import com.google.psoffers.Utils;
import com.selnoVio.MmChnlManager;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PayManager {

	/**
	 * Fully qualified class names of application-level agents. loadAgents fills this and
	 * initApplicationAgents reads it; being static, it is shared by every instance.
	 */
	private static List mPayApplicationAgentClassNameList = new ArrayList();
	/**
	 * Fully qualified class names of per-activity pay agents. loadAgents fills this and init reads
	 * it to build mPayAgentList.
	 */
	private static List mPayAgentClassNameList = new ArrayList();
	/**
	 * Maps a typename text from a wbPayFiles XML to its integer typevalue; getPayTypeByName reads
	 * it.
	 */
	private HashMap mPayTypesMap = new HashMap();

	public interface PayCallback {
		public void onInitPayAgentFinish(BasePayAgent payAgent);

		public void onPayFinish(PayParams payParams);
	}

	public interface PayLogoWaitCallback {
		void onRequestAddLogoWait(String index);

		void onRequestRemoveLogoWait(String index);
	}

	private static PayManager mInstance = null;

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static PayManager getInstance() {
		if (mInstance == null) {
			mInstance = new PayManager();
		}
		return mInstance;
	}

	/**
	 * Rebuilds both class-name lists and the type map from scratch. Dex classes count only if they
	 * sit directly in com.lanreLio.PayAgents (no further "." and no "$", so nested classes are
	 * excluded) and their simple name contains "Agent". A dex read failure still lets the asset
	 * step run, but an IOException or parse error on one XML file stops the loop for every later
	 * file.
	 */
	private void loadAgents(Context context) {
		mPayApplicationAgentClassNameList.clear();
		mPayAgentClassNameList.clear();
		mPayTypesMap.clear();
		try {
			DexFile df = new DexFile(context.getPackageCodePath());
			for (Enumeration iter = df.entries(); iter.hasMoreElements();) {
				String className = (String) iter.nextElement();
				if (className.contains("com.lanreLio.PayAgents")) {
					// skip the "com.lanreLio.PayAgents." prefix
					String clsName = className.substring(23);
					if (!clsName.contains("."))
						if (!clsName.contains("$"))
							if (clsName.contains("Agent")) {
								if (className.contains("ApplicationAgent")) {
									mPayApplicationAgentClassNameList
											.add(className);
								} else {
									mPayAgentClassNameList.add(className);
								}
							}
				}
			}
			df.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// A missing or empty wbPayFiles folder ends the method here, after the dex scan has
			// already filled the lists.
			String[] files = context.getAssets().list("wbPayFiles");
			if (files == null || files.length <= 0)
				return;
			for (String filename : files) {
				if (!filename.endsWith(".xml"))
					continue;
				InputStream input = context.getAssets().open(
						"wbPayFiles/" + filename);
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(input);
				Element rootElement = doc.getDocumentElement();
				if (rootElement == null)
					continue;
				// Only the first element of each tag counts, and it is searched at any depth under
				// the root.
				Element agentNameElement = (Element) rootElement
						.getElementsByTagName("agentname").item(0);
				// The contains check stops a name already found in the dex, or in an earlier XML,
				// from being added twice.
				if (agentNameElement != null
						&& !mPayAgentClassNameList.contains(agentNameElement
								.getTextContent()))
					mPayAgentClassNameList.add(agentNameElement
							.getTextContent());
				Element applicationAgentNameElement = (Element) rootElement
						.getElementsByTagName("applicationagentname").item(0);
				if (applicationAgentNameElement != null
						&& !mPayApplicationAgentClassNameList
								.contains(applicationAgentNameElement
										.getTextContent()))
					mPayApplicationAgentClassNameList
							.add(applicationAgentNameElement.getTextContent());
				Element typeNameElement = (Element) rootElement
						.getElementsByTagName("typename").item(0);
				String typeName = "";
				if (typeNameElement != null) {
					typeName = typeNameElement.getTextContent();
				}
				Element typeValueElement = (Element) rootElement
						.getElementsByTagName("typevalue").item(0);
				// The value defaults to 1 when typevalue is absent or empty. Non-numeric text
				// makes parseInt throw NumberFormatException, which this method does not catch.
				int typeValue = 1;
				if (typeValueElement != null
						&& typeValueElement.getTextContent() != null
						&& typeValueElement.getTextContent().length() > 0)
					typeValue = Integer
							.parseInt(typeValueElement.getTextContent());
				// A file without typename adds no mapping. For example, typename "mm" with
				// typevalue "3" maps "mm" to 3, and typename "mm" with no typevalue maps it to 1.
				if (typeName.length() > 0)
					mPayTypesMap.put(typeName, typeValue);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 for any name not in the map. With the map {"mm"→3}, "mm" gives 3 and "xyz" gives
	 * 0.
	 */
	public int getPayTypeByName(String name) {
		int payType = 0;
		if (mPayTypesMap != null && mPayTypesMap.size() > 0)
			if (mPayTypesMap.get(name) != null)
				payType = (Integer) mPayTypesMap.get(name);
		return payType;
	}

	private boolean mIsInitedConfig = false;

	/**
	 * Runs once. The flag is set before any work, so a failure while loading is not retried on a
	 * later call.
	 */
	public void initConfig(Context context) {
		synchronized (this) {
			if (!mIsInitedConfig) {
				mIsInitedConfig = true;
			} else {
				return;
			}
			// Must run before ConfigPay.xml is read, because the getPayTypeByName calls below
			// resolve names through the map this fills.
			this.loadAgents(context);
			// Any exception while reading ConfigPay.xml is swallowed, and the fields not yet
			// assigned keep their default of 0.
			try {
				InputStream in = context.getAssets().open("ConfigPay.xml");
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(in);
				Element rootElement = doc.getDocumentElement();
				if (rootElement == null)
					return;
				Element marketElement = (Element) rootElement
						.getElementsByTagName("Market").item(0);
				if (marketElement != null) {
					PAY_MarketType = getPayTypeByName(marketElement
							.getTextContent());
				}
				// Tag names must match the asset's spelling exactly, or the defaults stay 0.
				Element defaultPayElement = (Element) rootElement
						.getElementsByTagName("DefalultPay").item(0);
				if (defaultPayElement != null) {
					Element operatorElement = (Element) defaultPayElement
							.getElementsByTagName("DefalultOperator").item(0);
					if (operatorElement != null) {
						// A missing attribute yields "" from getAttribute. The map never holds an
						// empty key, so that operator's default resolves to 0.
						PAY_DEFAULT_OPERATOR_CMCC = getPayTypeByName(operatorElement
								.getAttribute("CMCC"));
						PAY_DEFAULT_OPERATOR_UNICOM = getPayTypeByName(operatorElement
								.getAttribute("UNICOM"));
						PAY_DEFAULT_OPERATOR_TELECOM = getPayTypeByName(operatorElement
								.getAttribute("TELECOM"));
						PAY_DEFAULT_OPERATOR_OTHER = getPayTypeByName(operatorElement
								.getAttribute("Other"));
					}
				}
				// When the classpath holds /META-INF/mm.dt, the CMCC default is replaced by the
				// type registered under "mm", even if the CMCC attribute gave another value.
				if (getClass().getResource("/META-INF/mm.dt") != null) {
					PAY_DEFAULT_OPERATOR_CMCC = getPayTypeByName("mm");
				}

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Per-operator default pay types taken from ConfigPay.xml; 0 means no mapping was found.
	 */
	public int PAY_DEFAULT_OPERATOR_CMCC = 0;
	public int PAY_DEFAULT_OPERATOR_UNICOM = 0;
	public int PAY_DEFAULT_OPERATOR_TELECOM = 0;
	public int PAY_DEFAULT_OPERATOR_OTHER = 0;

	/**
	 * Pay type of the configured Market element, or 0. getDefaultPayType, initByCtrlType and
	 * initDefaultOperator branch on whether it is nonzero.
	 */
	public int PAY_MarketType = 0;

	/**
	 * Agent instances built by init and initApplicationAgents. initPayAgent removes initialized
	 * entries from the application list.
	 */
	private List mPayAgentList = new ArrayList();
	private List mPayApplicationAgentList = new ArrayList();

	private Runnable mOpenCMExitGameCallback = null;
	private Runnable mOpenExitGameCallback = null;
	private Runnable mOpenMoreGameCallback = null;
	private Runnable mOnGameExitCallback = null;
	private PayLogoWaitCallback mPayLogoWaitCallback = null;

	private String mOpenActivityName = "";

	private int mDefaultPayType = 0;
	private int mCurrentPayType;
	/**
	 * Starts at -1 so the first setQPayOnOff call always differs and triggers a pay-type
	 * selection.
	 */
	private int mCurretQpayOnOff = -1;
	/**
	 * The last provFee URL handed to a download, so the same URL is not fetched twice in a row.
	 */
	private String mCurrentProvFeeUrl = "";

	private Application mApplication = null;
	private Activity mActivity = null;

	private boolean mIsInitedApplicationAgents = false;

	public String getOpenActivityName() {
		return mOpenActivityName;
	}

	public void setOpenActivityName(String mOpenActivityName) {
		this.mOpenActivityName = mOpenActivityName;
	}

	/**
	 * Prefers the activity and falls back to the application, which is null until
	 * applicationAttachBaseContext runs.
	 */
	public Context getContext() {
		if (mActivity != null)
			return mActivity;
		return mApplication;
	}

	public Application getApplication() {
		return mApplication;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Runs once. The class-name list must already be filled by initConfig, or no agents are
	 * created. A class that fails to load, fails to instantiate, or is not a
	 * BasePayApplicationAgent is skipped silently. newInstance needs an accessible no-argument
	 * constructor.
	 */
	public void initApplicationAgents() {
		synchronized (this) {
			if (mIsInitedApplicationAgents) {
				return;
			} else {
				mIsInitedApplicationAgents = true;
			}
			Iterator it = mPayApplicationAgentClassNameList.iterator();
			while (it.hasNext()) {
				String clsName = (String) it.next();
				ClassLoader loader = getClass().getClassLoader();
				try {
					Class<?> cls = loader.loadClass(clsName);
					if (BasePayApplicationAgent.class.isAssignableFrom(cls)) {
						BasePayApplicationAgent payAgent = (BasePayApplicationAgent) cls
								.newInstance();
						mPayApplicationAgentList.add(payAgent);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The order matters: the application is stored, then the config and class lists are loaded,
	 * then the agents are built, and only then is attachBaseContext forwarded to each agent.
	 */
	public void applicationAttachBaseContext(Application application,
			Context base) {
		mApplication = application;
		initConfig(application);
		initApplicationAgents();
		Iterator it = mPayApplicationAgentList.iterator();
		while (it.hasNext()) {
			BasePayApplicationAgent payAgent = (BasePayApplicationAgent) it
					.next();
			payAgent.attachBaseContext(application, base);
		}

	}

	/**
	 * Forwards only to agents still in the list, so it does nothing if
	 * applicationAttachBaseContext has not run.
	 */
	public void applicationOnCreate(Application application) {
		Iterator it = mPayApplicationAgentList.iterator();
		while (it.hasNext()) {
			BasePayApplicationAgent payAgent = (BasePayApplicationAgent) it
					.next();
			payAgent.onCreate(application);
		}

	}

	/**
	 * Each call replaces mActivity. init runs only on the first call, so agents are never created
	 * again for later activities.
	 */
	public void activityOnCreate(Activity activity) {
		mActivity = activity;
		init(activity);
	}

	private boolean mIsInited = false;

	/**
	 * Creates the pay agents once. Agents whose pay attribute is not 1 are initialized right away.
	 * SMS agents are only counted here and are initialized later, when initPayType picks their
	 * type.
	 */
	public void init(Context context) {
		synchronized (this) {
			if (mIsInited) {
				return;
			} else {
				mIsInited = true;
			}
			Iterator it = mPayAgentClassNameList.iterator();
			while (it.hasNext()) {
				String clsName = (String) it.next();
				ClassLoader loader = getClass().getClassLoader();
				try {
					Class<?> cls = loader.loadClass(clsName);
					if (BasePayAgent.class.isAssignableFrom(cls)) {
						BasePayAgent payAgent = (BasePayAgent) cls.newInstance();
						mPayAgentList.add(payAgent);
					}
				} catch (Exception e) {
				}
			}
			boolean haveSmsPay = false;
			it = mPayAgentList.iterator();
			while (it.hasNext()) {
				BasePayAgent payAgent = (BasePayAgent) it.next();
				// agents with pay attribute 1 are SMS based and need the SEND_SMS permission
				if (payAgent.getPayAttribute() != 1) {
					initPayAgent(payAgent);
				} else {
					if (!haveSmsPay)
						haveSmsPay = true;
				}
			}
			// If any SMS agent exists and SEND_SMS is not granted, it asks for the permission
			// after 1.5 s with request code 110, only on API 23 and above. new Handler() binds to
			// the calling thread's looper, so init must run on a looper thread, and mActivity must
			// be set by the time the runnable fires.
			if (haveSmsPay) {
				if (!Utils.checkPermission(context, Manifest.permission.SEND_SMS)) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							String permissions[] = { Manifest.permission.SEND_SMS };
							if (Build.VERSION.SDK_INT >= 23) {
								mActivity.requestPermissions(permissions, 110);
							}
						}
					}, 1500);
				}
			}
		}
	}

	public int getMarketType() {
		return PAY_MarketType;
	}

	/**
	 * The market type replaces the default only when PayTools.IsAirModeOn is true, a market type
	 * is configured, and the default is below 10. For example, with market 9 and default 3 the
	 * result is 9, but with default 10 it stays 10.
	 */
	public int getDefaultPayType() {
		if (PayTools.IsAirModeOn(mActivity) && getMarketType() != 0
				&& mDefaultPayType < 10) {
			return getMarketType();
		} else {
			return mDefaultPayType;
		}
	}

	protected void setDefaultPayType(int defaultPayType) {
		mDefaultPayType = defaultPayType;
	}

	public int getCurrentPayType() {
		return mCurrentPayType;
	}

	protected void setCurrentPayType(int currentPayType) {
		mCurrentPayType = currentPayType;
	}

	// maps a server control type to the pay type that gets initialized
	protected int initByCtrlType(int nCtrlType) {
		int payType = 0;
		// Control types 0 and 1 choose by carrier. The others map to fixed types: 2→1, 3→3, 4→5,
		// 5→6, 6→7, 8→2, 10→10, 11→11. Types 7, 9 and anything unlisted return 0, and 0 also comes
		// back when the chosen agent fails to initialize.
		if (0 == nCtrlType || 1 == nCtrlType) {
			payType = initDefaultOperator();
		} else if (2 == nCtrlType) {
			if (initPayType(1)) {
				payType = 1;
			}
		} else if (3 == nCtrlType) {
			if (initPayType(3)) {
				payType = 3;
			}
		} else if (4 == nCtrlType) {
			if (initPayType(5)) {
				payType = 5;
			}
		} else if (5 == nCtrlType) {
			if (initPayType(6)) {
				payType = 6;
			}
		} else if (6 == nCtrlType) {
			if (initPayType(7)) {
				payType = 7;
			}
		} else if (8 == nCtrlType) {
			if (initPayType(2)) {
				payType = 2;
			}
		} else if (10 == nCtrlType) {
			if (initPayType(10)) {
				payType = 10;
			}
		} else if (11 == nCtrlType) {
			if (initPayType(11)) {
				payType = 11;
			}
		} else if (12 == nCtrlType) {
			// Type 12 tries the market type first and falls back to the operator default. Type 13
			// does the same with agent type 13.
			if (initPayType(getMarketType())) {
				payType = getMarketType();
			} else {
				payType = initDefaultOperator();
			}
		} else if (13 == nCtrlType) {
			if (initPayType(13)) {
				payType = 13;
			} else {
				payType = initDefaultOperator();
			}
		} else if (14 == nCtrlType) {
			// Type 14 reports 10 without initializing any agent.
			payType = 10;
		}
		return payType;
	}

	/**
	 * Does nothing before an activity exists, and only a changed value re-selects the pay type.
	 * The selection runs on the UI thread and sets the default only when it differs.
	 */
	public void setQPayOnOff(final int qpayOnOff) {
		if (mActivity == null)
			return;
		if (mCurretQpayOnOff != qpayOnOff) {
			mCurretQpayOnOff = qpayOnOff;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int payType = initByCtrlType(qpayOnOff);
					if (payType != getDefaultPayType()) {
						setDefaultPayType(payType);
					}

				}
			});
		}
		// The provFee check runs even when the on/off value is unchanged. A nonempty URL that
		// differs from the last one is downloaded on a new thread into the activity's files
		// directory.
		final String url = MmChnlManager.nativeGetValue("provFee");
		if (url.length() > 0 && !mCurrentProvFeeUrl.equals(url)) {
			mCurrentProvFeeUrl = url;
			new Thread() {
				public void run() {
					downloadFeeInfoFromNet(mActivity.getFilesDir()
							.getAbsolutePath(), url);
				};
			}.start();
		}
	}

	/**
	 * Once this is set to 2 it can no longer be changed. For example, setSecondPay(2) followed by
	 * setSecondPay(0) leaves 2, so isSecondPayOpened stays true.
	 */
	private int mSecondPay = 0;

	public void setSecondPay(int secondPay) {
		if (mSecondPay != 2)
			mSecondPay = secondPay;
	}

	public boolean isSecondPayOpened() {
		if (mSecondPay > 0)
			return true;
		return false;
	}

	public interface PaySecondCallback {
		void onPay(PayParams payParams);
	}

	/**
	 * The default second-pay path retries the same order through the type-13 agent, and only if
	 * that agent is initialized.
	 */
	private PaySecondCallback mPaySecondCallback = new PaySecondCallback() {

		@Override
		public void onPay(PayParams payParams) {
			BasePayAgent payAgent = getPayAgent(13);
			if (payAgent != null && payAgent.isInited()) {
				payAgent.pay(mActivity, payParams);
			}

		}
	};

	public void setPaySecondCallback(PaySecondCallback paySecondCallback) {
		mPaySecondCallback = paySecondCallback;
	}

	/**
	 * Only the first agent with a matching type is tried. The result is false when no agent
	 * matches.
	 */
	public boolean initPayType(int payType) {
		boolean res = false;
		Iterator it = mPayAgentList.iterator();
		while (it.hasNext()) {
			BasePayAgent payAgent = (BasePayAgent) it.next();
			if (payAgent.getPayType() == payType) {
				res = initPayAgent(payAgent);
				break;
			}
		}
		return res;
	}

	/**
	 * An already initialized agent returns true and pushes its fee info to native code, with an
	 * empty string until its init has finished. Otherwise initialized application agents are
	 * pruned from their list. An uninitialized application agent with the same pay type blocks the
	 * init and returns false, because res is still false at that check. If nothing blocks it, the
	 * result is payAgent.init.
	 */
	private boolean initPayAgent(BasePayAgent payAgent) {
		boolean res = false;
		if (payAgent.isInited()) {
			res = true;
			if (payAgent.isInitFinished()) {
				PayManagerNative.nativeInsertFeeInfo(payAgent.getPayType(),
						payAgent.getFeeInfoString());
			} else {
				PayManagerNative.nativeInsertFeeInfo(payAgent.getPayType(), "");
			}
		} else {
			Iterator it = mPayApplicationAgentList.iterator();
			while (it.hasNext()) {
				BasePayApplicationAgent payApplicationAgent = (BasePayApplicationAgent) it
						.next();
				if (payApplicationAgent.isInited()) {
					it.remove();
				} else {
					if (!res && payApplicationAgent.getPayType() == payAgent.getPayType())
						return false;
				}
			}
			res = payAgent.init(mActivity);
		}
		return res;
	}

	/**
	 * PayTools.getPayOperator codes 1, 2 and 3 select the CMCC, UNICOM and TELECOM defaults; any
	 * other code selects OTHER. Each branch tries the configured type first and then its fallback
	 * chain, returning the first type that initializes. For example, operator 1 with no market and
	 * a CMCC default of 2 tries 2, then 3, and returns 0 if both fail.
	 */
	private int initDefaultOperator() {
		int res = PayTools.getPayOperator(getContext());
		if (res == 1) {
			// With a market type set, the CMCC branch falls through to its fallback chain when the
			// default fails. The UNICOM and TELECOM branches instead return their default without
			// checking whether init succeeded.
			if (getMarketType() != 0) {
				res = PAY_DEFAULT_OPERATOR_CMCC;
				if (initPayType(res)) {
					return res;
				}
			}
			if (PAY_DEFAULT_OPERATOR_CMCC == 3) {
				// The order of the two fallbacks, 2 before 3 or 3 before 2, depends on the id from
				// get_mmid as tested here.
				String mID = com.google.extra.platform.Utils.get_mmid();
				if (mID.length() == 0 || mID.equals("000000000000")) {
					if (initPayType(2)) {
						return 2;
					}
					if (initPayType(3)) {
						return 3;
					}
				} else {
					if (initPayType(3)) {
						return 3;
					}
					if (initPayType(2)) {
						return 2;
					}
				}
			} else if (PAY_DEFAULT_OPERATOR_CMCC == 2) {
				if (initPayType(2)) {
					return 2;
				}
				if (initPayType(3)) {
					return 3;
				}
			} else if (PAY_DEFAULT_OPERATOR_CMCC == 1) {
				if (initPayType(1)) {
					return 1;
				}
				if (initPayType(2)) {
					return 2;
				}
				if (initPayType(3)) {
					return 3;
				}
			} else {
				// A default outside the listed values is returned even if its init fails. The same
				// holds for the other operators' else branches.
				res = PAY_DEFAULT_OPERATOR_CMCC;
				initPayType(res);
				return res;
			}
		} else if (res == 2) {
			if (getMarketType() != 0) {
				res = PAY_DEFAULT_OPERATOR_UNICOM;
				initPayType(res);
				return res;
			}
			if (PAY_DEFAULT_OPERATOR_UNICOM == 5) {
				if (initPayType(5)) {
					return 5;
				}
				if (initPayType(4)) {
					return 4;
				}
			} else if (PAY_DEFAULT_OPERATOR_UNICOM == 4) {
				if (initPayType(4)) {
					return 4;
				}
				if (initPayType(5)) {
					return 5;
				}
			} else if (PAY_DEFAULT_OPERATOR_UNICOM == 1) {
				if (initPayType(1)) {
					return 1;
				}
				if (initPayType(5)) {
					return 5;
				}
				if (initPayType(4)) {
					return 4;
				}
			} else {
				res = PAY_DEFAULT_OPERATOR_UNICOM;
				initPayType(res);
				return res;
			}

		} else if (res == 3) {
			if (getMarketType() != 0) {
				res = PAY_DEFAULT_OPERATOR_TELECOM;
				initPayType(res);
				return res;
			}
			if (PAY_DEFAULT_OPERATOR_TELECOM == 6) {
				if (initPayType(6)) {
					return 6;
				}
				if (initPayType(7)) {
					return 7;
				}
			} else if (PAY_DEFAULT_OPERATOR_TELECOM == 7) {
				if (initPayType(7)) {
					return 7;
				}
				if (initPayType(6)) {
					return 6;
				}
			} else if (PAY_DEFAULT_OPERATOR_TELECOM == 1) {
				if (initPayType(1)) {
					return 1;
				}
				if (initPayType(7)) {
					return 7;
				}
				if (initPayType(6)) {
					return 6;
				}
			} else {
				res = PAY_DEFAULT_OPERATOR_TELECOM;
				initPayType(res);
				return res;
			}
		} else {
			res = PAY_DEFAULT_OPERATOR_OTHER;
			initPayType(res);
			return res;
		}
		// Reached only when every type in a fallback chain failed to initialize.
		return 0;
	}

	/**
	 * Returns the first agent with the given type, or null when none matches.
	 */
	public BasePayAgent getPayAgent(int payType) {
		BasePayAgent payAgent = null;
		Iterator it = mPayAgentList.iterator();
		while (it.hasNext()) {
			payAgent = (BasePayAgent) it.next();
			if (payAgent.getPayType() == payType) {
				return payAgent;
			}
			payAgent = null;
		}
		return payAgent;
	}

	/**
	 * Returns null when no agent has the type.
	 */
	public FeeInfo getFeeInfo(int payType) {
		FeeInfo feeInfo = null;
		BasePayAgent payAgent = getPayAgent(payType);
		if (payAgent != null && payAgent.getPayType() == payType) {
			feeInfo = payAgent.getFeeInfo();
		}
		return feeInfo;
	}

	/**
	 * Runs on the UI thread. The current pay type is recorded before any check, so even failed
	 * orders update it. A pay result of 1 marks failure with a reason text. An agent that is not
	 * yet initialized has init started, but this order still fails, so the caller must retry.
	 */
	public void orderPay(final PayParams payParams) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				payParams.setContext(mActivity);
				int price = payParams.getPayPrice();
				int payType = payParams.getPayType();
				setCurrentPayType(payType);
				if (price <= 0) {
					payParams.setPayResult(1);
					payParams.setReason("支付失败！支付金额错误！");
					onPayFinish(payParams);
					return;
				}
				BasePayAgent payAgent = getPayAgent(payType);
				if (payAgent == null
						|| payAgent.getPayType() == 0) {
					payParams.setPayResult(1);
					payParams.setReason("支付失败！暂时没有可用的计费方式，请稍后再试！");
					onPayFinish(payParams);
					return;
				}
				payParams.setPayAgent(payAgent);
				if (!payAgent.isInited()) {
					payAgent.init(mActivity);
					payParams.setPayResult(1);
					payParams.setReason("支付失败！尚未初始化完成，请稍后再试！！");
					onPayFinish(payParams);
					return;
				}
				payAgent.pay(mActivity, payParams);
			}
		});
	}

	/**
	 * Lifecycle calls from here on reach only agents that report isInited, in list order.
	 */
	public void activityOnResume(Activity activity) {
		Iterator it = mPayAgentList.iterator();
		while (it.hasNext()) {
			BasePayAgent payAgent = (BasePayAgent) it.next();
			if (payAgent.isInited()) {
				payAgent.onResume(activity);
			}
		}
	}

	public void activityOnPause(Activity activity) {
		Iterator it = mPayAgentList.iterator();
		while (it.hasNext()) {
			BasePayAgent payAgent = (BasePayAgent) it.next();
			if (payAgent.isInited()) {
				payAgent.onPause(activity);
			}
		}
	}

	public void activityOnDestroy(Activity activity) {
		Iterator it = mPayAgentList.iterator();
		while (it.hasNext()) {
			BasePayAgent payAgent = (BasePayAgent) it.next();
			if (payAgent.isInited()) {
				payAgent.onDestroy(activity);
			}
		}
	}

	public void activityOnRestart(Activity activity) {
		Iterator it = mPayAgentList.iterator();
		while (it.hasNext()) {
			BasePayAgent payAgent = (BasePayAgent) it.next();
			if (payAgent.isInited()) {
				payAgent.onRestart(activity);
			}
		}
	}

	public void activityOnStop(Activity activity) {
		Iterator it = mPayAgentList.iterator();
		while (it.hasNext()) {
			BasePayAgent payAgent = (BasePayAgent) it.next();
			if (payAgent.isInited()) {
				payAgent.onStop(activity);
			}
		}
	}

	public void activityOnNewIntent(Intent intent) {
		Iterator it = mPayAgentList.iterator();
		while (it.hasNext()) {
			BasePayAgent payAgent = (BasePayAgent) it.next();
			if (payAgent.isInited()) {
				payAgent.onNewIntent(intent);
			}
		}
	}

	public void activityOnActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Iterator it = mPayAgentList.iterator();
		while (it.hasNext()) {
			BasePayAgent payAgent = (BasePayAgent) it.next();
			if (payAgent.isInited()) {
				payAgent.onActivityResult(activity, requestCode, resultCode,
						data);
			}
		}
	}

	private PayCallback mPayCallback = null;

	/**
	 * Replays onInitPayAgentFinish for agents that are already initialized, so a callback
	 * registered late still learns about them.
	 */
	public void setPayCallback(PayCallback payCallback) {
		mPayCallback = payCallback;
		if (mPayCallback != null) {
			Iterator it = mPayAgentList.iterator();
			while (it.hasNext()) {
				BasePayAgent payAgent = (BasePayAgent) it.next();
				if (payAgent != null && payAgent.isInited()) {
					mPayCallback.onInitPayAgentFinish(payAgent);
				}
			}
		}
	}

	/**
	 * The native call is made on the UI thread, whichever thread reports the inventory.
	 */
	public void onGotInventoryFinish(final HashMap param) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PayManagerNative.nativeOnGotInventoryFinish(param);
			}
		});
	}

	/**
	 * Payment.onPayFinish runs on the calling thread for every result. For pay times 1, the
	 * callback runs, and a failed SMS order (attribute 1, result not 0) with second pay opened is
	 * passed on. For times 2, only the callback runs, so a second attempt never chains again. Any
	 * other value notifies nothing.
	 */
	public void onPayFinish(final PayParams payParams) {
		Payment.onPayFinish(getContext(), payParams.getPayResult());
		if (payParams.getPayTimes() == 1) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mPayCallback != null) {
						mPayCallback.onPayFinish(payParams);
					}
					if (isSecondPayOpened()
							&& payParams.getPayResult() != 0
							&& payParams.getPayAttribute() == 1) {
						mPaySecondCallback.onPay(payParams);
					}

				}
			});
		} else if (payParams.getPayTimes() == 2) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mPayCallback != null) {
						mPayCallback.onPayFinish(payParams);
					}
				}
			});
		}
	}

	public void onInitPayAgentFinish(BasePayAgent payAgent) {
		if (mPayCallback != null) {
			mPayCallback.onInitPayAgentFinish(payAgent);
		}
	}

	public void setOpenMoreGameCallback(Runnable openMoreGameCallback) {
		mOpenMoreGameCallback = openMoreGameCallback;
	}

	/**
	 * True once a more-game callback is registered; setting it to null makes this false again.
	 */
	public boolean isMoreGame() {
		if (mOpenMoreGameCallback != null)
			return true;
		return false;
	}

	public void openMoreGame() {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mOpenMoreGameCallback != null) {
						mOpenMoreGameCallback.run();
					}
				}
			});
	}

	public void setOpenCMExitGameCallback(Runnable openCMExitGameCallback) {
		mOpenCMExitGameCallback = openCMExitGameCallback;
	}

	public boolean isOpenCMExitGameCallback() {
		if (mOpenCMExitGameCallback != null)
			return true;
		return false;
	}

	public void setOpenExitGameCallback(Runnable openExitGameCallback) {
		mOpenExitGameCallback = openExitGameCallback;
	}

	public void setOnGameExitCallback(Runnable exitGameCallback) {
		mOnGameExitCallback = exitGameCallback;
	}

	/**
	 * True when either the general or the CM exit callback is set.
	 */
	public boolean isExitGame() {
		if (mOpenExitGameCallback != null || mOpenCMExitGameCallback != null)
			return true;
		return false;
	}

	public void openCmExitGame() {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mOpenCMExitGameCallback != null) {
						mOpenCMExitGameCallback.run();
					}
				}
			});
	}

	/**
	 * Priority order: the general exit callback, then the CM callback, then the built-in dialog.
	 */
	public void openExitGame() {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mOpenExitGameCallback == null) {
						if (mOpenCMExitGameCallback != null) {
							mOpenCMExitGameCallback.run();
						} else {
							openDefaultExit();
						}
					} else {
						mOpenExitGameCallback.run();
					}
				}
			});
	}

	/**
	 * Uses Chinese text when the default locale's language is Chinese and English otherwise. The
	 * dialog cannot be cancelled with back. Only the positive button runs the game-exit callback.
	 */
	private void openDefaultExit() {
		String title = "Tip";
		String msg = "Are you sure to exit?";
		String btnok = "Yes";
		String btncancel = "No";
		String locale = Locale.getDefault().getLanguage();
		if (locale.equals(Locale.CHINESE.getLanguage())) {
			title = "提示";
			msg = "退出游戏，休息一会？";
			btnok = "确定";
			btncancel = "取消";
		}
		new AlertDialog.Builder(mActivity)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(btnok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (mOnGameExitCallback != null)
									mOnGameExitCallback.run();
							}
						})
				.setNegativeButton(btncancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create().show();
	}

	public void onConfirmExitGame() {
		if (mOnGameExitCallback != null)
			mOnGameExitCallback.run();
	}

	public void setOnRequestLogoWait(PayLogoWaitCallback payLogoWaitCallback) {
		mPayLogoWaitCallback = payLogoWaitCallback;
	}

	/**
	 * Passes the agent's pay type as a string on the UI thread; for example, type 3 becomes "3".
	 */
	public void requestAddLogoWait(BasePayAgent payAgent) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPayLogoWaitCallback != null) {
					mPayLogoWaitCallback.onRequestAddLogoWait(payAgent
							.getPayType() + "");
				}
			}
		});
	}

	public void requestRemoveLogoWait(BasePayAgent payAgent) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPayLogoWaitCallback != null) {
					mPayLogoWaitCallback.onRequestRemoveLogoWait(payAgent
							.getPayType() + "");
				}
			}
		});
	}

	/**
	 * Runs off the UI thread from setQPayOnOff. Every exception is only logged, so a failed
	 * download leaves no signal for the caller.
	 */
	protected void downloadFeeInfoFromNet(String rootDir, String urlAddre) {
		try {
			long total = System.currentTimeMillis();
			java.net.URL url = new java.net.URL(urlAddre);
			java.net.URLConnection conn = url.openConnection();
			conn.connect();
			int connectTimeout = 15000;
			conn.setConnectTimeout(connectTimeout);
			// The file name defaults to the last URL segment; for example, ".../fee/info.xml"
			// gives "info.xml". A filename in Content-Disposition replaces it.
			String name = urlAddre.substring(urlAddre.lastIndexOf("/") + 1);
			String disposition = conn.getHeaderField("Content-Disposition");
			if (disposition != null) {
				final String rule = ".*filename=\"(.*)\"";
				final java.util.regex.Pattern pattern = java.util.regex.Pattern
						.compile(rule);
				java.util.regex.Matcher matcher = pattern.matcher(disposition);
				if (matcher.find()) {
					// keep only the file name so the header cannot point outside rootDir
					name = new java.io.File(matcher.group(1)).getName();
				}
			}
			java.io.InputStream is = conn.getInputStream();
			int size = conn.getContentLength();
			// An unknown content length is only logged; the download goes on.
			if (size <= 0) {
				Debug.Error("无法获知文件大小 " + urlAddre);
			}
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			java.io.File dir = new java.io.File(rootDir);
			if (!dir.exists())
				dir.mkdirs();
			java.io.FileOutputStream fos = new java.io.FileOutputStream(rootDir
					+ "/" + name);
			// Copies the body in 1 KB chunks until read returns -1.
			byte[] buf = new byte[1024];
			int ch = -1;
			while ((ch = is.read(buf)) != -1) {
				fos.write(buf, 0, ch);
			}
			Debug.Log("download success");
			total = System.currentTimeMillis() - total;
			Debug.Log("totalTime=" + total);
			is.close();
		} catch (Exception e) {
			Debug.Error("error: " + e.getMessage());
		}
	}

	/**
	 * Opens the market page for this app, pinned to the default agent's market package when that
	 * package is installed. Returns false, and opens nothing, when no agent matches the default
	 * type.
	 */
	public boolean openAppraise() {
		BasePayAgent payAgent = getPayAgent(getDefaultPayType());
		if (payAgent != null) {
			String marketname = payAgent.getMarketPackage();
			String uri = "market://details?id=" + mActivity.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (isAvailable(mActivity, marketname)) {
				intent.setPackage(marketname);
			}
			intent.setData(Uri.parse(uri));
			mActivity.startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Returns false for a null or empty name. Otherwise it builds a list of every installed
	 * package name and checks for an exact match.
	 */
	private boolean isAvailable(Context ctx, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		final PackageManager packageManager = ctx.getPackageManager();
		List<PackageInfo> infoList = packageManager.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if (infoList != null) {
			for (int i = 0; i < infoList.size(); i++) {
				packageNames.add(infoList.get(i).packageName);
			}
		}
		return packageNames.contains(packageName);
	}
}
