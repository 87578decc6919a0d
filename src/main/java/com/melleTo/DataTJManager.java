/*
 * Discovers analytics agent classes at runtime and fans every lifecycle, account, payment, item,
 * level and event call out to each agent that initialised. loadAgents takes class names from two
 * sources: the app's dex entries under the com.melleTo.Agents package, and an agentname element in
 * each XML asset under wbTJFiles. The application hooks must set mApplication before
 * activityOnCreate, which stores the activity, runs init once and then calls onCreate on every
 * agent. Agents sit in mTJAgentList in load order, and each forwarding method walks that list, so
 * an agent whose init failed receives nothing.
 */
package com.melleTo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class DataTJManager {
    /**
     * Static and raw-typed, and cleared at the start of each loadAgents run. It holds fully
     * qualified class names, and a name from the XML side is skipped when already listed.
     */
    private static final List mTJAgentClassNameList = new ArrayList();  // 动态加载TGA的类名称列表
    /**
     * Created lazily on the first getInstance call.
     */
    private static DataTJManager mInstance = null;
    /**
     * Set to true before loading starts, so loadAgents runs at most once per instance, even when
     * it finds no agents.
     */
    boolean mIsInited = false;
    Application mApplication = null;
    Activity mActivity = null;

    public static DataTJManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataTJManager();
        }
        return mInstance;
    }

    /**
     * Only agents whose init(mActivity) returned true are added. This is the list every forwarding
     * method iterates.
     */
    private List<BaseTJAgent> mTJAgentList = new ArrayList<BaseTJAgent>();


    public Application getApplication() {
        return mApplication;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The base context is not used. Both application hooks store the same Application, so
     * whichever runs first is enough.
     */
    public void applicationAttachBaseContext(Application application, Context base) {
        mApplication = application;
    }

    public void applicationOnCreate(Application application) {
        mApplication = application;
    }

    public void activityOnCreate(Activity activity) {
        mActivity = activity;
        // mActivity must be set before init because initAgent passes it to each agent's init.
        // Later calls skip loading and only repeat onCreate on the agents already held.
        init();
        for (BaseTJAgent agent : mTJAgentList) {
            agent.onCreate(mActivity);
        }
    }

    // 通过各种方式寻找类加入到mTJAgentClassNameList中。
    private void loadAgents() {
        mTJAgentClassNameList.clear();
        // Without an application there is no code path or asset access, so the list stays empty.
        // Because init has already set mIsInited, no later call retries.
        if (mApplication == null) return;

        String packageCodePath = mApplication.getPackageCodePath();

        // 利用 dex 文件寻找类名。
        try {
            // An IOException while opening or reading the dex file is printed and the scan moves
            // on to the XML source. Names added before the error are kept.
            DexFile dexfile = new DexFile(packageCodePath);
            Enumeration<String> mEnumeration = dexfile.entries();
            while (mEnumeration.hasMoreElements()) {
                String className = mEnumeration.nextElement();
                final String AGENT_PACKAGE = "com.melleTo.Agents";
                int index = className.indexOf(AGENT_PACKAGE);
                if (index >= 0) {
                    // For "com.melleTo.Agents.FooAgent" this yields "FooAgent", which is kept.
                    // "com.melleTo.Agents.FooAgent$1" is dropped by the '$' check, and classes in
                    // subpackages are dropped by the '.' check.
                    String agentName = className.substring(AGENT_PACKAGE.length()+1);
                    if (!agentName.contains(".") && !agentName.contains("$") && agentName.contains("Agent")) {
                        mTJAgentClassNameList.add(className);
                    }
                }
            }
            dexfile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 尝试从xml中读取agent的类名
        try {
            String XMLDIR = "wbTJFiles";
            String[] fileNames = mApplication.getAssets().list(XMLDIR);
            if (fileNames != null && fileNames.length > 0) {
                for (String fName : fileNames) {
                    if (fName.endsWith(".xml")) {
                        // Each XML file is parsed fully, and only the text of the first agentname
                        // element is used. One try block covers the whole loop, so an error in one
                        // file ends the XML scan for the files after it.
                        InputStream xmlIS = mApplication.getAssets().open(XMLDIR + "/" + fName);
                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = builder.parse(xmlIS);
                        xmlIS.close();
                        Element roots = doc.getDocumentElement();
                        if (roots == null) continue;

                        Element agentname = (Element)(roots.getElementsByTagName("agentname").item(0));
                        if (agentname != null && !mTJAgentClassNameList.contains(agentname.getTextContent())) {
                            mTJAgentClassNameList.add(agentname.getTextContent());
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    public void init() {
        synchronized (this) {
            if (!mIsInited) {
                mIsInited = true;
                loadAgents();
                // The list is raw-typed, so each entry comes back as Object and is cast to String.
                // The boolean result of initAgent is ignored here.
                for (Object className : mTJAgentClassNameList) {
                    initAgent((String)className);
                }
            }
        }
    }

    // 实例化并初始化
    private boolean initAgent(String className) {
        // Returns false for a null name, a class that cannot be loaded, a class not assignable to
        // BaseTJAgent, or an exception during construction or init. Otherwise it returns true,
        // even when init returned false and the agent was left out of the list.
        if (className == null) return false;

        // Uses DataTJManager's own class loader, so agent classes must be visible to it.
        ClassLoader cl = getClass().getClassLoader();
        Class c = null;

        try {
            c = cl.loadClass(className);
        } catch (Exception e) {
            return false;
        }

        if (!BaseTJAgent.class.isAssignableFrom(c)) {
            return false;
        }

        try {
            // Class.newInstance needs an accessible no-argument constructor. Anything thrown here
            // is caught below and yields false.
            BaseTJAgent agent = (BaseTJAgent)c.newInstance();
            if (agent.init(mActivity)) {
                mTJAgentList.add(agent);
            }
        }catch (Exception e) {
            return false;
        }

        return true;
    }

    public void activityOnResume(Activity activity) {
        // The lifecycle forwards pass the stored mActivity, not their argument.
        // activityOnActivityResult passes its argument instead.
        for (BaseTJAgent agent : mTJAgentList) {
            agent.onResume(mActivity);
        }
    }

    public void activityOnPause(Activity activity) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.onPause(mActivity);
        }
    }

    public void activityOnDestroy(Activity activity) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.onDestroy(mActivity);
        }
    }

    public void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void setOpenGLContext(GL10 gl) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.setOpenGLContext(gl);
        }
    }

    public void profileSignIn(String uid) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.profileSignIn(uid);
        }
    }

    public void profileSignIn(String provider, String uid) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.profileSignIn(provider, uid);
        }
    }

    public void profileSignOff() {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.profileSignOff();
        }
    }

    public void pay(double cash, double coin, int source) {
        // Forwarded to each agent in list order with the arguments unchanged. Nothing is returned
        // or aggregated.
        for (BaseTJAgent agent : mTJAgentList) {
            agent.pay(cash, coin, source);
        }
    }

    public void pay(double cash, String item, int amount, double price, int source) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.pay(cash, item, amount, price, source);
        }
    }

    public void buy(String item, int amount, double price) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.buy(item, amount, price);
        }
    }

    public void use(String item, int amount, double price) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.use(item, amount, price);
        }
    }

    public void bonus(double coin, int source) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.bonus(coin, source);
        }
    }

    public void bonus(String item, int amount, double price, int source) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.bonus(item, amount, price, source);
        }
    }

    public void startLevel(String level) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.startLevel(level);
        }
    }

    public void finishLevel(String level, String result) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.finishLevel(level, result);
        }
    }

    public void failLevel(String level, String reason) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.failLevel(level, reason);
        }
    }

    public void setPlayerLevel(int i) {
        for (BaseTJAgent agent : mTJAgentList) {
            agent.setPlayerLevel(i);
        }
    }

    public void event(Context context, String eventId) {
        // A null context falls back to mActivity, which is itself null until activityOnCreate
        // runs.
        context = (context != null ? context : mActivity);

        for (BaseTJAgent agent : mTJAgentList) {
            agent.event(context, eventId);
        }
    }

    public void event(Context context, String eventId, String label) {
        context = (context != null ? context : mActivity);

        for (BaseTJAgent agent : mTJAgentList) {
            agent.event(context, eventId, label);
        }
    }

    public void event(Context context, String eventId, HashMap map) {
        context = (context != null ? context : mActivity);

        for (BaseTJAgent agent : mTJAgentList) {
            agent.event(context, eventId, map);
        }
    }

    public void eventValue(Context context, String eventId, HashMap map, int value) {
        context = (context != null ? context : mActivity);

        for (BaseTJAgent agent : mTJAgentList) {
            agent.eventValue(context, eventId, map, value);
        }
    }

}
