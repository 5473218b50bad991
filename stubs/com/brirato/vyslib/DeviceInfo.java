// Stand-in for the maker's vyslib library (not served): device metrics and memory budget.
package com.brirato.vyslib;

import android.content.res.Resources;

public class DeviceInfo
{
	public static float dpToPx(int dp, Resources r)
	{
		return AppUtil.dpToPx(dp, r);
	}

	/** mebibytes MiB in bytes, at most a quarter of the VM heap limit. */
	public static int memoryLimitBytes(float mebibytes)
	{
		long want = (long) (mebibytes * 1024f * 1024f);
		long cap = Runtime.getRuntime().maxMemory() / 4;
		return (int) Math.min(Math.min(want, cap), Integer.MAX_VALUE);
	}
}
