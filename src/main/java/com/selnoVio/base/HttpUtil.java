package com.selnoVio.base;

import com.google.psoffers.HttpWorker;

public class HttpUtil {

	/**
	 * The body of a GET, or "" on any failure.
	 */
	public static String get(String url) {
		String body = HttpWorker.getStringFromSiteURL(url);
		return body == null ? "" : body;
	}
}
