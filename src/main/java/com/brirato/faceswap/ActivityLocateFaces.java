/*
 * Runs face detection on a background task, draws the found boxes, sends a tap inside a box to the
 * points screen and folds its refined points back in. onCreate builds the ImageWithFaces from the
 * two intent paths and hands it to FaceDetectTask, which calls onFacesDetected when done, so the
 * task and this screen share that object. The progress helpers are static so ActivityLocatePoints
 * can reuse them with its own dialog field. Only the accept button writes the points file, and
 * leaving by back goes through a confirmation dialog.
 */
package com.brirato.faceswap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.khiemvx.apps.swapfacefunny.R;
import com.brirato.vyslib.image.DisplayType;

/**
 * Finds the faces in iin_imfile, shows a box on each, lets the user refine a face in
 * ActivityLocatePoints, and on accept writes iin_ptsfile and returns RESULT_OK.
 */
public class ActivityLocateFaces extends ActivityBase implements PointChangedListener
{
	/**
	 * Request code that lets onActivityResult tell the points screen's reply apart from other
	 * results.
	 */
	private final int REQUEST_POINTS = 7000;
	private ImageView_ZoomPan_WithSingleClick locateImage;
	private ImageWithFaces image = null;
	private FaceDetectTask detectTask = null;
	private ProgressDialog progressDialog = null;
	
	@Override
	protected final int getLayoutId() { return R.layout.activity_locate; }
	
	@Override
	protected final String getActivityName() { return "ActivityLocateFaces"; }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.locateImage = this.findViewById(R.id.locate_image);
		this.locateImage.setDisplayType(DisplayType.EDITOR);
		Intent intent = this.getIntent();
		// Both paths come from the starting intent, and the points path is also where
		// buttonAcceptOnClick writes.
		this.image = new ImageWithFaces(intent.getStringExtra("iin_imfile"), intent.getStringExtra("iin_ptsfile"));
		// The image and the timer are set on the task before execute, so they are in place when it
		// runs.
		this.detectTask = new FaceDetectTask(this);
		this.detectTask.image = this.image;
		this.detectTask.timer = new FaceDetectTimer(this.detectTask);
		this.detectTask.execute();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The zoom view keeps one static listener, so each screen claims it again on resume, and
		// after ActivityLocatePoints closes the taps come back here.
		ImageView_ZoomPan_WithSingleClick.setClickListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// A detection still running is cancelled and the dialog is dismissed, since both belong to
		// this screen and it is going away.
		if (this.detectTask!=null) this.detectTask.cancel(true);
		this.dismissProgress();
		super.onDestroy();
	}
	
	final void showProgress() { this.progressDialog = showProgress(this, this.progressDialog); }
	
	final void dismissProgress() { this.progressDialog = dismissProgress(this.progressDialog); }
	
	static ProgressDialog showProgress(Activity activity, ProgressDialog dialog)
	{
		// Returns the dialog that is already showing instead of opening a second one, so repeated
		// calls never stack dialogs.
		if (dialog!=null && dialog.isShowing()) return dialog;
		dialog = new ProgressDialog(activity);
		dialog.setTitle(activity.getString(R.string.dialog_progress_title_locate));
		dialog.setMessage(activity.getString(R.string.dialog_progress_msg_locate));
		dialog.setIndeterminate(true);
		dialog.show();
		return dialog;
	}
	
	static ProgressDialog dismissProgress(ProgressDialog dialog)
	{
		if (dialog!=null && dialog.isShowing()) dialog.dismiss();
		// Always returns null, so callers can assign the result and drop the reference in one
		// step.
		return null;
	}
	
	/**
	 * Called by FaceDetectTask with the image and its faces; a failed load closes the screen.
	 */
	final void onFacesDetected(ImageWithFaces detected)
	{
		// The finished task is dropped so that onDestroy does not cancel it.
		this.detectTask = null;
		if (detected==null || detected.bitmap==null)
		{
			FaceSwapApp.logEvent(this.tag, "DetectFailed", this);
			this.finish();
			return;
		}
		this.showFaces();
	}
	
	private void showFaces()
	{
		// Boxes are drawn on a mutable ARGB_8888 copy, so they never reach image.bitmap and a
		// redraw after a refinement starts from the clean image.
		Bitmap shown = this.image.bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(shown);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		// Stroke width scales with the image: a 600 px wide image gives 4 px, and a 200 px one
		// gives 1.33, which is raised to 2.
		paint.setStrokeWidth(Math.max(2f, shown.getWidth()/150f));
		paint.setColor(0xFF00E676);
		for (int i=0; i<this.image.faceCount; i++)
		{
			RectF r = this.image.getFaceBounds(i);
			// Bounds are fractions of the image, so each edge is multiplied by the copy's size; a
			// box from 0.25 to 0.5 on a 400 px wide copy spans 100 to 200.
			canvas.drawRect(r.left*shown.getWidth(), r.top*shown.getHeight(), r.right*shown.getWidth(), r.bottom*shown.getHeight(), paint);
		}
		this.locateImage.setImageBitmap(shown);
	}
	
	/**
	 * A tap inside a face box opens that face in ActivityLocatePoints.
	 */
	@Override
	public final void onPointChanged(float x, float y)
	{
		if (this.image==null || this.image.bitmap==null) return;
		// Taps arrive in fractions of the bitmap, the same units as the face bounds, and where
		// boxes overlap the lower face index wins.
		for (int i=0; i<this.image.faceCount; i++)
		{
			if (this.image.getFaceBounds(i).contains(x, y))
			{
				Intent it = new Intent(this, ActivityLocatePoints.class);
				// The image travels as a Parcelable, which carries the paths, size and points but
				// not the bitmaps, so the points screen loads its own region.
				it.putExtra("iin_image", this.image);
				it.putExtra("iin_face", i);
				this.startActivityForResult(it, REQUEST_POINTS);
				return;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==REQUEST_POINTS && resultCode==RESULT_OK && data!=null)
		{
			ImageWithFaces refined = data.getParcelableExtra("iout_image");
			// Copies points by index only up to the smaller of the two face counts, and
			// setFacePoints stores a copy, so nothing stays shared with the returned parcel.
			for (int i=0; i<refined.faceCount && i<this.image.faceCount; i++) this.image.setFacePoints(refined.facePoints[i], i);
			if (this.image.bitmap!=null) this.showFaces();
		}
	}
	
	public void buttonAcceptOnClick(View v)
	{
		// With no faces, the short circuit skips writePoints; a failed write is logged and the
		// screen stays open with no result set.
		if (this.image.faceCount<1 || this.image.writePoints()!=0)
		{
			FaceSwapApp.logEvent(this.tag, "WritePointsFailed", this);
			return;
		}
		// No data is attached, so the caller reads the points from the file just written.
		this.setResult(RESULT_OK);
		this.finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// One listener serves both dialog buttons.
		LocateFacesExitListener listener = new LocateFacesExitListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_exitlocate).setMessage(R.string.dialog_msg_exitlocate)
			.setPositiveButton(R.string.dialog_btn_leave, listener)
			.setNegativeButton(R.string.dialog_btn_cancel, listener);
		builder.create().show();
	}
}
