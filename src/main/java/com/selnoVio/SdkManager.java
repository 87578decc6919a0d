/*
 * Singleton bridge between native game code and the Android UI. It holds the current Application
 * and Activity and opens settings, browsers, web pages, bonus and activity web views, update flows
 * and toasts. Many methods post their work to the activity's UI thread and dereference activity
 * without a check, so setActivity must run before them. It is also the load listener of a
 * preloaded WebDialog and, like onActivityResult, forwards rewards, jump targets and load
 * completion to CoreManagerNative. preloadWebDialog must run before showWebDialog, which otherwise
 * does nothing.
 */
package com.selnoVio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.google.extra.AppWebView;
import com.google.extra.GameHelper;
import com.google.extra.WebDialog;
import com.google.extra.platform.Utils;
import com.google.extra.update.UpdateInfo;
import com.google.extra.update.Updater;

import java.util.HashMap;

public class SdkManager implements WebDialog.LoadListener {
	/**
	 * Created on the first getInstance call and kept in this static field afterwards.
	 */
	private static SdkManager instance = null;
	private Application application = null;
	Activity activity = null;
	private boolean enabled = false;

	public static SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}
	
	public final Context getContext() {
		// Prefers the activity so started screens use an activity context; returns null if neither
		// has been set.
		if (activity != null) return activity; 
		return application;
	}
	
	public final void setApplication(Application app) {
		application = app;
	}

	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	// requestCode 1: result 2 carries rewards, result 3 carries a jump target
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored, as are other result codes and missing extras.
		if (requestCode == GameHelper.REQUESTCODE_APPWEB) {
			String value = null;
			if (resultCode == AppWebView.RESULT_REWARDS) {
				if ((value = data.getStringExtra("rewards")) != null) {
					CoreManagerNative.nativeRewardFunc(value);
				}
			} else if (resultCode == AppWebView.RESULT_JUMPTO) {
				if ((value = data.getStringExtra("jumpTo")) != null) {
					CoreManagerNative.nativeJumpFunc(value);
				}
			}
		}
	}
	
	public final void showNetworkErrorDialog() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
				.setTitle("")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						
						// SDK levels above 10 use the standard wireless settings action; older
						// ones target the settings app's WirelessSettings component directly with
						// a VIEW action.
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
		});
	}

	public final void openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// Runs on the calling thread and needs a non-null activity, unlike openWebPage, which
		// checks for null.
		activity.startActivity(intent);
	}

	public final void openWebPage(String mLinkUrl) {
		if (activity != null) {
			final String url = mLinkUrl;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// The URL reaches the web view inside a Defender object stored under the
					// "info" extra.
					Intent intent = new Intent(getContext(), com.google.psoffers.PsWebView.class);
					com.google.dmservice.Defender defender = new com.google.dmservice.Defender();
					defender.linkUrl = url;
					intent.putExtra("info", defender);
					getContext().startActivity(intent);
				}
			});
		}
	}
	
	public final void showToast(String msg) {
		if (activity != null) {
			final String message = msg;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
	}


	WebDialog webDialog = null;
	
	/**
	 * Returns true once the work is posted, before the network check; a network state of 0 shows
	 * the settings dialog instead of the bonus web.
	 */
	public final boolean openBonusWebSafe(String code) {
		if (code != null && code.length() > 0) {
			final String url = code;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					int netstate = Utils.get_net_state();
					if (netstate == 0) {
						showNetworkErrorDialog();
					} else {
						GameHelper.getInstance().openBonusWeb(url);
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Same flow as openBonusWebSafe, but it opens the activity web.
	 */
	public final boolean openActivityWebSafe(String code) {
		if (code != null && code.length() > 0) {
			final String url = code;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					int netstate = Utils.get_net_state();
					if (netstate == 0) {
						showNetworkErrorDialog();
					} else {
						GameHelper.getInstance().openActivityWeb(url);
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}
	
	public final boolean openUserAgreement() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GameHelper.getInstance().openUserAgreement();
			}
		});
		return true;
	}
	
	public final boolean openUrlWithParam(String url0, String params) {
		if (url0 != null && url0.length() > 0) {
			final String url = url0;
			final String params0 = params;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Builds url?params&lsn=…&cpinfo=…&appid=…&prjid=…&mmid=…; url "u" with params
					// "a=1" gives "u?a=1&lsn=…", and empty params give "u?lsn=…".
					String url_str = url + "?";
					if (params0 != null && params0.length() > 0) {
						url_str += params0 + "&";
					}
					url_str += "lsn=" + Utils.get_lsn();
					url_str += "&cpinfo=" + Utils.get_cpinfo();
					url_str += "&appid=" + Utils.get_appid();
					url_str += "&prjid=" + Utils.get_prjid();
					url_str += "&mmid=" + Utils.get_mmid();
					
					// openWebPage posts again to the UI thread, so the page opens on a later pass
					// of the message loop.
					openWebPage(url_str);
				}
			});
			return true;
		} else {
			return false;
		}
	}
	
	public final void startUpdate(HashMap params) {
		final HashMap params0 = params;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Each missing entry becomes an empty string, and UpdateInfo receives tips before
				// flag; the raw map must hold String values or the cast throws.
				String version = (String)params0.get("version");
				if (version == null) version = "";
				String downurl = (String)params0.get("downurl");
				if (downurl == null) downurl = "";
				String flag = (String)params0.get("flag");
				if (flag == null) flag = "";
				String tips = (String)params0.get("tips");
				if (tips == null) tips = "";
				String type = (String)params0.get("progressType");
				if (type == null) type = "";
				
				UpdateInfo info = new UpdateInfo(version, downurl, tips, flag, type);
				Updater.doUpdate(getContext(), info);
			}
		});
	}

	public final void handleMessage(String msg) {
		final String message = msg;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Only the second '|'-separated field is shown, so "x|Saved|y" shows "Saved" and a
				// message without '|' shows nothing.
				String[] params = message.split("\\|");
				if (params != null && params.length >= 2) {
					showToast(params[1]);
				}
			}
		});
	}
	
	public final void preloadWebDialog(String url) {
		final String url0 = url;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Replaces any earlier dialog; the field is set later on the UI thread, so
				// showWebDialog called right after may still see null or the old dialog.
				webDialog = new WebDialog(activity, "WebDialog", url0);
				webDialog.setLoadListener(SdkManager.this);
				webDialog.init();
			}
		});
	}

	public void onLoadFinish(WebDialog dialog) {
		// Reports a successful load to native code each time the dialog finishes loading.
		CoreManagerNative.nativeWebDialogLoadFinish(true);
	}

	public void onClickButton(View source) {
	}

	/**
	 * Action names other than giveReward and jumpTo are ignored.
	 */
	public void onAction(String name, String param) {
		if ("giveReward".equals(name)) {
			CoreManagerNative.nativeRewardFunc(param);
		} else if ("jumpTo".equals(name)) {
			CoreManagerNative.nativeJumpFunc(param);
		}
	}
	
	public final void showWebDialog() {
		// The null check runs on the calling thread, while show runs on the UI thread.
		if (webDialog != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
			        webDialog.show();
				}
			});
		}
	}
}
