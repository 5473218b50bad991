// Stand-in for the maker's vyslib library (not served): toasts, intent checks, store links.
package com.brirato.vyslib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class UiUtils
{
	public static boolean hasIntentHandler(Intent it, Context c)
	{
		return AppUtil.isIntentAvailable(it, c);
	}

	public static void showToast(String msg, int duration, Context c)
	{
		Toast.makeText(c, msg, duration >= 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void openStorePage(Context c, String packageName)
	{
		Intent it = viewIntent(c, "market://details?id=" + packageName);
		if (!AppUtil.isIntentAvailable(it, c)) it = viewIntent(c, "https://play.google.com/store/apps/details?id=" + packageName);
		start(c, it);
	}

	static Intent viewIntent(Context c, String url)
	{
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(c instanceof Activity)) it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return it;
	}

	/** Starts it; false when nothing handles it. */
	static boolean start(Context c, Intent it)
	{
		try
		{
			c.startActivity(it);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}
}
