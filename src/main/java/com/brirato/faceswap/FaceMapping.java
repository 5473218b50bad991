package com.brirato.faceswap;

import java.util.ArrayList;

/**
 * Holds MappingEntry objects. setMapping keeps at most one entry per target pair (targetFace,
 * targetImage).
 */
public final class FaceMapping
{
	ArrayList<MappingEntry> mappings = new ArrayList<MappingEntry>();
	
	public final String serialize()
	{
		String out = "";
		if ((this.mappings==null) || (this.mappings.size()<=0))
			out = "Map:Empty";
		else
		{
			final int maplen = this.mappings.size();
			out = "Map:";
			for (int count=0; count<maplen; count++)
			{
				// Each entry adds "sourceFace,sourceImage,targetFace,targetImage,flipped;", e.g.
				// "Map:0,0,0,1,false;". An empty list gives "Map:Empty".
				out = out + this.mappings.get(count).sourceFace + ",";
				out = out + this.mappings.get(count).sourceImage + ",";
				out = out + this.mappings.get(count).targetFace + ",";
				out = out + this.mappings.get(count).targetImage + ",";
				out = out + this.mappings.get(count).flipped + ";";
			}
		}
		return out;
	}
	
	
	/**
	 * Any entry whose target equals (targetFace, targetImage) is removed first, looping
	 * backwards so removals skip nothing. An unflipped mapping onto itself only clears that
	 * target.
	 */
	public final void setMapping(int sourceFace, int sourceImage, 
		  int targetFace, int targetImage, boolean flipped)
	{
		//purge slot where the source is driven into
		for (int index=this.mappings.size()-1; index>=0; index--)
		{
			if (this.mappings.get(index).targetFace==targetFace &&
			    this.mappings.get(index).targetImage==targetImage)
			    this.mappings.remove(index);
		}
		//specially channel the slot back to itself, nullify the slot
		if (sourceFace==targetFace && sourceImage==targetImage && flipped==false)
			return;
		this.mappings.add(new MappingEntry(this, 
			sourceFace, sourceImage, targetFace, targetImage, flipped));
	}
	
	
	//convert to a flat array, 5 values per mapping, null when empty
	public final int[] toIntArray()
	{
		int[] list = null;
		int length = this.mappings.size();
		if (length<=0) 
			list = null;
		else
		{
			// Entries are five ints each with flipped as 1 or 0. Two entries give length 10, with
			// entry k at k*5..k*5+4.
			list = new int[length*5];
			for (int count=0; count<length; count++)
			{
				//sourceFace, sourceImage, targetFace, targetImage, flipped
				list[count*5 + 0] = this.mappings.get(count).sourceFace;
				list[count*5 + 1] = this.mappings.get(count).sourceImage;
				list[count*5 + 2] = this.mappings.get(count).targetFace;
				list[count*5 + 3] = this.mappings.get(count).targetImage;
				list[count*5 + 4] = this.mappings.get(count).flipped ? 1 : 0;
			}
		}
		return list;
	}
	
	
	/**
	 * Clears the list first. For one face, the calls run (0,0,0,1), (0,1,0,2), (0,2,0,0) when
	 * imagecount is 3. With imagecount 1, the only call maps onto itself, so the list stays empty.
	 * Other face counts leave it empty.
	 */
	public final void initDefault(int facecount, int imagecount)
	{
		int count;
		this.mappings.clear();
		if (facecount==1)
		{
			//shift right -- chained style
			for (count=0; count<imagecount; count++)
				if (count+1<imagecount)
					this.setMapping(0, count, 0, count+1, false);
				else
					this.setMapping(0, count, 0, 0, false);
		}
		else if (facecount==2)
		{
			// Two faces: faces 0 and 1 are swapped in both directions.
			this.setMapping(0, 0, 1, 0, false);
			this.setMapping(1, 0, 0, 0, false);
		}
	}
}
