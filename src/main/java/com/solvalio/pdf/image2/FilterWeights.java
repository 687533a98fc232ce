/*
 * Computes, for one output position along an axis, the source indices and weights that a
 * resampling filter contributes; createTables builds one instance per output position. With ratio
 * below 1 (shrinking) the support widens by 1/ratio and the weights are normalized to sum to one;
 * otherwise fillWeightsAt samples the kernel at its own radius without normalizing. Taps outside
 * 0..size-1 are mirrored back across the edge.
 */
package com.solvalio.pdf.image2;

public class FilterWeights {
	public int count = 0;
	public int first;
	public int last;
	public int []indices;
	public float []weights;
	
	public FilterWeights(int maxWeight) {
		indices = new int[maxWeight];
		weights = new float[maxWeight];
	}
	
	public void fillWeights(int startPos, float ratio, int size, ResampleFilter filter) {
		float radius = filter.getRadius();
		float I_ratio = 1.0f / ratio;
		radius /= ratio;
		float center = startPos / ratio;
		
		// Example: ratio 0.5, radius 1 and startPos 3 give center 6, radius 2 and taps 4 through
		// 8.
		int left = (int)Math.floor(center - radius);
		int right = (int)Math.ceil(center + radius);
		last = Math.min(right, size);
		first = Math.max(left, 0);
		
		float total = 0;
		for (int i = left; i <= right; ++i) {
			// Distance and weight are both multiplied by ratio, which stretches the kernel over
			// 1/ratio source pixels; the scale on the weight cancels in the normalization.
			float value = filter.weight((center - i) / I_ratio) / I_ratio;
			if (value == 0.0f)
				continue;
			
			int p = i;
			// Mirroring: -2 becomes 2, and with size 10 index 11 becomes 8.
			if (p < 0) {
				p = -p;
			} else if (p >= size) {
				p = (size - p) + size - 1;
			}
			
			// A tap that is still outside after mirroring keeps its slot but gets weight zero.
			if (p < 0 || p >= size)
				value = 0;
			
			total += value;
			indices[count] = p;
			weights[count] = value;
			++count;
		}
		
		// Normalizing makes the stored weights sum to one, so flat regions keep their value.
		for (int i = 0; i < count; ++i) 
			weights[i] /= total;
	}
	
	// Like fillWeights, but the normalizing total also counts weights of samples outside the image
	public void fillWeightsUnclamped(int startPos, float ratio, int size, ResampleFilter filter, boolean allowEmpty) {
		float radius = filter.getRadius();
		float I_ratio = 1.0f / ratio;
		radius /= ratio;
		float center = startPos / ratio;
		
		int left = (int)Math.floor(center - radius);
		int right = (int)Math.ceil(center + radius);
		last = Math.min(right, size);
		first = Math.max(left, 0);
		
		float total = 0;
		for (int i = left; i <= right; ++i) {
			float value = filter.weight((center - i) / I_ratio) / I_ratio;
			// Because they are summed here, before out-of-range taps are zeroed, those weights
			// push the stored sum below one near such edges.
			total += value;
			if (value == 0.0f)
				continue;
			
			int p = i;
			if (p < 0) {
				p = -p;
			} else if (p >= size) {
				p = (size - p) + size - 1;
			}
			
			if (p < 0 || p >= size)
				value = 0;
			
			indices[count] = p;
			weights[count] = value;
			++count;
		}
		
		for (int i = 0; i < count; ++i) 
			weights[i] /= total;
	}
	
	public void fillWeightsAt(int startPos, float ratio, ResampleFilter filter, int size) {
		float center = startPos / ratio;
		
		int left = (int)Math.floor(center - filter.getRadius());
		int right = (int)Math.ceil(center + filter.getRadius());
		last = Math.min(right, size);
		first = Math.max(left, 0);
		
		for (int i = left; i <= right; ++i) {
			float value = filter.weight(center - i);
			
			if (value == 0.0f)
				continue;
			
			int p = i;
			if (p < 0) {
				p = -p;
			} else if (p >= size) {
				p = (size - p) + size - 1;
			}
			
			if (p < 0 || p >= size)
				value = 0;
			
			indices[count] = p;
			weights[count] = value;
			++count;
		}
	}
	
	public static FilterWeights[] createTables(float ratio, int start, int count, int size, ResampleFilter filter) {
		FilterWeights []ret = new FilterWeights[count];
		float radius = filter.getRadius();
		
		// Assumes all destination pixel will have radius * 2 + 1
		// Eliminates the need to worry about array growth
		if (ratio < 1.0f) {
			// Example: radius 2 and ratio 0.25 leave room for 17 taps.
			int max = (int)((radius / ratio) * 2.0f + 1.0f);
			for (int i = 0; i < count; ++i) {
				ret[i] = new FilterWeights(max);
				ret[i].fillWeights(i + start, ratio, size, filter);
			}
		} else {
			int max = (int)(radius * 2.0f + 1.0f);
			for (int i = 0; i < count; ++i) {
				ret[i] = new FilterWeights(max);
				// Passes i + start, as the downscaling branch does.
				ret[i].fillWeightsAt(i + start, ratio, filter, size);
			}
		}
		
		return ret;
	}
}
