package pdf.optimize;

/**
 * Represents a combination of settings that can be applied to an individual image on a PDF page. 
 */
public class ImageSetting  implements com.solvalio.f.i_2{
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

	/**
	 * Returns null when the image is not of this setting's mode, so a chain can move on to the
	 * next filter.
	 */
	public com.solvalio.f.b_2 b(com.solvalio.f.k_2 imgInfo) {

		if (!matchesMode(imgInfo))
			return null;

		int width = imgInfo.b(), height = imgInfo.h();
		if (maxDimension != null) {
			int maxDim = maxDimension.intValue();
			// Scales down only, keeping aspect ratio: with a limit of 200 and a 400 by 100 image,
			// the scale is 0.5, so a 400 by 100 size becomes 200 by 50. The size never drops below
			// 1.
			if (imgInfo.i() > maxDim || imgInfo.c() > maxDim) {
				float averageScale = Math.min(maxDim / (float) imgInfo.i(),
						maxDim / (float) imgInfo.c());
				width = (int) Math.max(1, (imgInfo.b() * averageScale + .5));
				height = (int) Math.max(1, (imgInfo.h() * averageScale + .5));
			}
		}

		com.solvalio.f.b_2 result = new com.solvalio.f.b_2(compressionCode.intValue(), colorCode.intValue(),
				width, height);

		// dress it up
		if (quality != null)
			result.b(quality.floatValue());

		return result;
	}

	private boolean matchesMode(com.solvalio.f.k_2 imgInfo) {
		// Images with no width or height never match.
		if (imgInfo.b() <= 0 || imgInfo.h() <= 0)
			return false;
		else if (mode == COLOR_MODE)
			return imgInfo.e();
		else if (mode == GRAY_MODE)
			return imgInfo.k();
		else if (mode == BW_MODE)
			return imgInfo.f();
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
