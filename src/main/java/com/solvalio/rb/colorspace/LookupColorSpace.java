/*
 * Maps single-component palette indices to colors in two ways. The IndexColorModel answers toRgb,
 * gray, RGB-byte and target-space conversion directly. The raw lookup table holds the base
 * converter's component bytes for each entry; it is expanded per pixel into base-space samples
 * that toCieXyz, convertToArgb, convertToRgbBytesWithPad and convertImage hand to the base
 * converter. setMaskRange swaps in a new color model with transparency, so only the color-model
 * paths see the mask. The image conversion methods clamp indices above the last entry to that
 * entry.
 */
package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;
import java.awt.image.IndexColorModel;

public class LookupColorSpace extends ComponentColorSpace {

	/**
	 * Replaced by setMaskRange, so readers must not cache it across a mask change.
	 */
	private IndexColorModel colorModel;
	private ColorConverter baseSpace;
	/**
	 * Packed palette: entry i occupies bytes i*nc through i*nc+nc-1, where nc is the base
	 * converter's component count.
	 */
	private byte[] lookupTable;
	
	public LookupColorSpace(IndexColorModel colorModel, ColorConverter baseSpace, byte[] lookupTable) {
		this.colorModel = colorModel;
		this.baseSpace = baseSpace;
		this.lookupTable = lookupTable;
	}

	@Override
	public String getName() {
		return "Indexed";
	}

	@Override
	public String getShortName() {
		return "Indexed";
	}

	@Override
	public int toRgb(float[] components) {
		// Truncates the float index; getRGB returns packed ARGB, so alpha set by setMaskRange
		// shows up here.
		return colorModel.getRGB((int) components[0]);
	}

	@Override
	public float[] toCieXyz(float[] components) throws PDFException {
		int nc = baseSpace.getNumComponents();
		float[] cc = new float[nc];
		int idx = (int) components[0];
		// Turns the index into a byte offset, e.g. index 5 with a 3-component base starts at byte
		// 15, and a stored 255 becomes 1.0.
		idx *= nc;
		
		for (int i = 0; i < nc; ++i){
			cc[i] = (lookupTable[idx + i] & 0xff) / 255f;
		}
		
		return  baseSpace.toCieXyz(cc);
	}

	
	/**
	 *@see com.solvalio.rb.colorspace.ColorConverter#getNumComponents()
	 */
	@Override
	public int getNumComponents() {
		// The single component is the palette index.
		return 1;
	}

	public IndexColorModel getColorModel() {
		return colorModel;
	}

	public int[] getRgbTable() {
		// Fixed at 256 slots; getRGBs fills the first getMapSize() entries and leaves the rest 0.
		int[] rgbs = new int[256];
		colorModel.getRGBs(rgbs);
		return rgbs;
	}
	/**
	 * Makes the indices from mlo to mhi transparent, or marks mlo as the
	 * transparent pixel when both are equal.
	 * @param mlo
	 * @param mhi
	 */
	public void setMaskRange(int mlo, int mhi) {
		int mapSize = colorModel.getMapSize();
		
		byte[] red = new byte[mapSize];
		byte[] green = new byte[mapSize];
		byte[] blue = new byte[mapSize];
		
		colorModel.getReds(red);
		colorModel.getGreens(green);
		colorModel.getBlues(blue);
		
		// Unequal bounds build a per-entry alpha channel with mlo..mhi inclusive fully
		// transparent, e.g. 2..4 clears entries 2, 3 and 4; equal bounds use the constructor's
		// single transparent index instead.
		if (mlo != mhi){ // Different values.
			// Here we create the alpha channel.
			byte[] alpha = new byte[colorModel.getMapSize()];
			for (int k = 0; k < mapSize; k++){
				if (k < mlo || k > mhi)
					alpha[k] = (byte)255;
				else
					alpha[k] = 0;
			}
			
			// Keeps the old bit size, read from component 0, and the same map size, so pixel
			// indices stay valid.
			colorModel = new IndexColorModel(colorModel.getComponentSize(0), mapSize, red, green, blue, alpha);
		}else
			colorModel = new IndexColorModel(colorModel.getComponentSize(0), mapSize, red, green, blue, mlo);

		
	}

	public ColorConverter getBaseSpace() {
		return baseSpace;
	}
	
	@Override
	public ColorConverter getDelegate() {
		return baseSpace;
	}

	public byte[] getLookupTable() {
		return lookupTable;
	}

