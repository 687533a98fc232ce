/*
 * Validates the catalog's XMP metadata against the PDF/X schema and reports problems as PageEntry
 * results. If parsing the XMP produced errors, only those errors are reported. Otherwise header
 * warnings are reported, then Info dictionary entries are compared with their XMP counterparts and
 * GTS_PDFXVersion is compared with the constructor's version. Required xmpMM, xmp and dc:title
 * properties are checked for presence, and a filtered metadata stream is reported. Dates are
 * compared as instants: the Info date is parsed by PdfConversions and the XMP date by
 * parseXmpDate.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.h.rdf.XmpMetadata;
import com.solvalio.tb.xmp.schema.PdfxSchema;
import com.solvalio.db.document.model.PageEntry;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Check the metadata of a PDFX document for compliance with the PDFX specification.  
 */
public class XmpMetadataCheck implements ComplianceCheck {
	
	/**
	 * Compared by exact string equality with the XMP GTS_PDFXVersion value, so any extra
	 * whitespace in the metadata counts as a mismatch.
	 */
	private String pdfxVersion;

	public static final String DC_NAMESPACE = "http://purl.org/dc/elements/1.1/";
	public static final String XMP_RIGHTS_NAMESPACE = "http://ns.adobe.com/xap/1.0/rights/";
	public static final String XMP_PAGED_TEXT_NAMESPACE = "http://ns.adobe.com/xap/1.0/t/pg/";
	public static final String XMP_MM_NAMESPACE = "http://ns.adobe.com/xap/1.0/mm/";
	public static final String XMP_NAMESPACE = "http://ns.adobe.com/xap/1.0/";
	public static final String XMP_BASIC_JOB_NAMESPACE = "http://ns.adobe.com/xap/1.0/bj/";
	public static final String PHOTOSHOP_NAMESPACE = "http://ns.adobe.com/photoshop/1.0/";
	public static final String TIFF_NAMESPACE = "http://ns.adobe.com/tiff/1.0/";
	public static final String EXIF_NAMESPACE = "http://ns.adobe.com/exif/1.0/";
	public static final String PDF_NAMESPACE = "http://ns.adobe.com/pdf/1.3/";
	/**
	 * Accepts a year alone, a year-month, a full date, or a date with hours and minutes plus
	 * optional seconds and fraction; any time part requires Z or a ±hh:mm offset. parseXmpDate
	 * reads year, month, day, hour, minute, second, fraction, Z and offset from groups 1, 3, 5, 7,
	 * 8, 10, 11, 13 and 14.
	 */
	private static final String DATE_PATTERN = "([0-9]{4})(-([0-9]{2})(-([0-9]{2})(T([0-9]{2}):([0-9]{2})(:([0-9]{2})(.[0-9]+)?)?((Z)|([-+][0-9]{2}:[0-9]{2})))?)?)?";

