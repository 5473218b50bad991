/*
 * Base activity that sets up the layout and toolbar a subclass names, logs and tracks the screen,
 * and, while showAds is true, loads a banner ad into the layout's ad container. The ad view
 * follows the lifecycle: it resumes in onResume, pauses in onPause and is torn down in onDestroy.
 * The toolbar menu offers help, a love-us dialog, an email confirmation and a more-apps dialog,
 * and each item is hidden unless its flag is set. The more-apps dialog calls back
 * onMoreAppSelected with a position that indexes the same shuffled arrays it was built from.
 */
package com.brirato.faceswap;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.khiemvx.apps.swapfacefunny.R;
import com.brirato.vyslib.ActivityLog;
import com.brirato.vyslib.BuildInfo;
import com.brirato.vyslib.LoveAppDialog;
import com.brirato.vyslib.MoreAppsDialog;
import com.brirato.vyslib.MoreAppsListener;
import com.brirato.vyslib.Utils;

import java.util.Random;

public abstract class ActivityBase extends AppCompatActivity implements MoreAppsListener  
{
	/**
	 * Replaced by getActivityName() in onCreate, then used as the label for activity logging,
	 * event tracking and email error reports.
	 */
	protected String tag="ActivityBase";
	
	/**
	 * Dialog fragments are kept so one instance is reused while shown; onPause dismisses them and
	 * resets both to null.
	 */
	private LoveAppDialog loveAppFragment = null;
	private MoreAppsDialog moreAppsFragment = null;
	

	//options on toolbar
	protected boolean showHelp = false, 
			showMoreApps = false, 
			showEmailUs = false, 
			showLoveUs = false;
	
	//ads 
	protected boolean showAds = true;
	/**
	 * Set only when showAds was true during onCreate; the lifecycle methods skip every ad call
	 * while it is null.
	 */
	private AdView adView = null;
	private LinearLayout adContainer = null;
	private AdRequest adRequest = null;
	
	//more apps
	private final int[] appUrls = {
			R.string.app_url_animalfaces, R.string.app_url_niceeyes, 
			R.string.app_url_nicehair, R.string.app_url_eyestudio, 
			R.string.app_url_tinyplanet, R.string.app_url_facefun,
			R.string.app_url_toastart};
	/**
	 * adImages, appNames and appUrls are parallel: index i refers to the same app in each, and
	 * shuffleApps swaps all three together to keep that.
	 */
	private final int[] adImages = {
			R.drawable.ad_af, R.drawable.ad_ne, 
			R.drawable.ad_nh, R.drawable.ad_es, 
			R.drawable.ad_tp, R.drawable.ad_ff,
			R.drawable.ad_ta};
	private final int[] appNames = {
			R.string.app_name_animalfaces, R.string.app_name_niceeyes, 
			R.string.app_name_nicehair, R.string.app_name_eyestudio, 
			R.string.app_name_tinyplanet, R.string.app_name_facefun,
			R.string.app_name_toastart};
	
	
	//implement in subclasses
	abstract int getLayoutId();
	/**
	 * Both are called at the start of onCreate: the name becomes tag and the layout id is set as
	 * content.
	 */
	abstract String getActivityName();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.tag = getActivityName();
		// Must run before the findViewById calls below, which look up the toolbar and the ad
		// container in this layout.
		this.setContentView(getLayoutId());
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.getDelegate().setSupportActionBar(toolbar);
		
