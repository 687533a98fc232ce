/*
 * Unlike ThresholdScaler, this factory always returns options, with compression 1 and the given
 * quality, even when no resize happens.
 */
package com.solvalio.resize;

import com.solvalio.optimizer.ImageOptionsFactory;
import com.solvalio.optimizer.ImageInfo;
import com.solvalio.optimizer.ImageOutputOptions;

// downscales the image when its resolution exceeds the set maximum
public class MaxDimensionScaler implements ImageOptionsFactory {
    private final static double roundingOffset = 0.5;
    private final int maxSize;
    private final float quality;

    public MaxDimensionScaler(int maxSize, float quality) {
        this.maxSize = maxSize;
        this.quality = quality;
    }

    @Override
    public ImageOutputOptions createOptions(final ImageInfo pi) {
        final ImageOutputOptions sr = new ImageOutputOptions(0, 0, pi.getWidth(), pi.getHeight());
        sr.setCompression(1);
        sr.setQuality(quality);
        // Either axis over the limit triggers the resize, and scr takes the tighter of the two
        // ratios. If scr comes out as 0.5, a 2000×1001 image becomes 1000×501, since 500.5 plus
        // roundingOffset truncates to 501.
        if (pi.getHorizontalResolution() > maxSize || pi.getVerticalResolution() > maxSize) {
            final float scr = Math.min(maxSize / pi.getHorizontalResolution(), maxSize / pi.getVerticalResolution());
            final int bw = (int) ((pi.getWidth() * scr) + roundingOffset);
            final int bh = (int) ((pi.getHeight() * scr) + roundingOffset);
            sr.setWidth(bw);
            sr.setHeight(bh);
        }
        return sr;
    }
}
