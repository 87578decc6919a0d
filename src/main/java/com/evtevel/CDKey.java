/*
 * Redeems a code against a remote endpoint. use(String) joins device and app identifiers with '#',
 * appends the code, Base64-encodes the result onto the configured CDKeyUrl and performs an HTTP
 * GET. It then scrapes the price, msg and state tags from the reply into a DhmData. The callback
 * form runs that same blocking work on a new thread and delivers the result there.
 */
package com.evtevel;

import com.google.dmservice.Base64;
import com.google.extra.platform.Utils;
import com.selnoVio.base.HttpUtil;

public class CDKey {
	public static interface DhmCallback {
		void onFinish(DhmData data);
	}
	
	public static boolean isSupport() {
		return true;
	}
	
	public static class DhmData {
		public String price;
		public String message;
		/**
		 * Starts as "-1" and keeps that value when the reply is empty or has no state tag pair.
		 */
		public String state = "-1";
		
		public DhmData() {
		}
	}
	public static DhmData use(String code) {
		DhmData data = new DhmData();
		String url = ChnlManager.getValueForKey("CDKeyUrl");
		String grw = "";
		String pgw = "";
		String rw = "";
		grw = Utils.get_lsn();
		rw = grw + "#" + Utils.get_imsi();
		grw = rw + "#" + Utils.get_appid();
		rw = grw + "#" + Utils.get_prjid();
		grw = rw + "#" + Utils.get_mmid();
		// pgw is empty here, so the code follows the last identifier with no separator;
		// "a#b#c#d#e" plus "XYZ" gives "a#b#c#d#eXYZ".
		String base64_str = grw + pgw + code;
		String encoded = Base64.encode(base64_str.getBytes());
		String result = HttpUtil.get(url + encoded);
		int ptrn = -1;
		int ptrn1 = -1;
		if (result.length() > 0) {
			ptrn = result.indexOf("<price>");
			ptrn1 = result.indexOf("</price>");
			if (ptrn >= 0 && ptrn1 >= 0)
				data.price = result.substring(ptrn + 7, ptrn1);
			ptrn = result.indexOf("<msg>");
			ptrn1 = result.indexOf("</msg>");
			if (ptrn >= 0 && ptrn1 >= 0)
				data.message = result.substring(ptrn + 5, ptrn1);
			ptrn = result.indexOf("<state>");
			ptrn1 = result.indexOf("</state>");
			if (ptrn >= 0 && ptrn1 >= 0)
				data.state = result.substring(ptrn + 7, ptrn1);
			
		}
		
		return data;
	}
	public static void use(final String code, final DhmCallback callback) {
		Thread thread = new Thread() {
			public void run() {
				DhmData result = use(code);
				// The callback runs on the worker thread, not on the caller's thread or the UI
				// thread.
				callback.onFinish(result);
			};
		};
		thread.start();
	}

	public CDKey() {
	}
}
