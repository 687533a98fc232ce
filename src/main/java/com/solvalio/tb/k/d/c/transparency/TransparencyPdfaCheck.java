/*
 * Checks PDF/A-1 transparency rules on dictionaries reached while drawing and on the ExtGState
 * resources seen for annotations. Page and XObject dictionaries are tested for a soft mask and a
 * Transparency group. ExtGState dictionaries are tested for a soft mask, a blend mode other than
 * Normal or Compatible, and CA or ca other than 1. An offending entry is removed only when the
 * node is dirty and the transparency option equals 2, and that same flag goes with each report.
 */
package com.solvalio.tb.k.d.c.transparency;

import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.g.visit.DictionaryNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.DrawingHandler;
import com.solvalio.tb.visitor.node.ResourceHandler;

import java.util.Enumeration;

/**
 * Conformance checker for PDF/A-1 6.4, Transparency
 */
public class TransparencyPdfaCheck extends Check implements DrawingHandler, ResourceHandler {

	/**
	 * Shared instance; the class keeps no fields.
	 */
	public static final TransparencyPdfaCheck instance = new TransparencyPdfaCheck();
	
	@Override
	public String getTitle() {
		return "Transparency";
	}

	@Override
	public String getCheckpointName() {
		return "PDF/A-1 6.4, Transparency";
	}
	
	/**
	 * Returns false when SMask is absent or is the name None. Any other name, or any non-name
	 * value such as a dictionary, counts as a soft mask.
	 */
	private boolean hasSoftMask(PdfDictionary dict) throws PDFException {
		PdfObject smask = dict.getResolved("SMask");
		if (smask instanceof PdfName) {
			return !smask.isNameEqual("None");
		} else if (smask != null) {
			return true;
		}
		return false;
	}

	@Override
	public void visit(DictionaryNode node) throws PDFException {
		try {
			PdfDictionary dict = node.getDictionary();
			
			PdfName type = dict.getAs("Type", PdfName.class);
			// Only pages and XObjects get the soft mask and group tests here. ExtGState
			// dictionaries take the branch below, and any other or missing Type is ignored.
			if (type != null && (type.isNameEqual("XObject") || type.isNameEqual("Page"))) {
				// Changes are kept only when the transparency option read from the database's
				// signature info equals 2; the flag is also passed to each report.
				boolean persistChanges = 2 == ((ComplianceOptions) node.getDatabase().getSignatureInfo()).getTransparencyOption();
				
				if (hasSoftMask(dict)) {
					if (node.isDirty() && persistChanges) {
						dict.remove("SMask");
					}

					node.addTextWithFlags(this, "Soft mask used", true, persistChanges);
				}

				// For an XObject whose Group has subtype Transparency, the whole Group entry is
				// removed, not just its subtype.
				if (type.isNameEqual("XObject")) {
					PdfDictionary group = dict.getAs("Group", PdfDictionary.class);
					if (group != null) {
						PdfName sub = group.getAs("S", PdfName.class);
						if (sub != null && sub.isNameEqual("Transparency")) {
							if (node.isDirty() && persistChanges) {
								dict.remove("Group");
							}

							node.addTextWithFlags(this, "Form XObject uses transparency group", true, persistChanges);
						}
					}
				} else if (type.isNameEqual("Page")) {
					// Pages get the same group test as XObjects and differ only in the message.
					PdfDictionary group = dict.getAs("Group", PdfDictionary.class);
					if (group != null) {
						PdfName sub = group.getAs("S", PdfName.class);
						if (sub != null && sub.isNameEqual("Transparency")) {
							if (node.isDirty() && persistChanges) {
								dict.remove("Group");
							}

							node.addTextWithFlags(this, "Page uses transparency group", true, persistChanges);
						}
					}
				}				
			} else if (type != null && type.isNameEqual("ExtGState")) {
				boolean persistChanges = 2 == ((ComplianceOptions) node.getDatabase().getSignatureInfo()).getTransparencyOption();
				checkExtGStateOfGraphic(node, dict, persistChanges);
			}
		}
		catch (InvalidPdfObjectException ex) {
			// An invalid object type met anywhere in this dictionary ends all of its checks and
			// yields one report, so entries not yet examined are skipped.
			node.addText(this, "References to invalid object types.", false);
		}
	}
	
