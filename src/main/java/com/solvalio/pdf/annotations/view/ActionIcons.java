package com.solvalio.pdf.annotations.view;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.rb.icons.SignIcon;

import javax.swing.Icon;

/**
 * Icons painted over annotation views to mark what the annotation stands for.
 */
public class ActionIcons {
	/**
	 * Marks a stamp that is a fast signature: the signature scribble and pencil without a page,
	 * at the small (16 pixel) size scaled for the screen resolution.
	 */
	public static final Icon fastSignatureIcon = new SignIcon(IconSizes.scaleByResolution(16), true);

	/**
	 * No instances are made; the class only holds shared icons.
	 */
	private ActionIcons() {
	}
}
