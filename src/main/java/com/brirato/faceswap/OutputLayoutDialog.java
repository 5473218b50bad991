/*
 * Dialog fragment that shows two bitmaps in four layout choices and reports the picked layout to
 * the hosting activity. newInstance stores the activity as a static listener and packs the images
 * and a caller id into the arguments. onCreateDialog reads them back and wires each thumbnail to a
 * listener that calls onOutputChosen with its layout index and that id. newInstance must set the
 * listener before any thumbnail is tapped, and clearListener empties it.
 */
package com.brirato.faceswap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.khiemvx.apps.swapfacefunny.R;

public final class OutputLayoutDialog extends DialogFragment
{
	/**
	 * Shared by every instance and all thumbnail listeners; holds the last activity passed to
	 * newInstance until clearListener runs.
	 */
	static OutputChosenListener listener = null;
	
	public static void clearListener()
	{
		listener = null;
	}
	
	
	public static OutputLayoutDialog newInstance(Activity activity, Bitmap image1, Bitmap image2) 
	{
		try
		{
			listener = (OutputChosenListener)activity;
		}
		catch (ClassCastException e) 
		{
		   // The cast failure is rethrown with the activity's string form in the message.
		   throw new ClassCastException(activity.toString() + " must implement OutputChosenListener");
		}
		OutputLayoutDialog frag = new OutputLayoutDialog();
		Bundle args = new Bundle();
		// A fixed id that is passed back unchanged with each choice.
		args.putInt("callerid", 9157);
		args.putParcelable("image1", image1);
		args.putParcelable("image2", image2);
		frag.setArguments(args);
		return frag;
	}

	
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	
	@Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		final int callerId = this.getArguments().getInt("callerid");
		final Bitmap image1 = this.getArguments().getParcelable("image1");
		final Bitmap image2 = this.getArguments().getParcelable("image2");
		
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_outputlayout, null);
		builder.setView(view);
		
		final ImageView thumb1 = view.findViewById(R.id.thumb1);
		final ImageView thumb2 = view.findViewById(R.id.thumb2);
		final ImageView thumb3a = view.findViewById(R.id.thumb3a);
		final ImageView thumb3b = view.findViewById(R.id.thumb3b);
		final ImageView thumb4a = view.findViewById(R.id.thumb4a);
		final ImageView thumb4b = view.findViewById(R.id.thumb4b);
		
		// Layouts by index: 0 shows image1, 1 shows image2, 2 shows image1 then image2, 3 shows
		// image2 then image1; both thumbnails of a pair report the same index.
		thumb1.setImageBitmap(image1);
		thumb1.setOnClickListener(new Thumb1ClickListener(this, callerId));
		thumb2.setImageBitmap(image2);
		thumb2.setOnClickListener(new Thumb2ClickListener(this, callerId));
		thumb3a.setImageBitmap(image1);
		thumb3a.setOnClickListener(new Thumb3aClickListener(this, callerId));
		thumb3b.setImageBitmap(image2);
		thumb3b.setOnClickListener(new Thumb3bClickListener(this, callerId));
		thumb4a.setImageBitmap(image2);
		thumb4a.setOnClickListener(new Thumb4aClickListener(this, callerId));
		thumb4b.setImageBitmap(image1);
		thumb4b.setOnClickListener(new Thumb4bClickListener(this, callerId));
		
		
        builder.setTitle(R.string.dialog_outputlayout_title)
               .setNegativeButton(R.string.dialog_btn_cancel, new CancelClickListener(this));
        return builder.create();
    }
}