	/**
	 *@see com.solvalio.rb.colorspace.ColorConverter#getColorSpace()
	 */
	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return baseSpace.getColorSpace();
	}
	
	private int[] expandIndices(int[] indices, int width, int height){
		int nc = baseSpace.getNumComponents();
		int[] buffer = new int[width * height * nc];
		// Highest usable entry, e.g. a 768-byte table with 3 components gives 255.
		int maxIndex = lookupTable.length / nc - 1;
		
		int sourceIdx = 0;
		int targetIdx = 0;
		
		for (int h = 0; h < height; h++){
			for (int w = 0; w < width; w++){				
				int rd = indices[sourceIdx++];
				if (rd > maxIndex)
					rd = maxIndex;
				// From here on rd is a byte offset into the table, advanced once per component.
				rd *= nc;
				for (int c = 0; c < nc; c++){
					// The mask yields unsigned 0..255 values.
					buffer[targetIdx++] = lookupTable[rd++] & 0xff;
				}
			}
		}
		
		return buffer;

	}

	/**
	 *@see com.solvalio.rb.colorspace.ColorConverter#convertToArgb(int[], int, int, int, int[], int)
	 */
	@Override
	public void convertToArgb(int[] indices, int imageWidth, int imageHeight, int bitsPerComponent, int[] dataBuffer, int srcOffset) throws PDFException {
		int[] expandedBuffer = expandIndices(indices, imageWidth, imageHeight);
		// bitsPerComponent is not passed on because the expanded buffer holds nc values of 0..255
		// per pixel, not packed indices.
		baseSpace.convertToArgb(expandedBuffer, imageWidth, imageHeight, 8, dataBuffer, srcOffset); // Assume 8-bit image here.
	}

	/**
	 *@see com.solvalio.rb.colorspace.ColorConverter#convertToRgbBytesWithPad(int[],
	 *      int, int, int, byte[], int, boolean)
	 */
	@Override
	public void convertToRgbBytesWithPad(int[] indices, int imageWidth, int imageHeight, int bitsPerComponent, byte[] dataBuffer, int srcOffset, boolean padRow) throws PDFException {
		int[] expandedBuffer = expandIndices(indices, imageWidth, imageHeight);
		baseSpace.convertToRgbBytesWithPad(expandedBuffer, imageWidth, imageHeight, 8, dataBuffer, srcOffset, padRow); // Assume 8-bit image here.
	}

	/* (non-Javadoc)
	 * @see com.solvalio.rb.colorspace.ColorConverter#convertImage(int[], int, int, int, byte[], int, boolean)
	 */
	@Override
	public void convertImage(int[] indices, int imageWidth, int imageHeight, int bitsPerComponent, byte[] argbData, int srcOffset, boolean hasAlpha) throws PDFException {
		int[] expandedBuffer = expandIndices(indices, imageWidth, imageHeight);
		baseSpace.convertImage(expandedBuffer, imageWidth, imageHeight, 8, argbData, srcOffset, hasAlpha); // Assume 8-bit image here.
	}
		
	@Override
	public void convertToGray(int[] indices, int imageWidth, int imageHeight, int bitsPerComponent, byte[] dataBuffer, int srcOffset) {
		// Reads colors from the color model, not the lookup table, writing one byte per pixel
		// starting at srcOffset.
		int mapSize = colorModel.getMapSize();
		int maxSize = mapSize - 1;
		
		byte[] reds = new byte[mapSize];
		byte[] greens = new byte[mapSize];
		byte[] blues = new byte[mapSize];
		
		colorModel.getReds(reds);
		colorModel.getGreens(greens);
		colorModel.getBlues(blues);
				
		int srcIdx = 0;
		int dstIdx = srcOffset;
		
		for (int y = 0; y < imageHeight; y++){
			for (int x = 0; x < imageWidth; x++, dstIdx++){
				
				int index = indices[srcIdx++];

				if (index > maxSize)
					index = maxSize;

				int r = reds[index] & 0xff;
				int g = greens[index] & 0xff;
				int b = blues[index] & 0xff;
				
				// Weighted luma, e.g. pure red (255, 0, 0) gives 76.
				int grey = (int)(0.299 * r + 0.587 * g + 0.114 * b);
				dataBuffer[dstIdx] = (byte)grey;
			}
		}
	}

	@Override
	public void convertToRgbBytes(int[] indices, int imageWidth, int imageHeight, int bitsPerComponent, byte[] dataBuffer, int srcOffset) {
		int mapSize = colorModel.getMapSize();
		int maxSize = mapSize - 1;
		
		byte[] reds = new byte[mapSize];
		byte[] greens = new byte[mapSize];
		byte[] blues = new byte[mapSize];
		
		colorModel.getReds(reds);
		colorModel.getGreens(greens);
		colorModel.getBlues(blues);
				
		int srcIdx = 0;
		int dstIdx = srcOffset;
		
		for (int y = 0; y < imageHeight; y++){
			for (int x = 0; x < imageWidth; x++){
				
				int index = indices[srcIdx++];

				if (index > maxSize)
					index = maxSize;

				// Three bytes per pixel, copied straight from the color model with no alpha.
				dataBuffer[dstIdx++] = reds[index];
				dataBuffer[dstIdx++] = greens[index];
				dataBuffer[dstIdx++] = blues[index];				
			}
		}
	}

	@Override
	public void convertToSpaceBytes(int[] indices, int imageWidth, int imageHeight, int bitsPerComponent, byte[] dataBuffer, int srcOffset, ColorSpace targetCs) {
		int mapSize = colorModel.getMapSize();
		int maxSize = mapSize - 1;
		
		byte[] reds = new byte[mapSize];
		byte[] greens = new byte[mapSize];
		byte[] blues = new byte[mapSize];
		
		colorModel.getReds(reds);
		colorModel.getGreens(greens);
		colorModel.getBlues(blues);
		
		float[] cc = new float[3];		
		int srcIdx = 0;
		int dstIdx = srcOffset;
		
		for (int y = 0; y < imageHeight; y++){
			for (int x = 0; x < imageWidth; x++){
				
				int index = indices[srcIdx++];

				if (index > maxSize)
					index = maxSize;

				cc[0] = (reds[index] & 0xff) / 255f;
				cc[1] = (greens[index] & 0xff) / 255f;
				cc[2] = (blues[index] & 0xff) / 255f;
				
				// The target space converts normalized RGB; the loop writes as many bytes per
				// pixel as it has components.
				float[] oc = targetCs.fromRGB(cc);
				for (int k = 0; k < targetCs.getNumComponents(); k++){
					// Only values above 255 are clamped.
					dataBuffer[dstIdx++] = (byte)Math.min(255, oc[k] * 255f);
				}
			}
		}
	}
	
	/**
	 * Index 0 is the default color; the same array is shared by every instance and returned
	 * unchanged.
	 */
	private final static float[] defaultRange = new float[]{0};
	public float[] getDefaultColor(){
		return defaultRange;
	}
}
