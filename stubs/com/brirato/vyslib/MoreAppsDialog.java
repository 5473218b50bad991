// Stand-in for the maker's vyslib library (not served): a list of the maker's other apps.
package com.brirato.vyslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreAppsDialog extends DialogFragment
{
	private static MoreAppsListener listener;

	public static MoreAppsDialog newInstance(MoreAppsListener l, int[] imageResIds, int[] nameResIds)
	{
		listener = l;
		Bundle b = new Bundle();
		b.putIntArray("icons", imageResIds);
		b.putIntArray("names", nameResIds);
		MoreAppsDialog d = new MoreAppsDialog();
		d.setArguments(b);
		return d;
	}

	public static void clearListener()
	{
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Activity a = getActivity();
		final int[] icons = getArguments().getIntArray("icons");
		final int[] names = getArguments().getIntArray("names");
		final int icon = (int) AppUtil.dpToPx(48, a.getResources()), pad = icon / 4;
		BaseAdapter adapter = new BaseAdapter()
		{
			public int getCount() { return names != null ? names.length : 0; }
			public Object getItem(int i) { return names[i]; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View v, ViewGroup parent)
			{
				LinearLayout row = new LinearLayout(a);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				ImageView iv = new ImageView(a);
				if (icons != null && i < icons.length) iv.setImageResource(icons[i]);
				row.addView(iv, new LinearLayout.LayoutParams(icon, icon));
				TextView tv = new TextView(a);
				tv.setText(a.getString(names[i]));
				tv.setPadding(pad, 0, 0, 0);
				row.addView(tv);
				return row;
			}
		};
		DialogInterface.OnClickListener pick = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface d, int which)
			{
				if (listener != null) listener.onMoreAppSelected(which);
				d.dismiss();
			}
		};
		return new AlertDialog.Builder(a).setTitle("More apps").setAdapter(adapter, pick).create();
	}
}
