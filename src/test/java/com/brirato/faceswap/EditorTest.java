package com.brirato.faceswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageView;

import com.brirato.vyslib.image.drawable.BitmapWrapperDrawable;
import com.khiemvx.apps.swapfacefunny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The editor (result, face choice, layouts, save and share, recreation, the interstitial), opened
 * from ActivityHome with the sample photos:
 * s1 (300x400, orange face at 150,200) and s2 (400x300, blue face at 110,150, green at 290,150).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
	static final int ORANGE = 0xE89638, BLUE = 0x385ADE, GREEN = 0x38B650;
	private ActivityController<ActivityEditor> controller;

	/** s1+s2 in layout 2, side by side at the task's size, the two single faces traded. */
	@Test
	public void swapShowsBothPhotosWithTheirFacesTraded() throws Exception
	{
		ActivityEditor ed = open(false, 0, 1);
		Bitmap out = result(ed), b0 = image(ed, "firstImage").bitmap, b1 = image(ed, "secondImage").bitmap;
		assertEquals(b0.getWidth() + (int) (b1.getWidth() * ((float) b0.getHeight() / b1.getHeight())), out.getWidth());
		assertEquals(b0.getHeight(), out.getHeight());
		near(BLUE, out.getPixel(150, 200));
		near(ORANGE, out.getPixel(300 + 110 * 4 / 3, 200));
		near(GREEN, out.getPixel(300 + 290 * 4 / 3, 200));
	}

	/** s2 alone trades its two faces; s1 alone (one face) shows the image as loaded. */
	@Test
	public void onePhotoSwapsItsTwoFacesOrStaysAsLoaded() throws Exception
	{
		Bitmap out = result(open(false, 1));
		assertEquals(400, out.getWidth());
		near(GREEN, out.getPixel(110, 150));
		near(BLUE, out.getPixel(290, 150));
		ActivityEditor ed = open(true, 0, 1);
		assertTrue(result(ed).sameAs(image(ed, "firstImage").bitmap));
	}

	/** Error paths: ncsetsrc rejects a bad image number, a null bitmap, too few points; a bad entry is skipped. */
	@Test
	public void nativeRejectsBadInputAndSkipsBadMapping() throws Exception
	{
		ActivityEditor ed = open(false, 0, 1);
		Bitmap b0 = image(ed, "firstImage").bitmap, b1 = image(ed, "secondImage").bitmap;
		assertTrue(ActivityEditor.ncsetsrc(2, b0, 1, new float[6]) < 0);
		assertTrue(ActivityEditor.ncsetsrc(0, null, 1, new float[6]) < 0);
		assertTrue(ActivityEditor.ncsetsrc(0, b0, 1, new float[3]) < 0);
		Bitmap out = Bitmap.createBitmap(b0.getWidth(), b0.getHeight(), Bitmap.Config.RGB_565);
		int code = ActivityEditor.ncproc(b0, b1, 2, out, 0, new int[] { 0, 1, 5, 0, 0 }, 1);
		assertTrue("code " + code, code >= -7058 && code <= -7000);
		assertTrue(out.sameAs(b0));
	}

	/** A tap on a face opens the chooser; the chosen face lands there, flipped when Flip is on. */
	@Test
	public void tapOnFaceChoosesTheFaceShownThere()
	{
		ActivityEditor ed = open(false, 0, 1);
		ed.onPointChanged(.05f, .05f);
		ed.onPointChanged(-99999f, -99999f);
		idle();
		assertNull(ed.getFragmentManager().findFragmentByTag("fragment_facepick"));
		Dialog d = chooser(ed, 150f / 833, .5f);
		GridView grid = (GridView) d.findViewById(R.id.grid_view_faces);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 0);
		idle();
		assertEquals("Map:0,0,0,1,false;1,1,0,0,false;", ed.faceMap.serialize());
		near(GREEN, result(ed).getPixel(150, 200));
		d = chooser(ed, 150f / 833, .5f);
		grid = (GridView) d.findViewById(R.id.grid_view_faces);
		d.findViewById(R.id.buttonFlip).performClick();
		ImageView face = (ImageView) grid.getAdapter().getView(1, null, grid);
		face.layout(0, 0, 100, 100);
		float[] m = new float[9];
		face.getImageMatrix().getValues(m);
		assertTrue(m[Matrix.MSCALE_X] < 0);
		grid.performItemClick(null, 1, 0);
		idle();
		assertEquals("Map:0,0,0,1,false;0,1,0,0,true;", ed.faceMap.serialize());
		near(BLUE, result(ed).getPixel(150, 200));
	}

	/** The layout dialog offers four layouts, each re-renders at its size, taps follow; hidden with one photo. */
	@Test
	public void layoutDialogRendersTheChosenLayout() throws Exception
	{
		ActivityEditor ed = open(false, 1);
		assertFalse(((Toolbar) ed.findViewById(R.id.toolbar_bottom_editor)).getMenu().findItem(R.id.action_outputlayout).isVisible());
		ed = open(false, 0, 1);
		Dialog d = layouts(ed);
		for (int id : new int[] { R.id.thumb1, R.id.thumb2, R.id.thumb3a, R.id.thumb4a })
			assertNotNull(((ImageView) d.findViewById(id)).getDrawable());
		d.findViewById(R.id.thumb2).performClick();
		idle();
		Bitmap b1 = image(ed, "secondImage").bitmap;
		assertEquals(b1.getWidth(), result(ed).getWidth());
		assertEquals(b1.getHeight(), result(ed).getHeight());
		layouts(ed).findViewById(R.id.thumb4a).performClick();
		idle();
		Bitmap b0 = image(ed, "firstImage").bitmap, out = result(ed);
		int w0 = (int) (b0.getWidth() * ((float) b1.getHeight() / b0.getHeight()));
		assertEquals(b1.getWidth() + w0, out.getWidth());
		assertEquals(3, ed.outputLayout);
		chooser(ed, (b1.getWidth() + w0 / 2f) / out.getWidth(), .5f);
		DialogFragment f = (DialogFragment) ed.getFragmentManager().findFragmentByTag("fragment_facepick");
		assertEquals(0, f.getArguments().getInt("imageid"));
		chooser(ed, 290f / out.getWidth(), .5f);
		f = (DialogFragment) ed.getFragmentManager().findFragmentByTag("fragment_facepick");
		assertEquals(1, f.getArguments().getInt("imageid"));
		assertEquals(1, f.getArguments().getInt("faceid"));
	}

	/** Save asks, writes a JPEG of the result, asks the media scanner and toasts the path. */
	@Test
	public void saveAsksThenWritesScansAndToasts()
	{
		ActivityEditor ed = open(false, 0, 1);
		option(ed, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		String path = ShadowToast.getTextOfLatestToast().replace(ed.getString(R.string.msg_photosaved), "");
		assertTrue(shadowOf(ask).getMessage().toString().endsWith(path));
		Bitmap saved = BitmapFactory.decodeFile(path), shown = result(ed);
		assertEquals(shown.getWidth(), saved.getWidth());
		assertEquals(shown.getHeight(), saved.getHeight());
		for (int x = 50; x < shown.getWidth(); x += 100) near(shown.getPixel(x, 200), saved.getPixel(x, 200));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(new File(path)), scan.getData());
	}

	/** Share needs an app that takes the image; the partner app gets it, or its store page opens. */
	@Test
	public void shareGoesToAChooserOrThePartnerApp() throws Exception
	{
		ActivityEditor ed = open(false, 0, 1);
		ShadowActivity sa = shadowOf(ed);
		option(ed, 2);
		assertEquals(ed.getString(R.string.error_share_nointent), ShadowToast.getTextOfLatestToast());
		assertNull(sa.getNextStartedActivity());
		option(ed, 1);
		assertTrue(sa.getNextStartedActivity().getDataString().endsWith("details?id=com.jetstarapps.stylei"));
		ComponentName partner = new ComponentName("com.jetstarapps.stylei", "com.jetstarapps.stylei.Share");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/jpeg");
		shadowOf(ed.getPackageManager()).addActivityIfNotPresent(partner);
		shadowOf(ed.getPackageManager()).addIntentFilterForActivity(partner, filter);
		option(ed, 1);
		Intent it = sa.getNextStartedActivity();
		assertEquals(partner, it.getComponent());
		assertNotNull(it.getParcelableExtra(Intent.EXTRA_STREAM));
		option(ed, 2);
		it = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, it.getAction());
		it = it.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", it.getType());
		assertNotNull(it.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Recreation keeps the layout, the face map, an emptied map and the ad count. */
	@Test
	public void recreateKeepsLayoutAndFaceMap()
	{
		ActivityEditor ed = open(false, 0, 1);
		layouts(ed).findViewById(R.id.thumb4a).performClick();
		idle();
		pick(ed, .82f, 2);
		String map = ed.faceMap.serialize();
		ed = recreate();
		assertEquals(3, ed.outputLayout);
		assertEquals(map, ed.faceMap.serialize());
		assertEquals(2, ed.adChangeCount);
		pick(ed, .82f, 0);
		pick(ed, 110f / 625, 1);
		assertEquals("Map:Empty", ed.faceMap.serialize());
		ed = recreate();
		assertEquals("Map:Empty", ed.faceMap.serialize());
		near(ORANGE, result(ed).getPixel(400 + 150 * 3 / 4, 150));
	}

	/** The third change offers the interstitial through the ad stand-in. */
	@Test
	public void thirdChangeShowsInterstitial()
	{
		ActivityEditor ed = open(false, 0, 1);
		int[] thumbs = { R.id.thumb1, R.id.thumb2, R.id.thumb4a };
		for (int i = 0; i < 3; i++) {
			assertFalse(adShown());
			layouts(ed).findViewById(thumbs[i]).performClick();
			idle();
		}
		assertTrue(adShown());
		assertEquals(4, ed.adChangeCount);
	}

	/** Rules the swaps rest on: the default maps and one entry per target. */
	@Test
	public void faceMappingDefaultsAndOneEntryPerTarget()
	{
		FaceMapping m = new FaceMapping();
		m.initDefault(1, 2);
		assertEquals("Map:0,0,0,1,false;0,1,0,0,false;", m.serialize());
		m.initDefault(2, 1);
		assertEquals("Map:0,0,1,0,false;1,0,0,0,false;", m.serialize());
		m.setMapping(0, 0, 0, 0, true);
		m.setMapping(1, 0, 1, 0, false);
		assertEquals("Map:0,0,0,0,true;", m.serialize());
	}

	/** Home with the sample photos (asset index per slot) in the slots, Swap, the editor from its intent with the first result shown. */
	private ActivityEditor open(boolean firstOnly, int... samples)
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		for (int slot = 0; slot < samples.length; slot++) home.onImagePicked(samples[slot], 4000 + slot);
		home.buttonSwapOnClick(null);
		Intent it = shadowOf(home).getNextStartedActivity();
		if (firstOnly) it.removeExtra("srcfile2");
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		controller = Robolectric.buildActivity(ActivityEditor.class, it).setup();
		idle();
		return controller.get();
	}

	private static boolean adShown()
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
			if (item.msg.startsWith("interstitial shown")) return true;
		return false;
	}

	private static void near(int want, int got)
	{
		for (int s = 0; s <= 16; s += 8)
			assertTrue(Integer.toHexString(got) + " not near " + Integer.toHexString(want), Math.abs((want >> s & 255) - (got >> s & 255)) < 40);
	}

	/** Taps (x, y) in fractions of the shown bitmap and returns the face chooser's dialog. */
	private static Dialog chooser(ActivityEditor ed, float x, float y)
	{
		ed.onPointChanged(x, y);
		idle();
		return ((DialogFragment) ed.getFragmentManager().findFragmentByTag("fragment_facepick")).getDialog();
	}

	/** Taps (x, middle) in layout 3 and chooses the face at position in the grid. */
	private static void pick(ActivityEditor ed, float x, int position)
	{
		((GridView) chooser(ed, x, .5f).findViewById(R.id.grid_view_faces)).performItemClick(null, position, 0);
		idle();
	}

	/** Clicks a bottom toolbar menu item. */
	private static void menu(ActivityEditor ed, int id)
	{
		assertTrue(((Toolbar) ed.findViewById(R.id.toolbar_bottom_editor)).getMenu().performIdentifierAction(id, 0));
		idle();
	}

	private static Dialog layouts(ActivityEditor ed)
	{
		menu(ed, R.id.action_outputlayout);
		return ((DialogFragment) ed.getFragmentManager().findFragmentByTag("fragment_layoutpick")).getDialog();
	}

	/** Chooses an entry of the save/share list: 0 save, 1 partner app, 2 share. */
	private static void option(ActivityEditor ed, int which)
	{
		menu(ed, R.id.action_saveshare);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
	}

	private ActivityEditor recreate()
	{
		controller.recreate();
		idle();
		return controller.get();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap result(ActivityEditor ed)
	{
		return ((BitmapWrapperDrawable) ((ImageView) ed.findViewById(R.id.editor_image)).getDrawable()).getBitmap();
	}

	private static ImageWithFaces image(ActivityEditor ed, String field) throws Exception
	{
		java.lang.reflect.Field f = ActivityEditor.class.getDeclaredField(field);
		f.setAccessible(true);
		return (ImageWithFaces) f.get(ed);
	}
}
