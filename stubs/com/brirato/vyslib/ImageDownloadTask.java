// Stand-in for the maker's vyslib library (not served): copies a picked image Uri to a local file off the UI thread.
package com.brirato.vyslib;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<Void, Void, Integer>
{
	private final Context context;
	private final Uri source;
	private final String destination;
	private final WeakReference<DownloadListener> listener;
	private final int arg;

	public ImageDownloadTask(Context c, Uri source, String destination, DownloadListener l, int arg)
	{
		this.context = c.getApplicationContext();
		this.source = source;
		this.destination = destination;
		this.listener = new WeakReference<DownloadListener>(l);
		this.arg = arg;
	}

	@Override
	protected Integer doInBackground(Void... none)
	{
		InputStream in;
		try
		{
			String s = source.getScheme();
			in = ("http".equals(s) || "https".equals(s)) ? new URL(source.toString()).openStream()
					: context.getContentResolver().openInputStream(source);
		}
		catch (Exception e)
		{
			return FileUtil.NO_SOURCE;
		}
		return in == null ? FileUtil.NO_SOURCE : FileUtil.copy(in, new File(destination));
	}

	@Override
	protected void onPostExecute(Integer ret)
	{
		DownloadListener l = listener.get();
		if (l != null) l.onDownloadComplete(ret, arg, source, destination);
	}
}
