// Stand-in for the maker's vyslib library (not served): callback of ImageDownloadTask (retVal 0 = success).
package com.brirato.vyslib;

import android.net.Uri;

public interface DownloadListener
{
	void onDownloadComplete(int retVal, int arg, Uri source, String destination);
}
