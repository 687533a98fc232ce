package com.solvalio.pdf.blend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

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
        assertArrayEquals(new float[] { 0.362f, 0.362f, 0.362f }, result, 1e-5f);
    }

    @Test
    void luminosityOutOfGamutIsClippedKeepingTheLuminosity() {
        float[] result = new float[3];
        new LuminosityBlend().blendRgb(new float[] { 1f, 1f, 1f }, new float[] { 1f, 0f, 0f }, result);
        assertArrayEquals(new float[] { 1f, 1f, 1f }, result, 1e-5f);
    }
}
