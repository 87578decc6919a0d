/*
 * Checks how the game's web entry points open pages and how those pages answer back. The user
 * agreement and rank pages start AppWebView for a result. Its notice_js_object ends the page with
 * result code 2 for a reward or 3 for a jump, and the game activity, given that result, passes the
 * parameter to the native reward or jump call. Activity links get level data folded into their
 * Base64 value, the headline shows a WebDialog, notices open PsWebView and community and news
 * start extension activities. A preloaded WebDialog stays hidden until it is shown.
 */
package com.google.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.dmservice.Base64;
import com.google.dmservice.Defender;
import com.google.psoffers.HttpWorker;
import com.libExtention.CommunityActivity;
import com.libExtention.NewsActivity;
import com.google.psoffers.PsWebView;
import com.selnoVio.CoreManagerNative;
import com.selnoVio.SdkManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameActivity;
import stubs.NativeCore;
import support.LocalServer;
import support.Phone;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void pagesOpenAppWebViewWhoseRewardAndJumpReachTheCore() throws Exception {
		GameActivity game = Phone.startGame();
		assertTrue(CoreManagerNative.openUserAgreement());
		Phone.idle();
		// The agreement page is started for a result under GameHelper's REQUESTCODE_APPWEB, with
		// its asset URL and title as extras.
		ShadowActivity.IntentForResult agreement = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(GameHelper.REQUESTCODE_APPWEB, agreement.requestCode);
		assertEquals("file:///android_asset/agreement.html", agreement.intent.getStringExtra("linkUrl"));
		assertEquals("《用户协议》", agreement.intent.getStringExtra("title"));

		assertTrue(CoreManagerNative.openRank("http://g.example:6501/rank"));
		Phone.idle();
		Intent rank = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("【最新排名】", rank.getStringExtra("title"));
		// The rank page carries the flag Bonus, while activity links in the next test carry
		// Activity.
		assertEquals("Bonus", rank.getStringExtra("flag"));

		// Building AppWebView from the captured intent runs its creation with the same extras the
		// game sent.
		AppWebView page = Phone.build(AppWebView.class, rank);
		assertEquals("http://g.example:6501/rank", shadowOf(page.mWebView).getLastLoadedUrl());
		// A URL on another host is claimed by the client (it returns true), so the page's web view
		// doesn't load it.
		assertTrue(shadowOf(page.mWebView).getWebViewClient().shouldOverrideUrlLoading(page.mWebView, "http://other.example/x"));
		callPage(page, "giveReward", "gold=5");
		assertEquals(2, shadowOf(page).getResultCode());
		// Robolectric doesn't hand results back on its own; passing the page's result code and
		// intent to the game is what triggers the native reward call.
		shadowOf(game).receiveResult(rank, 2, shadowOf(page).getResultIntent());
		assertEquals("gold=5", NativeCore.lastCall("nativeRewardFunc")[0]);

		// A second page is built because callPage leaves the first one finishing.
		AppWebView other = Phone.build(AppWebView.class, rank);
		callPage(other, "jumpTo", "shop");
		assertEquals(3, shadowOf(other).getResultCode());
		shadowOf(game).receiveResult(rank, 3, shadowOf(other).getResultIntent());
		assertEquals("shop", NativeCore.lastCall("nativeJumpFunc")[0]);
	}

	@Test
	public void activityWebWithLevelDataRewritesTheValue() {
		GameActivity game = Phone.startGame();
		// The link's value is Base64 of pid=1; openActivityWeb decodes it, appends level, score,
		// coins and total joined by &, and encodes the result again.
		String value = Base64.encode("pid=1".getBytes());
		GameHelper.getInstance().openActivityWeb("http://g.example:6501/act?value=" + value, 3, 120, 40, 400);
		Phone.idle();
		Intent page = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("Activity", page.getStringExtra("flag"));
		String link = page.getStringExtra("linkUrl");
		assertEquals("pid=1&level=3&score=120&coins=40&total=400",
				new String(Base64.decode(link.substring(link.indexOf("value=") + 6))));

		// With no value parameter there is nothing to rewrite and no page is started.
		GameHelper.getInstance().openActivityWeb("http://g.example:6501/act", 3, 120, 40, 400);
		Phone.idle();
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void headlineShowsTheNoticeDialogAndUrlWithParamCarriesTheIds() {
		GameActivity game = Phone.startGame();
		GameHelper.getInstance().openHeadlineWeb("http://g.example:6501/notice");
		Phone.idle();
		// The headline page is a WebDialog rather than an activity, so it is read from the latest
		// shown dialog.
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("http://g.example:6501/notice", shadowOf(dialog.webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(dialog.webView).getWebViewClient();
		// A link on the notice's own host loads inside the dialog's web view.
		client.shouldOverrideUrlLoading(dialog.webView, "http://g.example:6501/notice2");
		assertEquals("http://g.example:6501/notice2", shadowOf(dialog.webView).getLastLoadedUrl());
		// another site's page opens in the browser, away from the dialog's JavaScript object
		assertTrue(client.shouldOverrideUrlLoading(dialog.webView, "http://other.example/x"));
		assertEquals("http://g.example:6501/notice2", shadowOf(dialog.webView).getLastLoadedUrl());
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/x", browser.getDataString());

		// a download confirmation left with the back key is asked again on the next download
		DownloadListener downloads = shadowOf(dialog.webView).getDownloadListener();
		// Starting a download asks for confirmation in an AlertDialog.
		downloads.onDownloadStart("http://g.example:6501/a.apk", "", "", "", 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.onBackPressed();
		Phone.idle();
		downloads.onDownloadStart("http://g.example:6501/a.apk", "", "", "", 0);
		// Backing out of the first confirmation must not leave a stale dialog: the second download
		// builds a new one and shows it.
		assertNotSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The close view is looked up by its resource name notice_close in the app's id resources,
		// and clicking it dismisses the dialog.
		dialog.findViewById(game.getResources().getIdentifier("notice_close", "id", game.getPackageName())).performClick();
		assertFalse(dialog.isShowing());

		// openNotice starts PsWebView directly rather than for a result, with a Defender extra
		// named info.
		assertTrue(CoreManagerNative.openNotice("http://g.example:6501/news"));
		Phone.idle();
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(PsWebView.class.getName(), web.getComponent().getClassName());
		// The link is the notice URL, a question mark and the title, then lsn, cpinfo, appid,
		// prjid and mmid with the same values UtilsTest reads, and mmid empty.
		assertEquals("http://g.example:6501/news?最新公告&lsn=1001&cpinfo=cpdemo&appid=301&prjid=20001&mmid=",
				((Defender) web.getSerializableExtra("info")).linkUrl);
		PsWebView view = Phone.build(PsWebView.class, web);
		// PsWebView's content view holds the WebView as its first child, and it has loaded that
		// same link.
		WebView shown = (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(((Defender) web.getSerializableExtra("info")).linkUrl, shadowOf(shown).getLastLoadedUrl());
	}

	@Test
	public void communityAndNewsStartTheExtensionPages() {
		GameActivity game = Phone.startGame();
		// The community page shows the user id passed to openCommunity as its content's first
		// view.
		assertTrue(CoreManagerNative.openCommunity("u42"));
		Intent community = shadowOf(game).getNextStartedActivity();
		assertEquals(CommunityActivity.class.getName(), community.getComponent().getClassName());
		TextView user = (TextView) ((ViewGroup) Phone.build(CommunityActivity.class, community)
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("u42", user.getText().toString());

		GameHelper.getInstance().openNews("Daily", "http://g.example:6501/news1");
		Intent news = shadowOf(game).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		// The news page's content is a group holding the title TextView first and the WebView
		// second.
		ViewGroup page = (ViewGroup) ((ViewGroup) Phone.build(NewsActivity.class, news)
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Daily", ((TextView) page.getChildAt(0)).getText().toString());
		assertEquals("http://g.example:6501/news1", shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());
	}

	@Test
	public void preloadedWebDialogLoadsUnseenThenShowsAndRewards() throws Exception {
		Phone.startGame();
		// Showing before anything has been preloaded opens no dialog.
		CoreManagerNative.showWebDialog();
		Phone.idle();
		assertNull(ShadowDialog.getLatestDialog());

		try (LocalServer server = new LocalServer(8998)) {
			server.serve("/daily", "<html><body>daily</body></html>");
			CoreManagerNative.preloadWebDialog("http://g.example:8998/daily");
			Phone.idle();
			// The preloaded dialog is private to SdkManager, so the test reads its webDialog field
			// by reflection.
			Field preloaded = SdkManager.class.getDeclaredField("webDialog");
			preloaded.setAccessible(true);
			WebDialog dialog = (WebDialog) preloaded.get(SdkManager.getInstance());
			assertEquals("http://g.example:8998/daily", shadowOf(dialog.webView).getLastLoadedUrl());
			// Robolectric's WebView fetches nothing: the test loads the page and reports it finished.
			assertEquals("<html><body>daily</body></html>", HttpWorker.getStringFromSiteURL("http://g.example:8998/daily"));
			// Finishing the page reports true to nativeWebDialogLoadFinish but keeps the dialog
			// hidden until showWebDialog is called.
			shadowOf(dialog.webView).getWebViewClient().onPageFinished(dialog.webView, "http://g.example:8998/daily");
			assertEquals(true, NativeCore.lastCall("nativeWebDialogLoadFinish")[0]);
			assertFalse(dialog.isShowing());

			CoreManagerNative.showWebDialog();
			Phone.idle();
			assertTrue(dialog.isShowing());
			Object js = shadowOf(dialog.webView).getJavascriptInterface("notice_js_object");
			// Calling giveReward the way the page's script would passes the parameter to the
			// native reward call and dismisses the dialog.
			js.getClass().getMethod("giveReward", String.class).invoke(js, "gold=9");
			Phone.idle();
			assertEquals("gold=9", NativeCore.lastCall("nativeRewardFunc")[0]);
			assertFalse(dialog.isShowing());
		}
	}

	/** What the page's script does: call the activity's JavaScript object. */
	private static void callPage(AppWebView page, String method, String param) throws Exception {
		Object js = shadowOf(page.mWebView).getJavascriptInterface("notice_js_object");
		Method call = js.getClass().getMethod(method, String.class);
		// setAccessible lets the reflective call go through even when the object's class isn't
		// public.
		call.setAccessible(true);
		call.invoke(js, param);
		// Phone.idle runs the pending main-thread work, after which the page must be finishing.
		Phone.idle();
		assertTrue(page.isFinishing());
	}
}
