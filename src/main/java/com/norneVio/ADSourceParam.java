package com.norneVio;

import java.util.HashMap;

/**
 * An ad source as the native core describes it: "agent" and the agent's own keys, such as appid,
 * appkey and code (ADDef).
 */
public class ADSourceParam
{
	private HashMap mValues;

	public ADSourceParam(HashMap map)
	{
		mValues = new HashMap(map);
	}

	public String getAgentName()
	{
		return (String) mValues.get("agent");
	}
}
