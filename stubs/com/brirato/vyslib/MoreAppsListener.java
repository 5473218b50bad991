// Stand-in for the maker's vyslib library (not served): callback of MoreAppsDialog.
package com.brirato.vyslib;

public interface MoreAppsListener
{
	void onMoreAppSelected(int position);
}
