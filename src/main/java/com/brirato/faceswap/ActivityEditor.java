/*
 * Runs the face swap editor screen. It loads one or two source images, with their face point files
 * named in the launching intent, runs the swap on a background task and shows the result in a
 * zoomable view. A tap on the shown image is mapped back to a face, which opens a chooser dialog;
 * the chosen source face, destination and flip flag go into the face mapping, and processing runs
 * again. The layout dialog picks how two images are combined (layouts 0 to 3) and also restarts
 * processing. onCreate sets up state, onResume starts the task, onPause cancels it, and
 * onImageProcessed installs the result, which can then be saved as JPEG or shared.
 */
package com.brirato.faceswap;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.khiemvx.apps.swapfacefunny.R;
import com.brirato.vyslib.DeviceUtils;
import com.brirato.vyslib.MemoryMonitor;
import com.brirato.vyslib.StorageUtils;
import com.brirato.vyslib.TipsDialog;
import com.brirato.vyslib.UiUtils;
import com.brirato.vyslib.image.DisplayType;
import com.brirato.vyslib.image.drawable.BitmapWrapperDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Acts as the listener for three callbacks: a face picked in the chooser dialog, an output layout
 * picked in the layout dialog, and a tap point on the image view.
 */
public class ActivityEditor extends ActivityBase implements ItemSelectedListener, OutputChosenListener, PointChangedListener {
	
	static {
		// Runs once when the class is initialised, so the native methods declared below are bound
		// before any instance can call them; if the library is missing, loading throws
		// UnsatisfiedLinkError and the class can't be used.
		System.loadLibrary("faceswap");  // Load the native lib
	}
	
	/**
	 * Static so the static save and share helpers and the progress helpers can reach it; it is
	 * shared by every instance of the activity, and dismissProgress always resets it to null.
	 */
	static ProgressDialog progressDialog = null;
	
	/**
	 * Shows the processed result; saving and sharing read the bitmap back from this view's
	 * drawable, so they only work after a result has been shown.
	 */
	private ImageView_ZoomPan_WithSingleClick editImage;
	private ImageWithFaces firstImage;
	private ImageWithFaces secondImage;
	/**
	 * Set in onCreate from whether the second source path is present; it decides whether
	 * secondImage is loaded and whether the layout button is shown.
	 */
	private int imageCount;  // 1 or 2
	private int pixelBudget = 1024*1024;
	/**
	 * Default used when reading the bitmap limit fails in onCreate; both values are copied into
	 * each new worker task.
	 */
	private int maxBytes = pixelBudget*2;
	/**
	 * Holds at most one task; startProcessing won't start another while this one is RUNNING, and
	 * onPause, onImageProcessed and the early returns in onImageProcessed reset it to null.
	 */
	private FaceSwapTask workerTask = null;
	/**
	 * Set only at the end of onCreate, so onResume starts processing only after the images and any
	 * saved mapping are in place.
	 */
	protected boolean created = false;
	private final String otherAppPackage = "com.jetstarapps.stylei";
	/**
	 * onOutputChosen ignores any callback whose request code differs from this value.
	 */
	private final int layoutRequestCode = 9157;
	private final String outputLayoutKey = "optoutputlayout";
	private final String faceMapKey = "optfacemaparray";
	private final String emptyFaceMapKey = "optemptyarray";
	private final String adChangeCountKey = "AdChangeCount";
	/**
	 * Created in onCreate and released in onDestroy; interstitialReady is checked before showing
	 * it, and isLoaded is checked again just before show.
	 */
	private InterstitialAd interstitialAd = null;
	boolean interstitialReady = false;
	/**
	 * Counts face selections and layout changes; onImageProcessed offers the ad at particular
	 * counts and wraps the count back to 0 above 30.
	 */
	protected int adChangeCount = 0;
	/**
	 * Layout 0 shows the first image alone and layout 1 the second; layouts 2 and 3 place both
	 * side by side, with the first image on the left in 2 and on the right in 3.
	 */
	int outputLayout = 0;
	private FaceChooserDialog faceChooserDialog = null;
	private OutputLayoutDialog layoutDialog = null;
	private TipsDialog tipsFragment = null;
	/**
	 * Stays null until a processed result arrives or one is restored from saved state; while it is
	 * null, onItemSelected drops face selections.
	 */
	FaceMapping faceMap = null;
	
    @Override
    protected final int getLayoutId() {
        return R.layout.activity_editor;
    }
    
