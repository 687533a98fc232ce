/*
 * Exposes an OLE object stored in a document package as a PartSource. Both openStream and getName
 * first look the name up as an embedded relationship part and run it through
 * EmbeddedFileExtractor. If that finds nothing, or extraction fails without rethrowing, they fall
 * back to the package's other parts, and they return null when neither lookup succeeds. Nothing is
 * cached, so each call repeats the lookup and extraction.
 */
package com.solvalio.parts;

import com.solvalio.embed.EmbeddedExtractionException;
import com.solvalio.embed.EmbeddedFileExtractor;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.docx.RelationshipPart;
import com.solvalio.bb.docx.ResourcePart;
import com.solvalio.util.LicenseValidator;

import java.io.IOException;
import java.io.InputStream;

public class OleObject implements PartSource {
	private String partName;
	private DocumentContext packageReader;
	
	public OleObject(String partName, DocumentContext reader) {
		this.partName = partName;
		this.packageReader = reader;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.parts.PartSource#openStream()
	 */
	@Override
	public InputStream openStream() throws IOException {
		RelationshipPart rp = packageReader.getEmbeddedPart(partName);
		if (rp != null) {
			EmbeddedFileExtractor extractor = new EmbeddedFileExtractor();
			try {
				final RelationshipPart frp = rp;
				// The extractor gets a source it can open itself; frp is a final copy so the
				// anonymous class can read it.
				return extractor.extract(new EmbeddedFileExtractor.StreamSource() {
					@Override
					public InputStream open() throws IOException {
						return frp.getPackagePart().getInputStream();
					}
				}).getInputStream();
			} catch (EmbeddedExtractionException e) {
				// If rethrowIfDev returns, control falls through to the other-part lookup below.
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			}
		}

		ResourcePart rsp = packageReader.getOtherPart(partName);
		if (rsp != null)
			return rsp.getPackagePart().getInputStream();

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.parts.PartSource#getName()
	 */
	@Override
	public String getName() throws IOException {
		RelationshipPart rp = packageReader.getEmbeddedPart(partName);
		if (rp != null) {
			EmbeddedFileExtractor extractor = new EmbeddedFileExtractor();
			try {
				final RelationshipPart frp = rp;
				return extractor.extract(new EmbeddedFileExtractor.StreamSource() {
					@Override
					public InputStream open() throws IOException {
						return frp.getPackagePart().getInputStream();
					}
				}).getName();
			} catch (EmbeddedExtractionException e) {
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			}
		}
		
		ResourcePart rsp = packageReader.getOtherPart(partName);
		if (rsp != null) {
			String name = rsp.getPackagePart().getPartName().getName();
			// Keeps only the text after the last slash, e.g. /word/embeddings/oleObject1.bin gives
			// oleObject1.bin; a name without a slash is returned whole.
			int slashPos = name.lastIndexOf('/');
			if (slashPos < 0)
				return name;
			return name.substring(slashPos + 1);
		}
		
		return null;
	}

	/**
	 * Runs a full getName lookup; any exception from it, including IOException, counts as absent.
	 */
	public boolean exists() {
		try {
			return (getName() != null) ? true : false;
		} catch (Exception e) {
			return false;
		}
	}

	/** Other name of exists: whether the part can be read. */
	public boolean isValid() {
		return exists();
	}

}
