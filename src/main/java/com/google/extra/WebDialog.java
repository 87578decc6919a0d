/*
 * Dialog that shows one URL in a WebView, with its layout, style and views looked up by resource
 * name at run time. Setup runs once, on the first onCreate or an explicit init: it inflates the
 * layout, sets the background, configures the WebView and sizes the window. Links to the starting
 * page's host load in place, and other links go to an external viewer. Page scripts reach a bridge
 * object that reports actions to an optional LoadListener and closes the dialog. Downloads ask for
 * confirmation first and are then handed to ProgressNotify.
 */
package com.google.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.google.dmservice.Defender;
import com.google.psoffers.ProgressNotify;

public class WebDialog extends Dialog
{
	public interface LoadListener {
		void onLoadFinish(WebDialog dialog);
		
		/**
		 * @param source  the button that was clicked
		 */
		void onClickButton(View source);
		
		/**
		 * @param name  the flag of action
		 * @param param the param of action
		 */
		void onAction(String name, String param);
	}
	
	private LoadListener mLoadListener;
	
	public void setLoadListener(LoadListener l) {
		mLoadListener = l;
	}
	
	LayoutInflater inflater;
	/**
	 * This flag guards init so the content is inflated and the WebView configured only once.
	 */
	boolean mInited = false;
	public WebDialog(Activity activity, int theme, String TAG, String url)
	{
		super(activity, theme);
		this.url = url;
		this.activity = activity;
	}

	public WebDialog(Activity activity, String TAG, String url)
	{
		// The theme is looked up by name. If it is missing, getIdentifier gives 0 and Dialog uses
		// its default theme.
		super(activity,activity.getResources().getIdentifier(
				"CustomThemeDialog", "style",
				activity.getPackageName()));
		this.url = url;
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();
	}
	
