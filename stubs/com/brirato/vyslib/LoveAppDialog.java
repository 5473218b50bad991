// Stand-in for the maker's vyslib library (not served): asks the user to rate the app on the store.
package com.brirato.vyslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class LoveAppDialog extends DialogFragment
{
	public static LoveAppDialog newInstance(Activity a)
	{
		Bundle b = new Bundle();
		b.putString("pkg", a.getPackageName());
		LoveAppDialog d = new LoveAppDialog();
		d.setArguments(b);
		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Activity a = getActivity();
		final String pkg = getArguments().getString("pkg", a.getPackageName());
		DialogInterface.OnClickListener rate = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface d, int which)
			{
				UiUtils.openStorePage(a, pkg);
			}
		};
		return new AlertDialog.Builder(a).setTitle("Enjoying this app?")
				.setMessage("If you like it, please take a moment to rate it. Thank you!")
				.setPositiveButton("Rate", rate).setNegativeButton("Later", null).create();
	}
}
