/*
 * Edits the three points of a single face on a close-up of the region around it. onCreate takes
 * the face's box as the region, clamps it to the image and starts PointsLoadTask. Until
 * onImageLoaded runs, image.bitmap is null, because the parcel that delivers the image carries no
 * bitmaps, so taps are ignored. showPoints and onPointChanged convert between image fractions and
 * region fractions in opposite directions, so both must use the same region.
 */
package com.brirato.faceswap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.khiemvx.apps.swapfacefunny.R;
import com.brirato.vyslib.image.DisplayType;

/**
 * Shows the region around one face with its three points; a tap moves the nearest point there.
 * Accept returns the image with its new points as iout_image.
 */
public class ActivityLocatePoints extends ActivityBase implements PointChangedListener
{
	private ImageView_ZoomPan_WithSingleClick pointsImage;
	private ImageWithFaces image = null;
	private int face = 0;
	private RectF region = null;
	private PointsLoadTask loadTask = null;
	private ProgressDialog progressDialog = null;
	
	@Override
	protected final int getLayoutId() { return R.layout.activity_locate; }
	
	@Override
	protected final String getActivityName() { return "ActivityLocatePoints"; }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.pointsImage = this.findViewById(R.id.locate_image);
		this.pointsImage.setDisplayType(DisplayType.EDITOR);
		this.image = this.getIntent().getParcelableExtra("iin_image");
		this.face = this.getIntent().getIntExtra("iin_face", 0);
		// The region PointsLoadTask loads, in fractions of the whole image.
		this.region = this.image.getFaceBounds(this.face);
		// getFaceBounds returns a new RectF, so clamping changes only the region and not the face;
		// a box from -0.1 to 0.3 becomes 0 to 0.3.
		this.region.intersect(0, 0, 1, 1);
		this.loadTask = new PointsLoadTask(this);
		this.loadTask.image = this.image;
		this.loadTask.faceId = this.face;
		this.loadTask.timer = new PointsLoadTimer(this.loadTask);
		this.loadTask.execute();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ImageView_ZoomPan_WithSingleClick.setClickListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancels a load that is still running and removes the dialog before the screen goes.
		if (this.loadTask!=null) this.loadTask.cancel(true);
		this.dismissProgress();
		super.onDestroy();
	}
	
	final void showProgress() { this.progressDialog = ActivityLocateFaces.showProgress(this, this.progressDialog); }
	
	final void dismissProgress() { this.progressDialog = ActivityLocateFaces.dismissProgress(this.progressDialog); }
	
	/**
	 * Called by PointsLoadTask once the region around the face is loaded.
	 */
	final void onImageLoaded(ImageWithFaces loaded)
	{
		// Cleared so that onDestroy no longer cancels a task that has finished.
		this.loadTask = null;
		if (loaded==null || loaded.bitmap==null)
		{
			FaceSwapApp.logEvent(this.tag, "RegionLoadFailed", this);
			this.finish();
			return;
		}
		this.showPoints();
	}
	
	private void showPoints()
	{
		// Points are drawn on a copy, so the bitmap that taps are measured against stays unmarked.
		Bitmap shown = this.image.bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(shown);
		Paint paint = new Paint();
		paint.setColor(0xFFFF1744);
		// Each point is moved from image fractions into the region, then scaled to the copy: with
		// region left 0.2 and width 0.4, x 0.4 becomes 0.5, the middle of the bitmap. The radius
		// is a fortieth of the width, at least 3 px.
		for (PointF p : this.image.facePoints[this.face].points)
			canvas.drawCircle((p.x - this.region.left) / this.region.width() * shown.getWidth(),
					(p.y - this.region.top) / this.region.height() * shown.getHeight(), Math.max(3f, shown.getWidth()/40f), paint);
		this.pointsImage.setImageBitmap(shown);
	}
	
	/**
	 * The tap arrives in fractions of the region; it is turned back into fractions of the image.
	 */
	@Override
	public final void onPointChanged(float x, float y)
	{
		// -99999f is the zoom view's marker for a tap outside the bitmap, and such taps leave the
		// points alone.
		if (this.image==null || this.image.bitmap==null || x==-99999f) return;
		// Reverses the mapping in showPoints: x 0.5 in a region starting at 0.2 with width 0.4
		// gives 0.4 of the image.
		float ix = this.region.left + x * this.region.width();
		float iy = this.region.top + y * this.region.height();
		PointF nearest = null;
		// Finds the point nearest the tap by straight-line distance; on a tie the earlier point is
		// kept, because the test is strict.
		for (PointF p : this.image.facePoints[this.face].points)
			if (nearest==null || Math.hypot(p.x - ix, p.y - iy) < Math.hypot(nearest.x - ix, nearest.y - iy)) nearest = p;
		// The point is moved in place inside facePoints, so the image already holds the change
		// when it is accepted.
		nearest.set(ix, iy);
		this.showPoints();
	}
	
	public void buttonAcceptOnClick(View v)
	{
		Intent data = new Intent();
		// Sends back the whole image, and ActivityLocateFaces copies its points face by face.
		data.putExtra("iout_image", this.image);
		this.setResult(RESULT_OK, data);
		this.finish();
	}
}
