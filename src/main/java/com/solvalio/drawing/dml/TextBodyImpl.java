package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.Placement;
import com.solvalio.presentation.render.model.Paragraph2;
import com.solvalio.presentation.render.model.Slide;
import com.solvalio.presentation.render.model.TextBody;
import com.solvalio.util.LicenseValidator;
import org.docx4j.dml.CTTextBody;
import org.docx4j.dml.CTTextParagraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;

/**
 * The text body (txBody) of a shape, unmarshalled once as a DrawingML text body; body properties,
 * paragraphs and the list style are read from it.
 */
public class TextBodyImpl implements TextBody {
	/**
	 * One JAXBContext serves every text body and is built on first use, because creating it is
	 * costly. Unmarshallers are not thread-safe, so a new one is made for each call.
	 */
	private static JAXBContext jaxbContext = null;

	private CTTextBody body;
	private List<Paragraph2> paragraphs = null;

	/**
	 * A text body that cannot be read leaves an empty body (no properties, no paragraphs).
	 */
	public TextBodyImpl(XmlElement txBody) {
		// Serialised with the DrawingML namespace as the root prefix, like the list styles of
		// the presentation part.
		Document document = txBody.parseDocument(DrawingNamespace.Drawing.getUri());
		if (document != null) {
			try {
				body = getContext().createUnmarshaller().unmarshal(document, CTTextBody.class).getValue();
			} catch (JAXBException e) {
				// If this returns, body stays null and the text body reads as empty.
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			}
		}
	}

	/**
	 * A text body that was already unmarshalled (for example the text of a table cell); null
	 * gives an empty body.
	 */
	public TextBodyImpl(CTTextBody body) {
		this.body = body;
	}

	/**
	 * Synchronized so that parallel first calls build only one context.
	 */
	private static synchronized JAXBContext getContext() throws JAXBException {
		if (jaxbContext == null) {
			jaxbContext = JAXBContext.newInstance(CTTextBody.class);
		}
		return jaxbContext;
	}

	@Override
	public Placement getPlacement() {
		// Null without bodyPr; otherwise a new wrapper is built on every call.
		if (body == null || body.getBodyPr() == null) {
			return null;
		}
		return new TextBodyProperties(body.getBodyPr());
	}

	/**
	 * Built once; later calls return the same list.
	 */
	@Override
	public List<Paragraph2> getParagraphs() {
		if (paragraphs == null) {
			if (body == null) {
				// An unreadable body gives the immutable empty list.
				paragraphs = Collections.emptyList();
			} else {
				paragraphs = new ArrayList<Paragraph2>();
				for (CTTextParagraph p : body.getP()) {
					// Fully qualified because the imported model interface has the same simple
					// name.
					paragraphs.add(new com.solvalio.drawing.dml.Paragraph2(p));
				}
			}
		}
		return paragraphs;
	}

	@Override
	public Slide getStyles() {
		if (body == null || body.getLstStyle() == null) {
			return null;
		}
		return new ListStyle(body.getLstStyle());
	}
}
