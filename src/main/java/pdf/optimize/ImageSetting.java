/*
 * Turns one stored combination of mode, size cap, color code, compression code and quality into
 * output options for images whose kind matches the mode. createOptions first filters with
 * matchesMode, then shrinks the size when either resolution exceeds the cap. It returns null for
 * images it does not handle, so a chain can try the next factory.
 */
package pdf.optimize;

/**
 * Represents a combination of settings that can be applied to an individual image on a PDF page. 
 */
public class ImageSetting  implements com.solvalio.optimizer.ImageOptionsFactory{
	// image modes
	public static int COLOR_MODE = 1;

	public static int GRAY_MODE = 2;

	public static int BW_MODE = 3;

	private int mode;

	private Integer maxDimension;

	private Integer colorCode = new Integer(0);

	private Integer compressionCode = new Integer(0);

	private Double quality;

	public ImageSetting(int aMode, Integer aIMaxDimension, Integer aColorCode,
			Integer aCompCode, Double aQuality) {
		mode = aMode;
		maxDimension = aIMaxDimension;
		colorCode = aColorCode;
		compressionCode = aCompCode;
		quality = aQuality;
	}

	public com.solvalio.optimizer.ImageOutputOptions createOptions(com.solvalio.optimizer.ImageInfo imgInfo) {

		if (!matchesMode(imgInfo))
			return null;

		int width = imgInfo.getWidth(), height = imgInfo.getHeight();
		if (maxDimension != null) {
			int maxDim = maxDimension.intValue();
			// Scaling uses the smaller of the two ratios, so both resolutions end at or below the
			// cap; a ratio of 0.5 turns a 1000-pixel width into 500 (500.5 truncates to 500), and
			// Math.max keeps each side at least 1.
			if (imgInfo.getHorizontalResolution() > maxDim || imgInfo.getVerticalResolution() > maxDim) {
				float averageScale = Math.min(maxDim / imgInfo.getHorizontalResolution(),
						maxDim / imgInfo.getVerticalResolution());
				width = (int) Math.max(1, (imgInfo.getWidth() * averageScale + .5));
				height = (int) Math.max(1, (imgInfo.getHeight() * averageScale + .5));
			}
		}

		com.solvalio.optimizer.ImageOutputOptions result = new com.solvalio.optimizer.ImageOutputOptions(compressionCode.intValue(), colorCode.intValue(),
				width, height);

		// dress it up
		if (quality != null)
			result.setQuality(quality.floatValue());

		return result;
	}

	private boolean matchesMode(com.solvalio.optimizer.ImageInfo imgInfo) {
		// Images with a zero or negative size never match; a mode other than the three constants
		// matches every other image.
		if (imgInfo.getWidth() <= 0 || imgInfo.getHeight() <= 0)
			return false;
		else if (mode == COLOR_MODE)
			return imgInfo.isColor();
		else if (mode == GRAY_MODE)
			return imgInfo.isGray();
		else if (mode == BW_MODE)
			return imgInfo.isBw();
		return true;
	}
	
	public int getMode() {
		return mode;
	}

	public Integer getMaxDimension() {
		return maxDimension;
	}

	public Integer getColorCode() {
		return colorCode;
	}

	public Integer getCompressionCode() {
		return compressionCode;
	}

	public Double getQuality() {
		return quality;
	}

}
