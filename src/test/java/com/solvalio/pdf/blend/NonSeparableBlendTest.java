/*
 * Checks the non-separable blend modes on single RGB triples and then runs a BlendComposite
 * context over one pixel. blendRgb takes the source colour, then the backdrop, and writes the
 * blended colour into the third array. Luminosity weighs red, green and blue by 0.3, 0.59 and
 * 0.11.
 */
package com.solvalio.pdf.blend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NonSeparableBlendTest {

    @Test
    void luminosityTakesTheSourceLuminosityAndKeepsTheBackdropHue() {
        float[] result = new float[3];
        new LuminosityBlend().blendRgb(new float[] { 0.5f, 0.5f, 0.5f }, new float[] { 0.2f, 0.4f, 0.6f }, result);
        // backdrop luminosity 0.362 is raised by 0.138 on every channel
        assertArrayEquals(new float[] { 0.338f, 0.538f, 0.738f }, result, 1e-5f);
    }

    @Test
    void saturationOfAGraySourceTurnsTheBackdropGrayAtItsLuminosity() {
        float[] result = new float[3];
        new SaturationBlend().blendRgb(new float[] { 0.5f, 0.5f, 0.5f }, new float[] { 0.2f, 0.4f, 0.6f }, result);
        // A gray source has saturation 0, so the backdrop's channels collapse to one value, which
        // is then lifted to the backdrop luminosity.
        assertArrayEquals(new float[] { 0.362f, 0.362f, 0.362f }, result, 1e-5f);
    }

    @Test
    void luminosityOutOfGamutIsClippedKeepingTheLuminosity() {
        float[] result = new float[3];
        // Red has luminosity 0.3, so adding the 0.7 difference gives 1.7, 0.7, 0.7; clipping then
        // pulls every channel toward the luminosity 1 until the largest is 1, which leaves white.
        new LuminosityBlend().blendRgb(new float[] { 1f, 1f, 1f }, new float[] { 1f, 0f, 0f }, result);
        assertArrayEquals(new float[] { 1f, 1f, 1f }, result, 1e-5f);
    }
    @Test
    void aReadOnlySourceRasterInAnotherColorSpaceIsComposited() {
        ComponentColorModel srgb = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        ComponentColorModel linear = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_LINEAR_RGB), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        WritableRaster red = srgb.createCompatibleWritableRaster(1, 1);
        red.setPixel(0, 0, new int[] { 255, 0, 0, 255 });
        // An anonymous Raster subclass over the same buffer gives a source that is not a
        // WritableRaster.
        Raster readOnly = new Raster(red.getSampleModel(), red.getDataBuffer(), new Point(0, 0)) {
        };
        WritableRaster dst = linear.createCompatibleWritableRaster(1, 1);
        dst.setPixel(0, 0, new int[] { 255, 255, 255, 255 });

        // The context gets the sRGB source model and the linear RGB destination model, and dst is
        // passed both as the backdrop and as the output.
        new BlendComposite(1f, null, null, 1f, null, false).createContext(srgb, linear, null).compose(readOnly, dst, dst);
        int[] pixel = dst.getPixel(0, 0, (int[]) null);
        // the red source covers the white backdrop
        assertTrue(pixel[0] > 240 && pixel[1] < 15 && pixel[2] < 15, Arrays.toString(pixel));
    }
}
