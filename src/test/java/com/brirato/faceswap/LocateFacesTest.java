/*
 * Tests the path from ActivityHome's gallery and camera items through ActivityLocateFaces and
 * ActivityLocatePoints back into a slot, and how ImageWithFaces rates bad points files.
 * Robolectric does not connect activities, so each test launches the child from the intent the
 * parent started and hands results back with receiveResult. Three shadows change the platform
 * where needed: a face detector reporting two fixed faces, a media scan that does nothing, and an
 * up navigation that only stores its intent. Test images are PNGs drawn in code, and taps are
 * mapped from bitmap fractions to view coordinates through the image matrix.
 */
package com.brirato.faceswap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.brirato.vyslib.FacePoints;
import com.brirato.vyslib.StorageUtil;
import com.khiemvx.apps.swapfacefunny.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * A slot from the gallery or the camera, and locating faces (ActivityLocateFaces,
 * ActivityLocatePoints).
 */
@RunWith(RobolectricTestRunner.class)
public class LocateFacesTest
{
	/**
	 * Its cache folder holds the test images and its package manager the fake picker
	 * registrations.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	
	/** Reports two faces: midpoints (20,50) and (150,100), eye distances 20 and 30. */
	@Implements(FaceDetector.class)
	public static class ShadowTwoFaces
	{
		/**
		 * Robolectric injects the detector being shadowed; FaceDetector.Face is an inner class, so
		 * each Face is built with it as the enclosing instance.
		 */
		@RealObject FaceDetector real;
		
