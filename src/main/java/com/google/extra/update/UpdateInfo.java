package com.google.extra.update;

/**
 * One update offer: flag is the UpdateHandler update type, progressType 1 downloads through a
 * notification.
 */
public class UpdateInfo
{
	public String version = "";
	public String downUrl = "";
	public String tips = "";
	public String flag = "";
	public String progressType = "";

	public UpdateInfo()
	{
	}

	public UpdateInfo(String version, String downUrl, String tips, String flag, String progressType)
	{
		this.version = version;
		this.downUrl = downUrl;
		this.tips = tips;
		this.flag = flag;
		this.progressType = progressType;
	}
}
