/*
 * Builds readable colour space descriptions for display, starting from the colour space's name and
 * adding detail by its type. An empty name is returned as it is, with nothing appended.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.colorspace.CalGrayColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.DeviceNColorSpace;
import com.solvalio.rb.colorspace.SeparationColorSpace;

public class TextTargetAdapter {

	/**
	 * Describe the colorspace of the given image. Set the color space name and append info and details about the colorspace.
	 */
	public static String describeImage(ImageBase image) throws PDFException {
		String sInfo = image.getColorSpaceName();

		if (!StringUtil.isEmpty(sInfo)) {
			// A separation adds its colorant in brackets and a DeviceN space adds its component
			// names, so a name Separation with colorant Spot becomes Separation [Spot]. A colour
			// space of the Colors type is marked B&W only at one bit per component.
			if (image.getColorSpace() instanceof SeparationColorSpace) {
				String sColorant = ((SeparationColorSpace) image.getColorSpace()).getColorantName();
				if (!StringUtil.isEmpty(sInfo))
					sInfo += " [" + sColorant + "]";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			} else if (image.getColorSpace() instanceof DeviceNColorSpace) {
				String sComponentNames = ((DeviceNColorSpace) image.getColorSpace()).getComponentNames();
				if (!StringUtil.isEmpty(sInfo))
					sInfo += " " + sComponentNames;//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			} else if (image.getColorSpace() instanceof Colors && image.getBitsPerComponent() == 1) {
				sInfo += " (B&W)";//$NON-NLS-1$
			}
		}

		return sInfo;
	}

	

	/**
	 * Describe the color converter.
	 */
	public static String describeColor(ColorConverter csd) {
		String sInfo = csd.getName();

		if (!StringUtil.isEmpty(sInfo)) {
			if (csd instanceof SeparationColorSpace) {
				String sColorant = ((SeparationColorSpace) csd).getColorantName();
				if (!StringUtil.isEmpty(sInfo))
					sInfo += " [" + sColorant + "]";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			} else if (csd instanceof DeviceNColorSpace) {
				String sComponentNames = ((DeviceNColorSpace) csd).getComponentNames();
				if (!StringUtil.isEmpty(sInfo))
					sInfo += " " + sComponentNames;//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			} else if (csd instanceof CalGrayColorSpace || csd instanceof Colors) {
				if (csd.getNumComponents() == 1) {
					sInfo += " (" + Messages.Localizer.translate("BlackAndWhiteColorSpace") + //$NON-NLS-1$ //$NON-NLS-2$
							")";//$NON-NLS-1$

				} else {
					sInfo += " (" + Messages.Localizer.translate("GrayColorSpace") + //$NON-NLS-1$//$NON-NLS-2$
							")";//$NON-NLS-1$
				}
			} else {
				sInfo += " (" + Messages.Localizer.translate("Color") + ")";//$NON-NLS-1$//$NON-NLS-2$
			}
		}

		return sInfo;
	}
}
