/*
 * The single entry point that opens a presentation package over a stream and returns a SlideDeck
 * built on it, together with a fresh drawing reader factory and the given font resolver and
 * convert options.
 */
package com.solvalio.presentation.slide.loader;

import com.solvalio.SpreadsheetException;
import com.solvalio.font2.FontResolver;
import com.solvalio.office.PowerPointConvertOptions;
import com.solvalio.ooxml.opc.OpcPackage;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.drawing.dml.DrawingReaderFactory;
import com.solvalio.m.slides.SlideDeck;

import java.io.IOException;
import java.io.InputStream;

public class PresentationLoader
{

	public static Presentation open (InputStream in, FontResolver fontResolver, PowerPointConvertOptions options) throws SpreadsheetException, IOException
	{
		return new SlideDeck (new OpcPackage (in), new DrawingReaderFactory (), fontResolver, options);
	}

}
