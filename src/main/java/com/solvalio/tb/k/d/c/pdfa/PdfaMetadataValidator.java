/*
 * Checks a PDF's XMP metadata packet, and whether it agrees with the document Info dictionary, for
 * PDF/A conformance. visit parses the XMP from the catalog. It reports parser errors, warnings,
 * header warnings, a mismatch in PDF/A part or conformance level, and a filtered metadata stream
 * through root.addText. When root.isDirty() is true, it repairs each finding through the source
 * document's PdfDocumentInfo. syncDocumentInfo compares each Info entry with its XMP counterpart,
 * using parseXmpDate to turn XMP dates into instants. validateExtra runs last on every path, as a
 * hook for subclasses that add schema checks.
 */
package com.solvalio.tb.k.d.c.pdfa;

import com.solvalio.db.compliance.PdfAProfile;
import com.solvalio.db.compliance.Verifiable;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.rb.document.PdfDocumentInfo;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.tb.h.rdf.XmpMetadata;
import com.solvalio.tb.xmp.schema.XmpSchemaRegistry;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfaMetadataValidator extends Check implements PageHandler {
	/**
	 * Shared instance; the class holds no per-document state in fields, so one object can serve
	 * every visit.
	 */
	public static final PdfaMetadataValidator INSTANCE = new PdfaMetadataValidator();

	/**
	 * Groups used by parseXmpDate are 1 year, 3 month, 5 day, 7 hour, 8 minute, 10 second, 11
	 * fraction with its leading character, 13 a literal Z and 14 a signed hh:mm offset. Each later
	 * part needs the ones before it, and a time part needs a zone.
	 */
	private static final String DATE_REGEX = "([0-9]{4})(-([0-9]{2})(-([0-9]{2})(T([0-9]{2}):([0-9]{2})(:([0-9]{2})(.[0-9]+)?)?((Z)|([-+][0-9]{2}:[0-9]{2})))?)?)?";

	/**
	 * The two branches never both run: a packet with parse errors is only reported and, if dirty,
	 * rebuilt from Info. The warning, sync, version and filter checks run only on a packet that
	 * parsed without errors.
	 */
	@Override
	public void visit(CanvasContext root) throws PDFException, ConformanceException {
		XmpMetadata xmp = new XmpMetadata(root.getDocument().catalog, XmpSchemaRegistry.instance);
		if (!xmp.getErrors().isEmpty()) {
			for (String str : xmp.getErrors()) {
				root.addText(this, str, true);
			}
			// Repair drops the unusable packet and re-applies the Info values, plus the profile's
			// part and level for a PdfAProfile (see copyXmpToInfo).
			if (root.isDirty()) {
				copyXmpToInfo(root);
			}
		} else {
			List<String> warnings = xmp.getWarnings();
			if (warnings.size() > 0) {
				for (String warning : warnings) {
					root.addText(this, warning, true);
				}
				if (root.isDirty()) {
					// Warnings are repaired by writing back whatever XmpMetadata serializes from
					// its parsed model, which replaces the stored bytes.
					byte[] xmpBytes = xmp.serialize();
					PdfDocumentInfo info = (PdfDocumentInfo) root.getDocument().sourceDocument.getDocumentInfo();
					info.setXMPMetadata(xmpBytes);
				}
			}
			if (!xmp.getHeaderWarnings().isEmpty()) {
				for (String warning : xmp.getHeaderWarnings()) {
					root.addText(this, warning, true);
				}
				if (root.isDirty()) {
					PdfDocumentInfo info = (PdfDocumentInfo) root.getDocument().sourceDocument.getDocumentInfo();
					info.clearHeaderWarnings();
				}
			}
			// Info sync runs only for a PdfAProfile.
			if (root.getDatabase() instanceof PdfAProfile) {
				// root.isDirty() serves as the fix flag here, and mismatches are recorded in
				// root.getOptions() rather than through addText.
				syncDocumentInfo(root.getDocument(), xmp, root.getOptions(), root.isDirty());
			}
			checkPdfaVersion(root, xmp);
			if (xmp.hasFilter()) {
				root.addText(this, "Metadata dictionary uses stream filter.", true);
				if (root.isDirty()) {
					PdfDocumentInfo info = (PdfDocumentInfo) root.getDocument().sourceDocument.getDocumentInfo();
					info.removeStreamFilter();
				}
			}
		}
		// Runs after both branches, including after parse errors, so overrides must cope with a
		// packet that reported errors.
		validateExtra(xmp, root);
	}
	
	/**
	 * Empty hook; ZugferdMetadataValidator overrides it to add invoice checks.
	 */
	protected void validateExtra(XmpMetadata xmp, CanvasContext root) {
	}

	/**
	 * Only PdfAProfile databases are checked. A Verifiable profile that is verifying only gets
	 * reports that the part or conformance tag is missing. Otherwise a part or level that differs
	 * from the profile is written into the metadata when dirty, or else reported; for example,
	 * part "2" with level "B" gives "PDFA version is not 2B". A missing XMP tag counts as a
	 * mismatch because equals(null) is false.
	 */
	private void checkPdfaVersion(CanvasContext root, XmpMetadata xmp) throws PDFException {
		if (!(root.getDatabase() instanceof PdfAProfile)) {
			return;
		}
		PdfAProfile db = (PdfAProfile) root.getDatabase();
		String part = db.getPartNumber();
		String level = db.getConformanceLevel();
		String xmpLevel = xmp.getPdfaConformance();
		String xmpPart = xmp.getPdfaPart();
		if (db instanceof Verifiable && ((Verifiable) db).isVerifying()) {
			if (xmpPart == null) {
				root.addText(this, "PDFA version tag is missing", true);
			}
			if (xmpLevel == null) {
				root.addText(this, "PDFA conformance level tag is missing", true);
			}
		} else if (!part.equals(xmpPart) || !level.equals(xmpLevel)) {			
				if (root.isDirty()) {
					PdfDocumentInfo info = (PdfDocumentInfo) root.getDocument().sourceDocument.getDocumentInfo();
					info.setPdfaPart(part);
					info.setPdfaConformance(level);
				} else {
					root.addText(this, "PDFA version is not " + part + level, true);
				}
		}
	}

	/**
	 * Null-tolerant trim, used when Info strings are re-set during repair.
	 */
	private static String trimOrNull(String str) {
		if (str != null) {
			return str.trim();
		}
		return null;
	}
	
	/**
	 * Returns at once when the trailer has no Info dictionary. The pairs compared are Title/title,
	 * Author/creator, Subject/description, Keywords/keywords, Creator/CreatorTool,
	 * Producer/producer, CreationDate/CreateDate and ModDate/ModifyDate. With fix set, a failed
	 * entry is re-set through DocumentInfo from its own trimmed current value.
	 */
	private void syncDocumentInfo(PdfaDocument document, XmpMetadata metadata, ErrorHandler errors, boolean fix) throws PDFException {
		PdfDictionary info = (PdfDictionary) document.trailer.getResolved("Info");
		if (info == null) {
			return;
		}
		
		DocumentInfo docInfo = document.sourceDocument.getDocumentInfo();
		
		if (!checkStringInfo("Title", info, metadata.getTitle(), errors)) {
			if (fix) {
				docInfo.setTitle(trimOrNull(docInfo.getTitle()));
			}
		}
		if (!checkStringInfo("Author", info, metadata.getCreator(), errors)) {
			if (fix) {
				docInfo.setAuthor(trimOrNull(docInfo.getAuthor()));
			}
		} else if (metadata.getCreatorCount() > 1) {
			errors.addResult(new PageEntry("PDF/A Metadata", "Document information entry Author doesn't match XMP data.", -1, true));
			if (fix) {
				docInfo.setAuthor(trimOrNull(docInfo.getAuthor()));
			}
		}
		if (!checkStringInfo("Subject", info, metadata.getDescription(), errors)) {
			if (fix) {
				docInfo.setSubject(trimOrNull(docInfo.getSubject()));
			}
		}
		if (!checkStringInfo("Keywords", info, metadata.getKeywords(), errors)) {
			if (fix) {
				docInfo.setKeywords(trimOrNull(docInfo.getKeywords()));
			}
		}
		if (!checkStringInfo("Creator", info, metadata.getCreatorTool(), errors)) {
			if (fix) {
				docInfo.setCreator(trimOrNull(docInfo.getCreator()));
			}
		}
		if (!checkStringInfo("Producer", info, metadata.getProducer(), errors)) {
			if (fix) {
				docInfo.setProducer(trimOrNull(docInfo.getProducer()));
			}
		}
		if (!checkDateInfo("CreationDate", info, metadata.getCreateDate(), errors)) {
			if (fix) {
				docInfo.setCreationDate(docInfo.getCreationDate());
			}
		}
		if (!checkDateInfo("ModDate", info, metadata.getModifyDate(), errors)) {
			if (fix) {
				docInfo.setModifiedDate(docInfo.getModDate());
			}
		}
	}

	/**
	 * An absent Info entry always passes. A present entry fails if it is not a string or differs
	 * from the XMP value by exact, untrimmed equals, so a present entry fails when the XMP value
	 * is null. Each failure adds one PageEntry with page -1 and returns false.
	 */
	private boolean checkStringInfo(String key, PdfDictionary info, String value, ErrorHandler errors) throws PDFException {
		PdfObject docInfoValue = info.getResolved(key);
		if (docInfoValue != null) {
			if (!(docInfoValue instanceof PdfString)) {
				errors.addResult(new PageEntry("PDF/A Metadata", "Document information entry " + key + " doesn't match XMP data.", -1, true));
				return false;
			}
			String infoStr = ((PdfString) info.getResolved(key)).getValue();
			if (!infoStr.equals(value)) {
				errors.addResult(new PageEntry("PDF/A Metadata", "Document information entry " + key + " doesn't match XMP data.", -1, true));
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares instants, not text, so the same moment written with different offsets still
	 * matches. An Info value that PdfConversions cannot parse falls back to the text comparison in
	 * checkStringInfo. An XMP value that parseXmpDate rejects returns false without adding a
	 * result.
	 */
	private boolean checkDateInfo(String key, PdfDictionary info, String value, ErrorHandler errors) throws PDFException {
		PdfObject docInfoValue = info.getResolved(key);
		if (docInfoValue != null) {
			if (!(docInfoValue instanceof PdfString)) {
				errors.addResult(new PageEntry("PDF/A Metadata", "Document information entry " + key + " doesn't match XMP data.", -1, true));
				return false;
			}
			Date infoDate = PdfConversions.parsePdfDate(((PdfString) info.getResolved(key)).getValue());
			if (infoDate == null) {
				return checkStringInfo(key, info, value, errors);
			}
			if (value == null) {
				errors.addResult(new PageEntry("PDF/A Metadata", "Document information entry " + key + " doesn't match XMP data.", -1, true));
				return false;
			}
			Date xmpDate = null;
			try {
				xmpDate = parseXmpDate(value);
			} catch (XmpMetadata.XmpException e) {
				return false;
			}
			if (infoDate.compareTo(xmpDate) != 0) {
				errors.addResult(new PageEntry("PDF/A Metadata", "Document information entry " + key + " doesn't match XMP data.", -1, true));
				return false;
			}
		}
		return true;
	}

	/**
	 * The default applies when the regex group did not match and is null; matched groups hold only
	 * digits, so parseInt accepts them.
	 */
	private static void setCalendarField(Calendar cal, int field, String value, int defaultValue) {
		cal.set(field, (value != null) ? Integer.parseInt(value) : defaultValue);
	}

	/**
	 * The fresh Calendar starts at the current time, but every field from year to millisecond is
	 * then set, so none of the current time remains in the result. A month of "03" becomes index
	 * 2, because Calendar months start at 0.
	 */
	public static Date parseXmpDate(String str) throws XmpMetadata.XmpException {
		Pattern p = Pattern.compile(DATE_REGEX);
		Matcher m = p.matcher(str);
		if (!m.matches()) {
			throw new XmpMetadata.XmpException("date not in correct format");
		}
		String yearGroup = m.group(1);
		String monthGroup = m.group(3);
		String dayGroup = m.group(5);
		String hourGroup = m.group(7);
		String minuteGroup = m.group(8);
		String secondGroup = m.group(10);
		String msecGroup = m.group(11);
		String tzGroup = m.group(13);
		String offsetGroup = m.group(14);

		Calendar cal = Calendar.getInstance();
		setCalendarField(cal, Calendar.YEAR, yearGroup, 1900);
		cal.set(Calendar.MONTH, (monthGroup != null) ? Integer.parseInt(monthGroup) - 1 : 0);
		setCalendarField(cal, Calendar.DAY_OF_MONTH, dayGroup, 1);
		setCalendarField(cal, Calendar.HOUR_OF_DAY, hourGroup, 0);
		setCalendarField(cal, Calendar.MINUTE, minuteGroup, 0);
		setCalendarField(cal, Calendar.SECOND, secondGroup, 0);
		// The fraction group includes its leading character, so ".5" parses to 0.5 and becomes 500
		// ms; longer fractions round to whole milliseconds.
		cal.set(Calendar.MILLISECOND, (msecGroup != null) ? (int) Math.round(Double.parseDouble(msecGroup) * 1000) : 0);
		// A literal Z selects GMT+0; otherwise the offset text is appended to "GMT", so "+02:00"
		// gives "GMT+02:00". The zone is set after the fields, and getTime converts them using
		// that zone.
		if (tzGroup != null) {
			cal.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		} else {
			cal.setTimeZone(TimeZone.getTimeZone("GMT" + offsetGroup));
		}
		return cal.getTime();
	}

	/**
	 * Repair path for a packet with parse errors. It clears the stored XMP, passes each Info value
	 * back through its own setter, and for a PdfAProfile database also sets the profile's part and
	 * conformance level.
	 */
	private void copyXmpToInfo(CanvasContext root) throws PDFException {
		PdfDocumentInfo info = (PdfDocumentInfo) root.getDocument().sourceDocument.getDocumentInfo();
		info.setXMPMetadata(null);
		info.setTitle(info.getTitle());
		info.setAuthor(info.getAuthor());
		info.setSubject(info.getSubject());
		info.setKeywords(info.getKeywords());
		info.setCreator(info.getCreator());
		info.setProducer(info.getProducer());
		info.setCreationDate(info.getCreationDate());
		info.setModifiedDate(info.getModDate());
		if (!(root.getDatabase() instanceof PdfAProfile)) {
			return;
		}
		PdfAProfile db = (PdfAProfile) root.getDatabase();
		String part = db.getPartNumber();
		String level = db.getConformanceLevel();
		info.setPdfaConformance(level);
		info.setPdfaPart(part);
	}

	@Override
	public String getTitle() {
		return "XMP Metadata";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_7";
	}
	
	

	/**
	 * Passes this check to the visitor.
	 */
	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

}
