// Stand-in for the maker's vyslib library (not served): one face as three landmarks in image fractions.
package com.brirato.vyslib;

import android.graphics.PointF;
import android.graphics.RectF;

public class FacePoints
{
	// Where the landmarks sit inside a face box, in fractions of the box.
	private static final float EYE_L = 0.3f, EYE_R = 0.7f, EYE_Y = 0.35f, MOUTH_X = 0.5f, MOUTH_Y = 0.75f;

	/** 0 left eye, 1 right eye, 2 mouth; x and y are fractions of the image width and height. */
	public final PointF[] points = new PointF[3];

	public FacePoints()
	{
		this(new float[] { 0.4f, 0.4f, 0.6f, 0.4f, 0.5f, 0.6f });
	}

	public FacePoints(FacePoints other)
	{
		this(other.toArray());
	}

	/** lx, ly, rx, ry, mx, my */
	public FacePoints(float[] v)
	{
		if (v == null || v.length < 6) throw new IllegalArgumentException("need 6 values");
		for (int i = 0; i < 3; i++) points[i] = new PointF(v[2 * i], v[2 * i + 1]);
	}

	public float[] toArray()
	{
		float[] v = new float[6];
		for (int i = 0; i < 3; i++)
		{
			v[2 * i] = points[i].x;
			v[2 * i + 1] = points[i].y;
		}
		return v;
	}

	public void setFromRect(RectF r, int w, int h)
	{
		float bw = r.width(), bh = r.height();
		points[0].set((r.left + EYE_L * bw) / w, (r.top + EYE_Y * bh) / h);
		points[1].set((r.left + EYE_R * bw) / w, (r.top + EYE_Y * bh) / h);
		points[2].set((r.left + MOUTH_X * bw) / w, (r.top + MOUTH_Y * bh) / h);
	}

	/** The box setFromRect was given, in pixels of a w x h image. */
	public RectF getRect(int w, int h)
	{
		float bw = (points[1].x - points[0].x) * w / (EYE_R - EYE_L);
		float eyeY = (points[0].y + points[1].y) * 0.5f * h;
		float bh = (points[2].y * h - eyeY) / (MOUTH_Y - EYE_Y);
		float left = points[0].x * w - EYE_L * bw, top = eyeY - EYE_Y * bh;
		return new RectF(left, top, left + bw, top + bh);
	}
}
