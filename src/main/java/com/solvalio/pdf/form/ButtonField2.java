/*
 * Adds a settable background image and checks for image editing and emptiness.
 */
package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;
import java.awt.image.BufferedImage;

/**
 * A push button field.
 */
public interface ButtonField2 extends AcroFormField {

	public boolean hasImageEdit();

	public void setImage(BufferedImage biBackground) throws PDFException;

	public boolean isEmpty();
}
