/*
 * Runs the home screen, where the user fills two photo slots and then starts the face editor. Each
 * slot is an image file plus a points file in a working directory, set up by initWorkingFiles in
 * onCreate; until then slotCount is 0 and every slot loop is skipped. A slot is filled from a
 * bundled sample asset, from a gallery item copied into a temp image, or from a camera capture
 * written to that temp image. Gallery and camera images go to ActivityLocateFaces, which is given
 * the temp points path, and on success both temp files are copied into the slot. Request codes are
 * a base plus the slot index, and each callback subtracts the base to recover the slot.
 */
package com.brirato.faceswap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.khiemvx.apps.swapfacefunny.R;
import com.brirato.vyslib.AppUtil;
import com.brirato.vyslib.BitmapResult;
import com.brirato.vyslib.BitmapUtil;
import com.brirato.vyslib.Diagnostics;
import com.brirato.vyslib.DownloadListener;
import com.brirato.vyslib.FileUtil;
import com.brirato.vyslib.ImageDownloadTask;
import com.brirato.vyslib.ImagePickerDialog;
import com.brirato.vyslib.ImagePickerListener;
import com.brirato.vyslib.StorageUtil;
import com.brirato.vyslib.TipsDialog;

import java.io.File;

/**
 * Acts as the ImagePickerListener for the sample-image dialog and as the DownloadListener for
 * copying a gallery item, so both report back to this activity.
 */
public class ActivityHome extends ActivityBase implements ImagePickerListener, DownloadListener{
	
	private final String TAG = "ActivityHome";
	
	/**
	 * Each base is added to a slot index (0 or 1), so for example 3000–3001 mark camera results
	 * and the handler gets the slot back by subtracting the base; bases 1000 apart keep the ranges
	 * from overlapping.
	 */
	private final int REQUEST_GALLERY = 2000;
	private final int REQUEST_CAMERA = 3000;
	private final int REQUEST_SAMPLE = 4000;
	private final int REQUEST_LOCATE = 5000;
	private final int REQUEST_DOWNLOAD = 6000;
	
	private final String SAMPLE_DIR = "sampleimages";
	private final String WORKING_DIR = "working";
	/**
	 * These names are also the slot file names in the working directory, and their length sets
	 * slotCount; the two arrays are parallel by slot index.
	 */
	private final String[] sampleImageNames = {"s1.jpg", "s2.jpg"};
	private final String[] samplePtsNames = {"s1.pts", "s2.pts"};
	/**
	 * Stays 0 when no working directory exists, which turns off slot refresh, counting and every
	 * request-code range check below.
	 */
	private int slotCount;
	/**
	 * Per slot: -1 empty, 0 filled from a sample, 1 filled from a located photo; only logged when
	 * Swap is pressed.
	 */
	private int[] slotSources = {-1, -1};
	/**
	 * The temp pair stages a gallery or camera image and its located points before they are copied
	 * into a slot.
	 */
	private final String TMP_IMAGE_NAME = "tmpim.jpg";
	private final String TMP_PTS_NAME = "tmppts.pts";
	private File[] slotImageFiles = null;
	private File[] slotPtsFiles = null;
	File tmpImageFile = null;
	private File tmpPtsFile = null;
	
	
	/**
	 * Static, so it is shared by all instances of this activity; dismissProgressDialog resets it
	 * to null.
	 */
	static ProgressDialog progressDialog = null;
	ImagePickerDialog sampleDialog = null;
	private DialogFragment tipsDialog = null;

	@Override
	protected final int getLayoutId() { return R.layout.activity_home; }

	@Override
	protected final String getActivityName() { return TAG;  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		showHelp = true;
		showMoreApps = true;
		showEmailUs = true;
		showLoveUs = true;
		super.onCreate(savedInstanceState);
		
		// A launcher start while this task already has other activities on top only finishes the
		// new instance, so the existing screen stack is shown instead of a second home screen.
		boolean mainEntry = true;
		if(!isTaskRoot() ) {
		    Intent intent = getIntent();
		    String action = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
		        mainEntry = false;
		    }
		}
		if( !mainEntry ) {
			finish();
			return;
		}
		
