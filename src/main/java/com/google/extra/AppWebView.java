/*
 * Activity that shows a title above a web page and lets the page's script close it. Each
 * navigation goes through WebDialog.leavesSite, whose answer decides whether the WebView loads the
 * page itself. The script calls goback to finish with no result, or giveReward or jumpTo to finish
 * with a result code and the script's string under one extra.
 */
package com.google.extra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the title and the page of linkUrl. The page ends it through its JavaScript object: with
 * result 2 and the "rewards" extra, or result 3 and the "jumpTo" extra, which
 * SdkManager.onActivityResult hands to the core.
 */
public class AppWebView extends Activity
{
	public static final int RESULT_REWARDS = 2;
	public static final int RESULT_JUMPTO = 3;

	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(intent.getStringExtra("title"));
		layout.addView(title);
		mWebView = new WebView(this);
		// JavaScript must be on, or the page could not reach notice_js_object.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true stops the WebView from loading url; the starting linkUrl extra is
				// passed along with the new url.
				return WebDialog.leavesSite(AppWebView.this, getIntent().getStringExtra("linkUrl"), url);
			}
		});
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "notice_js_object");
		// Height 0 with weight 1 lets the page fill all the space under the title.
		layout.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		mWebView.loadUrl(intent.getStringExtra("linkUrl"));
	}

	private void finishWith(final int resultCode, final String key, final String value)
	{
		// JavaScript interface calls arrive on a background thread, so the result is set and the
		// activity is finished on the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent data = new Intent();
				data.putExtra(key, value);
				setResult(resultCode, data);
				finish();
			}
		});
	}

	final class InJavaScriptLocalObj
	{
		@JavascriptInterface
		public final void goback()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					finish();
				}
			});
		}

		@JavascriptInterface
		public final void giveReward(String param)
		{
			finishWith(RESULT_REWARDS, "rewards", param);
		}

		@JavascriptInterface
		public final void jumpTo(String param)
		{
			finishWith(RESULT_JUMPTO, "jumpTo", param);
		}
	}
}
