/*
 * Recolors an image with a duotone effect. The constructor picks two colors from a blip's duotone
 * element, resolving scheme, preset, sRGB or scRGB colors through the theme and applying any
 * alpha, tint, shade and satMod transforms. apply then maps each pixel's channels linearly between
 * the dark color and the light color. Both colors are fixed at construction, and if either stays
 * null, apply returns the source image unchanged.
 */
package com.solvalio.ooxml.drawing2;

import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.bb.runstyles.RunColorHolder;
import com.solvalio.font2.Alignment;
import com.solvalio.ooxml.adapters.FixedPercentage;
import com.solvalio.ooxml.drawing.ImageFilter;
import com.solvalio.ooxml.drawing.NamedColor;
import org.docx4j.dml.CTBlip;
import org.docx4j.dml.CTDuotoneEffect;
import org.docx4j.dml.CTPercentage;
import org.docx4j.dml.CTPositiveFixedPercentage;
import org.docx4j.dml.CTPresetColor;
import org.docx4j.dml.CTSRgbColor;
import org.docx4j.dml.CTScRgbColor;
import org.docx4j.dml.CTSchemeColor;
import org.docx4j.dml.STPresetColorVal;
import org.docx4j.dml.STSchemeColorVal;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.List;

import javax.xml.bind.JAXBElement;

/**
 * <p>Description: Supports modification of a blip image by mapping its
 * color channels onto the range between two specified colors.
 * <p>
 */
public class BlipDuotone implements ImageFilter {
	/**
	 * Color that channel value 0 maps to; null when no duotone effect with two colors was found or
	 * its first color could not be resolved.
	 */
	private Color darkColor;
	/**
	 * Color that channel value 255 maps to; null under the same conditions for the second color.
	 */
	private Color lightColor;
	
	/**
	 * Reads the colors that should be used for dark and light regions 
	 * of the source image.
	 */
	public BlipDuotone(CTBlip blob, ThemeResolver themeRes) {
		List<Object> effects = blob.getAlphaBiLevelOrAlphaCeilingOrAlphaFloor();
		// Every effect is scanned, so when a blip carries several duotone effects with at least
		// two colors, the last one sets both fields.
		for (Object effect : effects) {
			if (effect instanceof CTDuotoneEffect) {
				List<Object> egColorChoice = ((CTDuotoneEffect)effect).getEGColorChoice();
				// A duotone with fewer than two colors is skipped and leaves both fields as they
				// were.
				if (egColorChoice.size() < 2) {
					continue;
				}
				
				darkColor = resolveColor(egColorChoice.get(0), themeRes);
				lightColor = resolveColor(egColorChoice.get(1), themeRes);
			}
		}
	}

	
	/**
	 * Examines a constant and returns the corresponding color.
	 * @param egParent a constant
	 * @param themeRes theme for scheme colors
	 * @return a color or null if the constant could not be parsed
	 */
	private Color resolveColor(Object egParent, ThemeResolver themeRes) {
		if (egParent instanceof CTSchemeColor) {
			CTSchemeColor scheme = (CTSchemeColor)egParent;
			STSchemeColorVal stColorVal = scheme.getVal();
			if (stColorVal == null) {
				return null;
			}
			
			// match themeElement to color slot
			RunColorHolder holder = themeRes.getThemeColorByCode(stColorVal.ordinal() + 1);
			if (holder == null) {
				return null;
			}
			
			Color color = holder.getColor();
			List<JAXBElement<?>> colorTransforms = scheme.getEGColorTransform();
			return applyTransforms(color, colorTransforms);
		} else if (egParent instanceof CTPresetColor) {
			CTPresetColor preset = (CTPresetColor)egParent;
			STPresetColorVal stColorVal = preset.getVal();
			if (stColorVal == null) {
				return null;
			}
			
			String presetName = stColorVal.value();
			if (presetName == null) {
				return null;
			}
			
			try {
				// The preset name must match a NamedColor constant exactly; an unknown name
				// throws, and the catch below turns that into null.
				Color color = NamedColor.valueOf(presetName).getColor();
				List<JAXBElement<?>> colorTransforms = preset.getEGColorTransform();
				return applyTransforms(color, colorTransforms);
			} catch (Exception e) {
				// not a recognized color
				return null;
			}
		} else if (egParent instanceof CTSRgbColor) {
			CTSRgbColor srgb = (CTSRgbColor)egParent;
			// The value is hex text, e.g. "FF8000" parses to the three bytes 255, 128, 0; any
			// length other than three bytes gives null.
			byte[] bytes = srgb.getVal() != null ? javax.xml.bind.DatatypeConverter.parseHexBinary(srgb.getVal()) : null;
			if (bytes == null || bytes.length != 3) {
				return null;
			}
			
			// Masking with 0xFF turns the signed bytes back into the range 0..255.
			int r = bytes[0] & 0xFF;
			int g = bytes[1] & 0xFF;
			int b = bytes[2] & 0xFF;
			
			Color color = new Color(r, g, b);
			List<JAXBElement<?>> colorTransforms = srgb.getEGColorTransform();
			return applyTransforms(color, colorTransforms);
		} else if (egParent instanceof CTScRgbColor) {
			CTScRgbColor scrgb = (CTScRgbColor)egParent;
			float r = Alignment.parsePercentage(String.valueOf(scrgb.getR()));
			float g = Alignment.parsePercentage(String.valueOf(scrgb.getG()));
			float b = Alignment.parsePercentage(String.valueOf(scrgb.getB()));
	
			// The float Color constructor needs each component in 0..1.
			Color color = new Color(r, g, b);
			List<JAXBElement<?>> colorTransforms = scrgb.getEGColorTransform();
			return applyTransforms(color, colorTransforms);
		}
		
		// not a constant;  ignore it
		return null;
	}

		
	private Color applyTransforms(Color color, List<JAXBElement<?>> transforms) {
		// apply color transforms
		for (JAXBElement<?> colorOption : transforms) {
			try {
				switch (colorOption.getName().getLocalPart()) {
				case "alpha":
					color = applyAlpha(new FixedPercentage((CTPositiveFixedPercentage)colorOption.getValue()), color);
					break;
				case "tint":
					color = applyTint(new FixedPercentage((CTPositiveFixedPercentage)colorOption.getValue()), color);
					break;
				case "shade":
					color = applyShade(new FixedPercentage((CTPositiveFixedPercentage)colorOption.getValue()), color);
					break;
				case "satMod":
					color = applySaturation((CTPercentage)colorOption.getValue(), color);
					break;
				}
			} catch (Exception e) {
				// A failing transform is passed to LicenseValidator.rethrowIfDev; if that call
				// returns, the loop continues with the color as it was before that transform.
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			}
		}

		return color;
	}


