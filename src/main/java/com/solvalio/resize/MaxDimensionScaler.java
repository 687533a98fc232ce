package com.solvalio.resize;

import com.solvalio.optimizer.ImageScaler;
import com.solvalio.optimizer.ProgressDialog;
import com.solvalio.optimizer.ScaleResult;

// downscales the image when its resolution exceeds the set maximum
public class MaxDimensionScaler implements ImageScaler {
    private final static double roundingOffset = 0.5;
    private final int maxSize;
    private final float quality;

    public MaxDimensionScaler(int maxSize, float quality) {
        this.maxSize = maxSize;
        this.quality = quality;
    }

    @Override
    public ScaleResult apply(final ProgressDialog pi) {
        // The result always keeps the full size and quality; the size is reduced only when a dpi
        // value is over the limit.
        final ScaleResult sr = new ScaleResult(0, 0, pi.getPixelWidth(), pi.getPixelHeight());
        sr.setCompression(1);
        sr.setQuality(quality);
        if (pi.getHorizontalDpi() > maxSize || pi.getVerticalDpi() > maxSize) {
            // Scales both axes by the same factor so the aspect ratio holds; adding 0.5 rounds to
            // the nearest pixel.
            final float scr = Math.min(maxSize / pi.getHorizontalDpi(), maxSize / pi.getVerticalDpi());
            final int bw = (int) ((pi.getPixelWidth() * scr) + roundingOffset);
            final int bh = (int) ((pi.getPixelHeight() * scr) + roundingOffset);
            sr.setWidth(bw);
            sr.setHeight(bh);
        }
        return sr;
    }
}
