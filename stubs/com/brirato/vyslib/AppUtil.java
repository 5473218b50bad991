// Stand-in for the maker's vyslib library (not served): install source check, screen and intent helpers.
package com.brirato.vyslib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;

public class AppUtil
{
	private static final String[] PLAY = { "com.android.vending", "com.google.android.feedback" };
	/** Third-party stores / sideloaders known for serving repackaged apps. */
	private static final String[] BLOCKED = { "cm.aptoide.pt", "com.mobogenie", "org.blackmart.market", "com.dragonforce.gp" };

	public static String getInstallerName(Context c)
	{
		try
		{
			return c.getPackageManager().getInstallerPackageName(c.getPackageName());
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	public static boolean isTrustedInstall(Context c)
	{
		return matches(getInstallerName(c), PLAY);
	}

	public static boolean isBlockedInstaller(String name)
	{
		return matches(name, BLOCKED);
	}

	private static boolean matches(String name, String[] list)
	{
		if (name == null) return false;
		for (String s : list)
			if (name.equals(s) || name.startsWith(s + ".")) return true;
		return false;
	}

	public static Point getScreenSize(Activity a)
	{
		Point p = new Point();
		a.getWindowManager().getDefaultDisplay().getSize(p);
		return p;
	}

	public static float dpToPx(int dp, Resources r)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	public static boolean isIntentAvailable(Intent it, Context c)
	{
		return !c.getPackageManager().queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static void showMessage(String msg, int duration, Activity a)
	{
		UiUtils.showToast(msg, duration, a);
	}

	/** No design library here: the message goes out as a long Toast. */
	public static void showSnackbar(View anchor, String msg)
	{
		if (anchor != null) UiUtils.showToast(msg, 1, anchor.getContext());
	}
}
