package com.norneVio;

import java.util.HashMap;

/**
 * One ad item as the native core describes it: "id", "agent", "type" and "status", plus the
 * position and size the core sets on opening. The status changes an agent makes are reported
 * through ADManager.
 */
public class ADParam
{
	public static final int ADItemStaus_LoadUnknow = 0;
	public static final int ADItemStaus_LoadSuccess = 1;
	public static final int ADItemStaus_Opening = 2;
	public static final int ADItemStaus_Opened = 3;
	public static final int ADItemStaus_Closed = 4;

	public static final int ADOpenResult_Success = 1;

	private HashMap mValues;
	private int mId;
	private int mStatus = ADItemStaus_LoadUnknow;

	public ADParam(HashMap map)
	{
		mValues = new HashMap(map);
		mId = Integer.parseInt((String) map.get("id"));
		String status = (String) map.get("status");
		if (status != null && status.length() > 0)
			mStatus = Integer.parseInt(status);
	}

	public int getId()
	{
		return mId;
	}

	public String getAgentName()
	{
		return getValue("agent");
	}

	public String getType()
	{
		return getValue("type");
	}

	public String getValue(String key)
	{
		return (String) mValues.get(key);
	}

	public int getStatus()
	{
		return mStatus;
	}

	/**
	 * A "status" value also sets the status; the core that sends it already knows it.
	 */
	public void setValue(String key, String value)
	{
		mValues.put(key, value);
		if ("status".equals(key) && value != null && value.length() > 0)
			mStatus = Integer.parseInt(value);
	}

	private void setStatus(int status)
	{
		mStatus = status;
		mValues.put("status", String.valueOf(status));
		ADManager.getInstance().onAdStatusChanged(this, status);
	}

	public void setStatusLoadSuccess()
	{
		setStatus(ADItemStaus_LoadSuccess);
	}

	public void setStatusOpening()
	{
		setStatus(ADItemStaus_Opening);
	}

	public void setStatusOpened()
	{
		setStatus(ADItemStaus_Opened);
	}

	public void setStatusClosed()
	{
		setStatus(ADItemStaus_Closed);
	}
}
