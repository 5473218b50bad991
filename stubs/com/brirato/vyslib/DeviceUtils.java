// Stand-in for the maker's vyslib library (not served): test-device check (a debuggable build).
package com.brirato.vyslib;

import android.content.Context;

public class DeviceUtils
{
	public static boolean isTestDevice(Context c)
	{
		return BuildInfo.isDebuggable(c);
	}
}