	public void init() {
		if (mInited)
			return;
		mInited = true;
		PACKAGE_NAME = activity.getPackageName();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) inflater.inflate(activity
				.getResources().getIdentifier("notice_dialog", "layout",
						PACKAGE_NAME), null);
		// The content view must be set before setData, because setData finds its views inside it.
		setContentView(view);
		int id = activity.getResources().getIdentifier("translucent", "color",
				PACKAGE_NAME);
		getWindow().setBackgroundDrawableResource(id);
		setData(titleString, url);
		// On a screen 1080 px wide, this gives a window 864 px wide and 1134 px high.
		setSize(0.8f, 1.05f);
	}
	
	public void setSize(float x, float y) {
		Window window = getWindow();
		WindowManager m = activity.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = m.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		double mScreenWidth = dm.widthPixels;
		
		// both dimensions are scaled from the screen width
		p.height = (int) (mScreenWidth * y);
		p.width = (int) (mScreenWidth * x);
		window.setAttributes(p);
	}

	public void setData(String title, String url)
	{
		// All views are found by resource name. If the layout lacks one, findViewById returns null
		// and the next call on it throws NullPointerException.
		webView = (WebView) findViewById(activity.getResources().getIdentifier(
				"notice_webview", "id", PACKAGE_NAME));
		android.webkit.WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setDownloadListener(new HellowDownLoadListener());
		webView.setWebViewClient(new HelloWebViewClient());
		// On API 17 and later, page scripts can call only the methods of this object annotated
		// with @JavascriptInterface.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(),"notice_js_object");
		webView.loadUrl(url);
		mProgressBar = findViewById(activity.getResources().getIdentifier(
				"notice_loading", "id", PACKAGE_NAME));

		ImageButton close = (ImageButton) findViewById(activity.getResources()
				.getIdentifier("notice_close", "id", PACKAGE_NAME));
		close.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				dismiss();
			}
		});
	}

	private Activity activity;
	WebView webView;
	String PACKAGE_NAME;

	View mProgressBar = null;

	private String url;

	String titleString;

	private class HelloWebViewClient extends WebViewClient
	{
		/**
		 * This is set to 1 after an error and reset on the next link, so onPageFinished after a
		 * failed load does not report success.
		 */
		private int isOnError = 0;

		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			isOnError = 0;
			// Returning true always stops the WebView from loading on its own. Same-host links are
			// then loaded by hand, and an empty URL loads nothing.
			if (url.length() > 0 && !leavesSite(activity, WebDialog.this.url, url))
			{
				view.loadUrl(url);
			}
			return true;
		}
 
		public void onPageFinished(WebView view, String url)
		{
			// mProgressBar is nulled after first use, so the spinner is hidden and onLoadFinish
			// fires at most once per dialog. Later pages do not call the listener.
			if (isOnError == 0 && null != mProgressBar)
			{
				mProgressBar.setVisibility(View.GONE);
				mProgressBar = null;
				if (mLoadListener != null)
					mLoadListener.onLoadFinish(WebDialog.this);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{
			// After an error, mProgressBar is null, so onLoadFinish never fires for this dialog.
			isOnError = 1;
			if (null != mProgressBar)
			{
				mProgressBar.setVisibility(View.GONE);
				mProgressBar = null;
			}
		}
	}

	/**
	 * A link off the page's own site opens in the browser, so no other site's page reaches the
	 * JavaScript object; returns true then.
	 */
	static boolean leavesSite(Activity activity, String pageUrl, String url)
	{
		if (TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost()))
			return false;
		try {
			// The method returns true even when no app can open the link, so in that case the URL
			// is simply dropped.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	final class InJavaScriptLocalObj {
		public final void showSource(String html) {
	    }
		
		@JavascriptInterface
		public final void goback() {
			// Bridge calls arrive on the WebView's bridge thread, not the UI thread.
			// Dialog.onBackPressed cancels the dialog when it is cancelable.
			onBackPressed();
		}
		
		@JavascriptInterface
	    public final void giveReward(String param) {
			if (mLoadListener != null)
				mLoadListener.onAction("giveReward", param);
			// The listener gets the action first, and then the dialog closes, which runs any
			// cancel listener.
			cancel();
	    }
		
		@JavascriptInterface
	    public final void jumpTo(String param) {
			if (mLoadListener != null)
				mLoadListener.onAction("jumpTo", param);
			cancel();
	    }
	}

	private void doDownload(String url)
	{
		 // A Defender is filled with the link and fixed settings, then passed to ProgressNotify,
		 // which carries out the download.
		 ProgressNotify notify=new ProgressNotify(activity);
		 Defender defender=new Defender();
		 defender.notiType=ProgressNotify.NOTI_TYPE_DOWNLOAD;
		 defender.openType=0;
		 defender.installType=1;
		 defender.title="应用下载";
		 defender.linkUrl=url;
		 defender.needParam=0;
		 notify.Notify(defender);
	}

	private class HellowDownLoadListener implements DownloadListener
	{

		String downloadUrl;
		/**
		 * This field is non-null while the confirm box is open. A second download then only
		 * replaces downloadUrl, so confirming takes the latest link.
		 */
		Dialog downloadDialog;

		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength)
		{
			showDownloadDialog(url);

		}

		private void showDownloadDialog(String url)
		{
			downloadUrl = url;
			if (downloadDialog == null)
			{
				// The box is built on GameHelper's context, so GameHelper.init must have run.
				downloadDialog = new AlertDialog.Builder(GameHelper.getInstance()
						.getContext())
						.setTitle("提示")
						.setMessage("确认下载吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface paramDialogInterface,
											int paramInt)
									{
										WebDialog.this.doDownload(downloadUrl);
										downloadDialog = null;
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface paramDialogInterface,
											int paramInt)
									{
										downloadDialog = null;
									}
								}).show();
				// Taps outside the box do not close it, but back still cancels it. onCancel resets
				// the field, as both buttons do, so the next download can ask again.
				downloadDialog.setCanceledOnTouchOutside(false);
				downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						downloadDialog = null;
					}
				});
			}
		}
	}

}
