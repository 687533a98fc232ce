/*
 * Converts a java.awt.Color to hue, saturation and lightness and back, and changes lightness by
 * scaling, adding or tinting. The Color constructor fills the fields through setFromRgb.
 * scaleLightness and adjustLightness change this object in place and clamp lightness to [0,1].
 * tint instead returns a new HslColor and leaves this one as it is. toColor turns the current
 * values back into RGB and keeps the original alpha.
 */
package com.solvalio.ooxml;

import java.awt.Color;

/**
 * Holds a color as hue, saturation and lightness, each in the range [0,1], plus its alpha.
 */
public class HslColor {
    private float hue;
    /**
     * Holds HSL saturation, computed as (max - min) / (1 - |max + min - 1|); toColor rebuilds the
     * raw chroma from it as this value times 1 - |2L - 1|.
     */
    private float chroma;
    private float lightness;
    /**
     * Alpha on the 0–255 scale, taken from the source Color and copied unchanged into every
     * derived color.
     */
    private int alpha;

    public HslColor(Color color)
    {
        alpha = color.getAlpha();
        setFromRgb(color);
    }
    
    /**
     * Used by tint; it stores the values as given, with no clamping.
     */
    private HslColor(float hue, float chroma, float lightness, int alpha)
    {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.alpha = alpha;
    }
    
    private void setFromRgb(Color color)
    {
        // Returns a new float[3] holding red, green and blue in [0,1], without alpha.
        float[] rgb = color.getRGBColorComponents(null);
        float maxChroma = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        float minChroma = Math.min(rgb[0], Math.min(rgb[1], rgb[2]));
        float deltaChroma = maxChroma - minChroma;

        // Calculate the Hue
        if (deltaChroma == 0) {
            // Grays have no defined hue, so it is set to 0.
            hue = 0.0f;
        } else if (maxChroma == rgb[0]) {
            // Red is the maximum here. Adding a full turn before the % keeps the value in [0,360):
            // for pure magenta (1,0,1) hue is 300/360.
            hue = ((((60.0f * (rgb[1] - rgb[2])) / deltaChroma) + 360.0f) % 360.0f) / 360.0f;
        } else if (maxChroma == rgb[1]) {
            // Green is the maximum: for (0,1,0) this gives 120/360.
            hue = (((60.0f * (rgb[2] - rgb[0])) / deltaChroma) + 120.0f) / 360.0f;
        } else {
            // Blue is the maximum: for (0,0,1) this gives 240/360.
            hue = (((60.0f * (rgb[0] - rgb[1])) / deltaChroma) + 240.0f) / 360.0f;
        }
        lightness = (maxChroma + minChroma) / 2.0f;

        // For grays delta is 0, and for black or white the denominator is also 0, so those cases
        // are skipped; whenever delta > 0, max + min lies strictly between 0 and 2, so the
        // denominator is positive.
        if (deltaChroma > 0)
            chroma = deltaChroma / (1 - Math.abs(maxChroma + minChroma - 1.0f));
        else
            chroma = 0;
    }

    public Color toColor() {
        float[] rgb = new float[3];
        
        // Turns saturation back into chroma; for pure red, S = 1 and L = 0.5 give C = 1.
        float maxChroma = chroma * (1.0f - Math.abs(2.0f * lightness  - 1.0f));
        // Zero chroma means a gray, or L at 0 or 1, so every channel equals the lightness.
        if (maxChroma == 0) return new Color(lightness, lightness, lightness, alpha / 255.0f);
        
        // For pure red, max = 0.5 + 0.5 = 1 and min = 0.
        float maxIntensity = lightness + (maxChroma / 2.0f);
        float minIntensity = maxIntensity - maxChroma;

        // Each 60-degree sector gives the maximum to one channel and the minimum to another, and
        // the third channel moves linearly between them.
        float h360 = hue * 360.0f;  // Convert hue to the range [0,360].
        
        if (h360 < 60.0f) {
            rgb[0] = maxIntensity;
            rgb[2] = minIntensity;
            // Example: at h360 = 30, with C = 1 and min = 0, green becomes 0.5.
            rgb[1] = (h360 / 60.0f) * maxChroma + rgb[2];
        } else if (h360 < 120.0f) {
            rgb[1] = maxIntensity;
            rgb[2] = minIntensity;
            // Here (h360 - 120) is negative, so red falls from max toward min; at h360 = 90, red =
            // min + 0.5C.
            rgb[0] = rgb[2] - ((h360 - 120.0f) / 60.0f) * maxChroma;
        } else if (h360 < 180.0f) {
            rgb[1] = maxIntensity;
            rgb[0] = minIntensity;
            rgb[2] = ((h360 - 120.0f) / 60.0f) * maxChroma + rgb[0];
        } else if (h360 < 240.0f) {
            rgb[2] = maxIntensity;
            rgb[0] = minIntensity;
            rgb[1] = minIntensity - ((h360 - 240.0f) / 60.0f) * maxChroma;
        } else if (h360 < 300.0f) {
            rgb[2] = maxIntensity;
            rgb[1] = minIntensity;
            rgb[0] = ((h360 - 240.0f) / 60.0f) * maxChroma + minIntensity;
        } else {
            rgb[0] = maxIntensity;
            rgb[1] = minIntensity;
            // In the last sector (h360 - 360) is negative, so blue falls from max at 300 degrees
            // toward min at 360.
            rgb[2] = minIntensity - ((h360 - 360.0f) / 60.0f) * maxChroma;
        }
        
        return new Color(rgb[0], rgb[1], rgb[2], alpha / 255.0f);
    }
    