	/**
	 * @param pdfxLevel PDF/X version expected in the GTS_PDFXVersion metadata entry
	 */
	public XmpMetadataCheck(String pdfxLevel) {
		pdfxVersion = pdfxLevel;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
	
	/**
	 * Used as the category of the PageEntry results here, except those that checkDateInfoEntry
	 * creates itself, which use "PDF/A Metadata".
	 */
	public String getName() {
		return "XMP Metadata";
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException, ConformanceException {
		XmpMetadata xmp = new XmpMetadata(doc.catalog, PdfxSchema.instance);
		// Parse errors and the other checks are exclusive: with any error, no field comparison
		// runs.
		if(xmp.getErrors().isEmpty()){
			if(!xmp.getHeaderWarnings().isEmpty()){
				for(String warning : xmp.getHeaderWarnings()){
					PageEntry pe = new PageEntry(getName(), warning, -1);
					handler.addResult(pe);
				}
			}
			
			// synchronize is false, so syncDocumentInfo only reports mismatches and leaves the
			// document info unchanged.
			syncDocumentInfo(doc, xmp, handler, false);
			
			checkPdfxVersion(doc, handler, xmp);
			
			checkRequiredXmp(handler, xmp);
			
			if(xmp.hasFilter()){
				PageEntry pe = new PageEntry(getName(), "Metadata dictionary uses stream filter.", -1);
				handler.addResult(pe);
			}
		}else{
			for(String s : xmp.getErrors()){
				PageEntry pe = new PageEntry(getName(), s, -1);
				handler.addResult(pe);
			}
		}
	}

	/**
	 * Reports prefix:field as missing when the property is null or only whitespace. The prefix
	 * only labels the message; the lookup uses the namespace.
	 */
	private void checkFieldPresent(ErrorHandler handler, XmpMetadata xmp, String namespace, String prefix, String field) {
		String val = xmp.getTextProperty(namespace, field);
		if(val == null || val.trim().length() == 0){
			PageEntry pe = new PageEntry(getName(), prefix + ":" + field + " is missing.");
			handler.addResult(pe);
		}
	}
	
	private void checkRequiredXmp(ErrorHandler handler, XmpMetadata xmp) {
		checkFieldPresent(handler, xmp, XMP_MM_NAMESPACE, "xmpMM", "DocumentID");
		checkFieldPresent(handler, xmp, XMP_MM_NAMESPACE, "xmpMM", "VersionID");
		checkFieldPresent(handler, xmp, XMP_MM_NAMESPACE, "xmpMM", "RenditionClass");
		checkFieldPresent(handler, xmp, XMP_NAMESPACE, "xmp", "CreateDate");
		checkFieldPresent(handler, xmp, XMP_NAMESPACE, "xmp", "ModifyDate");
		checkFieldPresent(handler, xmp, XMP_NAMESPACE, "xmp", "MetadataDate");
		
		//check for missing dc:title
		String title = xmp.getTitle();
		if(title == null || title.trim().length() == 0){
			PageEntry pe = new PageEntry(getName(), "dc:title is missing.");
			handler.addResult(pe);
		}
	}
	
	/**
	 * Checks GTS_PDFXVersion against the expected version and reports any GTS_PDFXConformance entry.
	 */
	private void checkPdfxVersion(PdfaDocument pdfDoc, ErrorHandler handler, XmpMetadata xmp) throws PDFException {
		String metaPdfxVer = xmp.getTextProperty("http://www.npes.org/pdfx/ns/id/", "GTS_PDFXVersion");
		String metaConfLevel = xmp.getTextProperty("http://www.npes.org/pdfx/ns/id/", "GTS_PDFXConformance");
		
		// A missing version (null) never equals pdfxVersion, so it is reported as the wrong
		// version.
		if(!pdfxVersion.equals(metaPdfxVer)){
			PageEntry pe = new PageEntry(getName(), "PDF/X version is not " + pdfxVersion);
			handler.addResult(pe);
		}
		
		// Any non-null conformance value is reported, whatever pdfxVersion is.
		if(metaConfLevel != null){
			PageEntry pe = new PageEntry(getName(), "PDF/X conformance level should not be set in PDF/X-4, but set to: " + metaConfLevel);
			handler.addResult(pe);
		}
	}
	
	private static String trimToNull(String str) {
		if(str != null){
			return str.trim();
		}else{
			return null;
		}
	}
	
	/**
	 * Each Info entry is checked on its own, so every mismatch is reported in one pass. When
	 * synchronize is true, a failing entry is rewritten from DocumentInfo's own value, trimmed.
	 * With no Info dictionary, nothing is compared.
	 */
	private void syncDocumentInfo(PdfaDocument doc, XmpMetadata xmpMetadata, ErrorHandler handler, boolean synchronize) throws PDFException {
		PdfDictionary info = (PdfDictionary) doc.trailer.getResolved("Info");
		
		if(info != null){
			DocumentInfo docInfo = doc.sourceDocument.getDocumentInfo();
			
			if(!checkInfoEntry("Title", info, xmpMetadata.getTitle(), handler)){
				if(synchronize){
					docInfo.setTitle(trimToNull(docInfo.getTitle()));
				}
			}
			
			if(!checkInfoEntry("Author", info, xmpMetadata.getCreator(), handler)){
				if(synchronize){
					docInfo.setAuthor(trimToNull(docInfo.getAuthor()));
				}
			}else{
				// An Author that matches is still reported when the XMP lists more than one
				// creator.
				if(xmpMetadata.getCreatorCount() > 1){
					PageEntry pe = new PageEntry(getName(), "Document information entry Author doesn't match XMP data.");
					handler.addResult(pe);
					if(synchronize){
						docInfo.setAuthor(trimToNull(docInfo.getAuthor()));
					}
				}
			}
			
			if(!checkInfoEntry("Subject", info, xmpMetadata.getDescription(), handler)){
				if(synchronize){
					docInfo.setSubject(trimToNull(docInfo.getSubject()));
				}
			}

			if(!checkInfoEntry("Keywords", info, xmpMetadata.getKeywords(), handler)){
				if(synchronize){
					docInfo.setKeywords(trimToNull(docInfo.getKeywords()));
				}
			}
			
			if(!checkInfoEntry("Creator", info, xmpMetadata.getCreatorTool(), handler)){
				if(synchronize){
					docInfo.setCreator(trimToNull(docInfo.getCreator()));
				}
			}
			
			if(!checkInfoEntry("Producer", info, xmpMetadata.getProducer(), handler)){
				if(synchronize){
					docInfo.setProducer(trimToNull(docInfo.getProducer()));
				}
			}
			
			if(!checkDateInfoEntry("CreationDate", info, xmpMetadata.getCreateDate(), handler)){
				if(synchronize){
					docInfo.setCreationDate(docInfo.getCreationDate());
				}
			}
			
			if(!checkDateInfoEntry("ModDate", info, xmpMetadata.getModifyDate(), handler)){
				if(synchronize){
					docInfo.setModifiedDate(docInfo.getModDate());
				}
			}	
		}
	}
		
	/**
	 * Returns true when the Info entry is absent, or is a string exactly equal to the XMP value. A
	 * differing string, a null XMP value, or a non-string entry adds one mismatch entry and
	 * returns false. There is no trimming, so "Report " against "Report" fails.
	 */
	private boolean checkInfoEntry(String key, PdfDictionary info, String entry, ErrorHandler handler) throws PDFException {
		PdfObject obj = info.getResolved(key);
		if(obj == null){
			return true;
		}else if(obj instanceof PdfString){
			if(((PdfString)info.getResolved(key)).getValue().equals(entry)){
				return true;
			}
		}else{
			PageEntry pe = new PageEntry(getName(), "Document information entry " + key + " doesn't match XMP data.");
			handler.addResult(pe);
			return false;
		}
		
		PageEntry pe = new PageEntry(getName(), "Document information entry " + key + " doesn't match XMP data.");
		handler.addResult(pe);
		return false;	
	}
	
	/**
	 * An absent entry passes. When parsePdfDate returns null, the plain string comparison of
	 * checkInfoEntry decides. A parsed date fails if the XMP has no date, and otherwise passes
	 * only when both denote the same instant. For example, 12:00Z in Info matches 13:00+01:00 on
	 * the same day in the XMP.
	 */
	private boolean checkDateInfoEntry(String key, PdfDictionary info, String entry, ErrorHandler handler) throws PDFException {
		PdfObject obj = info.getResolved(key);
		
		if(obj == null){
			return true;
		}else if(obj instanceof PdfString){
			Date docDate = PdfConversions.parsePdfDate(((PdfString)info.getResolved(key)).getValue());
			if(docDate == null){
				return checkInfoEntry(key, info, entry, handler);
			}else{
				if(entry == null){
					PageEntry pe = new PageEntry("PDF/A Metadata", "Document information entry " + key + " doesn't match XMP data.", -1, true);
					handler.addResult(pe);
					return false;
				}
				
				Date xmpDate;
				try {
					xmpDate = parseXmpDate(entry);
				} catch (XmpMetadata.XmpException e) {
					//unparsable XMP date: treated as a mismatch without a report here
					return false;
				}
				
				// Date.compareTo compares millisecond instants, so the time zones in which the two
				// values were written do not matter.
				if(docDate.compareTo(xmpDate) != 0){
					PageEntry pe = new PageEntry("PDF/A Metadata", "Document information entry " + key + " doesn't match XMP data.", -1, true);
					handler.addResult(pe);
					return false;
				}else{
					return true;
				}
			}
		}else{
			PageEntry pe = new PageEntry("PDF/A Metadata", "Document information entry " + key + " doesn't match XMP data.", -1, true);
			handler.addResult(pe);
			return false;
		}
	}
	
	/**
	 * Uses defaultVal when the regex group did not take part in the match and is therefore null.
	 */
	private static void setCalendarField(Calendar calendar, int calField, String field, int defaultVal){
		if(field != null){
			calendar.set(calField, Integer.parseInt(field));
		}else{
			calendar.set(calField, defaultVal);
		}
	}
	
	/**
	 * Parses an XMP date.
	 * 
	 * @param xmpDate
	 *            the XMP date
	 * @return the parsed date
	 * @throws XmpMetadata.XmpException
	 *             if the XMP date cannot be parsed
	 */
	public static Date parseXmpDate(String xmpDate) throws XmpMetadata.XmpException {
		Pattern xmpDatePattern = Pattern.compile(DATE_PATTERN);

		Matcher matcher = xmpDatePattern.matcher(xmpDate);
		if (!matcher.matches()) {
			throw new XmpMetadata.XmpException("date not in correct format");
		}

		// Optional parts that are absent give null groups, which are replaced by defaults, so a
		// year-only value becomes January 1 of that year at 00:00:00.000.
		String strYear = matcher.group(1);
		String strMonth = matcher.group(3);
		String strDay = matcher.group(5);
		String strHour = matcher.group(7);
		String strMinute = matcher.group(8);
		String strSecond = matcher.group(10);
		String strSecondFrag = matcher.group(11);
		String strUtc = matcher.group(13);
		String strTimeZone = matcher.group(14);

		// Starts from the current time, but every field down to milliseconds is overwritten below,
		// so nothing of the current time remains.
		Calendar calendar = Calendar.getInstance();
		
		setCalendarField(calendar, Calendar.YEAR, strYear, 1900);
		// Calendar months are zero-based, so "07" becomes 6; a missing month becomes 0, which is
		// January.
		calendar.set(Calendar.MONTH, ((strMonth != null) ? Integer.parseInt(strMonth) - 1 : 0));
		setCalendarField(calendar, Calendar.DAY_OF_MONTH, strDay, 1);
		setCalendarField(calendar, Calendar.HOUR_OF_DAY, strHour, 0);
		setCalendarField(calendar, Calendar.MINUTE, strMinute, 0);
		setCalendarField(calendar, Calendar.SECOND, strSecond, 0);
		// The fraction group includes its leading character, as in ".25", which parses to 0.25 and
		// rounds to 250 ms. A fraction of .9996 rounds to 1000, which the lenient default Calendar
		// carries into the next second.
		calendar.set(Calendar.MILLISECOND, ((strSecondFrag != null) ? (int) Math.round(Double.parseDouble(strSecondFrag) * 1000) : 0));

		// The fields set above are interpreted in this zone when getTime computes the instant. Z
		// maps to GMT+0, and an offset of +05:30 gives GMT+05:30. A date with no time part has
		// neither group, so the ID becomes "GMTnull", which TimeZone.getTimeZone does not
		// recognise and resolves to GMT.
		if (strUtc != null) {
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		} else {
			calendar.setTimeZone(TimeZone.getTimeZone("GMT" + strTimeZone));
		}

		return calendar.getTime();
	}
	
}
