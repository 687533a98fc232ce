/*
 * Holds, for one target pixel along one axis, the source indices it reads, their weights, and the
 * clamped span start..end of source pixels it touches. The constructor chooses by sourceToTarget:
 * above 1 a box covering one or two source pixels, below 1 a filter kernel, and exactly 1 the same
 * index.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.image2.ResampleFilter;

public class ResampleWeights {
	
	/**
	 * Shared by every single-index case, so callers must never modify the weights array.
	 */
	private static final float[] ONE = new float[] {1f};
	
	public int start;
	public int end;
	public int[] indices;
	public float[] weights;

	
	public ResampleWeights(ResampleFilter filter, float sourceToTarget, int pixelIndex, int maxIndex) {
		if (sourceToTarget > 1f) {
			float sourceStart = pixelIndex / sourceToTarget;
			int startCoord = (int) sourceStart;
			
			if (startCoord < maxIndex) {
				float sourceSpan = 1f / sourceToTarget;
				int endCoord = (int) (sourceStart + sourceSpan);
				
				if (startCoord == endCoord) {
					indices = new int[] {startCoord};
					weights = ONE;
					
					start = startCoord;
					end = startCoord;
				} else {
				
					// Splits by where the span crosses an integer. A ratio of 2.5 at pixel 2 gives
					// start 0.8, span 0.4, end 1, and weights 0.5 and 0.5.
					float startWeight = (endCoord - sourceStart) / sourceSpan;
					float endWeight = 1f - startWeight;
					
					indices = new int[] {startCoord, startCoord + 1};
					weights = new float[] {startWeight, endWeight};
					start = startCoord;
					end = startCoord + 1;
				}
			} else {
				indices = new int[] {maxIndex};
				weights = ONE;
				start = maxIndex;
				end = maxIndex;

			}
		} else if (sourceToTarget < 1f) {
			
			
			final float sourceCenter = pixelIndex / sourceToTarget;

			float sourceWidth = filter.getRadius();
			float sourceSpan = sourceWidth / sourceToTarget;

			int minCoord = (int) Math.floor(sourceCenter - sourceSpan);
			if (minCoord < 0 && -minCoord > maxIndex){
				minCoord = -maxIndex;
			}
			int maxCoord = (int) Math.ceil(sourceCenter + sourceSpan);
			if (maxCoord > 2* maxIndex) {
				maxCoord = 2 * maxIndex;
			}

			int[] coords = new int[maxCoord - minCoord + 1];
			float[] scaleValues = new float[coords.length];
			int c = 0;
			float totalValue = 0f;
			
			for (int i = minCoord; i <= maxCoord; i++) {
				float s = filter.weight((sourceCenter - i) * sourceToTarget);
				float v = s * sourceToTarget;

				// mirror coordinates that fall outside the source
				int mirrored = i < 0 ? -i : i;
				
				// Mirrors indices at both edges: with maxIndex 9, -2 maps to 2 and 11 maps to 9 -
				// 2 = 7. The earlier clamps on minCoord and maxCoord keep mirrored values within
				// 0..maxIndex.
				coords[c] = mirrored > maxIndex ? maxIndex - (mirrored - maxIndex) : mirrored;
				scaleValues[c] = v;
				totalValue += v;
				c++;
			}
			
			int newStart = minCoord < 0 ? 0 : minCoord;
			int newEnd = maxCoord > maxIndex ? maxIndex : maxCoord;

			for (int i = 0; i < scaleValues.length; i++) {
				// Normalising makes the weights sum to 1, so flat areas keep their value.
				scaleValues[i] /= totalValue;
			}
			
			this.indices = coords;
			this.weights = scaleValues;
			this.start = newStart;
			this.end = newEnd;
			
		} else {
			indices = new int[] {pixelIndex};
			weights = ONE;
			
			this.start = pixelIndex;
			this.end = pixelIndex;
		}
	}
}