    @Override
    protected final String getActivityName() {
    	return "ActivityEditor";
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate, so the base class sees them while it builds
        // the shared menu.
        showHelp = true;
        showEmailUs = true;
        showLoveUs = true;
        showMoreApps = true;
    	super.onCreate(savedInstanceState);
    	// Enables the up arrow in the action bar that the base class set up in super.onCreate.
    	getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
    	Toolbar editorToolbar = findViewById(R.id.toolbar_bottom_editor);
        editorToolbar.inflateMenu(R.menu.menu_activity_editor);  // Attach menu to toolbar
        
        // Monitor memory usage --------------------------------------------------------------------
        if (!MemoryMonitor.readMemoryInfo()) {
        	// A failed memory read is only logged; the activity carries on without those readings.
        	FaceSwapApp.logEvent(tag,"GetMemFailed",this);
        }
    	
        // Initialize ads --------------------------------------------------------------------------
    	adChangeCount = 0;
    	// Starts as not ready on every create; the ad is requested straight away so it may be
    	// loaded by the time the third change is made.
    	interstitialReady = false;
    	interstitialAd = new InterstitialAd(getApplicationContext());
    	interstitialAd.setAdUnitId(getString(R.string.google_ads_id_fullsrc));
    	interstitialAd.setAdListener(new EditorAdListener(this));
    	loadInterstitialAd();
    	
        // Init image views ------------------------------------------------------------------------
    	editImage = findViewById(R.id.editor_image);
    	editImage.setDisplayType(DisplayType.EDITOR);
    	// The click listener is registered on the view class, not on this view instance, and
    	// onDestroy clears it so the class no longer refers to this activity.
    	ImageView_ZoomPan_WithSingleClick.setClickListener(this);
    	
    	// Extract path strings for local files from the intent ------------------------------------
    	Intent extras = getIntent();
        String sourcePath1 = extras.getStringExtra("srcfile1");
        String sourcePath2 = extras.getStringExtra("srcfile2");
        String ptsPath1 = extras.getStringExtra("ptsfile1");
        String ptsPath2 = extras.getStringExtra("ptsfile2");
        // A missing first source is only logged; loading still goes ahead with a null or empty
        // path.
        if (sourcePath1 == null || sourcePath1.isEmpty()) {
        	FaceSwapApp.logEvent(tag,"NoSourceFiles",this);
        }
        // The second source path alone decides the image count: a missing or empty srcfile2 means
        // one image, even if a second points file is given.
        if (sourcePath2 == null || sourcePath2.isEmpty()) imageCount = 1;
        else imageCount = 2;
        if (ptsPath1 == null || ptsPath1.isEmpty()) {
        	FaceSwapApp.logEvent(tag,"NoPtsFile1",this);
        }
        // The second points file is checked only when a second image is present.
        if (imageCount == 2 && (ptsPath2 == null || ptsPath2.isEmpty())) {
        	FaceSwapApp.logEvent(tag,"NoPtsFile2",this);
        }
        
        // Set pixel budget limits based on available memory ---------------------------------------
        try {
        	pixelBudget = 1024*1024;
        	// If reading the limits throws, the defaults from the field initialisers stay in
        	// place: a 1024*1024 budget and twice that in bytes as the maximum.
        	maxBytes = BitmapLimits.maxBitmapBytes();
        } catch (Exception ex) {
        	FaceSwapApp.logEvent(tag,"BMPLimitException",this);
        }
        
        // Load local files ---------------------------------------------------------------------
    	firstImage = new ImageWithFaces(sourcePath1, ptsPath1);
    	if (imageCount == 2) {
    		// Loaded only for two images; in single image mode secondImage stays null, and later
    		// code checks imageCount before using it.
    		secondImage = new ImageWithFaces(sourcePath2, ptsPath2);
    	}
    	
    	// If only one image, hide layout selection button
        if (imageCount == 1) {
        	// With one image only layout 0 makes sense, so the layout button is hidden and the
        	// menu is rebuilt.
        	outputLayout = 0;
        	Menu menu = editorToolbar.getMenu();
            if (menu != null) {
            	MenuItem item = menu.findItem(R.id.action_outputlayout);
            	if (item != null) {
            		item.setVisible(false);
            		this.invalidateOptionsMenu();
            	}
            }
        } else {
        	// Two images start in layout 2, with the first image on the left and the second on the
        	// right.
        	outputLayout = 2;
        }
        
        // Restore ad count, layout and face map from saved instance state ------------------------
        if (savedInstanceState != null) {
        	// Restored values override the defaults chosen above, so a rotation keeps the ad count
        	// and the layout.
        	adChangeCount = savedInstanceState.getInt(adChangeCountKey);
        	outputLayout = savedInstanceState.getInt(outputLayoutKey);
        	int [] optmaparray = savedInstanceState.getIntArray(faceMapKey);
        	if (optmaparray != null) {
        		faceMap = new FaceMapping();
        		// Cleared so the mapping holds only the restored entries, whatever the FaceMapping
        		// constructor adds.
        		faceMap.mappings.clear();
        		// Each mapping entry is stored as 5 ints: source face, source image, destination
        		// face, destination image and a flip flag (>0 means flip). Any trailing ints short
        		// of a full entry are dropped by the integer division.
        		int entryCount = optmaparray.length / 5;  // 5 ints per mapping entry
        		for (int i=0; i<entryCount; ++i) {
        			boolean flip = optmaparray[i*5 + 4] > 0;
        			faceMap.mappings.add(new MappingEntry(faceMap, optmaparray[i*5 + 0], optmaparray[i*5 + 1],
        					optmaparray[i*5 + 2], optmaparray[i*5 + 3], flip));
        		}
        	} else if (savedInstanceState.getBoolean(emptyFaceMapKey, false)) {
        		faceMap = new FaceMapping();
        	}
        }
        
        // Mark created. This will trigger worker thread launch on resume
        created = true;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Starts a fresh task on every resume, including the first one, because onPause cancels
    	// and drops any running task.
    	if (created) startProcessing();
    }
    
