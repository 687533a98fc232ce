/*
 * Turns decoded image samples, one per int, into 8-bit rasters, packed bytes, RGB, gray or other
 * color-space bytes. Each path first normalizes samples by bit depth, either through a lookup
 * table or shift, or by dividing by 2^bits-1 before passing floats to a ColorConverter. The cached
 * variants also run each sample tuple through a PDF function and memoize results in a ColorCache
 * keyed by the normalized inputs.
 */
package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.rb.function.FunctionEvaluator;
import com.solvalio.rb.function.PDFFunction;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.util.Arrays;

public class ImageConversions {

	/**
	 * Indexed by bits per component; only entries 1, 2 and 4 are filled, each spreading n-bit
	 * values evenly over 0..255, e.g. the 2-bit value 2 maps to 170.
	 */
	public static final int scaleTables[][] = new int[7][];

	static {
		scaleTables[1] = new int[] { 0, 255 };
		scaleTables[2] = new int[] { 0, 85, 170, 255 };
		scaleTables[4] = new int[] { 0, 17, 34, 51, 68, 85, 102, 119, 136, 153, 170, 187, 204, 221, 238, 255 };
	}

	/**
	 * Shared band index arrays for 0 to 5 components, returned by identityIndices without copying,
	 * so callers must not modify them.
	 */
	private static final int indexTables[][] = new int[6][];

	static {
		indexTables[0] = new int[0];
		indexTables[1] = new int[1];
		indexTables[2] = new int[] { 0, 1 };
		indexTables[3] = new int[] { 0, 1, 2 };
		indexTables[4] = new int[] { 0, 1, 2, 3 };
		indexTables[5] = new int[] { 0, 1, 2, 3, 4 };
	}

	public static int[] identityIndices(int numComponents) {
		if (numComponents < indexTables.length) {
			return indexTables[numComponents];
		}

		int[] ret = new int[numComponents];
		for (int i = 0; i < numComponents; i++) {
			ret[i] = i;
		}
		return ret;
	}

	/**
	 * Offset 0 reuses the shared tables; otherwise a new shifted array is built, e.g. offset 4
	 * with 3 components gives 4, 5, 6.
	 */
	public static int[] offsetIndices(int offset, int numComponents) {
		if (offset == 0) {
			return identityIndices(numComponents);
		}

		int[] ret = new int[numComponents];
		for (int i = 0; i < numComponents; i++) {
			ret[i] = i + offset;
		}
		return ret;
	}

