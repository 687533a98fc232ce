/*
 * Builds the message for a font that is either not embedded or embedded from a TrueType
 * Collection, and passes it to the owning FontEmbeddingCheck. checkEmbedding picks the wording,
 * then checkEmbeddable adds a reason and decides whether the font could be embedded. That result
 * goes to owner.report as its third argument, so the report records whether embedding is possible.
 */
package com.solvalio.pdfua.fonts;

import com.solvalio.db.compliance.ProfileTag;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.pdfa.font.FontEmbedCheck;
import com.solvalio.font3.FontBase2;
import com.solvalio.util.LicenseValidator;

public class FontEmbeddingReporter implements FontEmbedCheck {

	/**
	 * The check that receives every report, set once by the constructor.
	 */
	private FontEmbeddingCheck owner;
	public FontEmbeddingReporter(FontEmbeddingCheck owner) {
		this.owner = owner;
	}
	
	@Override
	public void checkEmbedding(FormFieldAnnotation f) {
		FontBase2 font = f.getField().getFont();
		String message = "Font " + font.getFontName();
		// isCollectionFont selects the TTC wording. Otherwise the message says the font is not
		// embedded.
		if (isCollection(font)){
			message += " is embedded using a TrueType Collection (TTC) font file, which is not officially supported in PDF.";
		} else {
			message += " is not embedded.";
		}
		StringBuilder reason = new StringBuilder();
		boolean isEmbeddable = checkEmbeddable(f, reason);
		// reason may be empty, so the message can end with a trailing space.
		owner.report(message + " " + reason.toString(), f, isEmbeddable);
	}

	private boolean isCollection(FontBase2 fb) {
		return fb.isCollectionFont();
	}

	/**
	 * Returns true only when the embedder reports CanEmbed. A missing font dictionary, a current
	 * path that is not reversible, an embedder refusal and any exception all return false.
	 */
	private boolean checkEmbeddable(FormFieldAnnotation f, StringBuilder reason) {
		FontBase2 font = f.getField().getFont();
		FontEmbedder embedder = ImagePlacer.contentsOf((PdfPage)f.getPageInfo().getPage());
		FontOperator fo = f.getField().getState().clipState;		
		try {
			PdfDictionary fd = f.getFontProgram();
			if (fd == null) {
				int page = f.getPageInfo().getPageNumber();
				String fname = fo.getFontName();
				// This reason is appended whatever the options type, whereas the two later reasons
				// are added only under a ProfileTag.
				reason.append("Font Dictionary does not exist for font referenced on page: " + page + ", using resource name: " + fname);
				LicenseValidator.debugPrint(reason.toString());
				return false;
			}
			
			// Embedding is refused when the current operation's path for the state's imageParams
			// is not reversible.
			if (!f.getField().getCurrentOperation().getPath(f.getField().getState().imageParams).isReversible()) {
				String msg = "Font " + font.getFontName() + " can not be embedded because Unicode values can not be reliably determined.";
				LicenseValidator.debugPrint(msg);
				if (f.getOptions() instanceof ProfileTag)
					reason.append(msg);
				return false;
			}
			
			PdfFontResource pfres = new PdfFontResource(font, fd);
			
			// The embedder's verdict on the font wrapped with its dictionary decides the outcome,
			// and eo.describe() supplies the wording for a refusal.
			FontEmbedder.EmbedOutcome eo = embedder.checkEmbeddable(pfres);
			if (eo.status == FontEmbedder.EmbedStatus.CanEmbed) 
				return true;  

			String msg = "Font " + font.getFontName() + " can not be embedded because: " + eo.describe();
			LicenseValidator.debugPrint(msg);
			if (f.getOptions() instanceof ProfileTag)
				reason.append(msg);
		} catch (Exception x) {
			// do nothing
		}
		// Also reached after a caught exception, with whatever reason text had been built before
		// it.
		return false;
	}


}