    public static void runDemo(String[] args) {
        Color darkYellow = new Color(251, 223, 83);
        HslColor hslDarkYellow = new HslColor(darkYellow);
        
        Color brightYellow = new Color(254, 249, 221);
        HslColor hslBrightYellow = new HslColor(brightYellow);
        
        Color midYellow = new Color(253, 242, 186);
        HslColor hslMidYellow = new HslColor(midYellow);

        Color lightYellow = new Color(255, 253, 246);
        HslColor hslLightYellow = new HslColor(lightYellow);

        hslDarkYellow.scaleLightness(0.2);
        Color dimRgbDarkYellow = hslDarkYellow.toColor();

        Color black = Color.black;
        HslColor hslBlack = new HslColor(black);
        Color blackAgain = hslBlack.toColor();

        Color pureRed = Color.red;
        HslColor hslPureRed = new HslColor(pureRed);
        Color anotherRed = hslPureRed.toColor();

        Color pink = Color.pink;
        HslColor hslPink = new HslColor(pink);
        Color prettyPink = hslPink.toColor();

        Color blue = new Color(25, 125, 250);
        HslColor hslBlue = new HslColor(blue);
        Color newBlue = hslBlue.toColor();

        Color purple = new Color(125, 25, 250);
        HslColor hslPurple = new HslColor(purple);
        Color newPurple = hslPurple.toColor();

        Color orangish = new Color(250, 125, 25);
        HslColor hslOrangish = new HslColor(orangish);
        Color newOrangish = hslOrangish.toColor();

        Color grayish = Color.gray;
        HslColor hslGrayish = new HslColor(grayish);
        Color newGrayish = hslGrayish.toColor();

        Color darkGray = Color.darkGray;
        HslColor hslDarkGray = new HslColor(darkGray);
        Color newDarkGray = hslDarkGray.toColor();

        Color lightBluish = new Color(175, 175, 250);
        HslColor hslLightBluish = new HslColor(lightBluish);
        Color newLightBluish = hslLightBluish.toColor();

        Color weirdGreen = new Color(50, 250, 50);
        HslColor hslWeirdGreen = new HslColor(weirdGreen);
        Color newWeirdGreen = hslWeirdGreen.toColor();
        
        newOrangish.getBlue();
    }

    /**
     * Changes this object in place; for example, 0.5 scaled by 0.2 gives 0.1, and 0.5 scaled by 3
     * gives 1.5, which is clamped to 1.0.
     */
    public void scaleLightness(double scaler) {
        lightness *= scaler;
        clampLightness();
    }
    
    private void clampLightness() {
        lightness = Math.min(Math.max(lightness, 0.0f), 1.0f);
    }

    /**
     * Adds the offset, then clamps; for example, 0.9 + 0.2 ends at 1.0.
     */
    public void adjustLightness(double cummulativeTint) {
        lightness += cummulativeTint;
        clampLightness();
    }

    /**
     * Applies a Tint to a color. When parameter {@code tint} is between -1.0 and 0.0,
     * it makes the passed color darker. When {@code tint} is greater than 0.0 and
     * at most 1.0, it makes the passed color more whitish.
     *
     * @param tint a fractional value between -1.0 and 1.0, inclusive.
     * @return a new color built from the result of applying the tint to this color.
     */
    public HslColor tint(double tint) {
        // Only lightness changes; hue, saturation and alpha are copied unchanged into the new
        // object.
        HslColor newColor;
        if (tint < 0.0) {
            // Tints below -1 are clamped to -1 so lightness cannot go negative. Darkening computes
            // L × (1 + t): L = 0.8 with t = -0.25 gives 0.6, and t = -1 gives black.
            if (tint < -1.0) tint = -1.0;
            // darken method
            newColor = new HslColor(hue, chroma, (float)(lightness * (1.0 + tint)), alpha);
        } else {
            // Lightening computes L × (1 - t) + t, moving L toward 1: L = 0.5 with t = 0.4 gives
            // 0.7, and t = 1 gives white.
            if (tint > 1.0) tint = 1.0;
            // lighten method
            newColor = new HslColor(hue, chroma, (float)(lightness * (1.0f - tint) + tint), alpha);
        }

        return newColor;
    }
}
