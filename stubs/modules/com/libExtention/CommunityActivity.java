/*
 * Stand-in for the extension module's community page (com.libExtention), which GameHelper starts
 * by name: it shows the userId it was started with.
 */
package com.libExtention;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CommunityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView user = new TextView(this);
		user.setText(getIntent().getStringExtra("userId"));
		setContentView(user);
	}
}
