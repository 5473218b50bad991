package com.brirato.faceswap;

/**
 * One face mapping: the source face (face index, image index) is drawn onto the target face,
 * mirrored when flipped is set.
 */
final class MappingEntry
	{
		final FaceMapping owner;
		final int sourceFace, sourceImage, targetFace, targetImage;
		final boolean flipped;
		
		MappingEntry(FaceMapping owner, int sourceFace, int sourceImage, int targetFace, int targetImage, boolean flipped)
		{
			this.owner = owner;
			this.sourceFace = sourceFace;
			this.sourceImage = sourceImage;
			this.targetFace = targetFace;
			this.targetImage = targetImage;
			this.flipped = flipped;
		}
	}
