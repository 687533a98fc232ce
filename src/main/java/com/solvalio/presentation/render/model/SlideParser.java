package com.solvalio.presentation.render.model;

import com.solvalio.office.OfficeException;
import com.solvalio.xml.XmlParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A service to read the parts of a PPTX model.
 * 
 * 
 */
public interface SlideParser {
	/**
	 * @param source
	 * @return
	 * @throws IOException 
	 * @throws XmlParseException
	 */
	public SlideData parseSlide(InputStream source)
			throws XmlParseException, IOException;

	/**
	 * @param source
	 * @return
	 * @throws IOException 
	 * @throws XmlParseException
	 */
	public SlideMasterData parseMaster(InputStream source)
			throws XmlParseException, IOException;
	
	/**
	 * @param source
	 * @return
	 * @throws OfficeException
	 */
	public PartResolver parseParts(InputStream source) throws OfficeException;

}
