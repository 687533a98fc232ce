package com.solvalio.pdf.annots;

import java.awt.Image;
import java.util.Hashtable;

/**
 * A rubber stamp annotation: a named, text or image stamp with its font, border and alignment.
 */
public interface IStampAnnotation extends com.solvalio.pdf.annotations.Annotation {

	public void setSubstitutions(Hashtable<String, Object> substitutions);

	public Image renderImage(double zoom, int maxWidth, int maxHeight);

	public void onRemove();

	public void setFontSize(float fontSize);

	public float getFontSize();

	public boolean getShowBorder();

	public void setShowBorder(boolean showBorder);

	public boolean getShowRoundedBox();

	public void setShowRoundedBox(boolean showRoundedBox);

	public int getAlignment();

	public void setAlignment(int alignment);
}
