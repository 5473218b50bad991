// Stand-in for the maker's vyslib library (not served): older helper names, delegating to AppUtil/UiUtils.
package com.brirato.vyslib;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class Utils
{
	public static String getVersionString(Context c)
	{
		try
		{
			String v = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
			return v != null ? v : "";
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static boolean isIntentAvailable(Intent it, Context c)
	{
		return AppUtil.isIntentAvailable(it, c);
	}

	public static void showMessage(View v, String msg)
	{
		AppUtil.showSnackbar(v, msg);
	}

	public static void showToast(String msg, int duration, Context c)
	{
		UiUtils.showToast(msg, duration, c);
	}

	public static void openUrl(Context c, String url)
	{
		UiUtils.start(c, UiUtils.viewIntent(c, url));
	}
}
