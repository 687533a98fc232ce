package com.solvalio.rb.document;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.awt.color.ICC_Profile;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;

/**
 * Document information read once from a PDF Info dictionary and the trailer's Metadata stream;
 * every field can later be replaced through its setter.
 */
public class PdfDocumentInfo extends DocumentInfo {
	private int pageCount = 0;

	private String author;
	private String title;
	private String subject;
	private String keywords;
	private String creator;
	private String producer;
	private String trapped;
	private Date creationDate;
	private Date modDate;

	private String authorTitle;
	private String descriptionWriter;
	private String copyrightStatus;
	private String copyrightNotice;
	private String copyrightInfoURL;

	private Hashtable<String, String> customProperties;

	private byte[] xmpData;
	private PdfDictionary trailerDict;

	/**
	 * infoDict may be null, in which case all Info fields stay null; trailerDict must not be null
	 * because Metadata is looked up on it unconditionally.
	 */
	public PdfDocumentInfo(int pageCount, PdfDictionary infoDict, PdfDictionary trailerDict) throws PDFException {
		this.pageCount = pageCount;
		this.trailerDict = trailerDict;

		PdfObject tmpObj;

		if (infoDict != null) {
			// Title, Author, Subject, Keywords, Producer and both dates are cast to PdfString
			// without a type check, so a non-string entry here throws ClassCastException.
			if (infoDict.getResolvedExact("Title") != null)
				title = ((PdfString) infoDict.getResolvedExact("Title")).getString();
			if (infoDict.getResolvedExact("Author") != null)
				author = ((PdfString) infoDict.getResolvedExact("Author")).getString();
			if (infoDict.getResolvedExact("Subject") != null)
				subject = ((PdfString) infoDict.getResolvedExact("Subject")).getString();
			if (infoDict.getResolvedExact("Keywords") != null)
				keywords = ((PdfString) infoDict.getResolvedExact("Keywords")).getString();
			if (infoDict.getResolvedExact("Creator") != null) {
				tmpObj = infoDict.getResolvedExact("Creator"); // Prevent a ClassCastException on non-string entries
				if (tmpObj instanceof PdfString)
					creator = ((PdfString) tmpObj).getString();
			}
			if (infoDict.getResolvedExact("Producer") != null)
				producer = ((PdfString) infoDict.getResolvedExact("Producer")).getString();
			if (infoDict.getResolvedExact("Trapped") != null) {
				tmpObj = infoDict.getResolvedExact("Trapped");
				/*
				 * The Trapped key must be a PDF name; however, some buggy files will erroneously store it as a string
				 */
				if (tmpObj instanceof PdfName || tmpObj instanceof PdfString) {
					// getText is used instead of getString so both a name and a string give the
					// same plain text value.
					trapped = tmpObj.getText();
				}
			}
			// The raw date string goes through parsePdfDate, so the stored Date depends on that
			// parser and the string is not kept.
			if (infoDict.getResolvedExact("CreationDate") != null)
				creationDate = PdfConversions.parsePdfDate(((PdfString) infoDict.getResolvedExact("CreationDate")).getString());
			if (infoDict.getResolvedExact("ModDate") != null)
				modDate = PdfConversions.parsePdfDate(((PdfString) infoDict.getResolvedExact("ModDate")).getString());
		}

		// XMP metadata comes from the trailer, not from the Info dictionary, and is kept only when
		// the entry resolves to a stream.
		PdfObject metadataDict = trailerDict.getResolved("Metadata");
		if (metadataDict != null) {
			if (metadataDict instanceof PdfStream) {
				try {
					// Bytes are stored decoded, so the getters return data with the stream filters
					// already removed.
					xmpData = ((PdfStream) metadataDict).getDecodedBytes();
				} catch (PDFException e) {
					// Unreadable metadata is logged and skipped
					LicenseValidator.logThrowable(e);
				}
			}
		}
	}


