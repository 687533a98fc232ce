/*
 * Reads the presentation part XML into an XmlElement tree and answers SlideData queries by walking
 * that tree. It gives the relationship ids of the slide list in document order, the slide size,
 * and the default text styles. The styles are built on first request: the defaultTextStyle element
 * is renamed and turned into a DOM Document, which JAXB then unmarshals into a CTTextListStyle.
 * The constructor reads the whole stream at once, so every later call works on the in-memory tree.
 */
package com.solvalio.drawing.dml;

import org.docx4j.dml.CTTextListStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.w3c.dom.Document;

import com.solvalio.presentation.render.model.SlideData;
import com.solvalio.xml.Attributes2;
import com.solvalio.xml.XmlParseException;
import com.solvalio.presentation.render.model.ShapeSize;
import com.solvalio.presentation.render.model.Slide;
import com.solvalio.util.LicenseValidator;

public class PresentationReader implements SlideData {
	
	private XmlElement root;
	private ListStyle textStyles;
	/**
	 * Set before any work is done, so a missing element or a failed unmarshal is never retried and
	 * later calls return the cached textStyles, possibly null.
	 */
	private boolean stylesLoaded;
	
	private static final String PRESENTATION_NS = "http://schemas.openxmlformats.org/presentationml/2006/main"; //$NON-NLS-1$
	private static final String RELATIONSHIPS_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships"; //$NON-NLS-1$

	public PresentationReader(InputStream is) throws XmlParseException, IOException {
		
		Attributes2 xmlDoc = new Attributes2();
		xmlDoc.read(is);
		
		root = new XmlElement(xmlDoc);
	}
	
	@Override
	public List<String> getSlideIds() {
		List<String> result = new ArrayList<String>();
		
		// Only the first sldIdLst is read; if it is absent the result is an empty list.
		List<XmlElement> lst = root.getChildren(PRESENTATION_NS, "sldIdLst"); //$NON-NLS-1$
		if (lst.size() > 0) {
			XmlElement ch = lst.get(0);
			for (XmlElement el : ch.getChildren(PRESENTATION_NS, "sldId")) { //$NON-NLS-1$
				// The r:id is found through whatever prefix the tree declares for the
				// relationships namespace; entries without it are skipped rather than added as
				// null.
				String val = el.getNamespacedText(RELATIONSHIPS_NS, "id"); //$NON-NLS-1$
				if (val != null) {
					result.add(val);
				}
			}
		}
		
		return result;
	}

	@Override
	public ShapeSize getSlideSize() {
		List<XmlElement> sz = root.getChildren(PRESENTATION_NS, "sldSz"); //$NON-NLS-1$
		if (sz.size() > 0) {
			return new ShapeSizeImpl(sz.get(0));
		}
		// A presentation without sldSz gives null, so callers must handle a missing size.
		return null;
	}

	@Override
	public Slide getDefaultStyles() {
		if (!stylesLoaded) {
			stylesLoaded = true;
			List<XmlElement> styles = root.getChildren(PRESENTATION_NS, "defaultTextStyle"); //$NON-NLS-1$
			if (styles.size() > 0) {
				XmlElement st = styles.get(0);
				// This renames the shared tree node in place, which the stylesLoaded guard keeps
				// to a single call; toBytes later swaps the prefix for the one bound to the
				// drawing namespace, so JAXB sees a lstStyle element it maps to CTTextListStyle.
				st.setNamespacedText(PRESENTATION_NS, "lstStyle"); //$NON-NLS-1$

				Document document = st.parseDocument(DrawingNamespace.Drawing.getUri());
				if (document != null) {
					try {
						CTTextListStyle list = JAXBContext.newInstance(CTTextListStyle.class).createUnmarshaller().unmarshal(document, CTTextListStyle.class).getValue();
						textStyles = new ListStyle(list);
					} catch (Exception e) {
						// If rethrowIfDev returns, textStyles stays null and no retry happens
						// because stylesLoaded is already true.
						LicenseValidator.rethrowIfDev(new RuntimeException(e));
					}
				}
			}
		}
		return textStyles;
	}
	
}