	/**
	 * Builds a pixel-interleaved raster with one byte per sample; data must hold
	 * width*height*numComponents entries, and depths above 8 other than 16 throw PDFException.
	 */
	public static Raster createSampleRaster(int[] data, int width, int height, int bitsPerComponent,
			int numComponents) throws PDFException {
		if (bitsPerComponent == 8) {
			byte[] dataBytes = new byte[width * height * numComponents];
			for (int i = 0; i < width * height * numComponents; i++) {
				dataBytes[i] = (byte) data[i];
			}
			return Raster.createRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height,
					numComponents, width * numComponents, identityIndices(numComponents)), new DataBufferByte(
					dataBytes, width * height * numComponents), null);
		} else if (bitsPerComponent < 8) {
			int[] scale = scaleTables[bitsPerComponent];
			byte[] dataBytes = new byte[width * height * numComponents];
			for (int i = 0; i < width * height * numComponents; i++) {
				dataBytes[i] = (byte) scale[data[i]];
			}
			return Raster.createRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height,
					numComponents, width * numComponents, identityIndices(numComponents)), new DataBufferByte(
					dataBytes, width * height * numComponents), null);
		} else if (bitsPerComponent == 16) {
			byte[] dataBytes = new byte[width * height * numComponents];
			for (int i = 0; i < width * height * numComponents; i++) {
				// Keeps only the high byte of each 16-bit sample, e.g. 0x1234 becomes 0x12.
				dataBytes[i] = (byte) (data[i] >> 8);
			}
			return Raster.createRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height,
					numComponents, width * numComponents, identityIndices(numComponents)), new DataBufferByte(
					dataBytes, width * height * numComponents), null);
		}

		throw new PDFException("Unsupported bits per component: " + bitsPerComponent);
	}

	public static void toGrayscale(int[] data, int width, int height, int bitsPerComponent, byte[] dstBytes,
			int dstOffset, int numComponents, ColorConverter converter) {
		float[] comps = new float[numComponents];
		// The divisor maps the top sample value to 1.0, e.g. 255 for 8 bits or 15 for 4 bits.
		float scale = (int) (Math.pow(2, bitsPerComponent) - 1);
		int pos = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				for (int c = 0; c < numComponents; c++) {
					comps[c] = data[pos++] / scale;
				}

				int color = converter.toRgb(comps);
				// Weighted luma of the RGB result, truncated; pure red gives 0.299*255 = 76.2,
				// written as 76.
				dstBytes[dstOffset++] = (byte) (int) (0.299 * ((color >> 16) & 0xff) + 0.587 * ((color >> 8) & 0xff) + 0.114 * (color & 0xff));
			}
		}
	}

	public static void toRgb(int[] data, int width, int height, int bitsPerComponent, byte[] dstBytes, int dstOffset,
			int numComponents, ColorConverter converter) {
		float[] comps = new float[numComponents];
		float scale = (int) (Math.pow(2, bitsPerComponent) - 1);
		int pos = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				for (int c = 0; c < numComponents; c++) {
					comps[c] = data[pos++] / scale;
				}

				int color = converter.toRgb(comps);
				// Three bytes per pixel in red, green, blue order.
				dstBytes[dstOffset++] = (byte) ((color >> 16) & 0xff);
				dstBytes[dstOffset++] = (byte) ((color >> 8) & 0xff);
				dstBytes[dstOffset++] = (byte) (color & 0xff);
			}
		}
	}

	public static void toColorSpace(int[] data, int width, int height, int bitsPerComponent, byte[] dstBytes,
			int dstOffset, ColorSpace space, int numComponents, ColorConverter converter) {
		float[] comps = new float[numComponents];
		float scale = (int) (Math.pow(2, bitsPerComponent) - 1);
		float[] rgb = new float[3];
		int pos = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				for (int c = 0; c < numComponents; c++) {
					comps[c] = data[pos++] / scale;
				}

				int color = converter.toRgb(comps);
				rgb[0] = ((color >> 16) & 0xff) / 255f;
				rgb[1] = ((color >> 8) & 0xff) / 255f;
				rgb[2] = (color & 0xff) / 255f;
				// The target space receives the 8-bit RGB result rescaled to 0..1, and each pixel
				// takes as many bytes as that space has components.
				float[] targetComps = space.fromRGB(rgb);
				for (int c = 0; c < space.getNumComponents(); c++) {
					dstBytes[dstOffset++] = (byte) (int) Math.min(255, targetComps[c] * 255);
				}
			}
		}
	}

	public static void toColorSpaceCached(int[] data, int width, int height, int bitsPerComponent, byte[] dstBytes,
			int dstOffset, int numComponents, ColorConverter converter, PDFFunction function, ColorSpace space) {
		try {
			float[] comps = new float[numComponents];
			float[] rgb = new float[3];
			float[] decodedComps = new float[converter.getNumComponents()];

			// The function maps each normalized input tuple to the converter's components before
			// the RGB step.
			FunctionEvaluator eval = function.createEvaluator();

			float scale = (int) (Math.pow(2, bitsPerComponent) - 1);
			// A fresh 256-entry cache for each call; since store clones its arguments, reusing the
			// comps buffer across pixels leaves cached keys intact.
			ColorCache cache = new ColorCache(256);
			int pos = 0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					for (int c = 0; c < numComponents; c++) {
						comps[c] = data[pos++] / scale;
					}

					float[] targetComps = cache.lookup(comps);
					if (targetComps == null) {
						eval.evaluate(comps, decodedComps);
						int color = converter.toRgb(decodedComps);
						rgb[0] = ((color >> 16) & 0xff) / 255f;
						rgb[1] = ((color >> 8) & 0xff) / 255f;
						rgb[2] = (color & 0xff) / 255f;
						targetComps = space.fromRGB(rgb);
						cache.store(comps, targetComps);
					}

					for (int c = 0; c < space.getNumComponents(); c++) {
						dstBytes[dstOffset++] = (byte) (int) Math.min(255, targetComps[c] * 255);
					}
				}
			}
		} catch (PDFException ex) {
			// On a function failure, width*height*3 bytes starting at the current write position
			// are zeroed.
			Arrays.fill(dstBytes, dstOffset, dstOffset + width * height * 3, (byte) 0);
		}
	}

	/**
	 * Returns samples in about 0..255, in the converter's component order. The caller-supplied
	 * cache is keyed only by the input tuple, so a cache should be shared only among calls with
	 * the same function and converter.
	 */
	public static int[] toSamplesCached(int[] data, int width, int height, int bitsPerComponent, int numComponents,
			PDFFunction function, ColorConverter converter, ColorCache cache) throws PDFException {
		int numColorComponents = converter.getNumComponents();

		float[] comps = new float[numComponents];
		float[] decodedComps = new float[numColorComponents];

		FunctionEvaluator eval = function.createEvaluator();

		float scale = (int) (Math.pow(2, bitsPerComponent) - 1);
		int[] dstData = new int[width * height * numColorComponents];
		int srcIndex = 0;
		int dstIndex = 0;
		// Lab ranges used to normalize the decoded components
		float[] labRange = null;
		if (converter instanceof LabColor) {
			labRange = ((LabColor) converter).getRange();
		}
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				for (int c = 0; c < numComponents; c++) {
					comps[c] = data[srcIndex++] / scale;
				}

				// Hits return values already normalized, skipping both evaluation and the Lab
				// step.
				float[] targetComps = cache.lookup(comps);
				if (targetComps == null) {
					eval.evaluate(comps, decodedComps);
					// Normalize the components to the Lab range
					if (labRange != null) {
						for (int c = 0; c < numColorComponents; c++) {
							// Maps each component from its min/max pair onto 0..1, e.g. 0 in a
							// range of -128..127 becomes 128/255, about 0.502, and finally sample
							// 128.
							decodedComps[c] = (decodedComps[c] - labRange[2 * c])
									/ (labRange[2 * c + 1] - labRange[2 * c]);
						}
					}
					cache.store(comps, decodedComps);
					// The working array is used directly; it is fully read before the next miss
					// overwrites it.
					targetComps = decodedComps;
				}

				for (int c = 0; c < numColorComponents; c++) {
					dstData[dstIndex++] = (int) ((targetComps[c] * 255) + 0.5f);
				}
			}
		}

		return dstData;
	}

	/**
	 * Copies samples to bytes with the same depth handling as createSampleRaster; with
	 * alphaChannel one byte after each pixel is skipped and left untouched, so 3 components take 4
	 * bytes per pixel.
	 */
	public static void packSamples(int[] data, int width, int height, int bitsPerPel, int numComponents,
			byte[] dstBytes, int dstOffset, boolean alphaChannel) throws PDFException {
		if (bitsPerPel == 8) {
			int srcIndex = 0;
			for (int i = 0; i < width * height; i++) {
				for (int bands = 0; bands < numComponents; bands++) {
					dstBytes[dstOffset++] = (byte) data[srcIndex++];
				}
				if (alphaChannel) {
					dstOffset++;
				}
			}
		} else if (bitsPerPel < 8) {
			int srcIndex = 0;
			int[] compScale = scaleTables[bitsPerPel];
			for (int i = 0; i < width * height; i++) {
				for (int bands = 0; bands < numComponents; bands++) {
					dstBytes[dstOffset++] = (byte) compScale[data[srcIndex++]];
				}
				if (alphaChannel) {
					dstOffset++;
				}
			}
		} else if (bitsPerPel == 16) {
			int srcIndex = 0;
			for (int i = 0; i < width * height; i++) {
				for (int bands = 0; bands < numComponents; bands++) {
					dstBytes[dstOffset++] = (byte) (data[srcIndex++] >> 8);
				}
				if (alphaChannel) {
					dstOffset++;
				}
			}
		} else {
			throw new PDFException("Unsupported bits per pixel: " + bitsPerPel);
		}
	}

	public static ICC_Profile fixIccProfile(ICC_Profile iccProfile) {
		// Profiles of other classes, and output profiles whose byte at index 64 is non-zero, are
		// returned unchanged.
		if (iccProfile.getProfileClass() == ICC_Profile.CLASS_OUTPUT) {
			byte[] iccData = iccProfile.getData();
			if (iccData[64] == 0) {
				// Output profile: relabel the device class as a display
				// profile (mntr)
				iccData[12] = 'm';
				iccData[13] = 'n';
				iccData[14] = 't';
				iccData[15] = 'r';

				// A new profile is built from the edited bytes and returned instead of the
				// argument.
				iccProfile = ICC_Profile.getInstance(iccData);
			}
		}
		return iccProfile;
	}
}
