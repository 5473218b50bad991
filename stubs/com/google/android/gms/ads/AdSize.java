// Plain stand-in for the Google Mobile Ads SDK (ads are not fetched here): banner size (-1 = full width, -2 = auto height).
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize SMART_BANNER = new AdSize(-1, -2, "SMART_BANNER");
	private final int width, height;
	private final String name;

	private AdSize(int width, int height, String name)
	{
		this.width = width;
		this.height = height;
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name + " " + width + "x" + height;
	}
}
