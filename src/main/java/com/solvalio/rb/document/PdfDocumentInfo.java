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
import com.solvalio.tb.xmp.schema.XmpSchemaRegistry;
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

	/** PDF/X identification written to the Info dictionary (GTS_PDFXVersion, GTS_PDFXConformance). */
	private String pdfxVersion;
	private String pdfxConformance;

	/** Set by the setters: the Info dictionary or the XMP packet must be written again. */
	private boolean infoChanged;
	private boolean xmpChanged;
	/** Set when setInfoDictionary(null) cleared the Info entries: none of the old ones are kept. */
	private boolean infoCleared;
	/** Custom entries removed with setCustomProperty(name, null). */
	private java.util.Set<String> removedKeys = new java.util.HashSet<String>();

	private static final String PDFAID_NS = "http://www.aiim.org/pdfa/ns/id/";
	private static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	private static final String[] STANDARD_KEYS = { "Title", "Author", "Subject", "Keywords", "Creator", "Producer",
			"CreationDate", "ModDate", "Trapped", "GTS_PDFXVersion", "GTS_PDFXConformance" };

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
		infoCleared = infoDict == null;
		infoChanged = true;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
		infoChanged = true;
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
		infoChanged = true;
	}

	@Override
	public void setCustomProperty(String propertyName, String value) throws PDFException {
		infoChanged = true;
		if (value == null) {
			removedKeys.add(propertyName);
		} else {
			removedKeys.remove(propertyName);
		}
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
		infoChanged = true;
	}

	@Override
	public void setCreator(String creator) {
		this.creator = creator;
		infoChanged = true;
	}

	@Override
	public void setKeywords(String keywords) {
		this.keywords = keywords;
		infoChanged = true;
	}

	@Override
	public void setModifiedDate(Date modifiedDate) {
		this.modDate = modifiedDate;
		infoChanged = true;
	}

	@Override
	public void setProducer(String producer) {
		this.producer = producer;
		infoChanged = true;
	}

	@Override
	public void setSubject(String subject) {
		this.subject = subject;
		infoChanged = true;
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
		xmpChanged = true;
	}

	@Override
	public void setXMPMetadata(String xmpMetadata, String charsetName) throws PDFException, UnsupportedEncodingException {
		xmpData = xmpMetadata.getBytes(charsetName);
		xmpChanged = true;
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

	// ---------------------------------------------------------------- PDF/A, PDF/X and XMP

	/**
	 * Sets the Trapped entry ("True", "False" or "Unknown"), written as a name.
	 */
	public void setTrapped(String trapped) {
		this.trapped = trapped;
		infoChanged = true;
	}

	public void setPdfxVersion(String version) {
		pdfxVersion = version;
		infoChanged = true;
	}

	public String getPdfxVersion() {
		return pdfxVersion;
	}

	public void setPdfxConformance(String conformance) {
		pdfxConformance = conformance;
		infoChanged = true;
	}

	public String getPdfxConformance() {
		return pdfxConformance;
	}

	/**
	 * Sets the pdfaid:part property of the XMP packet (a packet is created when there is none).
	 */
	public void setPdfaPart(String part) throws PDFException {
		setXmpValue(PDFAID_NS, "pdfaid", "part", part);
	}

	/**
	 * Sets the pdfaid:conformance property of the XMP packet (a packet is created when there is
	 * none).
	 */
	public void setPdfaConformance(String conformance) throws PDFException {
		setXmpValue(PDFAID_NS, "pdfaid", "conformance", conformance);
	}

	/**
	 * Removes the 'bytes' and 'encoding' attributes from the xpacket header of the XMP packet;
	 * the rest of the packet is kept byte for byte.
	 */
	public void clearHeaderWarnings() {
		if (xmpData == null) {
			return;
		}
		String text = new String(xmpData, java.nio.charset.StandardCharsets.ISO_8859_1);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<\\?xpacket\\s+begin[^>]*\\?>").matcher(text);
		if (!m.find()) {
			return;
		}
		String header = m.group();
		String cleaned = header.replaceAll("\\s+(bytes|encoding)\\s*=\\s*(\"[^\"]*\"|'[^']*')", "");
		if (!cleaned.equals(header)) {
			text = text.substring(0, m.start()) + cleaned + text.substring(m.end());
			xmpData = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
			xmpChanged = true;
		}
	}

	/**
	 * Has the metadata stream written again without a filter (the packet is kept decoded).
	 */
	public void removeStreamFilter() {
		if (xmpData != null) {
			xmpChanged = true;
		}
	}

	/**
	 * The value of an XMP property: the text of the property element or attribute of an
	 * rdf:Description, for an array the text of its first item. Null when the packet or the
	 * property is missing or the packet cannot be read.
	 */
	public String getXmpValue(String namespace, String prefix, String name) {
		if (xmpData == null) {
			return null;
		}
		try {
			org.w3c.dom.Document doc = parseXmp(xmpData);
			org.w3c.dom.NodeList descs = doc.getElementsByTagNameNS(RDF_NS, "Description");
			for (int i = 0; i < descs.getLength(); i++) {
				org.w3c.dom.Element desc = (org.w3c.dom.Element) descs.item(i);
				if (desc.hasAttributeNS(namespace, name)) {
					return desc.getAttributeNS(namespace, name);
				}
				org.w3c.dom.Element prop = findProperty(desc, namespace, prefix, name);
				if (prop != null) {
					org.w3c.dom.NodeList items = prop.getElementsByTagNameNS(RDF_NS, "li");
					if (items.getLength() > 0) {
						return items.item(0).getTextContent().trim();
					}
					return prop.getTextContent().trim();
				}
			}
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
		return null;
	}

	/**
	 * Sets a simple XMP property: an existing element or attribute of that name is replaced,
	 * else the property is added in a new rdf:Description. Null removes it.
	 */
	public void setXmpValue(String namespace, String prefix, String name, String value) throws PDFException {
		setXmpValue(namespace, prefix, name, null, value);
	}

	/**
	 * Writes the Info values into the XMP packet as the PDF/A checks compare them (dc:title,
	 * dc:creator, dc:description, pdf:Keywords, xmp:CreatorTool, pdf:Producer and the dates);
	 * values not set leave the packet's property as it is.
	 */
	public void updateXmpFromInfo() throws PDFException {
		String[][] props = { { XmpSchemaRegistry.DUBLIN_CORE_NS, "dc", "title", "Alt", title },
				{ XmpSchemaRegistry.DUBLIN_CORE_NS, "dc", "creator", "Seq", author },
				{ XmpSchemaRegistry.DUBLIN_CORE_NS, "dc", "description", "Alt", subject },
				{ XmpSchemaRegistry.PDF_NS, "pdf", "Keywords", null, keywords },
				{ XmpSchemaRegistry.XMP_BASIC_NS, "xmp", "CreatorTool", null, creator },
				{ XmpSchemaRegistry.PDF_NS, "pdf", "Producer", null, producer },
				{ XmpSchemaRegistry.XMP_BASIC_NS, "xmp", "CreateDate", null, xmpDate(creationDate) },
				{ XmpSchemaRegistry.XMP_BASIC_NS, "xmp", "ModifyDate", null, xmpDate(modDate) } };
		for (String[] p : props) {
			if (p[4] != null) {
				setXmpValue(p[0], p[1], p[2], p[3], p[4]);
			}
		}
	}

	/** An XMP date to the second in the default time zone, as toPdfDate writes the Info date. */
	private static String xmpDate(Date date) {
		return date == null ? null : new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(date);
	}

	/**
	 * As setXmpValue; container null writes a simple value, else "Alt" or "Seq": an array of that
	 * kind holding the value as its one item (an Alt item is the x-default language).
	 */
	private void setXmpValue(String namespace, String prefix, String name, String container, String value) throws PDFException {
		org.w3c.dom.Document doc = parseXmp(xmpData != null ? xmpData : emptyPacket());
		org.w3c.dom.NodeList rdfs = doc.getElementsByTagNameNS(RDF_NS, "RDF");
		if (rdfs.getLength() == 0) {
			throw new PDFException("XMP metadata has no rdf:RDF element");
		}
		boolean found = false;
		org.w3c.dom.NodeList descs = doc.getElementsByTagNameNS(RDF_NS, "Description");
		for (int i = 0; i < descs.getLength(); i++) {
			org.w3c.dom.Element desc = (org.w3c.dom.Element) descs.item(i);
			if (desc.hasAttributeNS(namespace, name)) {
				if (value == null || found) {
					desc.removeAttributeNS(namespace, name);
				} else {
					desc.setAttributeNS(namespace, desc.getAttributeNodeNS(namespace, name).getName(), value);
				}
				found = true;
			}
			org.w3c.dom.Element prop;
			while ((prop = findProperty(desc, namespace, prefix, name)) != null && (value == null || found)) {
				desc.removeChild(prop);
			}
			if (prop != null) {
				setPropertyValue(prop, container, value);
				found = true;
			}
		}
		if (!found && value != null) {
			// A description that already declares the namespace takes the property, else a new one.
			org.w3c.dom.Element desc = null;
			for (int i = 0; i < descs.getLength() && desc == null; i++) {
				if (namespace.equals(((org.w3c.dom.Element) descs.item(i)).getAttributeNS("http://www.w3.org/2000/xmlns/", prefix))) {
					desc = (org.w3c.dom.Element) descs.item(i);
				}
			}
			if (desc == null) {
				desc = doc.createElementNS(RDF_NS, "rdf:Description");
				desc.setAttributeNS(RDF_NS, "rdf:about", "");
				desc.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, namespace);
				rdfs.item(0).appendChild(desc);
			}
			org.w3c.dom.Element prop = doc.createElementNS(namespace, prefix + ":" + name);
			setPropertyValue(prop, container, value);
			desc.appendChild(prop);
		}
		xmpData = serializeXmp(doc);
		xmpChanged = true;
	}

	private static void setPropertyValue(org.w3c.dom.Element prop, String container, String value) {
		prop.setTextContent(container == null ? value : null);
		if (container != null) {
			org.w3c.dom.Element array = prop.getOwnerDocument().createElementNS(RDF_NS, "rdf:" + container);
			org.w3c.dom.Element item = prop.getOwnerDocument().createElementNS(RDF_NS, "rdf:li");
			if ("Alt".equals(container)) {
				item.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", "x-default");
			}
			item.setTextContent(value);
			array.appendChild(item);
			prop.appendChild(array);
		}
	}

	private static org.w3c.dom.Element findProperty(org.w3c.dom.Element desc, String namespace, String prefix, String name) {
		for (org.w3c.dom.Node n = desc.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof org.w3c.dom.Element) {
				String ns = n.getNamespaceURI();
				if ((namespace.equals(ns) && name.equals(n.getLocalName())) || (prefix + ":" + name).equals(n.getNodeName())) {
					return (org.w3c.dom.Element) n;
				}
			}
		}
		return null;
	}

	private static byte[] emptyPacket() {
		String packet = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n"
				+ "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n<rdf:RDF xmlns:rdf=\"" + RDF_NS + "\">\n</rdf:RDF>\n</x:xmpmeta>\n"
				+ "<?xpacket end=\"w\"?>";
		return packet.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	private static org.w3c.dom.Document parseXmp(byte[] data) throws PDFException {
		try {
			javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(data));
		} catch (Exception e) {
			throw new PDFException("XMP metadata cannot be read: " + e.getMessage());
		}
	}

	private static byte[] serializeXmp(org.w3c.dom.Document doc) throws PDFException {
		try {
			javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8");
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out));
			return out.toByteArray();
		} catch (javax.xml.transform.TransformerException e) {
			throw new PDFException("XMP metadata cannot be written: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- writing back

	/** Whether Info entries were set since reading (or since the last markSaved). */
	public boolean isInfoChanged() {
		return infoChanged;
	}

	/** Whether the XMP packet was set or changed since reading (or since the last markSaved). */
	public boolean isXmpChanged() {
		return xmpChanged;
	}

	public void markSaved() {
		infoChanged = false;
		xmpChanged = false;
	}

	/**
	 * A new Info dictionary holding the current values; entries of the old dictionary that this
	 * object does not hold (other custom keys) are kept unless the Info was cleared.
	 */
	public PdfDictionary toInfoDictionary(PdfDictionary old) throws PDFException {
		PdfDictionary d = new PdfDictionary();
		if (old != null && !infoCleared) {
			for (java.util.Enumeration<String> e = old.getKeys(); e.hasMoreElements();) {
				String key = e.nextElement();
				if (!java.util.Arrays.asList(STANDARD_KEYS).contains(key) && !removedKeys.contains(key)) {
					d.putEntry(key, old.getRaw(key));
				}
			}
			// Values this object does not hold stay as they were.
			for (String key : new String[] { "GTS_PDFXVersion", "GTS_PDFXConformance" }) {
				if (old.getRaw(key) != null) {
					d.putEntry(key, old.getRaw(key));
				}
			}
		}
		putText(d, "Title", title);
		putText(d, "Author", author);
		putText(d, "Subject", subject);
		putText(d, "Keywords", keywords);
		putText(d, "Creator", creator);
		putText(d, "Producer", producer);
		if (creationDate != null) {
			d.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		}
		if (modDate != null) {
			d.putEntry("ModDate", PdfConversions.toPdfDate(modDate));
		}
		if (trapped != null) {
			d.putEntry("Trapped", new PdfName(trapped));
		}
		putText(d, "GTS_PDFXVersion", pdfxVersion);
		putText(d, "GTS_PDFXConformance", pdfxConformance);
		if (customProperties != null) {
			for (java.util.Map.Entry<String, String> e : customProperties.entrySet()) {
				d.putEntry(e.getKey(), new PdfString(e.getValue()));
			}
		}
		return d;
	}

	private static void putText(PdfDictionary d, String key, String value) {
		if (value != null) {
			d.putEntry(key, new PdfString(value));
		}
	}
}
