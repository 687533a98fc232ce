package com.solvalio.drawing.dml;

import com.solvalio.office.OfficeException;
import com.solvalio.presentation.render.model.PartResolver;
import com.solvalio.presentation.render.model.SlideData;
import com.solvalio.presentation.render.model.SlideMasterData;
import com.solvalio.presentation.render.model.SlideParser;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.XmlParseException;
import org.docx4j.dml.Theme;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Reads the parts of a presentation package: the presentation part as slide data, slides,
 * layouts and masters as shape trees, and theme parts as color and font resolvers.
 */
public class DrawingReaderFactory implements SlideParser {

	/**
	 * Built on first use and shared; unmarshallers are made per call.
	 */
	private static JAXBContext themeContext = null;

	/**
	 * Synchronized so that concurrent first calls build a single context. A JAXBContext can be
	 * shared, but an Unmarshaller cannot, so each call makes its own.
	 */
	private static synchronized JAXBContext themeContext() throws JAXBException {
		if (themeContext == null) {
			// docx4j's own class loader is passed so the org.docx4j.dml package is found where its
			// classes live.
			themeContext = JAXBContext.newInstance("org.docx4j.dml", org.docx4j.dml.ObjectFactory.class.getClassLoader());
		}
		return themeContext;
	}

	@Override
	public SlideData parseSlide(InputStream source) throws XmlParseException, IOException {
		return new PresentationReader(source);
	}

	@Override
	public SlideMasterData parseMaster(InputStream source) throws XmlParseException, IOException {
		return new PresentationPart(source);
	}

	/**
	 * The stream must hold a theme part (a:theme); any other content fails with an
	 * OfficeException.
	 */
	@Override
	public PartResolver parseParts(InputStream source) throws OfficeException {
		try {
			Unmarshaller um = themeContext().createUnmarshaller();
			Object root = um.unmarshal(source);
			// The root may come wrapped in a JAXBElement, so it is unwrapped before the type
			// check.
			if (root instanceof JAXBElement) {
				root = ((JAXBElement<?>) root).getValue();
			}
			if (!(root instanceof Theme)) {
				throw new OfficeException("The part is not a theme part");
			}
			return new ThemeResolver((Theme) root);
		} catch (JAXBException e) {
			// The cause is passed here first, wrapped; if this call returns, the failure is
			// reported as an OfficeException.
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
			throw new OfficeException("Failed to read the theme part", e);
		}
	}
}