		ActivityLog.record(this.tag, true);
		((FaceSwapApp)this.getApplication()).getTracker(TrackerId.APP_TRACKER);
		
		
		//loading ads
		if (this.showAds)
		{
			this.adView = new AdView(this.getApplicationContext());
			this.adView.setAdSize(AdSize.SMART_BANNER);
			this.adView.setAdUnitId(this.getString(R.string.google_ads_id_banner));
			// The layout must contain LayoutAdView whenever showAds is true, or adding the ad view
			// fails.
			this.adContainer = this.findViewById(R.id.LayoutAdView);
			this.adContainer.addView(this.adView);
			AdRequest.Builder builder = new AdRequest.Builder();
			// On debuggable builds each id in test_device_ids, plus every emulator, is registered
			// as a test device so development runs get test ads.
			if (BuildInfo.isDebuggable(this.getApplicationContext())) 
			{
				final String[] ids = this.getResources().getStringArray(R.array.test_device_ids);
				final int idslen = ids.length;
				for (int count=0; count<idslen; count++)
					builder.addTestDevice(ids[count]);
				builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR); // all emulators
			}
			this.adRequest = builder.build();
			this.adView.loadAd(this.adRequest);
		}
	}
	
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		if (this.adView!=null) this.adView.resume();
	}

	
	@Override
	protected void onPause() 
	{
		// Dialogs are dismissed with state loss allowed because onPause may come after state is
		// saved; nulling the fields makes the next menu tap build new instances.
		if (this.adView!=null) this.adView.pause();
		
		if (this.loveAppFragment!=null)
		{
			this.loveAppFragment.dismissAllowingStateLoss();
			this.loveAppFragment = null;
		}
		if (this.moreAppsFragment!=null)
		{
			this.moreAppsFragment.dismissAllowingStateLoss();
			MoreAppsDialog.clearListener();
			this.moreAppsFragment = null;
		}
		
		super.onPause();
	}
	

	@Override
    protected void onDestroy() 
	{
		// adContainer is non-null here because it is assigned in the same block as adView.
		if (this.adView!=null)
		{
			this.adContainer.removeView(this.adView);
			this.adView.removeAllViews();
			this.adView.setAdListener(null);
			this.adView.destroy();
			this.adView = null;
			this.adRequest = null;
		}
		super.onDestroy();
	}


	@Override
	protected void onStart() 
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}


	@Override
	protected void onStop() 
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_activity_base, menu);
        // All items are inflated first, then each whose flag is false is hidden; an id missing
        // from the menu is skipped.
        if (!this.showMoreApps) 
        {
        	MenuItem item = menu.findItem(R.id.action_moreapps); 
        	if (item!=null) item.setVisible(false);
        }
        if (!this.showLoveUs) 
        {
        	MenuItem item = menu.findItem(R.id.action_loveus); 
        	if (item!=null) item.setVisible(false);
        }
        if (!this.showEmailUs)
        {
        	MenuItem item = menu.findItem(R.id.action_emailus); 
        	if (item!=null) item.setVisible(false);
        }
        if (!this.showHelp)
        {
        	MenuItem item = menu.findItem(R.id.action_help); 
        	if (item!=null) item.setVisible(false);
        }	
        return true;
    }

	
	/**
	 * Called when the help item is tapped; the base version does nothing, so subclasses that set
	 * showHelp override it.
	 */
	protected void onHelp()
	{
		//children will implement
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.action_help) 
		{
			this.onHelp();
			return true;
		}
		else if (id == R.id.action_loveus)
		{
			//show nag screen
			if (this.loveAppFragment==null) this.loveAppFragment = LoveAppDialog.newInstance(this);
			// commitAllowingStateLoss lets the dialog be added even after state was saved.
			FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
			transaction.add(this.loveAppFragment, "fragment_loveapp");
			transaction.commitAllowingStateLoss();
			return true;
		}
		else if (id == R.id.action_emailus)
		{
			//ask before email engine kicks in
			EmailConfirmListener listener = new EmailConfirmListener(this);
			// One listener handles both buttons; only the positive one starts the email.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_msg_confirmsendemail).setPositiveButton(
					R.string.dialog_btn_sendemail, listener);
			builder.setTitle(R.string.dialog_title_confirmsendemail);
			builder.setNegativeButton(R.string.dialog_btn_cancel, listener);
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}
		else if (id == R.id.action_moreapps)
		{
			//show ads after mixing it up a little :)
			this.shuffleApps();
			// The arrays are reshuffled on every tap, before the dialog is built from adImages and
			// appNames.
			FaceSwapApp.trackEvent(this.tag, "MoreAppsShow", "", this);
			if (this.moreAppsFragment==null)
				this.moreAppsFragment = MoreAppsDialog.newInstance(this, this.adImages, this.appNames);
			FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
			transaction.add(this.moreAppsFragment, "fragment_moreapps");
			transaction.commitAllowingStateLoss();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	private void shuffleApps()
	{
		Random random = new Random(); 
		// Fifteen random swaps; nextInt(5)+2 yields 2..6, so indices 0 and 1 never move. For
		// example, start 3 and end 6 swap the fourth and seventh entries of all three arrays, and
		// equal picks swap nothing.
		for (int count=0; count<15; count++)
		{
			//keep the first two apps in place, only swap the others
			int start = random.nextInt(5)+2;
			int end = random.nextInt(5)+2;
			if (start!=end)
			{
				// With seven apps every pick is in range; this check only skips a swap if the
				// arrays hold fewer entries.
				if (start<0 || end<0 || start>=this.appUrls.length || end>=this.appUrls.length)
				{
					//error
				}
				else
				{
					int temp = this.appUrls[start];
					int temp2 = this.adImages[start];
					int temp3 = this.appNames[start];
					this.appUrls[start] = this.appUrls[end];
					this.adImages[start] = this.adImages[end];
					this.appNames[start] = this.appNames[end];
					this.appUrls[end] = temp;
					this.adImages[end] = temp2;
					this.appNames[end] = temp3;
				}
			}
		}
	}

	
	@Override
	public final void onMoreAppSelected(int position) //called back when an app icon is clicked
	{
		// position indexes the current shuffled order, so the URL found is the one at the same
		// index as the picture and name shown; out-of-range positions are ignored.
		if (position<0 || position>=this.appUrls.length)
		{
			//error
		}
		else
		{
			String url = this.getString(this.appUrls[position]);
			FaceSwapApp.trackEvent(this.tag, "MoreApps", url, this);
			Utils.openUrl(this, url);
		}
	}
}
