/*
 * Checks dictionaries handed over by the drawing visitor for media clip data. A candidate
 * dictionary whose S entry is the name MCD must carry CT and Alt entries, and each missing entry
 * adds its own failure. Results are reported with page number -1 and no rectangle. The single
 * shared instance registers with a visitor as a drawing handler and applies when the provider's
 * model equals it.
 */
package com.solvalio.tb.k.matterhorn.annot;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.tb.g.visit.DictionaryNode;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.DrawingHandler;
import com.solvalio.util.LicenseValidator;

public class MediaClipDataCheckpoint extends Check implements DrawingHandler, ComplianceCheck {
	private static MediaClipDataCheckpoint instance = new MediaClipDataCheckpoint ();
	
	public static MediaClipDataCheckpoint getMediaClipCheckpoint() {
		return instance;
		}
	
	@Override
	public String getConformanceLevel() {
		return "Media clip data dictionaries must include CT and Alt entries.";
	}
	
	@Override
	public String getTitle() {
		return "Matterhorn Failure Conditions 28-014 and 28-015";
	}
	
	
	@Override
	public void visit(DictionaryNode node) throws PDFException {
		PdfDictionary dict = node.getDictionary ();
		
		// If reading the type key fails, type stays null after the rethrowIfDev call, so the
		// dictionary still goes on to the subtype test rather than being skipped.
		PdfName type = null;
		try {
		type = dict.getAs ("type", PdfName.class);
		} catch (InvalidPdfObjectException invalidPdfObjectException) {
			LicenseValidator.rethrowIfDev (new RuntimeException ("Error getting type entry from PDFDictionary"));
			}
						
		// A dictionary with no type name, or one named MediaClip, is treated as a candidate; any
		// other type name causes the dictionary to be ignored.
		if (type == null || "MediaClip".equals (type.getName ())) {
			PdfName subType = null;
			try {
			subType = dict.getAs ("S", PdfName.class);
			} catch (InvalidPdfObjectException invalidPdfObjectException) {
				LicenseValidator.rethrowIfDev (new RuntimeException ("Error getting subtype entry from PDFDictionary"));
			}	
			
			// CT and Alt are tested independently, so a dictionary lacking both gets two failures.
			if (subType != null && "MCD".equals (subType.getName ())) {
				if (dict.getResolved ("CT") == null) {
					reportFailure ("Media Clip Data dictionary is missing CT entry", node);
					}
				
				if (dict.getResolved ("Alt") == null) {
					reportFailure ("Media Clip Data dictionary is missing Alt entry", node);
					}
				}
			}
		}


	protected void reportFailure (String msg, DictionaryNode item) {
		addFailure (msg, item, false);
		}

	protected void addFailure (String msg, DictionaryNode item, boolean hide) {
		item.getOptions().addResult(createFailure (msg, item, hide));
		}

	protected PageInfo createFailure (String msg, DictionaryNode item, boolean hide) {
		// Results carry page -1 and a null location instead of a page rectangle.
		return new RectangleItem (getCheckpointName(), msg, -1, null, hide, this);
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit (this);
		}

	@Override
	public boolean check(DocumentProvider provider) {
		return equals (provider.getModel ());
		}

	@Override
	public String getCheckpointName() {
		return "Matterhorn Checkpoint 28: Annotations";
		}
	
}
