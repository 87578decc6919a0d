/*
 * Maps the SIM's operator code to a payment operator number, and reads the airplane-mode setting.
 */
package com.lanreLio;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class PayTools
{
	/**
	 * 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 for any other or no SIM.
	 */
	public static int getPayOperator(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a ready SIM, the result matches none of the codes below and falls through to 0.
		String operator = tm.getSimOperator();
		if (operator == null)
			return 0;
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
				|| operator.equals("46007") || operator.equals("46008"))
			return 1;
		if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009"))
			return 2;
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011"))
			return 3;
		return 0;
	}

	@SuppressWarnings("deprecation")
	public static boolean IsAirModeOn(Context context)
	{
		// From API 17 the airplane setting lives in Settings.Global; older systems keep it in
		// Settings.System. A missing value counts as off.
		if (Build.VERSION.SDK_INT >= 17)
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}
}
