/*
 * Keeps one Matrix that maps bitmap pixels to view pixels. fitImage resets it whenever the bitmap,
 * size or display type changes, and pinch and drag gestures add to it. onSingleTap inverts that
 * same matrix to turn a tap back into bitmap coordinates, so a tap lands on the same image spot
 * however the view is zoomed.
 */
package com.brirato.faceswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.brirato.vyslib.image.DisplayType;
import com.brirato.vyslib.image.drawable.BitmapWrapperDrawable;

/**
 * Shows a bitmap fitted to the view, with pinch zoom and drag pan. A single tap reports the point
 * in fractions of the bitmap to the static listener, or (-99999f, -99999f) outside it.
 */
public class ImageView_ZoomPan_WithSingleClick extends ImageView
{
	/**
	 * Static, so a single listener serves every instance, and the last screen to call
	 * setClickListener receives the taps.
	 */
	static PointChangedListener listener = null;
	
	public static void setClickListener(PointChangedListener l) { listener = l; }
	public static void clearClickListener() { listener = null; }
	
	private final Matrix matrix = new Matrix();
	private DisplayType displayType = DisplayType.EDITOR;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	
	public ImageView_ZoomPan_WithSingleClick(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setScaleType(ScaleType.MATRIX);
		this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector d)
			{
				// Scale accumulates around the pinch centre, so the point under the fingers stays
				// where it is.
				matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				// The distances are the previous position minus the current one, so negating them
				// moves the image along with the finger.
				matrix.postTranslate(-dx, -dy);
				setImageMatrix(matrix);
				return true;
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				onSingleTap(e.getX(), e.getY());
				return true;
			}
		});
	}
	
	public final void setDisplayType(DisplayType type)
	{
		this.displayType = type;
		this.fitImage();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		this.setImageDrawable(bm==null ? null : new BitmapWrapperDrawable(this.getResources(), bm));
		this.fitImage();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		this.fitImage();
	}
	
	/**
	 * The EDITOR display fits the whole image in the view, centred.
	 */
	private void fitImage()
	{
		Drawable d = this.getDrawable();
		// There is nothing to fit before layout gives the view a size, and onSizeChanged calls
		// again once it does; display types other than EDITOR keep their current matrix.
		if (d==null || this.getWidth()<=0 || this.getHeight()<=0 || this.displayType!=DisplayType.EDITOR) return;
		// Scales evenly and centres: a 300x400 bitmap in a 600x600 view scales by 1.5 to 450x600
		// and sits 75 px from the left.
		this.matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, this.getWidth(), this.getHeight()), Matrix.ScaleToFit.CENTER);
		this.setImageMatrix(this.matrix);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		this.scaleDetector.onTouchEvent(event);
		this.gestureDetector.onTouchEvent(event);
		return true;
	}
	
	final void onSingleTap(float x, float y)
	{
		Drawable d = this.getDrawable();
		if (listener==null || d==null) return;
		Matrix inverse = new Matrix();
		// The inverse maps view pixels to bitmap pixels: in the 600x600 example a tap at (300,
		// 300) becomes (150, 200), which gives fractions (0.5, 0.5).
		this.matrix.invert(inverse);
		float[] pt = {x, y};
		inverse.mapPoints(pt);
		float fx = pt[0] / d.getIntrinsicWidth(), fy = pt[1] / d.getIntrinsicHeight();
		// Taps on the empty bands around the image report the outside marker instead of a
		// fraction.
		if (fx<0 || fx>1 || fy<0 || fy>1) listener.onPointChanged(-99999f, -99999f);
		else listener.onPointChanged(fx, fy);
	}
}