		// A recoverable Play services error shows the library's own dialog; other errors are only
		// logged, and the status is stored in Diagnostics either way.
		int gps = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if(gps != ConnectionResult.SUCCESS) {
			if(GooglePlayServicesUtil.isUserRecoverableError(gps)) {
				FaceSwapApp.logMessage(tag, "GPSErrR:"+gps, this);
				Dialog gpsDialog = GooglePlayServicesUtil.getErrorDialog(gps, this, 0);
		        if(gpsDialog != null){
		            gpsDialog.show();
		        }
			}
			else FaceSwapApp.logMessage(tag, "GPSErr:"+gps, this);
		}
		Diagnostics.setInt("GPS", gps);

		// An untrusted install from a blocked installer gets a non-cancelable dialog whose only
		// button uses HomeExitListener; other untrusted sources are only logged.
		if(!AppUtil.isTrustedInstall(getApplicationContext())) {
			FaceSwapApp.logEvent(tag, "InstallSrc", "Bad", this);
    	    String name = AppUtil.getInstallerName(getApplicationContext());
    	    Diagnostics.setInt("ApkSrc", 1);
    	    if(AppUtil.isBlockedInstaller(name)) {
    	    	FaceSwapApp.logEvent(tag, "BadInstallExit", name, this);
	    		OnClickListener _listener = new HomeExitListener(this);
	  	      	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  	      	builder.setMessage(R.string.dialog_msg_illegalinstall).setPositiveButton(R.string.dialog_btn_exitapp, _listener);
	  	      	builder.setTitle(R.string.dialog_title_illegalinstall);
	  	      	builder.setCancelable(false);
	  	      	builder.create().show();
	  	    } else if(name != null && !name.isEmpty()) FaceSwapApp.logEvent(tag, "BadInstallUnknown", name, this);
	  	    else FaceSwapApp.logEvent(tag, "BadInstallUnknown", "empty", this);
		} 
		else {
			FaceSwapApp.logEvent(tag, "InstallSrc", "Good", this);
		}
		
		try {
			// os.arch can come back null, and any exception is caught so diagnostics never stop
			// onCreate.
			String platformARCH = System.getProperty("os.arch");
			Diagnostics.setString("Arch", platformARCH);
			FaceSwapApp.logEvent(tag, "Arch", platformARCH, this);
		}
		catch(Exception e) { FaceSwapApp.logEvent(tag, "Arch", "Exception", this); }
		
