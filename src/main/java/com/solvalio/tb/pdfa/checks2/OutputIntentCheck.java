/*
 * Walks the catalog's OutputIntents array once, whatever each intent's subtype. It remembers the
 * first raw DestOutputProfile it finds and compares each later one against it with equalsValue.
 * Results go to the canvas options as PageEntry objects. In dirty mode conflicting intents are
 * removed from the array, and an unreadable or version 4 GTS_PDFA1 profile aborts with a
 * ConformanceException.
 */
package com.solvalio.tb.pdfa.checks2;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.content.Canvas;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;

import java.awt.color.ICC_Profile;

/**
 * Checks that all output intents share one destination profile and that
 * GTS_PDFA1 destination profiles are readable ICC profiles below version 4
 */
public class OutputIntentCheck extends Check implements PageHandler {

	public static final OutputIntentCheck INSTANCE = new OutputIntentCheck();
	
	private OutputIntentCheck() {
	}

	@Override
	public String getTitle() {
		return "Output intent invalid";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA-1 6.2.2";
	}

	/**
	 * The three builders differ only in message, page number and final flag: -1 and false for the
	 * profile and version errors, 1 and true for multiple profiles.
	 */
	private PageInfo buildProfileError(Canvas canvas) {
		return new PageEntry(getTitle(), "OutputIntent has invalid ICC profile stream.", -1, false);
	}

	private PageInfo buildVersionError(Canvas canvas) {
		return new PageEntry(getTitle(), "Output Intent uses unsupported ICC profile version.", -1, false);
	}

	private PageInfo buildMultipleProfilesError(Canvas canvas) {
		return new PageEntry(getTitle(), "Multiple different Output Intent profiles used.", 1, true);
	}

	@Override
	public void visit(CanvasContext canvas) throws PDFException, ConformanceException {
		PdfArray outputIntents = (PdfArray) canvas.getDocument().catalog.getResolved("OutputIntents");

		if (outputIntents == null)
			return;

		ErrorHandler errors = canvas.getOptions();

		// gts_pdfa1 holds the profile being kept and gts_pdfa1_i the array index of its intent.
		// Both are shared by the GTS_PDFA1 branch and the other branch.
		PdfObject gts_pdfa1 = null;
		int gts_pdfa1_i = -1;

		for (int i = 0; i < outputIntents.size(); i++) {
			PdfDictionary outputIntent = (PdfDictionary) outputIntents.get(i);
			PdfName subtype = (PdfName) outputIntent.getResolved("S");
			if (subtype != null && subtype.getName().equalsIgnoreCase("GTS_PDFA1")) {
				PdfObject profileRaw = outputIntent.getRaw("DestOutputProfile");
				if (profileRaw != null) {
					// For GTS_PDFA1 intents a conflict keeps the later profile. With [A(p1),
					// B(p2)] at i=1, dirty mode removes A at index 0, B shifts to index 0 and i
					// becomes 0. p2 is then kept, and the loop's increment moves past B.
					if (gts_pdfa1 == null || gts_pdfa1.equalsValue(profileRaw)) {
						gts_pdfa1 = profileRaw;
						gts_pdfa1_i = i;
					} else {
						errors.addResult(buildMultipleProfilesError(canvas));
						if (canvas.isDirty()) {
							outputIntents.removeAt(gts_pdfa1_i);
							i--;
							gts_pdfa1_i = i;
							gts_pdfa1 = profileRaw;
						}
					}
				}

				PdfObject profileObj = outputIntent.getResolved("DestOutputProfile");
				// The resolved profile is parsed only for GTS_PDFA1 intents. A value that is not a
				// stream is skipped without a message.
				if (profileObj != null && profileObj instanceof PdfStream) {
					PdfStream profileStream = (PdfStream) profileObj;
					ICC_Profile profile;
					try {
						profile = ICC_Profile.getInstance(profileStream.getData());
						// An ICC major version of 4 or later is rejected; version 2 profiles pass.
						if (profile.getMajorVersion() >= 4) {
							errors.addResult(buildVersionError(canvas));
							if (canvas.isDirty())
								throwProfileVersionError();
						}
					} catch (ConformanceException e) {
						throw e;
					} catch (Throwable e) {
						errors.addResult(buildProfileError(canvas));
						if (canvas.isDirty())
							throwProfileParseError();
					}
				}
			} else {
				// Intents with another subtype or none keep the earlier profile instead. A
				// conflicting intent is itself removed at i, and i is decremented so that the
				// element shifted into i is still visited.
				PdfObject profileRaw = outputIntent.getRaw("DestOutputProfile");
				if (profileRaw != null) {
					if (gts_pdfa1 == null || gts_pdfa1.equalsValue(profileRaw)) {
						gts_pdfa1 = profileRaw;
						gts_pdfa1_i = i;
					} else {
						errors.addResult(buildMultipleProfilesError(canvas));
						if (canvas.isDirty()) {
							outputIntents.removeAt(i);
							i--;
						}
					}
				}
			}
		}
	}

	private void throwProfileParseError() throws ConformanceException {
		throw new ConformanceException("ICC Profile stream can't be parsed");
	}

	private void throwProfileVersionError() throws ConformanceException {
		throw new ConformanceException("ICC Profile version");
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
}