    @Override
    protected void onPause()
    {
    	// Listeners are cleared before dismissing, so a dialog closing while the activity is
    	// paused can't call back into it; the AllowingStateLoss forms let this run after state has
    	// been saved.
    	if (faceChooserDialog != null) {
    		FaceChooserDialog.clearListener();
    		faceChooserDialog.dismissAllowingStateLoss();
    	}
    	if (layoutDialog != null) {
    		OutputLayoutDialog.clearListener();
    		layoutDialog.dismissAllowingStateLoss();
    	}
    	if (tipsFragment != null) {
    		tipsFragment.dismissAllowingStateLoss();
    	}
    	dismissProgress();
    	if (workerTask != null) {
    		// A RUNNING task is cancelled with interrupt; a task in any other state is simply
    		// dropped, since workerTask is nulled right after.
    		if(workerTask.getStatus().equals(AsyncTask.Status.RUNNING)) workerTask.cancel(true);
    	}
    	workerTask = null;
    	super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
    	// Each image's recycle runs once here, and the field is nulled so later callbacks hit the
    	// null checks and return.
    	if (firstImage != null) {
    		firstImage.recycle();
    		firstImage = null;
    	}
    	if (secondImage != null) {
    		secondImage.recycle();
    		secondImage = null;
    	}
    	if (editImage != null) {
    		ImageView_ZoomPan_WithSingleClick.clearClickListener();
    	}
    	// Runs before the ad cleanup; it uses editImage, which is kept non-null here so the shown
    	// bitmap can still be reached.
    	recycleShownBitmap();
    	if (interstitialAd != null) {
    		// Removing the listener before dropping the ad keeps a late ad event from calling back
    		// into this activity.
    		interstitialAd.setAdListener(null);
    		interstitialAd = null;
    	}
    	super.onDestroy();
    }
    
