// Stand-in for the maker's vyslib library (not served): a "Tips" dialog of images with captions.
package com.brirato.vyslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class TipsDialog extends DialogFragment
{
	public static TipsDialog newInstance(int[] imageResIds, String[] texts, int[] youtubeIds)
	{
		Bundle b = new Bundle();
		b.putIntArray("images", imageResIds);
		b.putStringArray("texts", texts);
		b.putIntArray("youtube", youtubeIds); // 0 = no video
		TipsDialog d = new TipsDialog();
		d.setArguments(b);
		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Activity a = getActivity();
		int[] images = getArguments().getIntArray("images");
		String[] texts = getArguments().getStringArray("texts");
		int pad = (int) AppUtil.dpToPx(16, a.getResources());
		LinearLayout list = new LinearLayout(a);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(pad, pad, pad, pad);
		int n = Math.max(images != null ? images.length : 0, texts != null ? texts.length : 0);
		for (int i = 0; i < n; i++)
		{
			if (images != null && i < images.length && images[i] != 0)
			{
				ImageView iv = new ImageView(a);
				iv.setAdjustViewBounds(true);
				iv.setImageResource(images[i]);
				list.addView(iv);
			}
			if (texts != null && i < texts.length)
			{
				TextView tv = new TextView(a);
				tv.setText(texts[i]);
				tv.setPadding(0, pad / 2, 0, pad);
				list.addView(tv);
			}
		}
		ScrollView sv = new ScrollView(a);
		sv.addView(list);
		return new AlertDialog.Builder(a).setTitle("Tips").setView(sv).setPositiveButton(android.R.string.ok, null).create();
	}
}
