/*
 * Stand-in for the game that links this SDK: the activity ConfigEvtevel.xml names as
 * GameOpenActivity. It forwards its lifecycle to EvtevelLoader and starts the native bridges the
 * way a game does.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evtevel.CoreNative;
import com.evtevel.ad.ADNative;
import com.evtevel.pay.PayNative;
import com.selnoVio.EvtevelLoader;

public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EvtevelLoader.activityOnCreate(this);
		CoreNative.init();
		PayNative.init();
		ADNative.init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EvtevelLoader.activityonStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EvtevelLoader.activityOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EvtevelLoader.activityOnPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EvtevelLoader.activityOnStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		EvtevelLoader.activityOnRestart(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EvtevelLoader.activityOnDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		EvtevelLoader.activityOnNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EvtevelLoader.activityOnActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		EvtevelLoader.activityOnWindowFocusChanged(this, hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		EvtevelLoader.activityOnSaveInstanceState(this, outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		EvtevelLoader.activityOnConfigurationChanged(this, newConfig);
	}

	@Override
	public void onBackPressed() {
		if (!EvtevelLoader.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
