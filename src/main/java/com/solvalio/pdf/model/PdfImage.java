/*
 * Describes a document image: pixels, size, resolution, scale, opacity, rotation, depth, format,
 * name, components and flags. Only getHeight and the resolution and scale getters declare no
 * PDFException.
 */
package com.solvalio.pdf.model;

import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;

public interface PdfImage {

	BufferedImage getImage() throws PDFException;

	int getWidth() throws PDFException;

	int getHeight();

	float getXResolution();

	float getYResolution();

	float getScaleX();

	float getScaleY();

	float getOpacity() throws PDFException;

	float getRotation() throws PDFException;

	int getDepth() throws PDFException;

	String getFormat() throws PDFException;

	String getName() throws PDFException;

	int getComponents() throws PDFException;

	int getFlags() throws PDFException;

}