		@Implementation
		protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces)
		{
			// Rows are midpoint x, midpoint y and eye distance; the bitmap is ignored, the
			// caller's array needs room for two faces, and 2 is always returned.
			float[][] v = {{20, 50, 20}, {150, 100, 30}};
			for (int i=0; i<2; i++)
			{
				faces[i] = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, real));
				ReflectionHelpers.setField(faces[i], "mMidPointX", v[i][0]);
				ReflectionHelpers.setField(faces[i], "mMidPointY", v[i][1]);
				ReflectionHelpers.setField(faces[i], "mEyesDist", v[i][2]);
			}
			return 2;
		}
	}
	
	/** No media scanner here: a file Uri given to the camera stays as it is. */
	@Implements(MediaStore.class)
	public static class ShadowNoScan extends ShadowMediaStore
	{
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) { return null; }
	}
	
	/** This host has no task manager: up navigation is only recorded (set in robolectric.properties). */
	@Implements(className = "android.app.ActivityClient")
	public static class ShadowNavigateUp
	{
		/**
		 * Static, so it holds the last up intent of the run until the next call overwrites it; the
		 * test reads it right after triggering navigation.
		 */
		static Intent upIntent;
		
		@Implementation
		protected boolean navigateUpTo(IBinder token, Intent up, String type, int resultCode, Intent data)
		{
			upIntent = up;
			// Reports the navigation as done.
			return true;
		}
	}
	
	@Before
	public void setUp()
	{
		// AsyncTask background work runs on the calling thread and finishes within the call;
		// results posted to the main looper still wait for idle.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}
	
	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	
	/** A yellow disc on blue, w x h, as PNG. */
	private static File image(File f, int w, int h) throws Exception
	{
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF1565C0);
		Paint p = new Paint();
		p.setColor(0xFFFFEB3B);
		// For 200 x 160 the disc is centred at (100, 80) with radius about 53.3 on the blue
		// ground.
		new Canvas(b).drawCircle(w/2f, h/2f, h/3f, p);
		// PNG is lossless, so decoding gives back exactly these pixels.
		try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
		return f;
	}
	
	private ActivityHome home()
	{
		// Granting first means a tile tap opens the source dialog at once instead of requesting
		// permission.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		idle();
		return home;
	}
	
	/** Taps slot 1's tile and source item with an app for handled; returns the request started. */
	private IntentForResult pick(ActivityHome home, int item, Intent handled)
	{
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.pick";
		ri.activityInfo.name = "com.example.pick.Pick";
		// The handled intent gets a resolvable app so the activity has somewhere to send it; item
		// 0 is the gallery and item 1 the camera. The return is null if the tap started nothing
		// for a result.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(handled, ri);
		home.findViewById(R.id.imagetile1).performClick();
		// The latest alert dialog is the source dialog the tap just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		return shadowOf(home).getNextStartedActivityForResult();
	}
	
	private static <T extends Activity> T run(Class<T> c, Intent it)
	{
		T a = Robolectric.buildActivity(c, it).setup().get();
		idle();
		return a;
	}
	
	/** ActivityLocateFaces on a new w x h image. */
	private ActivityLocateFaces locate(int w, int h) throws Exception
	{
		// The name carries the width, so the 200 and 201 wide images are separate files; the
		// points file sits beside the image with .pts appended.
		File im = image(new File(app.getCacheDir(), "im" + w + ".png"), w, h);
		return run(ActivityLocateFaces.class, new Intent(app, ActivityLocateFaces.class)
				.putExtra("iin_imfile", im.getPath()).putExtra("iin_ptsfile", im.getPath() + ".pts"));
	}
	
	private static void accept(Activity a) { a.findViewById(R.id.buttonAccept).performClick(); }
	
	/** A single tap on the locate view at fractions (fx, fy) of the bitmap shown. */
	private static void tap(Activity a, float fx, float fy)
	{
		ImageView_ZoomPan_WithSingleClick v = a.findViewById(R.id.locate_image);
		// Fractions become bitmap pixels, so 0.5 of a 200 wide bitmap is 100, and the image matrix
		// maps them to view coordinates; calling onSingleTap directly skips gesture detection.
		float[] p = {fx*v.getDrawable().getIntrinsicWidth(), fy*v.getDrawable().getIntrinsicHeight()};
		v.getImageMatrix().mapPoints(p);
		v.onSingleTap(p[0], p[1]);
	}
	
	private static float[] written(Activity a)
	{
		ImageWithFaces im = new ImageWithFaces(a.getIntent().getStringExtra("iin_ptsfile"));
		// readPoints gives 0 for a well-formed file; its other codes are checked in the last test.
		assertEquals(0, im.readPoints());
		return im.getPointsArray();
	}
	
	@Test
	public void galleryImageIsLocatedIntoSlot() throws Exception
	{
		ActivityHome home = home();
		File picked = image(new File(app.getCacheDir(), "g.png"), 200, 160);
		IntentForResult get = pick(home, 0, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
		// Gallery picks use request code 2000, and the answer here is a plain file Uri of a test
		// image.
		assertEquals(2000, get.requestCode);
		shadowOf(home).receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();
		IntentForResult loc = shadowOf(home).getNextStartedActivityForResult();
		// ActivityHome then starts ActivityLocateFaces with request code 5000 on an image file of
		// the same byte length as the picked one.
		assertEquals(5000, loc.requestCode);
		assertEquals(picked.length(), new File(loc.intent.getStringExtra("iin_imfile")).length());
		ActivityLocateFaces a = run(ActivityLocateFaces.class, loc.intent);
		// Accepting without changes gives RESULT_OK; feeding that result back fills slot 1, which
		// then reports one face.
		accept(a);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		shadowOf(home).receiveResult(loc.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals("1 face", ((TextView) home.findViewById(R.id.text1)).getText().toString());
	}
	
	@Test
	@Config(shadows = ShadowNoScan.class)
	public void cameraImageIsLocatedOrUnreadableShowsError() throws Exception
	{
		ActivityHome home = home();
		IntentForResult cam = pick(home, 1, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		assertEquals(3000, cam.requestCode);
		// Camera capture uses request code 3000 and the file home.tmpImageFile, so the test draws
		// the image there itself and answers with no data intent.
		image(home.tmpImageFile, 120, 90);
		shadowOf(home).receiveResult(cam.intent, Activity.RESULT_OK, null);
		IntentForResult loc = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ActivityLocateFaces.class.getName(), loc.intent.getComponent().getClassName());
		// ActivityLocateFaces gets the capture file's own path.
		assertEquals(home.tmpImageFile.getPath(), loc.intent.getStringExtra("iin_imfile"));
		try (FileOutputStream out = new FileOutputStream(home.tmpImageFile)) { out.write("no image".getBytes()); }
		shadowOf(home).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// Once the file no longer decodes, the same camera result starts nothing and shows the
		// capture error toast.
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		assertEquals(home.getString(R.string.err_image_capture), ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void movedPointIsWrittenAndLeavingWritesNothing() throws Exception
	{
		ActivityLocateFaces a = locate(200, 160);
		tap(a, 0.5f, 0.5f);
		IntentForResult refine = shadowOf(a).getNextStartedActivityForResult();
		// A tap inside the default box selects face 0 and starts ActivityLocatePoints for it.
		assertEquals(0, refine.intent.getIntExtra("iin_face", -1));
		ActivityLocatePoints p = run(ActivityLocatePoints.class, refine.intent);
		// The default face box spans (0.25,0.225)-(0.75,0.725): the tap moves the mouth to (0.5,0.675).
		tap(p, 0.5f, 0.9f);
		accept(p);
		// The points screen's result goes back to the faces screen by hand; accepting there then
		// writes the points file.
		shadowOf(a).receiveResult(refine.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		accept(a);
		// Points are fractions of image size: eyes at (0.4, 0.4) and (0.6, 0.4) unchanged and
		// mouth moved to (0.5, 0.675), within 0.01.
		assertArrayEquals(new float[]{0.4f, 0.4f, 0.6f, 0.4f, 0.5f, 0.675f}, written(a), 0.01f);
		File pts = new File(a.getIntent().getStringExtra("iin_ptsfile"));
		assertTrue(pts.delete());
		a = locate(200, 160);
		// Back asks for confirmation; its positive button navigates up to ActivityHome, which the
		// shadow records, with no OK result and no points file written.
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(ActivityHome.class.getName(), ShadowNavigateUp.upIntent.getComponent().getClassName());
		assertNotEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(pts.exists());
	}
	
	@Test
	@Config(shadows = ShadowTwoFaces.class)
	public void detectedFacesGetBoxesAndOddWidthTheDefault() throws Exception
	{
		ActivityLocateFaces a = locate(200, 160);
		accept(a);
		float[] pts = written(a), boxes = new float[8];
		// The two shadowed faces give 12 numbers, three x,y points per face.
		assertEquals(12, pts.length);
		for (int i=0; i<2; i++)
		{
			RectF r = new FacePoints(Arrays.copyOfRange(pts, i*6, i*6+6)).getRect(200, 160);
			System.arraycopy(new float[]{r.left, r.top, r.right, r.bottom}, 0, boxes, i*4, 4);
		}
		// midpoint -/+ 1.33 eye distances across, -1 / +2.25 down, clamped to [1, size-2]
		assertArrayEquals(new float[]{1, 30, 46.6f, 95, 110.1f, 70, 189.9f, 158}, boxes, 0.05f);
		// With an odd width of 201 the shadowed faces are not used: the written points equal a new
		// FacePoints().
		a = locate(201, 160);
		accept(a);
		assertArrayEquals(new FacePoints().toArray(), written(a), 0f);
	}
	
	@Test
	public void missingEmptyOrMalformedPointsCountAsNoFace() throws Exception
	{
		File dir = StorageUtil.getAppDir("working", app), pts = new File(dir, "s1.pts");
		String[] bad = {null, "", "0.4 0.4 0.6 0.4 0.5\n", "0.4 0.4 0.6 0.4 0.5 x\n"};
		for (int i=0; i<bad.length; i++)
		{
			if (bad[i]!=null) try (FileOutputStream out = new FileOutputStream(pts)) { out.write(bad[i].getBytes()); }
			// bad[0] null leaves the file absent, so missing gives 1, empty gives 2, and both too
			// few numbers and a non-number give 3.
			assertEquals(Math.min(i+1, 3), new ImageWithFaces(pts.getPath()).readPoints());
		}
		image(new File(dir, "s1.jpg"), 120, 90);
		File im2 = image(new File(dir, "s2.jpg"), 120, 90);
		new FileOutputStream(new File(dir, "s2.pts")).close();
		ActivityHome home = home();
		// Slot 1 has an image and the malformed points left by the loop and shows 0 faces; slot
		// 2's empty points make it an empty slot whose image is deleted at start.
		assertEquals("0 faces", ((TextView) home.findViewById(R.id.text1)).getText().toString());
		assertEquals(home.getString(R.string.addphoto), ((TextView) home.findViewById(R.id.text2)).getText().toString());
		assertFalse(im2.exists());
		// With no faces, swap starts nothing.
		home.findViewById(R.id.buttonSwap).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
