/*
 * Defines what a loaded presentation offers to its slides: access to slides by list or by id, page
 * size, image and outline services keyed on package parts, the color scheme document, fonts,
 * convert options, and layouts and masters resolved from their package parts.
 */
package com.solvalio.presentation.slide;

import com.solvalio.SpreadsheetException;
import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.font2.FontResolver;
import com.solvalio.layout.ImageSource;
import com.solvalio.office.OfficeException;
import com.solvalio.office.PowerPointConvertOptions;
import com.solvalio.ooxml.geometry.ShapeOutline;
import com.solvalio.ooxml.geometry.ShapeParams;
import com.solvalio.ooxml.geometry.ShapeRequest;
import com.solvalio.ooxml.packaging.PackagePart;
import com.solvalio.packaging.PackageException;
import com.solvalio.pdf.PDFException;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

public interface Presentation
{

	List<Slide> getSlides () throws SpreadsheetException, PackageException, IOException;

	Dimension getSize ();

	/**
	 * Callers pass the part they have already resolved from their own relationship id.
	 */
	byte [] getImageData (PackagePart part);

	BufferedImage getCroppedImage (PackagePart part, float [] c) throws PDFException;

	ShapeOutline getOutline (ShapeRequest req);

	ShapeOutline getOutline (ShapeParams params);

	ColorScheme getDocument () throws OfficeException, IOException;

	FontResolver getFontResolver ();

	/**
	 * Takes the layout part reached through a slide's relationship, as SlideImpl does in its
	 * constructor.
	 */
	SlideLayout getLayout (PackagePart target) throws PackageException, IOException;

	ParagraphLookup getLookup ();

	PowerPointConvertOptions getConvertOptions ();

	SlideMaster getMaster (PackagePart target) throws PackageException, IOException;

	List<String> getSlideIds ();

	Slide getSlide (String id) throws PackageException, IOException;

	ImageSource getImageSource (PackagePart part);

}
