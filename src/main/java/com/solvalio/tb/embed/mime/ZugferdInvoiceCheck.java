/*
 * On a page visit, checks the catalog for a ZUGFeRD invoice attachment. It looks up
 * ZUGFeRD-invoice.xml in the EmbeddedFiles name tree, then checks the spec's AFRelationship, F, UF
 * and EF entries and the Subtype of its embedded streams. Each problem adds its own result, and a
 * found invoice must also appear in the catalog's AF array. A document without Names or
 * EmbeddedFiles gets no result at all. An InvalidPdfObjectException anywhere in the check becomes
 * one syntax result.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.NameTreeUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.util.LicenseValidator;

public class ZugferdInvoiceCheck implements PageHandler {

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
	
	@Override
	public void visit(CanvasContext page) throws PDFException, ConformanceException { 
		PdfDictionary catalog = page.getDocument().catalog;
		try {
		PdfDictionary invoice = null;
		// A null from either getAs skips everything below, so a missing name tree is not reported
		// as a missing invoice.
		PdfDictionary names = catalog.getAs("Names", PdfDictionary.class);
		if (names != null) {
			PdfDictionary embeddedFiles = names.getAs("EmbeddedFiles", PdfDictionary.class);
			if (embeddedFiles != null) {
				PdfObject entry = NameTreeUtil.findNamedValue(embeddedFiles, "ZUGFeRD-invoice.xml");
				// A null or non-dictionary value both count as a missing invoice.
				if (!(entry instanceof PdfDictionary)) {
					page.getOptions().addResult(new PageEntry("Embedded ZUGFeRD Invoice", "Embedded invoice file is missing", -1,
							true));
				} else {
					invoice = (PdfDictionary) entry;
					PdfName af = invoice.getAs("AFRelationship", PdfName.class);
					if (af != null) {
						// The comparison is case sensitive, so alternative in lower case is
						// reported.
						if (!af.getName().equals("Alternative")) {
							page.getOptions().addResult(
									new PageEntry("Embedded ZUGFeRD Invoice",
											"Invoice file spec's AFRelationship should be Alternative, not: "
													+ af.getName(), -1, true));
						}
					} else {
						page.getOptions().addResult(
								new PageEntry("Embedded ZUGFeRD Invoice",
										"Invoice file spec's AFRelationship not specified (must be \"Alternative\")"
												, -1, true));
					}
					
					// check entries
					PdfString fString = invoice.getAs("F", PdfString.class);
					// F must equal the file name exactly; a null or a different string, for
					// example invoice.xml, adds a result.
					if (fString == null || !fString.getText().equals("ZUGFeRD-invoice.xml")) {
						page.getOptions().addResult(new PageEntry("Embedded ZUGFeRD Invoice", "Invoice file spec's F entry must be ZUGFeRD-invoice.xml", -1, true));
					}
					
					PdfString ufString = invoice.getAs("UF", PdfString.class);
					// UF gets the same test as F but its own message.
					if (ufString == null || !ufString.getText().equals("ZUGFeRD-invoice.xml")) {
						page.getOptions().addResult(new PageEntry("Embedded ZUGFeRD Invoice", "Invoice file spec's UF entry must be ZUGFeRD-invoice.xml", -1, true));
					}
					
					PdfDictionary ef = invoice.getAs("EF", PdfDictionary.class);
					if (ef == null) {
						page.getOptions().addResult(new PageEntry("Embedded ZUGFeRD Invoice", "File spec dictionary is missing embedded files dictionary", -1, true));
					} else {
						PdfStream stream = ef.getAs("F", PdfStream.class);
						
						// Without an F stream no Subtype check runs, but UF is still checked
						// below.
						if (stream == null) {
							page.getOptions().addResult(new PageEntry("Embedded ZUGFeRD Invoice", "File stream dictionary is missing F entry", -1, true));
						} else {
							//(must be the MIME type text/xml)
							PdfName subtype = stream.getAs("Subtype", PdfName.class);
							if (subtype == null || !subtype.isNameEqual("text/xml")) {
								page.getOptions().addResult(new PageEntry("Embedded ZUGFeRD Invoice", "File stream subtype must be the MIME type 'text/xml'", -1, true));
							}
						}
						
						// the UF stream, if present, must also have the MIME type 'text/xml'
						PdfStream uf = ef.getAs("UF", PdfStream.class);
						// A missing UF stream is accepted; only a present one must carry text/xml.
						if (uf != null) {
							PdfName subtype = uf.getAs("Subtype", PdfName.class);
							// This gives the same message as the F stream case, so the two results
							// can't be told apart.
							if (subtype == null || !subtype.isNameEqual("text/xml")) {
								page.getOptions().addResult(new PageEntry("Embedded ZUGFeRD Invoice", "File stream subtype must be the MIME type 'text/xml'", -1, true));
							}
						}
					}
				}
			}
		}

		// AF is checked only when a dictionary was found, because a missing invoice has already
		// been reported.
		if (invoice != null) {
			PdfArray af = catalog.getAs("AF", PdfArray.class);
			boolean absent = true;
			if (af != null) {
				for (PdfObject afEntry : af) {
					// Each entry is resolved before an identity comparison, so a reference to the
					// invoice spec and the dictionary itself both match.
					if (afEntry.resolve() == invoice) {
						absent = false;
						break;
					}
				}
			}
			if (absent) {
				page.getOptions().addResult(new PageEntry("Embedded ZUGFeRD Invoice", "Missing AF entry for filespec in document Catalog", -1, true));				
			}
		}
		} catch (InvalidPdfObjectException e) {
			// This is an error in the structure of the PDF file itself
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
			// If rethrowIfDev returns, the syntax error is recorded with false as its flag.
			// Results added before the exception stay in place.
			page.getOptions().addResult(new PageEntry("Embedded ZUGFeRD Invoice", "There is a syntactic error in the structure of the ZUGFeRD file spec", -1, false));
		}
	}
}
