/*
 * Stand-in for the extension module's news page (com.libExtention), which GameHelper starts by
 * name: it shows the title it was started with and the page of its url.
 */
package com.libExtention;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NewsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		layout.addView(title);
		WebView page = new WebView(this);
		layout.addView(page);
		setContentView(layout);
		String url = getIntent().getStringExtra("url");
		if (url != null)
			page.loadUrl(url);
	}
}
