package com.brirato.faceswap;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.brirato.vyslib.BitmapLoader;
import com.brirato.vyslib.BitmapResult;
import com.brirato.vyslib.FacePoints;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * An image file and its points file: up to 6 faces, each three points (left eye, right eye,
 * mouth) in fractions of the image. The points file holds one line per face, "x y" per point.
 */
public final class ImageWithFaces implements Parcelable
{
	public static final Parcelable.Creator CREATOR = new ImageWithFacesCreator();
	static final int MAX_FACES = 6;
	
	String imageSource;
	String pointsSource;
	Bitmap bitmap = null;
	Bitmap thumbnail = null;
	Bitmap[] faceThumbnails = new Bitmap[MAX_FACES];
	FacePoints[] facePoints = new FacePoints[MAX_FACES];
	int faceCount = 0;
	int width = 0, height = 0;
	
	public ImageWithFaces(String pointsSource)
	{
		this(null, pointsSource);
	}
	
	public ImageWithFaces(String imageSource, String pointsSource)
	{
		this.imageSource = imageSource;
		this.pointsSource = pointsSource;
	}
	
	ImageWithFaces(Parcel in)
	{
		this(in.readString(), in.readString());
		this.faceCount = in.readInt();
		this.width = in.readInt();
		this.height = in.readInt();
		float[] points = in.createFloatArray();
		for (int i=0; i<this.faceCount; i++) this.facePoints[i] = new FacePoints(java.util.Arrays.copyOfRange(points, i*6, i*6+6));
	}
	
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this.imageSource);
		out.writeString(this.pointsSource);
		out.writeInt(this.faceCount);
		out.writeInt(this.width);
		out.writeInt(this.height);
		out.writeFloatArray(this.getPointsArray());
	}
	
	/**
	 * Reads the points file: 0 on success, 1 no file, 2 no face in it, 3 a malformed line.
	 */
	final int readPoints()
	{
		int count = 0;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(this.pointsSource));
			try
			{
				String line;
				while ((line = reader.readLine())!=null && count<MAX_FACES)
				{
					line = line.trim();
					if (line.isEmpty()) continue;
					String[] parts = line.split("\\s+");
					if (parts.length!=6) return 3;
					float[] values = new float[6];
					for (int i=0; i<6; i++) values[i] = Float.parseFloat(parts[i]);
					this.facePoints[count++] = new FacePoints(values);
				}
			}
			finally { reader.close(); }
		}
		catch (NumberFormatException e) { return 3; }
		catch (IOException e) { return 1; }
		if (count==0) return 2;
		this.faceCount = count;
		return 0;
	}
	
	/**
	 * Writes the points file from the faces held: 0 on success, 1 when it can't be written.
	 */
	final int writePoints()
	{
		try
		{
			FileWriter writer = new FileWriter(this.pointsSource);
			try
			{
				for (int i=0; i<this.faceCount; i++)
				{
					float[] v = this.facePoints[i].toArray();
					writer.write(v[0] + " " + v[1] + " " + v[2] + " " + v[3] + " " + v[4] + " " + v[5] + "\n");
				}
			}
			finally { writer.close(); }
		}
		catch (IOException e) { return 1; }
		return 0;
	}
	
	/**
	 * Decodes the image at most at pixelBudget pixels and maxBytes bytes. 1000 is success.
	 */
	final int loadBitmap(int pixelBudget, int maxBytes, Bitmap.Config config, boolean mutable)
	{
		BitmapResult result = BitmapLoader.loadRegion(this.imageSource, null, pixelBudget, maxBytes, null, Boolean.valueOf(mutable), config);
		if (result.status==1000)
		{
			this.bitmap = result.bitmap;
			this.width = this.bitmap.getWidth();
			this.height = this.bitmap.getHeight();
		}
		return result.status;
	}
	
	final boolean isLoaded()
	{
		return this.bitmap!=null && !this.bitmap.isRecycled();
	}
	
	/**
	 * Makes a small thumbnail of the whole image and one crop per face: 0 on success.
	 */
	final int loadThumbnail()
	{
		if (!this.isLoaded()) return 1;
		float scale = 128f / Math.max(this.width, this.height);
		this.thumbnail = Bitmap.createScaledBitmap(this.bitmap, Math.max(1, (int)(this.width*scale)), Math.max(1, (int)(this.height*scale)), true);
		for (int i=0; i<this.faceCount; i++)
		{
			RectF f = this.getFaceBounds(i);
			Rect r = new Rect((int)(f.left*this.width), (int)(f.top*this.height), (int)(f.right*this.width), (int)(f.bottom*this.height));
			if (!r.intersect(0, 0, this.width, this.height) || r.isEmpty()) return 2;
			this.faceThumbnails[i] = Bitmap.createBitmap(this.bitmap, r.left, r.top, r.width(), r.height());
		}
		return 0;
	}
	
	final float[] getPointsArray()
	{
		float[] points = new float[this.faceCount*6];
		for (int i=0; i<this.faceCount; i++) System.arraycopy(this.facePoints[i].toArray(), 0, points, i*6, 6);
		return points;
	}
	
	/**
	 * The face's box in fractions of the image, as a new RectF.
	 */
	final RectF getFaceBounds(int face)
	{
		return this.facePoints[face].getRect(1, 1);
	}
	
	final void setFacePoints(FacePoints points, int face)
	{
		this.facePoints[face] = new FacePoints(points);
	}
	
	/**
	 * Frees the bitmaps; the next loadBitmap and loadThumbnail rebuild them.
	 */
	final void recycle()
	{
		if (this.bitmap!=null) this.bitmap.recycle();
		if (this.thumbnail!=null) this.thumbnail.recycle();
		for (int i=0; i<MAX_FACES; i++)
			if (this.faceThumbnails[i]!=null) this.faceThumbnails[i].recycle();
		this.bitmap = null;
		this.thumbnail = null;
		this.faceThumbnails = new Bitmap[MAX_FACES];
	}
}