	/**
	 * Replaces the Info entries (title, author, subject, keywords, creator, producer, trapped and
	 * the dates) with those of the dictionary; null clears them, and the custom properties too.
	 * The XMP metadata is kept.
	 */
	/**
	 * The ICC profile of the document's PDF/A output intent (the first GTS_PDFA1 intent of the
	 * catalog's OutputIntents with a DestOutputProfile stream), or null when there is none or it
	 * cannot be read.
	 */
	public ICC_Profile getOutputProfile() {
		try {
			PdfObject root = trailerDict.getResolved("Root");
			if (!(root instanceof PdfDictionary))
				return null;
			PdfObject intents = ((PdfDictionary) root).getResolved("OutputIntents");
			if (!(intents instanceof PdfArray))
				return null;
			PdfArray outputIntents = (PdfArray) intents;
			for (int i = 0; i < outputIntents.size(); ++i) {
				PdfObject intent = outputIntents.get(i);
				if (!(intent instanceof PdfDictionary))
					continue;
				PdfObject subType = ((PdfDictionary) intent).getResolved("S");
				if (!(subType instanceof PdfName) || !((PdfName) subType).getName().equalsIgnoreCase("GTS_PDFA1"))
					continue;
				PdfObject profile = ((PdfDictionary) intent).getResolved("DestOutputProfile");
				if (profile instanceof PdfStream)
					return ICC_Profile.getInstance(((PdfStream) profile).getDecodedBytes());
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public void setInfoDictionary(PdfDictionary infoDict) {
		PdfDocumentInfo read;
		try {
			read = new PdfDocumentInfo(pageCount, infoDict, new PdfDictionary());
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			return;
		}
		title = read.title;
		author = read.author;
		subject = read.subject;
		keywords = read.keywords;
		creator = read.creator;
		producer = read.producer;
		trapped = read.trapped;
		creationDate = read.creationDate;
		modDate = read.modDate;
		if (infoDict == null) {
			customProperties = null;
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public String getKeywords() {
		return keywords;
	}

	@Override
	public String getCreator() {
		return creator;
	}

	@Override
	public String getProducer() {
		return producer;
	}

	@Override
	public String getTrapped() {
		return trapped;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public Date getModDate() {
		return modDate;
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	@Override
	public void setAuthor(String author) {
		this.author = author;
	}

	@Override
	public void setCustomProperty(String propertyName, String value) throws PDFException {
		// A null value removes the property rather than storing null, because Hashtable rejects
		// null values.
		if (value == null) {
			if (customProperties != null) {
				customProperties.remove(propertyName);
			}
		} else {
			// The table is created lazily, so documents with no custom properties never allocate
			// it.
			if (customProperties == null) {
				customProperties = new Hashtable<String, String>();
			}

			customProperties.put(propertyName, value);
		}
	}

	@Override
	public String getCustomProperty(String propertyName) {
		// Until the first non-null set, every lookup answers null.
		if (customProperties == null) {
			return null;
		}
		return customProperties.get(propertyName);
	}

	@Override
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public void setCreator(String creator) {
		this.creator = creator;
	}

	@Override
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	@Override
	public void setModifiedDate(Date modifiedDate) {
		this.modDate = modifiedDate;
	}

	@Override
	public void setProducer(String producer) {
		this.producer = producer;
	}

	@Override
	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String getXMPMetadata(String charsetName) throws UnsupportedEncodingException {
		// Throws NullPointerException when no XMP data was read or set, because the String
		// constructor is given a null array.
		return new String(xmpData, charsetName);
	}

	@Override
	public byte[] getXMPMetadata() {
		return xmpData;
	}

	@Override
	public void setXMPMetadata(byte[] rawXMPMetadata) {
		this.xmpData = rawXMPMetadata;
	}

	@Override
	public void setXMPMetadata(String xmpMetadata, String charsetName) throws PDFException, UnsupportedEncodingException {
		xmpData = xmpMetadata.getBytes(charsetName);
	}

	@Override
	public void setAuthorTitle(String title) {
		authorTitle = title;
	}

	@Override
	public String getAuthorTitle() {
		return authorTitle;
	}

	@Override
	public void setDescriptionWriter(String descriptionWriter) {
		this.descriptionWriter = descriptionWriter;
	}

	@Override
	public String getDescriptionWriter() {
		return descriptionWriter;
	}

	@Override
	public void setCopyrightStatus(String status) {
		copyrightStatus = status;
	}

	@Override
	public String getCopyrightStatus() {
		return copyrightStatus;
	}

	@Override
	public void setCopyrightInfoURL(String url) {
		copyrightInfoURL = url;
	}

	@Override
	public String getCopyrightInfoURL() {
		return copyrightInfoURL;
	}

	@Override
	public void setCopyrightNotice(String copyrightNotice) {
		this.copyrightNotice = copyrightNotice;
	}

	@Override
	public String getCopyrightNotice() {
		return copyrightNotice;
	}
}
