/*
 * Launches ActivityHome as the launcher would, prints the title, both slot captions and the title
 * of each dialog still showing, then draws the window into a bitmap saved as a PNG. It asserts
 * nothing; it only reports what the start screen holds.
 */
package com.brirato.faceswap;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.khiemvx.apps.swapfacefunny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: launches ActivityHome as the launcher does, prints what the screen shows and writes
 * target/home.png. Run with: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + home.getTitle());
		System.out.println("Slot 1: " + ((TextView) home.findViewById(R.id.text1)).getText());
		System.out.println("Slot 2: " + ((TextView) home.findViewById(R.id.text2)).getText());
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) System.out.println("Dialog: " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() : d));
		View root = home.getWindow().getDecorView();
		// The sizes come from Robolectric's layout pass; createBitmap throws if either is zero.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target folder must already exist
		// or the stream cannot be opened.
		FileOutputStream out = new FileOutputStream("target/home.png");
		// PNG is lossless, so the quality argument has no effect.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/home.png");
	}
}
