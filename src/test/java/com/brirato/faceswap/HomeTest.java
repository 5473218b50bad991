/*
 * Robolectric tests that launch ActivityHome the way the launcher does and drive its two photo
 * slots, the startup dialogs, the storage permission request, the swap button and the options
 * menu. Every interaction goes through a helper that clicks and then drains the main looper, so
 * work the activity posts has run before the next assertion. Dialogs are found by title among
 * those Robolectric recorded as shown, and dialog fragments by tag. Slot contents are checked on
 * disk in the "working" app folder. Within one test the application, its files and its preferences
 * persist, so a second launch sees what the first left behind.
 */
package com.brirato.faceswap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirato.vyslib.StorageUtil;
import com.google.android.gms.ads.AdView;
import com.khiemvx.apps.swapfacefunny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	/**
	 * The storage permission ActivityHome asks for before a slot can be filled; start(true) grants
	 * it on the application shadow, and the permission test expects exactly this name in the
	 * request.
	 */
	private static final String PERM = "android.permission.WRITE_EXTERNAL_STORAGE";

	/**
	 * setup() takes the activity through create, start, resume and visible; the idle that follows
	 * runs anything the activity posted, such as dialogs and fragment transactions, so callers see
	 * the finished start screen.
	 */
	private static ActivityController<ActivityHome> launch()
	{
		Intent it = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<ActivityHome> c = Robolectric.buildActivity(ActivityHome.class, it).setup();
		idle();
		return c;
	}

	/**
	 * Passing false revokes nothing, so a grant made earlier in the same test still holds; the
	 * grant comes before launch so it is in place when the activity starts.
	 */
	private static ActivityHome start(boolean granted)
	{
		if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
		return launch().get();
	}

	/**
	 * Runs every task queued on the main looper so far; without it, posted work such as showing a
	 * dialog fragment would not have happened yet.
	 */
	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Captions read "add photo" for an empty slot and "1 face" or "N faces" for a filled one, as
	 * the tests below assert.
	 */
	private static String caption(ActivityHome home, int id) { return ((TextView) home.findViewById(id)).getText().toString(); }

	/**
	 * Slot n keeps its image as sn.jpg and its points as sn.pts in this folder, so tests can check
	 * or tamper with the files directly.
	 */
	private static File slotFile(ActivityHome home, String name) { return new File(StorageUtil.getAppDir("working", home), name); }

	/** The showing AlertDialog with this title, or null. */
	private static AlertDialog shown(String title)
	{
		// ShadowDialog keeps every dialog shown during the test, including dismissed ones, so
		// isShowing filters old ones out; String.valueOf turns a missing title into "null" instead
		// of failing, and the first match is returned.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))) return (AlertDialog) d;
		return null;
	}

	private static AlertDialog fragmentDialog(ActivityHome home, String tag)
	{
		// Fragment transactions commit on the main looper, so callers idle before the lookup; a
		// missing fragment fails the assertion with the tag as its message.
		DialogFragment f = (DialogFragment) home.getFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, f);
		return (AlertDialog) f.getDialog();
	}

	private static void click(AlertDialog d, int button)
	{
		// The idle lets the click's follow-up, such as a toast, a new dialog or an activity start,
		// finish before the caller checks it.
		d.getButton(button).performClick();
		idle();
	}

	/** Taps the tile, chooses "Sample photos" in the source dialog and picks sample number pick. */
	private static void fill(ActivityHome home, int tile, int pick)
	{
		home.findViewById(tile).performClick();
		chooseSample(home, pick);
	}

	private static void chooseSample(ActivityHome home, int pick)
	{
		// If the source dialog is not showing, for example without the permission, this is null
		// and the next line fails.
		AlertDialog source = shown("Add a photo from");
		// Pins the item order, since item 2 is clicked by index as "Sample photos".
		assertArrayEquals(new CharSequence[]{"Gallery", "Camera", "Sample photos"}, shadowOf(source).getItems());
		shadowOf(source).clickOnItem(2);
		idle();
		// pick indexes the sample picker list; per the caption checks below, sample 0 gives one
		// face and sample 1 two.
		shadowOf(fragmentDialog(home, "fragment_sampleimpick")).clickOnItem(pick);
		idle();
	}

	private static Intent swap(ActivityHome home)
	{
		home.findViewById(R.id.buttonSwap).performClick();
		idle();
		// getNextStartedActivity removes the intent it returns, so each call sees only starts
		// since the last one and gives null when the button started nothing.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void startShowsEmptySlotsTipsOnceChecksAndRecords()
	{
		// Fresh preferences and no installer name: the tips fragment and the Play services prompt
		// show, and no install warning.
		ActivityHome home = start(false);
		assertEquals("add photo", caption(home, R.id.text1));
		assertEquals("add photo", caption(home, R.id.text2));
		assertNotNull(fragmentDialog(home, "fragment_hometips"));
		assertNotNull(shown("Get Google Play services"));
		assertNull(shown("Unsupported install"));
		ViewGroup ads = (ViewGroup) home.findViewById(R.id.LayoutAdView);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// Analytics goes to the log under this tag; the test looks for the screen-start hit and an
		// event whose action parameter is InstallSrc.
		String log = ShadowLog.getLogsForTag("Analytics").toString();
		assertTrue(log, log.contains("start ActivityHome"));
		assertTrue(log, log.contains("&ea=InstallSrc"));

		// second start, same prefs, installed from a blocked store
		home.getPackageManager().setInstallerPackageName(home.getPackageName(), "cm.aptoide.pt");
		// The preferences written by the first launch are still there, so the tips stay hidden;
		// the installer name set just before is one the activity treats as blocked, so it shows
		// the exit dialog.
		ActivityHome again = start(false);
		assertNull(again.getFragmentManager().findFragmentByTag("fragment_hometips"));
		AlertDialog exit = shown("Unsupported install");
		// Showing the dialog does not finish the activity; only its positive button does.
		assertFalse(again.isFinishing());
		click(exit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
	}

	@Test
	public void startWithoutWorkingFolderKeepsSlotsEmpty() throws Exception
	{
		// a file where the working folder would go, on both storages: no working folder
		for (File base : new File[]{RuntimeEnvironment.getApplication().getExternalFilesDir(null), RuntimeEnvironment.getApplication().getFilesDir()})
			new FileWriter(new File(base, "working")).close();
		// A plain file named working on both storages keeps the folder from being made, so even
		// with the permission the tap opens neither the source nor the remove dialog, and swap
		// finds no faces.
		ActivityHome home = start(true);
		home.findViewById(R.id.imagetile1).performClick();
		assertNull(shown("Add a photo from"));
		assertNull(shown("Remove photo"));
		assertNull(swap(home));
		assertNotNull(shown("More faces needed"));
	}

	@Test
	public void sampleFillsSlotWithFaceCount()
	{
		ActivityHome home = start(true);
		// Sample 1 gives two faces; the remove marker ximage1 becomes visible and slot 2 stays
		// untouched.
		fill(home, R.id.imagetile1, 1);
		assertEquals("2 faces", caption(home, R.id.text1));
		assertTrue(((ImageView) home.findViewById(R.id.image1)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ximage1).getVisibility());
		assertEquals("add photo", caption(home, R.id.text2));
		fill(home, R.id.imagetile2, 0);
		assertEquals("1 face", caption(home, R.id.text2));
	}

	@Test
	public void filledTileClearsAfterConfirm()
	{
		ActivityHome home = start(true);
		fill(home, R.id.imagetile1, 0);
		// Filling writes the slot image to disk; tapping a filled tile then asks to remove it
		// instead of offering sources.
		assertTrue(slotFile(home, "s1.jpg").exists());
		home.findViewById(R.id.imagetile1).performClick();
		click(shown("Remove photo"), DialogInterface.BUTTON_POSITIVE);
		// Confirming deletes both the image and the points file and returns the tile to its empty
		// look with the marker gone.
		assertFalse(slotFile(home, "s1.jpg").exists());
		assertFalse(slotFile(home, "s1.pts").exists());
		assertEquals("add photo", caption(home, R.id.text1));
		assertEquals(View.GONE, home.findViewById(R.id.ximage1).getVisibility());
	}

	@Test
	public void permissionRequestedPerSlotThenSourceOrMessage()
	{
		ActivityHome home = start(false);
		// Without the permission, tapping slot 2 only requests it, with request code 1, and shows
		// no source dialog yet.
		home.findViewById(R.id.imagetile2).performClick();
		ShadowActivity.PermissionsRequest req = shadowOf(home).getLastRequestedPermission();
		assertEquals(1, req.requestCode);
		assertArrayEquals(new String[]{PERM}, req.requestedPermissions);
		assertNull(shown("Add a photo from"));

		// Robolectric records the request but delivers no answer, so the test calls the callback
		// itself; a denial gives a toast and no dialog.
		home.onRequestPermissionsResult(1, new String[]{PERM}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("Storage permission is needed to add photos.", ShadowToast.getTextOfLatestToast());
		assertNull(shown("Add a photo from"));

		// The grant is also made on the application shadow so any permission check after the
		// callback agrees with the reported result; the source dialog then opens for slot 2, the
		// tile that asked, and slot 1 stays empty.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
		home.onRequestPermissionsResult(1, new String[]{PERM}, new int[]{PackageManager.PERMISSION_GRANTED});
		chooseSample(home, 0);
		assertEquals("1 face", caption(home, R.id.text2));
		assertEquals("add photo", caption(home, R.id.text1));
	}

	@Test
	public void swapNeedsTwoFacesThenStartsEditor()
	{
		ActivityHome home = start(true);
		// One face in total is refused with the "More faces needed" dialog and no start.
		fill(home, R.id.imagetile1, 0);
		assertNull(swap(home));
		assertNotNull(shown("More faces needed"));

		fill(home, R.id.imagetile2, 1);
		// One plus two faces is enough; the editor gets each slot's image and points file as
		// absolute paths in srcfileN and ptsfileN.
		Intent it = swap(home);
		assertEquals(ActivityEditor.class.getName(), it.getComponent().getClassName());
		assertEquals(slotFile(home, "s1.jpg").getAbsolutePath(), it.getStringExtra("srcfile1"));
		assertEquals(slotFile(home, "s1.pts").getAbsolutePath(), it.getStringExtra("ptsfile1"));
		assertEquals(slotFile(home, "s2.jpg").getAbsolutePath(), it.getStringExtra("srcfile2"));
		assertEquals(slotFile(home, "s2.pts").getAbsolutePath(), it.getStringExtra("ptsfile2"));

		// two faces in slot 2 alone: it goes first
		assertTrue(slotFile(home, "s1.pts").delete());
		// Slot files are read again on each swap, so deleting s1.pts behind the activity empties
		// slot 1; slot 2's two faces alone suffice and go as the first pair, with no second pair.
		it = swap(home);
		assertEquals(slotFile(home, "s2.jpg").getAbsolutePath(), it.getStringExtra("srcfile1"));
		assertEquals(slotFile(home, "s2.pts").getAbsolutePath(), it.getStringExtra("ptsfile1"));
		assertFalse(it.hasExtra("srcfile2"));
	}

	@Test
	public void menuHelpEmailLoveAndMoreApps()
	{
		// Writing bfirstHome false into the app's preferences before launch suppresses the
		// first-run tips, so the help item is what brings them up.
		RuntimeEnvironment.getApplication().getSharedPreferences(FaceSwapApp.getPrefsName(), 0).edit().putBoolean("bfirstHome", false).commit();
		ActivityHome home = start(false);
		assertNull(home.getFragmentManager().findFragmentByTag("fragment_hometips"));
		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
		idle();
		assertNotNull(fragmentDialog(home, "fragment_hometips"));

		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_emailus));
		// With no app resolving a text/plain ACTION_SEND, confirming gives a toast and starts
		// nothing.
		click(shown("Email us"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("No email app found.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new android.content.pm.ActivityInfo();
		mail.activityInfo.packageName = mail.activityInfo.name = "mail.app";
		// Registering a handler makes the send intent resolvable; the activity then starts a
		// chooser that wraps it.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_emailus));
		click(shown("Email us"), DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_loveus));
		idle();
		click(fragmentDialog(home, "fragment_loveapp"), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link ends with details?id= followed by this package's name.
		assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + home.getPackageName()));

		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_moreapps));
		idle();
		AlertDialog more = fragmentDialog(home, "fragment_moreapps");
		// The list holds seven string resource ids; item 4's text is looked up so the expected
		// search query can be built from it.
		assertEquals(7, more.getListView().getAdapter().getCount());
		String name = home.getString((Integer) more.getListView().getAdapter().getItem(4));
		shadowOf(more).clickOnItem(4);
		Intent app = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		// The name appears in the query with spaces as %20, so a name "A B" shows up as ?q=A%20B&
		// in the link.
		assertTrue(app.getDataString(), app.getDataString().contains("?q=" + name.replace(" ", "%20") + "&"));
	}

	@Test
	public void slotWithMissingOrEmptyPointsCountsAsEmpty() throws Exception
	{
		ActivityHome home = start(true);
		fill(home, R.id.imagetile1, 0);
		fill(home, R.id.imagetile2, 1);
		// After filling both slots, one points file is removed and the other emptied; swap then
		// treats both slots as empty, starts nothing, and deletes the remaining images and the
		// empty points file.
		assertTrue(slotFile(home, "s1.pts").delete());
		new FileWriter(slotFile(home, "s2.pts")).close();
		assertNull(swap(home));
		assertNotNull(shown("More faces needed"));
		assertFalse(slotFile(home, "s1.jpg").exists());
		assertFalse(slotFile(home, "s2.jpg").exists());
		assertFalse(slotFile(home, "s2.pts").exists());
	}
}