	/**
	 * Compares the two values after scaling by ten to the power of precision and rounding. With
	 * precision 5, 0.999996 becomes 99999.6, rounds to 100000 and equals 1, while 0.99999 becomes
	 * 99999 and does not.
	 */
	private boolean approximatelyEqual(double a, double b, int precision) {
		if (Math.round(a * Math.pow(10, precision)) == Math.round(b * Math.pow(10, precision))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Any value that rounds to 1 at five decimals counts as fully opaque.
	 */
	private boolean isOpaqueValue(double value) {
		return approximatelyEqual(value, 1, 5);
	}
	
	/**
	 * Checks one ExtGState. Each of the four tests is independent, so one dictionary can yield up
	 * to four reports.
	 */
	private void checkExtGStateOfGraphic(DictionaryNode node, PdfDictionary dict, boolean persistChanges) throws PDFException {
		if (hasSoftMask(dict)) {
			if (node.isDirty() && persistChanges) {
				dict.remove("SMask");
			}

			node.addTextWithFlags(this, "Soft mask used", true, persistChanges);
		}
		
		PdfObject bm = dict.getResolvedExact("BM");
		// Any value other than the names Normal or Compatible is reported, including a value that
		// is not a name at all.
		if (bm != null && !bm.isNameEqual("Normal") && !bm.isNameEqual("Compatible")) {
			if (node.isDirty() && persistChanges) {
				dict.removeExact("BM");
			}

			node.addTextWithFlags(this, "ExtGState uses invalid blend mode", true, persistChanges);
		}
		
		PdfObject ca = dict.getResolvedExact("CA");
		// A CA value that is not numeric is skipped rather than reported.
		if (ca != null && (ca instanceof PdfNumber || ca instanceof PdfNumber2)) {
			if (!isOpaqueValue(ca.getDoubleValue())) {
				if (node.isDirty() && persistChanges) {
					dict.removeExact("CA");
				}

				node.addTextWithFlags(this, "ExtGState uses CA not equal to 1.0", true, persistChanges);
			}
		}
		
		PdfObject ca2 = dict.getResolvedExact("ca");
		if (ca2 != null && (ca2 instanceof PdfNumber || ca2 instanceof PdfNumber2)) {
			if (!isOpaqueValue(ca2.getDoubleValue())) {
				if (node.isDirty() && persistChanges) {
					dict.removeExact("ca");
				}

				node.addTextWithFlags(this, "ExtGState uses ca not equal to 1.0", true, persistChanges);
			}
		}		
	}

	/**
	 * Applies the same four tests as the graphic variant but reports through the annotation node.
	 */
	private void checkExtGStateOfAnnotation(AnnotationNode node, PdfDictionary dict, boolean persistChanges) throws PDFException {
		if (hasSoftMask(dict)) {
			if (node.isDirty() && persistChanges) {
				dict.remove("SMask");
			}

			node.addTextWithFlags(this, "Soft mask used", true, persistChanges);
		}
		
		PdfObject bm = dict.getResolvedExact("BM");
		if (bm != null && !bm.isNameEqual("Normal") && !bm.isNameEqual("Compatible")) {
			if (node.isDirty() && persistChanges) {
				dict.removeExact("BM");
			}

			node.addTextWithFlags(this, "ExtGState uses invalid blend mode", true, persistChanges);
		}
		
		PdfObject ca = dict.getResolvedExact("CA");
		if (ca != null && (ca instanceof PdfNumber || ca instanceof PdfNumber2)) {
			if (!isOpaqueValue(ca.getDoubleValue())) {
				if (node.isDirty() && persistChanges) {
					dict.removeExact("CA");
				}

				node.addTextWithFlags(this, "ExtGState uses CA not equal to 1.0", true, persistChanges);
			}
		}
		
		PdfObject ca2 = dict.getResolvedExact("ca");
		if (ca2 != null && (ca2 instanceof PdfNumber || ca2 instanceof PdfNumber2)) {
			if (!isOpaqueValue(ca2.getDoubleValue())) {
				if (node.isDirty() && persistChanges) {
					dict.removeExact("ca");
				}

				node.addTextWithFlags(this, "ExtGState uses ca not equal to 1.0", true, persistChanges);
			}
		}		
	}

	@Override
	public void visit(AnnotationNode node) throws PDFException, ConformanceException {

		// The page's resources are read without creating them; a page with no resources or no
		// ExtGState dictionary is skipped.
		PdfDictionary resources = node.getPageInfo().pageResources.getOrCreateResources(false);
		if (resources == null) {
			return;
		}

		PdfDictionary extGState = (PdfDictionary) resources.getResolved("ExtGState");
		
		if (extGState == null) {
			return;
		}

		boolean persistChanges = 2 == ((ComplianceOptions) node.getDatabase().getSignatureInfo()).getTransparencyOption();

		// Each ExtGState entry may be inline or a reference. References are resolved, and entries
		// of any other type, or that resolve to null, are skipped.
		for (Enumeration eGS = extGState.getValues(); eGS.hasMoreElements(); ) {
			PdfObject dictObj = (PdfObject) eGS.nextElement();
			PdfDictionary eGSDict = null;
			if (dictObj instanceof PdfDictionary) {
				eGSDict = (PdfDictionary) dictObj;
			} else if (dictObj instanceof PdfReference) {
				eGSDict = (PdfDictionary) ((PdfReference) dictObj).resolve();
			} else {
				// Something is very wrong...ignore it
				continue;
			}

			if (eGSDict == null) {
				continue;
			}

			checkExtGStateOfAnnotation(node, eGSDict, persistChanges);
		}
	}


	@Override
	public void check(Visitor visitor) {
		// Registers the check twice, as a drawing handler and as a resource handler, so the
		// visitor can reach both visit overloads.
		visitor.visit((DrawingHandler) this);
		visitor.visit((ResourceHandler) this);
	}
}