    /**
     * Frees the bitmap of the currently shown drawable and then clears the view, so the next
     * result replaces it without keeping the old pixels alive; the cast assumes every drawable set
     * on the view is a BitmapWrapperDrawable.
     */
    private void recycleShownBitmap() {
    	if (editImage != null) {
    		BitmapWrapperDrawable drawable = (BitmapWrapperDrawable) editImage.getDrawable();
    		if (drawable != null) {
    			Bitmap oldbmp = drawable.getBitmap();
    			if (oldbmp != null) oldbmp.recycle();
    			editImage.setImageDrawable(null);
    			editImage.setImageBitmap(null);
    			if (oldbmp != null) oldbmp.recycle();
    		}
    	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	savedInstanceState.putInt(adChangeCountKey, adChangeCount);
    	savedInstanceState.putInt(outputLayoutKey, outputLayout);
    	// A null faceMap writes neither key, so onCreate restores it as null; a null int array
    	// writes only the empty flag.
    	if (faceMap != null) {
    		int[] intArray = faceMap.toIntArray();
    		if (intArray != null) savedInstanceState.putIntArray(faceMapKey, intArray);
    		else savedInstanceState.putBoolean(emptyFaceMapKey, true);
    	}
    }
    
    /**
     * Initializes and loads interstitial ad
     */
    final void loadInterstitialAd() {
    	// Only runs while the ad object exists, that is between onCreate and onDestroy.
    	if (interstitialAd != null) {
    		AdRequest.Builder requestBuilder = new AdRequest.Builder();
    		
    		// Used for testing Ads
        	if (DeviceUtils.isTestDevice(getApplicationContext())) {
        		String[] testDeviceIds = getResources().getStringArray(R.array.test_device_ids);  // Load test devices
        		for (String deviceId : testDeviceIds) {
					requestBuilder.addTestDevice(deviceId);
				}
        		requestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        	}
        	AdRequest request = requestBuilder.build();
    		interstitialAd.loadAd(request);
    	}
    }	
	
	@Override
	public final void onHelp() {
		// Builds one tip page; the three arrays are matched by index, and the single youtube entry
		// is 0.
		String[] tipStrings = { getString(R.string.tip_faceclick) };
		int[] tipResources = { R.drawable.tip_faceclick };
		int[] youtubeResources = { 0 };
		tipsFragment = TipsDialog.newInstance(
				tipResources, tipStrings, youtubeResources);
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(tipsFragment, "fragment_tips");
		// Committed allowing state loss, so showing tips from a callback that arrives after
		// onSaveInstanceState doesn't throw.
		ft.commitAllowingStateLoss();
	}
	
    /**
     * Click event for the layout button
     * @param menuItem Toolbar menu item
     */
    public void ButtonLayoutOnClick(MenuItem menuItem) {
    	// Blocks the layout dialog while the worker runs, because a change of layout would restart
    	// processing mid task.
    	if (workerTask != null) {
    		if (workerTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
    			FaceSwapApp.logEvent(tag,"onShowLayoutDialog_threadrunning",this);
    			return;
    		}
    	}
    	// Needs both images and their thumbnails, which the layout dialog uses for its previews.
    	if (firstImage==null || secondImage==null || imageCount==1) {
    		FaceSwapApp.logEvent(tag,"onShowLayoutDialog_nosource",this);
    		return;
    	}
    	
    	layoutDialog = OutputLayoutDialog.newInstance(this, firstImage.thumbnail, secondImage.thumbnail);
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(layoutDialog, "fragment_layoutpick");
		ft.commitAllowingStateLoss();
    }
    
    @Override
    public final void onOutputChosen(int selectedLayout, int requestCode) {
    	// Picking the same layout again does nothing, so no new processing runs and the ad count
    	// stays the same.
    	if (requestCode == layoutRequestCode) {
    		if (layoutDialog != null) layoutDialog.dismissAllowingStateLoss();
    		// Only re-run swap and ad stuff if the layout changed
    		if (selectedLayout!=outputLayout) {
    			// Layouts 0 and 1 form one group and 2 and 3 another; only a move between groups
    			// recycles the sources. For example 1 to 2 recycles them, while 2 to 3 only
    			// changes where each image sits.
    			if (selectedLayout <= 1 && this.outputLayout >= 2 || selectedLayout >= 2 && this.outputLayout <= 1) {
    				// Recycle images. We will need to create a new resized version.
    				if (firstImage != null) firstImage.recycle();
    				if (imageCount > 1 && secondImage != null) secondImage.recycle();
    			}
    			outputLayout = selectedLayout;
    			// A layout change counts toward the interstitial just like a face selection.
    			++adChangeCount;
    			startProcessing();
    		}
    	}
    }
    
    private static boolean isInsideRect(RectF rect, float x, float y) {
    	// Edges count as inside, so a tap exactly on a face border still selects that face.
    	return (x>=rect.left && x<=rect.right && y>=rect.top && y<=rect.bottom);
    }
    
    /**
     * Used to break ties when a tap falls inside several overlapping face boxes; the face whose
     * centre is nearest wins.
     */
    private static float distanceToCenter(RectF rect, float x, float y) {
    	float centerX = rect.left + rect.width()/2f;
    	float centerY = rect.top + rect.height()/2f;
    	float dx = centerX - x, dy = centerY - y;
    	return (float)Math.sqrt(dx*dx + dy*dy);
    }
    
	@Override
	public final void onPointChanged(float ptx, float pty) {
		// Taps are ignored while a swap is running, since the shown image and face bounds may be
		// about to change.
		if (workerTask != null) {
    		if (workerTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
    			FaceSwapApp.logEvent(tag,"onSingleClick_threadrunning",this);
    			return;
    		}
    	}
		
		// The sentinel pair is only logged; the method still goes on with those coordinates.
		if (ptx == -99999f && pty == -99999f) FaceSwapApp.logEvent(tag,"onSingleClick_badpts",this);
		if (firstImage==null) {
			FaceSwapApp.logEvent(tag,"onSingleClick_im0null",this);
			return;
		} else if (firstImage.bitmap==null) {
			// A missing bitmap is only fatal when the width is also unset; with a known width the
			// face bounds can still be used, so the tap goes on after logging.
			if (firstImage.width <= 0) {
				FaceSwapApp.logEvent(tag,"onSingleClick_bmp0null",this);
				return;
			} else FaceSwapApp.logEvent(tag,"onSingleClick_bmp0nullb",this);
		}
		if (imageCount>1) {
			if (secondImage==null) {
				FaceSwapApp.logEvent(tag,"onSingleClick_im1null",this);
				return;
			} else if (secondImage.bitmap==null) {
				if (secondImage.width <= 0) {
					FaceSwapApp.logEvent(tag,"onSingleClick_bmp1null",this);
					return;
				} else FaceSwapApp.logEvent(tag,"onSingleClick_bmp1nullb",this);
			}
		}
		
		// If only single image output, output layout must be 0
		if (imageCount<2 && outputLayout>0) {
			FaceSwapApp.logEvent(tag,"onSingleClick_badlayout",this);
			outputLayout = 0;
			return;
		}
		
		// Note when layout is 2 or 3, output could have been resized, e.g. exceed max width.
		int clickOnImage=0, clickOnFace=0;
		boolean clickInsideFace=false;
		// In layouts 0 and 1 the output is a single image, so the tap is tested directly against
		// that image's face bounds.
		if (outputLayout==0 || outputLayout==1) {
			ImageWithFaces clickIm = firstImage;
			clickOnImage = 0;
			if (outputLayout==1) {
				clickIm = secondImage;
				clickOnImage = 1;
			}
			// Keeps, among all faces that contain the point, the one whose centre is nearest; if
			// none contains it, clickInsideFace stays false and no dialog opens.
			int clickIm_faceCount = clickIm.faceCount;
			float leastDistance = Float.MAX_VALUE;
			clickInsideFace = false;
			for (int i=0; i<clickIm_faceCount; ++i) {
				RectF thisBounds = clickIm.getFaceBounds(i);
				if (isInsideRect(thisBounds, ptx, pty)) {
					clickInsideFace = true;
					float dist = distanceToCenter(thisBounds, ptx, pty);
					if (dist < leastDistance) {
						leastDistance = dist;
						clickOnFace = i;
					}
				}
			}
		} else if (outputLayout==2 || outputLayout==3) {
			// Faces might be encoded in the resized output image. Need to figure out position on that image
			// Output affixes right image to right of left image, so top of right will line up w/top of left
			int firstwidth = this.firstImage.width, firstheight = this.firstImage.height;
			int secondwidth = this.secondImage.width, secondheight = this.secondImage.height;
			int secondwidthResized = (int)( (float)firstheight/secondheight*secondwidth );
			float widthratio = (float)firstwidth / (firstwidth+secondwidthResized);
			float rightleft = 0;
			if (outputLayout == 3) {
				rightleft = (float)secondwidthResized / (firstwidth+secondwidthResized);
			}
			float leastDistance = Float.MAX_VALUE;
			int faceCount = this.firstImage.faceCount;
			for (int i=0; i<faceCount; ++i) {
				RectF thisBounds = this.firstImage.getFaceBounds(i);
				thisBounds.left *= widthratio;
				thisBounds.right *= widthratio;
				thisBounds.left += rightleft;
				thisBounds.right += rightleft;
				if (isInsideRect(thisBounds, ptx, pty)) {
					clickInsideFace = true;
					float dist = distanceToCenter(thisBounds, ptx, pty);
					if (dist < leastDistance) {
						leastDistance = dist;
						clickOnFace = i;
					}
				}
			}
			// The second image gets the remaining share of the width; it is shifted right only in
			// layout 2. With the example sizes it is scaled by 300/900 and, in layout 2, shifted
			// by 600/900.
			widthratio = (float)secondwidthResized / (firstwidth+secondwidthResized);
			rightleft = 0;
			if (outputLayout == 2) {
				rightleft = (float)firstwidth / (firstwidth+secondwidthResized);
			}
			faceCount = this.secondImage.faceCount;
			for (int i=0; i<faceCount; ++i) {
				RectF thisBounds = this.secondImage.getFaceBounds(i);
				thisBounds.left *= widthratio;
				thisBounds.right *= widthratio;
				thisBounds.left += rightleft;
				thisBounds.right += rightleft;
				if (isInsideRect(thisBounds, ptx, pty)) {
					clickInsideFace = true;
					float dist = distanceToCenter(thisBounds, ptx, pty);
					if (dist < leastDistance) {
						leastDistance = dist;
						// clickOnImage becomes 1 only when a second-image face beats every nearer
						// first-image face; otherwise it stays at 0 from its initial value.
						clickOnFace = i;
						clickOnImage = 1;
					}
				}
			}
		}
		
		// Taps outside every face do nothing; the chooser only opens for a hit.
		if (clickInsideFace) {  // Clicked on a face
			showFaceChooser(clickOnImage, clickOnFace);
		}
	}    
    
    /**
	 * Show face chooser dialog to select swap source face
    */
	private void showFaceChooser(int imageNum, int faceNum) {
		
		if (firstImage == null) {
			FaceSwapApp.logEvent(tag,"nullim_ShowFaceThumnailsDialog",this);
			return;
		} else if (this.imageCount == 2 && secondImage == null) {
			FaceSwapApp.logEvent(tag,"nullim2_ShowFaceThumnailsDialog",this);
			return;
		}
		
		Bitmap[] pickerBmps;
		// The chooser lists the first image's thumbnails followed by the second's, so the index it
		// reports is flat. With 3 faces in the first image, index 4 means face 1 of the second
		// image; onItemSelected splits it back.
		int total = firstImage.faceCount;
		if (this.imageCount == 2) {
			total += secondImage.faceCount;
		}
		pickerBmps = new Bitmap[total];
		int count = 0;
		for (int i=0; i<firstImage.faceCount; ++i) {
			pickerBmps[count++] = firstImage.faceThumbnails[i];
		}
		if (this.imageCount == 2) {
			for (int i=0; i<secondImage.faceCount; ++i) {
				pickerBmps[count++] = secondImage.faceThumbnails[i];
			}
		}
		
		// The tapped image and face are passed in so the dialog can report them back as the
		// destination.
		faceChooserDialog = FaceChooserDialog.newInstance( this, pickerBmps, getString(R.string.dialog_title_facethumb), imageNum, faceNum );
    	final FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(faceChooserDialog, "fragment_facepick");
		ft.commitAllowingStateLoss();
	}
    
    @Override
	public final void onItemSelected(int srcImFace, int destIm, int destFace, boolean flip) {
		// Dismissed first, so the dialog closes even when a check below rejects the selection.
		if (faceChooserDialog != null) faceChooserDialog.dismissAllowingStateLoss();
		
		if (firstImage == null) {
			FaceSwapApp.logEvent(tag,"nullim_onImageSelectedFromFaceChooserDialog",this);
			return;
		} else if (destIm < 0 || destIm > 1 ) {
			FaceSwapApp.logEvent(tag,"FaceChooserDialog_imindexOOR",this);
			return;
		}
		
		// Determine which image the source face is from
		int srcImage = 0, srcFace = srcImFace;
		// Reverses the flat index built in showFaceChooser: indices at or past the first image's
		// face count belong to the second image.
		if (imageCount == 2) {
			if (srcImFace >= firstImage.faceCount) {
				srcImage = 1;
				srcFace -= firstImage.faceCount;
			}
		}
		// Check indices 
		if (faceMap == null) {
			FaceSwapApp.logEvent(tag,"FaceMapNull",this);
			return;
		}
		if (srcImage==0 && srcFace>=firstImage.faceCount) {
			FaceSwapApp.logEvent(tag,"FaceChooserDialog_srcOOR1",this);
			return;
		} else if (srcImage==1 && (secondImage==null || srcFace>=secondImage.faceCount)) {
			FaceSwapApp.logEvent(tag,"FaceChooserDialog_srcOOR2",this);
			return;
		}
		if (destIm==0 && destFace>=firstImage.faceCount) {
			FaceSwapApp.logEvent(tag,"FaceChooserDialog_dstOOR1",this);
			return;
		} else if (destIm==1 && (secondImage==null || destFace>=secondImage.faceCount)) {
			FaceSwapApp.logEvent(tag,"FaceChooserDialog_dstOOR2",this);
			return;
		}
		// Display interstitial ad every a few selections
		++adChangeCount;
			
		// The mapping is updated before processing starts so the new task receives it; the task
		// copies the faceMap reference at start.
		faceMap.setMapping(srcFace, srcImage, destFace, destIm, flip);
		startProcessing();
	}
	
    /**
     * Save or share the image
     * @param menuItem Toolbar menu item
     */
    public void ButtonSaveOrShareOnClick(MenuItem menuItem) {
    	FaceSwapApp.logCategoryEvent(tag,"SaveOrShare", "Click",this);
    	StatusMessage pollPicEntry = new StatusMessage(getString(R.string.list_sharepollpic), R.drawable.ic_pollpic);
    	StatusMessage shareEntry = new StatusMessage(getString(R.string.list_shareother), R.drawable.ic_list_share);
    	StatusMessage saveEntry = new StatusMessage(getString(R.string.list_save), R.drawable.ic_list_save);
    	// The order here sets the dialog order: save, send to the other app, then share;
    	// EditorOptionListener handles each choice.
    	StatusMessage[] statusMessages = { saveEntry, pollPicEntry, shareEntry };
    	ToolOptionsAdapter listAdapter = new ToolOptionsAdapter(this, this, statusMessages, statusMessages );
    	AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(this);
    	mAlertBuilder.setTitle(R.string.dialog_shareintent_title);
    	mAlertBuilder.setAdapter(listAdapter, new EditorOptionListener(this));
    	mAlertBuilder.show();
    }
    
    static boolean saveImageTo(ActivityEditor editor, File savedFile) {
    	// Lets static helpers and listeners reach the private save method.
    	return editor.saveImage(savedFile);
    }
    
    /**
     * Asks the user to confirm saving the image to a new file
     */
    static void saveWithConfirmation(ActivityEditor editor) {
    	FaceSwapApp.logCategoryEvent(editor.tag, "SaveOrShare", "Save", editor);
    	FaceSwapApp.logCategoryEvent(editor.tag, "SaveLayout", "type=" + editor.outputLayout, editor);
    	// createSaveFile has already shown a toast when it returns null, so nothing more is done
    	// here.
    	File savedFile = editor.createSaveFile();
    	if (savedFile != null) {
    		// One listener handles both buttons; the file is written only when the user confirms.
    		SaveConfirmListener saveListener = new SaveConfirmListener(editor, savedFile);
    		String message = editor.getString(R.string.dialog_save_msg) + savedFile.getAbsolutePath();
    		AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(editor);
    		mAlertBuilder.setTitle(R.string.dialog_save_title);
    		mAlertBuilder.setMessage(message);
    		mAlertBuilder.setPositiveButton(R.string.dialog_btn_save, saveListener);
    		mAlertBuilder.setNegativeButton(R.string.dialog_btn_savecancel, saveListener);
    		mAlertBuilder.create().show();
    	}
    }
    
    /**
     * Saves the image and sends it to the other app, if it is installed
     */
    static void shareToPollPic(ActivityEditor editor) {
    	FaceSwapApp.logCategoryEvent(editor.tag, "SaveOrShare", "SharePollPic", editor);
    	// When the other app is missing, isOtherAppInstalled opens its store page and returns
    	// false, and nothing is saved.
    	if (editor.isOtherAppInstalled()) {
    		File savedFile = editor.createSaveFile();
    		if (savedFile != null && editor.saveImage(savedFile)) {
    			Uri contentUri = Uri.fromFile(savedFile);
    			PackageManager mPackageManager = editor.getPackageManager();
    			Intent sendIntent = new Intent(Intent.ACTION_SEND);
    			sendIntent.setType("image/jpeg");
    			// Scans every activity that takes JPEG sends and targets the first whose package
    			// name contains the other app's package; if none matches, the saved file is kept
    			// but nothing is opened.
    			List<ResolveInfo> resolveInfos = mPackageManager.queryIntentActivities(sendIntent, 0);
    			for (int i=0; i<resolveInfos.size(); ++i) {
    				ResolveInfo info = resolveInfos.get(i);
    				String packageName = info.activityInfo.packageName;
    				if (packageName.contains(editor.otherAppPackage)) {
    					Intent targetIntent = new Intent();
    					targetIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
    					targetIntent.setAction(Intent.ACTION_SEND);
    					targetIntent.setType("image/jpeg");
    					targetIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
    					editor.startActivity(targetIntent);
    					return;
    				}
    			}
    		}
    	}
    }
    
    /**
     * Saves the image and opens the system share chooser
     */
    static void shareImage(ActivityEditor editor) {
    	FaceSwapApp.logCategoryEvent(editor.tag, "SaveOrShare", "Share", editor);
    	File savedFile = editor.createSaveFile();
    	if (savedFile != null && editor.saveImage(savedFile)) {
    		Uri contentUri = Uri.fromFile(savedFile);
    		Intent shareIntent = new Intent(Intent.ACTION_SEND);
    		shareIntent.setType("image/jpeg");
    		shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
    		// Checks for a handler before launching the chooser, so a device with no share target
    		// gets a toast instead of an exception.
    		if (!UiUtils.hasIntentHandler(shareIntent, editor)) {
    			UiUtils.showToast(editor.getString(R.string.error_share_nointent), 1, editor);
    		} else {
    			editor.startActivity(Intent.createChooser(shareIntent, editor.getString(R.string.dialog_shareintent_title)));
    		}
    	}
    }
    
    /**
     * Shows the progress dialog, unless one is already showing
     */
    static void showProgress(ActivityEditor editor) {
    	// Builds a new dialog only when none is showing, so repeated calls don't stack dialogs.
    	if (progressDialog == null || !progressDialog.isShowing()) {
    		progressDialog = new ProgressDialog(editor);
    		progressDialog.setTitle(editor.getString(R.string.dialog_progress_title_editimage));
    		progressDialog.setMessage(editor.getString(R.string.dialog_progress_msg_editimage));
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		// The dialog can be cancelled by the user; that closes only the spinner and does not
    		// stop the worker task.
    		progressDialog.setCancelable(true);
    		progressDialog.setIndeterminate(true);
    		progressDialog.show();
    	}
    }
    
    final boolean isOtherAppInstalled() {
    	PackageManager mPackageManager = getApplicationContext().getPackageManager();
		try {
			// GET_ACTIVITIES is only a flag for this lookup; success alone proves the package is
			// installed.
			mPackageManager.getPackageInfo(otherAppPackage, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// If not, point the user to the app
			UiUtils.openStorePage(this, otherAppPackage);
			return false;
		}
    }
    
    final File createSaveFile() {
    	// The file is named under the app name; a null result means no file could be made, and the
    	// toast tells the user.
    	File savedFile = StorageUtils.createPictureFile(this, getString(R.string.app_name));
		if (savedFile==null) {
			FaceSwapApp.logEvent(tag,"OnSave_PicSaveFileIsNull",this);
			UiUtils.showToast(getString(R.string.error_savefailed_sd), 2, this);
			return null;
		}
		else return savedFile;
    }
    
    private boolean saveImage(File savedFile) {
    	boolean saveSucceeded = false;
		try {
			if (editImage != null) {
				BitmapWrapperDrawable drawable = (BitmapWrapperDrawable) editImage.getDrawable();
				if (drawable != null) {
					Bitmap outBmp = drawable.getBitmap();
					if (outBmp != null) {
						// Encodes the shown result, not the source images, as JPEG at quality 90;
						// the finally closes the stream even when compress throws.
						FileOutputStream fos = new FileOutputStream(savedFile);
						try {
							outBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						} finally {
							fos.close();
						}
						saveSucceeded = true;
					} else {
						FaceSwapApp.logEvent(tag, "OnSave_BmpOutIsNull", this);
					    UiUtils.showToast(getString(R.string.error_savefailed), 2, this);
					}
				} else {
					FaceSwapApp.logEvent(tag, "OnSave_DrawOutIsNull", this);
				    UiUtils.showToast(getString(R.string.error_savefailed), 2, this);
				}
			} else {
				FaceSwapApp.logEvent(tag,"OnSave_ViewIsNull",this);
			    UiUtils.showToast(getString(R.string.error_savefailed), 2, this);
			}
			
		}  catch (Exception ex) {
		    FaceSwapApp.logEvent(tag,"OnSave_Exception1",this);
		    UiUtils.showToast(getString(R.string.error_savefailed_ex) + savedFile.toString(), 2, this);
		}
		if (saveSucceeded) {
			// Make sure file is registered with system
	    	Uri contentUri = Uri.fromFile(savedFile);
	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
	        this.sendBroadcast(mediaScanIntent);
		}
		return saveSucceeded;
    }
	
	/**
	 * Both natives are static and bound to the library loaded in the static block.
	 */
	static native int ncsetsrc(int imagenum, Bitmap srcBmp, int numFaces, float[] ptarray);
	/**
	 * Takes the mapping as a flat int array with a separate entry count, plus the output layout
	 * and both source bitmaps.
	 */
	static native int ncproc(Bitmap firstBmp, Bitmap secondBmp, int imageCount, Bitmap outBmp, int outputLayout, int[] faceMap, int mappingCount);
	
	/**
	 * Shows the processed image and keeps the face mapping that produced it.
	 */
	public final void onImageProcessed(Bitmap outBmp, FaceMapping faceMap) {
		// Closes the memory mark opened in startProcessing before any early return.
		MemoryMonitor.markTask("ProcessImage", false);
		if (editImage == null) {
			FaceSwapApp.logEvent(tag,"ImViewNull",this);
			// Clearing the task on each return path lets the next startProcessing run.
			workerTask = null;
			return;
		}
		if (outBmp == null) {
			FaceSwapApp.logEvent(tag,"BMPOutNull",this);
			workerTask = null;
			return;
		}
		// The mapping that produced this result becomes current, so later selections edit it and
		// onSaveInstanceState stores it.
		this.faceMap = faceMap;
		
		// Set the image drawable to the result bitmap
		recycleShownBitmap();
		editImage.setImageBitmap(outBmp);

		// Display help dialog on first run
		SharedPreferences sp = getSharedPreferences(FaceSwapApp.getPrefsName(), MODE_PRIVATE);
	    // The first-run flag is cleared before the tips open, so the tips show once even if the
	    // activity is recreated.
	    if (sp.getBoolean("bfirsttimeEditor", true)) {
	    	sp.edit().putBoolean("bfirsttimeEditor", false).apply();
	    	onHelp();
	    }
	    
	    // Cleared before the ad code below, so a new change is allowed as soon as the result is on
	    // screen.
	    workerTask = null;

		// Display interstitial ads if it has been a few changes
		// The interstitial is offered at the 3rd and 20th change. Incrementing first moves the
		// count past the trigger so the same count doesn't show it again. Counts above 30 wrap
		// back to 0. The count survives rotation through the saved instance state.
		if (adChangeCount==3 || adChangeCount==20) {
			if (interstitialReady) {
				++adChangeCount;
				if (interstitialAd != null) {
					if (interstitialAd.isLoaded()) interstitialAd.show();
				}
			}
		}
		if (adChangeCount > 30) adChangeCount = 0;
	}
	
	/** 
	 * Launches a background thread to process the image with the JNI library
	 */
	private void startProcessing() {
		// A PENDING task is simply replaced by a new one, while a RUNNING task blocks the request.
		boolean startTask = true;
		if (workerTask != null) {
			if (workerTask.getStatus().equals(AsyncTask.Status.RUNNING)) startTask = false;
			if (workerTask.getStatus().equals(AsyncTask.Status.PENDING)) {
				// Do nothing. Just overwrite with the next task.
			}
		}
		if (startTask) {
			MemoryMonitor.markTask("ProcessImage",true);
			// The task is made before the null check, so on an early return workerTask holds a
			// task that was never run; it stays PENDING and the next call replaces it.
			workerTask = new FaceSwapTask(this);
			if (firstImage == null) {
				FaceSwapApp.logEvent(tag,"NullImagesBeforeThread",this);
				return;
			}
			// Forces layout 0 for a single image here as well, so the task never receives a
			// two-image layout.
			if (imageCount == 1 && outputLayout != 0) {
				FaceSwapApp.logEvent(tag,"InvalidOutputLayout",this);
				outputLayout = 0;
			}
			
			workerTask.firstImage = firstImage;
			workerTask.secondImage = secondImage;
			workerTask.imageCount = imageCount;
			workerTask.faceMap = faceMap;
			workerTask.pixelBudget = pixelBudget;
			workerTask.maxBytes = maxBytes;
			workerTask.outputLayout = outputLayout;
			// Clamp layout to the supported range 0..3
			if (workerTask.outputLayout < 0) workerTask.outputLayout = 0;
			if (workerTask.outputLayout > 3) workerTask.outputLayout = 3;
			// The timer is given the task it belongs to.
			workerTask.timer = new EditorTimer(workerTask);
	    	// Runs on AsyncTask's default executor; the task gets its own references to the
	    	// inputs, so later changes to these fields don't affect a run that has already
	    	// started.
	    	workerTask.execute();
		}
	}
	
	/**
	 * Dismiss progress dialog, if it exists
	 */
	final void dismissProgress() {
		// Dismissing can throw once the window the dialog belongs to is gone; both handlers only
		// log, and the finally always resets the static field so showProgress builds a fresh
		// dialog next time.
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (IllegalArgumentException ex) {
			// Ignore exceptions from dismissing the dialog, just log them.
			FaceSwapApp.logEvent(tag,"DismissProgressDialog",this);
		}
		catch (Exception ex) {
			FaceSwapApp.logEvent(tag,"DismissProgressDialog2",this);
		} finally {
			progressDialog = null;
		}
	}
    
}