	private Color applySaturation(CTPercentage stPercent, Color color) {
		// A negative factor leaves the color unchanged.
		float percent = Alignment.parsePercentage(String.valueOf(stPercent.getVal()));
		if (percent < 0) {
			return color;
		}
		
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		float[] hsb = Color.RGBtoHSB(r, g, b, null);
		// Saturation is multiplied and capped at 1, e.g. factor 0.5 on saturation 0.8 gives 0.4;
		// hue, brightness and the original alpha are kept.
		hsb[1] = Math.min(1, hsb[1] * percent);
		int rgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
		
		return new Color((rgb >> 16) & 0xFF,
				(rgb >> 8) & 0xFF,
				(rgb) & 0xFF,
				color.getAlpha());
	}
	
	private Color applyTint(FixedPercentage tint, Color color) {
		float percent = tint.getValue();
		if (percent < 0 || percent > 1) {
			return color;
		}

		// Tint blends toward white: each channel becomes channel*p + round((1-p)*255), capped at
		// 255, e.g. p 0.4 and red 100 give 40 + 153 = 193. A value outside 0..1 returns the color
		// unchanged.
		int inverseBlend = Math.round((1f - percent) * 255);
		int r = Math.min((int)(color.getRed() * percent + inverseBlend), 255);
		int g = Math.min((int)(color.getGreen() * percent + inverseBlend), 255);
		int b = Math.min((int)(color.getBlue() * percent + inverseBlend), 255);
		return new Color(r, g, b, color.getAlpha());
	}
	
	private Color applyAlpha(FixedPercentage alphaVal, Color color) {
		float percent = alphaVal.getValue();
		if (percent < 0 || percent > 1) {
			return color;
		}
		
		// apply alpha modification
		int newAlpha = Math.round(color.getAlpha() * percent);
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), newAlpha);
	}
	
	private Color applyShade(FixedPercentage shadeVal, Color color) {
		// The fraction is mapped onto 10..100, and log10 of that minus 1 becomes the channel
		// factor: 0 gives 10 and factor 0, 0.5 gives 55 and about 0.74, and 1 gives 100 and factor
		// 1.
		float percent = shadeVal.getValue() * 90f + 10;
		if (percent < 10f || percent > 100f) {
			return color;
		}
		// apply color modification on a logarithmic scale
		double ratio = Math.log10(percent) - 1d;
		return new Color((int)Math.round(color.getRed() * ratio),
				(int)Math.round(color.getGreen() * ratio),
				(int)Math.round(color.getBlue() * ratio));
	}

	@Override
	public Image apply(Image source) {
		if (darkColor == null || lightColor == null) {
			return source;
		}
		
		// Per-channel slope from dark to light; it is negative when the light color has the
		// smaller channel, which inverts that channel.
		final float redScale = (lightColor.getRed() - darkColor.getRed()) / 255f;
		final float greenScale = (lightColor.getGreen() - darkColor.getGreen()) / 255f;
		final float blueScale = (lightColor.getBlue() - darkColor.getBlue()) / 255f;

		RGBImageFilter imageFilter = new RGBImageFilter() {

			@Override
			public int filterRGB(int x, int y, int rgb) {
				// The source alpha byte is carried over untouched.
				int a = rgb & 0xff000000;
				// Each channel v becomes dark + v*(light-dark)/255, clamped to 0..255, e.g. dark
				// red 0 and light red 200 turn v 128 into round(100.39) = 100 and v 255 into 200.
				int r = Math.max(0, Math.min(255, Math.round(redScale * ((rgb >> 16) & 0xFF) + darkColor.getRed())));
				int g = Math.max(0, Math.min(255, Math.round(greenScale * ((rgb >> 8) & 0xFF) + darkColor.getGreen())));
				int b = Math.max(0, Math.min(255, Math.round(blueScale * (rgb & 0xFF) + darkColor.getBlue())));
				return a | (r << 16) | (g << 8) | b;
			}
			
		};
		// The toolkit builds the image from a producer chain, so filterRGB runs when the image is
		// produced, not here.
		FilteredImageSource filterSource = new FilteredImageSource(source.getSource(), imageFilter);
		return Toolkit.getDefaultToolkit().createImage(filterSource);
	}
}
