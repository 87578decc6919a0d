package com.google.dmservice;

import java.io.Serializable;

/**
 * What a notification or download is about; ProgressNotify acts on it and PsWebView shows its
 * linkUrl.
 */
public class Defender implements Serializable {
	private static final long serialVersionUID = 1L;

	public int notiType;
	public int openType;
	public int installType;
	public int needParam;
	public String title;
	public String linkUrl;
	public String tip;
	public String message;
}
