// Stand-in for the maker's vyslib library (not served): build flags of the installed app.
package com.brirato.vyslib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class BuildInfo
{
	public static boolean isDebuggable(Context c)
	{
		return (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