		Point screenDims = AppUtil.getScreenSize(this);
		ImageView imageView = this.findViewById(R.id.imageViewHome);
		// Decoded at screen size in RGB_565 to limit memory; onDestroy recycles this bitmap.
		Bitmap bg = BitmapUtil.decodeResource(getResources(), R.drawable.bg, screenDims.x, screenDims.y, Bitmap.Config.RGB_565);
		if(bg == null) FaceSwapApp.logMessage(tag, "BgBmpNull", this);
		else imageView.setImageBitmap(bg);
		// Runs before onResume, whose refreshAllSlots needs the slot file paths.
		initWorkingFiles();
	}
	
	@Override
	public void onPause() {
		// Dropping sampleDialog makes a later onImagePicked skip its dismiss call, and closing the
		// progress dialog here keeps it from outliving the visible activity.
		if(sampleDialog != null) {
			sampleDialog.dismissAllowingStateLoss();
			ImagePickerDialog.release();
			sampleDialog = null;
		}
		if(tipsDialog != null) tipsDialog.dismissAllowingStateLoss();
		dismissProgressDialog();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Refreshing on each resume shows files written while another activity was in front, such
		// as a slot filled after face location.
		refreshAllSlots();
		SharedPreferences prefs = getSharedPreferences(FaceSwapApp.getPrefsName(), MODE_PRIVATE);
		boolean firstRun = prefs.getBoolean("bfirstHome", true);
		if(firstRun) {
			// The flag is saved before onHelp, so the tips appear only on the very first resume.
			prefs.edit().putBoolean("bfirstHome", false).apply();
			onHelp();
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		ImageView imageView = this.findViewById(R.id.imageViewHome);
		if(imageView != null) {
			Drawable d = imageView.getDrawable();
		    if(d instanceof BitmapDrawable){
		        BitmapDrawable bd = (BitmapDrawable) d;
		        Bitmap b = bd.getBitmap();
		        // The view lets go of the bitmap before it is recycled, so the view never draws a
		        // recycled bitmap.
		        imageView.setImageDrawable(null);
		        if(b != null) b.recycle();
		    }
		}
		super.onDestroy();
	}
	
	@Override
    protected void onStart() { super.onStart(); }

	@Override
    public final void onHelp() {
		// Two tip pages, each an image with a string; commitAllowingStateLoss avoids an
		// IllegalStateException if the activity state has already been saved.
		tipsDialog = TipsDialog.newInstance(new int[]{R.drawable.tip_bestface, R.drawable.tip_faceloc2}, new String[]{getString(R.string.tip_bestface), getString(R.string.tip_multiface)},
    			new int[]{0,0});
		android.app.FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(tipsDialog, "fragment_hometips");
    	fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void initWorkingFiles() {
        //working dir
        File workingDir = StorageUtil.getAppDir(WORKING_DIR, this);
        // When no working directory is available, the file fields stay null and slotCount stays 0,
        // so no slot is refreshed, counted or filled.
        if(workingDir == null) {
        	FaceSwapApp.logMessage(tag, "GetStorage_WorkingDirIsNull",this);
        } else {
        	// Slot i maps to working/sampleImageNames[i] and samplePtsNames[i], for example slot 0
        	// to s1.jpg and s1.pts.
        	slotCount = sampleImageNames.length;
        	tmpImageFile = new File(workingDir, TMP_IMAGE_NAME);
        	tmpPtsFile = new File(workingDir, TMP_PTS_NAME);
        	slotImageFiles = new File[slotCount];
        	slotPtsFiles = new File[slotCount];
        	for(int i=0; i<slotCount; i++) {
        		slotImageFiles[i] = new File(workingDir, sampleImageNames[i]);
        		slotPtsFiles[i] = new File(workingDir, samplePtsNames[i]);
        	}
        }
	}
	
	/**
	 * Empties a slot by deleting both its files; a failed delete is only logged and the source
	 * mark is still reset.
	 */
	final void clearSlot(int position) {
		slotSources[position] = -1;
		if(position < 0 || position >= sampleImageNames.length) return;
		if(slotImageFiles[position] != null && slotImageFiles[position].exists() && !slotImageFiles[position].delete())
    		FaceSwapApp.logMessage(tag, "DeleteSlotImFAIL", this);
		if(slotPtsFiles[position] != null && slotPtsFiles[position].exists() && !slotPtsFiles[position].delete())
    		FaceSwapApp.logMessage(tag, "DeletePtsFAIL", this);
	}
	
	/**
	 * Called before each new gallery or camera import and after a successful copy, so stale temp
	 * data never reaches a slot.
	 */
	final void clearTempFiles() {
		if(tmpImageFile != null && tmpImageFile.exists() && !tmpImageFile.delete())
    		FaceSwapApp.logMessage(tag, "DeleteTempImFAIL", this);
		if(tmpPtsFile != null && tmpPtsFile.exists() && !tmpPtsFile.delete())
    		FaceSwapApp.logMessage(tag, "DeleteTempPtFAIL", this);
	}
	
	/**
	 * Sums faces over all slots; the result is 0 when slotCount is 0.
	 */
	private int countAllFaces() {
		int faces = 0;
		for(int i=0; i<slotCount; i++) faces += countFacesInSlot(i);
		return faces;
	}
    
    /**
     * A slot only counts after hasSlotImage accepts it; readPoints returning 0 means success, any
     * other code is logged and the slot adds 0.
     */
    private int countFacesInSlot(int slot) {
    	int count = 0;
        if(hasSlotImage(slot)) {
			ImageWithFaces iwf = new ImageWithFaces(slotPtsFiles[slot].getAbsolutePath());
			int b = iwf.readPoints();
			if(b == 0) count += iwf.faceCount;
			else FaceSwapApp.logMessage(tag, "readptsfilefail:"+b,this);
		}		
		return count;
	}
    
    /**
     * Accepts a slot only when both files exist and are non-empty; any other state clears the
     * slot, so the check also removes half-written pairs. Example: a 50 KB image with a 0-byte
     * points file logs ZeroK_pfile, deletes both files and returns false.
     */
    private boolean hasSlotImage(int position) {
		boolean usable = false;
		if(slotImageFiles[position].exists()) {
			if(slotPtsFiles[position].exists()) {
				long sizeIm = slotImageFiles[position].length();
				long sizePts = slotPtsFiles[position].length();
				if(sizeIm < 1) FaceSwapApp.logMessage(tag, "ZeroK_image", this);
				if(sizePts < 1) FaceSwapApp.logMessage(tag, "ZeroK_pfile", this);
				if(sizePts > 0 && sizeIm > 0) usable = true;
			}
			else {
				FaceSwapApp.logMessage(tag, "noptsfile", this);
				if(!slotImageFiles[position].delete()) FaceSwapApp.logMessage(tag, "deleteimfail", this);
			}
		}
		if(!usable) clearSlot(position);
		return usable;		
    }
    
    final void refreshAllSlots() { for(int i=0; i<slotCount; i++) refreshSlot(i); }
	
    /**
     * Positions 0 and 1 map to fixed view ids; any other position is logged and ignored.
     */
    private void refreshSlot(int position) {
		ImageView slotImageView;
		TextView	slotCaption;
		ImageView slotCancel;
		if(position == 0) {
			slotImageView = this.findViewById(R.id.image1);
			slotCaption = this.findViewById(R.id.text1);
			slotCancel = this.findViewById(R.id.ximage1);
		}
		else if(position == 1) {
			slotImageView = this.findViewById(R.id.image2);
			slotCaption = this.findViewById(R.id.text2);
			slotCancel = this.findViewById(R.id.ximage2);
		}
		else {
			FaceSwapApp.logValue(tag, "slotid_invalid", position, this);
			return;
		}
		if(slotImageView == null || slotCaption == null || slotCancel == null) {
			FaceSwapApp.logValue(tag,"nullview",position,this);
			return;
		}
		
        // An empty slot shows the camera icon with 24 dp padding and hides the remove button.
        if(!hasSlotImage(position)) {
        	int padding = (int)AppUtil.dpToPx(24, this.getResources());
        	slotImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	slotImageView.setPadding(padding, padding, padding, padding);
			slotImageView.setImageResource(R.drawable.ic_btn_camera);
			slotCancel.setVisibility(View.GONE);

        	slotCaption.setText(R.string.addphoto);
        }
        else {
        	String path = slotImageFiles[position].getAbsolutePath();
        	int width = 0;
        	int height = 0;
        	if(slotImageView != null) {
        		width = slotImageView.getWidth();
        		height = slotImageView.getHeight();
        	}
        	// fall back to a default size while the view is not laid out yet
        	if(width <= 0) width = 256;
        	if(height <= 0) height = 256;
        	// Decodes at the view's size, or 256×256 before layout; status 1000 is success, and a
        	// null bitmap is still set, which leaves the tile blank.
        	BitmapResult aBmp = BitmapUtil.decodeFile(path, null, -1, -1, new Point(width, height), false, Bitmap.Config.RGB_565);
        	if(aBmp.status != 1000 || aBmp.bitmap == null) FaceSwapApp.logMessage(tag, "tilebmpnull:"+aBmp.status, this);
        	slotImageView.setImageBitmap(aBmp.bitmap);
        	slotImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	slotImageView.setPadding(0, 0, 0, 0);
        	slotCancel.setVisibility(View.VISIBLE);
        	
        	// Only exactly one face takes the singular word, so 0 reads "0 faces"; counts outside
        	// 1..MAX_FACES are also logged.
        	int face = countFacesInSlot(position);
    		String caption;
    		if(face == 1) caption = face + " " + getString(R.string.face);
    		else caption = face + " " + getString(R.string.faces);
    		slotCaption.setText(caption);
    		if(face <= 0 || face > ImageWithFaces.MAX_FACES) FaceSwapApp.logValue(tag, "nfaceserr", face ,this);
        }
	}
    
    /**
     * Layout click handler that maps each tile id to its slot index.
     */
    public void buttonImageTileOnClick(View v) {
		int id = v.getId();
		if(id == R.id.imagetile1) chooseSlotImage(0);
		else if(id == R.id.imagetile2) chooseSlotImage(1);
	}
	
    private void chooseSlotImage(int slot) {
		// Without a working directory the slot has no files to hold a photo, so the tap does nothing.
		if(slot >= slotCount) return;
		// A filled slot asks whether to remove its photo, and HomeItemListener gets the slot; an
		// empty slot offers the list of photo sources.
		if(hasSlotImage(slot)) {
			OnClickListener _listener = new HomeItemListener(this, slot);
			OnClickListener cancelListener = new HomeNoOpListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   		builder.setTitle(R.string.dialog_removeimage_title).setMessage(R.string.dialog_removeimage_message)
	   			   .setPositiveButton(R.string.dialog_btn_yes, _listener)
	   			   .setNegativeButton(R.string.dialog_btn_cancel, cancelListener);
	   		AlertDialog dialog = builder.create();
	   		dialog.show();
		}
		else {
			Diagnostics.setBool(tag+"_imagesrc",true);
			FaceSwapApp.logEvent(tag, "InputImage", "Dialog", this);
			// From Android M on, a missing storage permission is requested with the slot as the
			// request code, and the source list is shown from onRequestPermissionsResult instead.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if(checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
					String perm = "android.permission.WRITE_EXTERNAL_STORAGE";
					if (shouldShowRequestPermissionRationale(perm)) AppUtil.showMessage(getString(R.string.needwritepermission2), 2, this);
			    	requestPermissions(new String[]{perm}, slot);
			    	return;
			    }
			}
			OnClickListener _listener = new HomeChoiceListener(this, slot);
			OnClickListener cancelListener = new HomeCancelListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   		builder.setTitle(R.string.dialog_imagesource_title).setItems(R.array.photo_source, _listener).setNegativeButton(R.string.dialog_btn_cancel, cancelListener);
	   		AlertDialog dialog = builder.create();
	   		dialog.show();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// An empty grant array, as when the request is interrupted, falls through to the else
		// branch, so the source list is still shown; only an explicit denial shows the snackbar.
		boolean noResult = true;
	    if (grantResults != null && grantResults.length > 0) noResult = false;
	    else FaceSwapApp.logMessage(tag, "GrantResultNull", this);
	    if(!noResult && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
	    	AppUtil.showSnackbar(findViewById(R.id.root), getString(R.string.needwritepermission));
	    }
	    else {
			// requestCode here is the slot passed to requestPermissions in chooseSlotImage.
			OnClickListener _listener = new HomePickListener(this, requestCode);
			OnClickListener cancelListener = new HomeIgnoreListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   		builder.setTitle(R.string.dialog_imagesource_title).setItems(R.array.photo_source, _listener).setNegativeButton(R.string.dialog_btn_cancel, cancelListener);
	   		AlertDialog dialog = builder.create();
	   		dialog.show();
	    }
	}
	
	@Override
	public final void onImagePicked(int whichItem, int requestCode) {
		// Only codes 4000..4000+slotCount-1 fill a slot, and any other code just dismisses the
		// dialog. whichItem indexes the asset list that showSampleImages gave to the picker.
		if(requestCode >= REQUEST_SAMPLE && requestCode < REQUEST_SAMPLE + slotCount) {
			final int slot = requestCode - REQUEST_SAMPLE;
			String images[] = FileUtil.listAssets(SAMPLE_DIR, ".jpg",this);
			if(images== null || images.length <= 0) FaceSwapApp.logMessage(tag, "nosampleimages",this);
			clearSlot(slot);
			final String fn = images[whichItem];
			// The points asset is the image name with ".jpg" replaced, for example s1.jpg becomes
			// s1.pts.
			final String fnPts = fn.replace(".jpg", ".pts");
			FaceSwapApp.logEvent(tag,"SampleImage",fn, this);			
			int ret = FileUtil.copyAsset(fn, slotImageFiles[slot].getAbsolutePath(), this);
			if(ret != 0) FaceSwapApp.logMessage(tag, "samplecopy_im_fail:"+ret, this);
			ret = FileUtil.copyAsset(fnPts, slotPtsFiles[slot].getAbsolutePath(), this);
			if(ret != 0) FaceSwapApp.logMessage(tag, "samplecopy_pts_fail:"+ret, this);
			slotSources[slot] = 0;
			refreshSlot(slot);
		}
		if(sampleDialog != null) sampleDialog.dismissAllowingStateLoss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Code 8451 is handled only to log a cancelled result.
		if(requestCode == 8451) {
			if(resultCode == RESULT_CANCELED) FaceSwapApp.logMessage(tag, "GPSErrC:"+resultCode, this);
		}
        else {
			if(requestCode >= REQUEST_GALLERY && requestCode < REQUEST_GALLERY + slotCount) {
				final int slot = requestCode - REQUEST_GALLERY;
				if(resultCode == RESULT_OK && intent != null) {
					Uri source = intent.getData();
					Diagnostics.setBool(tag+"_downloadstart",true);

					// Temp files are cleared before the copy so the locate step only ever sees
					// this download.
					clearTempFiles();
					if(!isFinishing()) {
						// A dialog that is already showing is reused rather than stacked.
						if(progressDialog == null || !progressDialog.isShowing()) {
							progressDialog = new ProgressDialog(this);
							progressDialog.setTitle(getString(R.string.dialog_progress_title_downloadimage));
							progressDialog.setMessage(getString(R.string.dialog_progress_msg_downloadimage));
							progressDialog.setIndeterminate(true);
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 				progressDialog.setCancelable(true);
			 				progressDialog.setIndeterminate(true);
			 				progressDialog.show();
						}
					}
					// The slot travels as REQUEST_DOWNLOAD + slot: slot 1 comes in as 2001, is
					// sent as 6001, and onDownloadComplete turns it back into startLocateFaces(1).
					ImageDownloadTask downloader = new ImageDownloadTask(this, source, tmpImageFile.getAbsolutePath(), this, REQUEST_DOWNLOAD + slot);
					downloader.execute();
				}
				else if(resultCode != RESULT_CANCELED) FaceSwapApp.logMessage(tag, "galleryfail", this);
			}
			
			if(requestCode >= REQUEST_CAMERA && requestCode < REQUEST_CAMERA + slotCount) {
				final int slot = requestCode - REQUEST_CAMERA;
				if(resultCode != RESULT_OK) {
					if(resultCode != RESULT_CANCELED) {
						FaceSwapApp.logMessage(tag, "CamCapFail2", this);
						AppUtil.showSnackbar(findViewById(R.id.root), getString(R.string.err_image_capture));
					}
				}
				else {
					//find out if the image file is valid
					int ret = BitmapUtil.checkImage(tmpImageFile.getAbsolutePath());
					if(ret != 1000) {
						FaceSwapApp.logMessage(tag,"CamCapFail1_"+ret, this);
						AppUtil.showSnackbar(findViewById(R.id.root), getString(R.string.err_image_capture));
					}
					else startLocateFaces(slot);
				}
			}
			
			if(requestCode >= REQUEST_LOCATE && requestCode < REQUEST_LOCATE + slotCount) {
				final int slot = requestCode - REQUEST_LOCATE;
				if(resultCode == RESULT_OK) {
					// Missing temp files are only logged, and the copy is still tried; copyFile
					// returns 0 on success.
					if(!tmpImageFile.exists()) FaceSwapApp.logMessage(tag,"tmpim_null", this);
					if(!tmpPtsFile.exists()) FaceSwapApp.logMessage(tag,"tmppts_null", this);
					
					int ret = FileUtil.copyFile(tmpImageFile, slotImageFiles[slot]);
					if(ret != 0) FaceSwapApp.logMessage(tag,"copyfailim:"+ret, this);
					ret = FileUtil.copyFile(tmpPtsFile, slotPtsFiles[slot]);
					if(ret != 0) FaceSwapApp.logMessage(tag,"copyfailpts:"+ret, this);
					slotSources[slot] = 1;
					// Temp files are removed only after both copies, then the slot tile is redrawn
					// from the new files.
					clearTempFiles();
					refreshSlot(slot);
				}
			}
		}
	}

	private void startLocateFaces(int slot) {
		Diagnostics.setBool(tag+"_toloc",true);
		// The slot is cleared first so its old pair cannot mix with the new one, and a leftover
		// temp points file is deleted so any points file present on return was written by the
		// locate activity.
		clearSlot(slot);
		String origImage = tmpImageFile.getAbsolutePath();
		String ptsFile = tmpPtsFile.getAbsolutePath();
		if(tmpPtsFile.exists()) {
			if(!tmpPtsFile.delete()) FaceSwapApp.logMessage(tag, "DelTmpPtsFileFAIL", this);
		}
		Intent it = new Intent(this, ActivityLocateFaces.class);
		it.putExtra("iin_imfile", origImage);
		it.putExtra("iin_ptsfile", ptsFile);
		// The result comes back in onActivityResult under REQUEST_LOCATE + slot.
		startActivityForResult(it, REQUEST_LOCATE + slot);
	}

	@Override
	public final void onDownloadComplete(int retVal, 
						int arg, 
						Uri source, 
						String destination) {
		
		Diagnostics.setBool(tag+"_downloadstop",true);
		dismissProgressDialog();
		// A retVal of 0 means the copy succeeded; arg minus REQUEST_DOWNLOAD gives the slot back.
		if(retVal == 0) startLocateFaces(arg - REQUEST_DOWNLOAD);
		else {
			clearTempFiles();
			AppUtil.showMessage(getString(R.string.err_image_download), 1, this);
			FaceSwapApp.logMessage(tag, "DownloadImage:"+retVal, this);
			FaceSwapApp.logMessage(tag, "DownloadImage:"+source+"#"+destination, this);
		}		
	}
	
	private void dismissProgressDialog() {
		// Dismissing can throw IllegalArgumentException when the dialog's window is no longer
		// attached; the finally block resets the field anyway, so the next import builds a new
		// dialog.
		try {
			if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		}
		catch(IllegalArgumentException e) {
			FaceSwapApp.logMessage(tag, "DismissProgressDialog", this);
		} catch(Exception e) {
			FaceSwapApp.logMessage(tag, "DismissProgressDialog2", this);
		}
		finally {
			progressDialog = null;
		}
	}
    
    public void buttonSwapOnClick(View v) { 
    	
    	Diagnostics.setBool(tag+"_swapclick",true);
    	int totfaces = countAllFaces();
		// Logged as "slot0:slot1", for example "0:-1" for a sample in slot 0 and nothing in slot
		// 1.
		String srcs = slotSources[0] + ":" + slotSources[1];
		FaceSwapApp.logEvent(tag, "SwapClick_Sources", srcs, this);
		FaceSwapApp.logEventValue(tag, "SwapClick_totalfaces", "n:"+totfaces, totfaces, this);
    	// At least two faces are needed in total, and they may all sit in one slot.
    	if(totfaces < 2) {
    		OnClickListener _listener = new HomeDismissListener(this);
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   		builder.setMessage(R.string.dialog_morefacesneeded_msg);
	   		builder.setTitle(R.string.dialog_morefacesneeded_title);
	  	    builder.setPositiveButton(R.string.dialog_morefacesneeded_ok, _listener);
	  	    builder.create().show();
    	} else {
			// Both slots are checked again because hasSlotImage may have just cleared a broken
			// pair.
			boolean b0 = hasSlotImage(0);
			boolean b1 = hasSlotImage(1);
			if(b0 && b1) {
				Intent it = new Intent(this, ActivityEditor.class);
	    		it.putExtra("srcfile1", slotImageFiles[0].getAbsolutePath());
	    		it.putExtra("srcfile2", slotImageFiles[1].getAbsolutePath());
	    		it.putExtra("ptsfile1", slotPtsFiles[0].getAbsolutePath());
	    		it.putExtra("ptsfile2", slotPtsFiles[1].getAbsolutePath());
	    		startActivity(it);
			} else if(b0 && !b1) {
				// With one filled slot the editor gets only the "1" extras, so a photo in slot 1
				// is sent as srcfile1.
				Intent it = new Intent(this, ActivityEditor.class);
	    		it.putExtra("srcfile1", slotImageFiles[0].getAbsolutePath());
	    		it.putExtra("ptsfile1", slotPtsFiles[0].getAbsolutePath());
	    		startActivity(it);
			} else if(!b0 && b1) {
				Intent it = new Intent(this, ActivityEditor.class);
	    		it.putExtra("srcfile1", slotImageFiles[1].getAbsolutePath());
	    		it.putExtra("ptsfile1", slotPtsFiles[1].getAbsolutePath());
	    		startActivity(it);
			} else FaceSwapApp.logMessage(tag, "NoSourceForIntent", this);
    	}
    }

	final void showSampleImages(int slot) {
		// The dialog carries this code back to onImagePicked, which subtracts REQUEST_SAMPLE to
		// find the slot.
		int requestCode = REQUEST_SAMPLE + slot;
		String[] images = FileUtil.listAssets(SAMPLE_DIR, ".jpg", this);
		if(images == null || images.length <= 0) FaceSwapApp.logMessage(tag, "nosampleimages", this);
		sampleDialog = ImagePickerDialog.newInstance(this, images, getString(R.string.dialog_title_samples), requestCode);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.add(sampleDialog, "fragment_sampleimpick");
		fragmentTransaction.commitAllowingStateLoss();
	}

	final void pickFromGallery(int slot) {
		int requestCode = REQUEST_GALLERY + slot;
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.setType("image/*");
		// The availability check and the ActivityNotFoundException catch both lead to the same
		// logged snackbar.
		if(!AppUtil.isIntentAvailable(it, this)) {
			FaceSwapApp.logMessage(tag, "NoGalleryIntent", this);
			AppUtil.showSnackbar(findViewById(R.id.root), getString(R.string.err_no_gallery));
		} else {
			try {
				startActivityForResult(Intent.createChooser(it, getString(R.string.dialog_title_choosegallery)), requestCode);
			} catch(ActivityNotFoundException e) {
				FaceSwapApp.logMessage(tag, "NoGalleryIntent2", this);
				AppUtil.showSnackbar(findViewById(R.id.root), getString(R.string.err_no_gallery));
			}
		}
	}

	final void captureFromCamera(int slot) {
		int requestCode = REQUEST_CAMERA + slot;
		// Temp files are cleared first so a leftover image cannot be taken for the new capture.
		clearTempFiles();
		Uri output = Uri.fromFile(tmpImageFile);
		Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
		// "output" is the standard image-capture extra naming where the camera app writes the
		// photo; the result arrives in onActivityResult under REQUEST_CAMERA + slot.
		it.putExtra("output", output);
		if(!AppUtil.isIntentAvailable(it, this)) {
			FaceSwapApp.logMessage(tag, "NoCameraIntent", this);
			AppUtil.showSnackbar(findViewById(R.id.root), getString(R.string.err_no_camera));
		} else {
			startActivityForResult(it, requestCode);
		}
	}
}
