package com.solvalio.rb.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;
import java.awt.image.DirectColorModel;

/**
 * Converts color values of a color space to RGB, gray and other color representations.
 */
public interface ColorConverter {
	
	/**
	 * The masks place alpha in the top byte, then red, green and blue. This matches the (0xFF <<
	 * 24) | r << 16 | g << 8 | b packing used by the converters.
	 */
	public static final DirectColorModel ARGB_MODEL = new DirectColorModel(32, 0xFF0000, 0xFF00, 0xFF, 0xFF000000);
	/**
	 * A 24-bit model with no alpha. It uses the same red, green and blue masks as ARGB_MODEL.
	 */
	public static final DirectColorModel RGB_MODEL = new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF);
	public static final ColorSpace XYZ_SPACE = ColorSpace.getInstance(ColorSpace.CS_sRGB);
	public static final ColorSpace LINEAR_RGB_SPACE = ColorSpace.getInstance(ColorSpace.CS_CIEXYZ);
	public static final ColorSpace GRAY_SPACE = ColorSpace.getInstance(ColorSpace.CS_GRAY);
	// maximum component values of LINEAR_RGB_SPACE
	public static final float maxRed = LINEAR_RGB_SPACE.getMaxValue(0);
	public static final float maxGreen = LINEAR_RGB_SPACE.getMaxValue(1);
	public static final float maxBlue = LINEAR_RGB_SPACE.getMaxValue(2);	
	
	//some often used values
	public static final int FLAG_NONE = 0;
	/**
	 * Opaque black: alpha 0xFF with zero red, green and blue, which equals 0xFF000000.
	 */
	public static final int BLACK_ARGB = 0xFF << 24;
	/**
	 * These are four-element value arrays in which the last element is 1 for opaque and 0 for
	 * transparent.
	 */
	public static final float[] BLACK_VALUES = new float[] { 0, 0, 0, 1 };
	public static final float[] TRANSPARENT_VALUES = new float[] { 0, 0, 0, 0 };
	public static final float[] WHITE_VALUES = new float[] { 1, 1, 1, 1 };
	/**
	 * These arrays are shared static instances, so writing into them changes the value everywhere
	 * it is used.
	 */
	public static final float[] ZERO_RGB = new float[] { 0, 0, 0 };
	//constants for supported color space names
	public static final String DEVICE_GRAY_NAME = "DeviceGray";
	public static final String DEVICE_RGB_NAME = "DeviceRGB";
	public static final String DEVICE_CMYK_NAME = "DeviceCMYK";
	public static final String CAL_GRAY_NAME = "CalGray";
	public static final String CAL_RGB_NAME = "CalRGB";
	public static final String LAB_NAME = "Lab";
	public static final String ICC_BASED_NAME = "ICCBased";
	public static final String INDEXED_NAME = "Indexed";
	public static final String PATTERN_NAME = "Pattern";
	public static final String SEPARATION_NAME = "Separation";
	public static final String DEVICE_N_NAME = "DeviceN";
	
	/**
	 * Returns true if the converter supports conversion to RGB.
	 */
	public boolean supportsRgb();
	
	/**
	 * Get the RGB rendering for the given input color components.
	 * 
	 * @param components the float[] with the input color components
	 * @return the int with the RGB rendering
	 */
	public int toRgb(float[] components);
	
	/**
	 * Get the CIE 1931 XYZ values for the the given input color components.
	 * 
	 * @param components the float[] with the input color components
	 * @return the float[] with the output XYZ values
	 */
	public float[] toCieXyz(float[] components) throws PDFException;
	
	/**
	 * Get the numbers of components.
	 * 
	 * @return the number of components.
	 */
	public int getNumComponents();
	
	/**
	 * @return the color decoder		
	 */
	public ColorModelBase getColorDecoder();
	
	/**
	 * From the given color components this method will produce an array of gray bytes
	 */
	public void convertToGray(int[] c, int width, int height, int bitsPerSample, byte[] destByteArray, int destOffset) throws PDFException;
	
	/**
	 * From the given color components this method will produce an array of RGB bytes
	 */
	public void convertToRgbBytes(int[] c, int width, int height, int bitsPerSample, byte[] destByteArray, int destOffset) throws PDFException;
	
	/**
	 * From the given color components this method will produce the array of bytes
	 * in the target color space
	 */
	public void convertToSpaceBytes(int[] c, int width, int height, int bitsPerSample, byte[] destByteArray, int destOffset, ColorSpace targetSpace) throws PDFException;
	
	/**
	 * Get the long name of this color space for this ColorConverter
	 */
	public String getName();

	/**
	 * Get the short name of this color space for this ColorConverter
	 */
	public String getShortName();
	
	/**
	 * Get the Java color space that corresponds to this Color Converter
	 * 
	 * @throws PDFException 
	 */
	public ColorSpace getColorSpace() throws PDFException;
	
	/**
	 * Convert the image to byte array
	 * 
	 * @throws PDFException 
	 */
	public void convertImage(int[] decodedData, int width, int height, int bits, byte[] destByteArray, int destOffset,
			boolean imageHasSoftMask) throws PDFException;
	
	/**
	 * This method will produce an int [] of ARGB color values from our 
	 * decoded image data
	 * 
	 * @throws PDFException 
	 */
	void convertToArgb(int[] decodedData, int width, int height, int bits, int[] destIntArray, int destOffset) throws PDFException;
	
	/**
	 * This method will produce an byte [] of RGB color values from our 
	 * decoded image data, leaving one padding byte after each pixel if
	 * havePad is set
	 * 
	 * @throws PDFException 
	 */
	public void convertToRgbBytesWithPad(int[] decodedData, int width, int height, int bits, byte[] destByteArray, int destOffset,
			boolean havePad) throws PDFException;
	
	/**
	 * This returns to default color values of the color space
	 * 
	 * @return float[]
	 */
	public float[] getDefaultColor();

}
