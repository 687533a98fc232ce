package com.solvalio.tb.pdfa.font;

import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.db.compliance.ProfileTag;
import com.solvalio.font3.FontBase2;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base support for FontEmbedCheck implementations that look for a suitable font
 * program to embed.
 *
 */
public abstract class FontEmbedder implements FontEmbedCheck {
	/**
	 * Given a font request, try to find a font program that is suitable for embedding into
	 * the document being fixed.  If it is unable to find and load a suitable font program,
	 * it will return a null result.
	 * 
	 * @param ffa Field annotation with font requiring an embedded font program
	 * @param reason notes from why unable to embed the font program as intended
	 * @param mappingConfig optional font name mappings, may be null
	 * 
	 * @return populated embed result, or null.
	 */
	protected com.solvalio.pdf.font3.FontEmbedder.EmbedCallback findEmbeddedFont(FormFieldAnnotation ffa, StringBuilder reason, ComplianceOptions mappingConfig) {
		FontBase2 fontAnnot = ffa.getField().getFont();
		com.solvalio.pdf.font3.FontEmbedder embedder = ImagePlacer.contentsOf((PdfPage)ffa.getPageInfo().getPage());
		FontOperator fontOp = ffa.getField().getState().clipState;
		
        try {
        	PdfDictionary fontDict = ffa.getFontProgram();
        	// Without a font dictionary there is nothing to embed into; the page and resource name
        	// go into the reason.
        	if (fontDict == null) {
        		// No font dictionary to embed a font program for.
        		int pageNumber = ffa.getPageInfo().getPageNumber();
        		String fontResourceName = fontOp.getFontName();
        		reason.append("Font Dictionary does not exist for font referenced on page: " + pageNumber + ", using resource name: " + fontResourceName);
        		LicenseValidator.debugPrint(reason.toString());
        		return null;
        	}
        	
        	// Embedding replaces the font program, so text without reliable Unicode cannot be
        	// remapped and is refused.
        	if (!ffa.getField().getCurrentOperation().getPath(ffa.getField().getState().imageParams).isReversible()) {
        		String msg = "Font " + fontAnnot.getFontName() + " can not be embedded because Unicode values can not be reliably determined.";
        		LicenseValidator.debugPrint(msg);
        		// The reason is filled only for a ProfileTag database; other callers get just the
        		// debug output.
        		if (ffa.getDatabase() instanceof ProfileTag) {
        			reason.append(msg);
        		}
        		return null;
        	}
        	        	
			PdfFontResource origFr = new PdfFontResource(fontAnnot, fontDict);
			PdfFontResource altFr = null;

			// A mapping hit creates an alternative resource with the override name and the
			// original style.
			com.solvalio.pdf.font3.FontEmbedder.FontAlias matched = findMappedAlternative(origFr, mappingConfig != null ? mappingConfig.getFileSpecs() : null);
			if (matched != null) {
				altFr = new PdfFontResource(fontAnnot, fontDict);
				altFr.setOverrideName(matched.getOverrideName());
				altFr.setStyle(origFr.getStyle());

				// When the alias is swapped the mapped font is tried first and the original
				// becomes the fallback.
				if (matched.isSwapped()) {
					PdfFontResource tmp = origFr;
					origFr = altFr;
					altFr = tmp;
				}
			}

			// Attempt to embed the font.
			com.solvalio.pdf.font3.FontEmbedder.EmbedOutcome attempt = embedder.checkEmbeddable(origFr);
			if (attempt.status != com.solvalio.pdf.font3.FontEmbedder.EmbedStatus.CanEmbed) {
				// The reason is recorded only with no alternative; with one, the second attempt's
				// outcome replaces the first.
				if (altFr == null) {
					reason.append(attempt.describe());
				} else {
					LicenseValidator.debugPrint("Can not embed preferred font " + origFr.getDisplayName() + ": "  + attempt.describe() + 
							"\n\t trying alternative font: " + altFr.getDisplayName());
					attempt = embedder.checkEmbeddable(altFr);
				}
			}

			com.solvalio.pdf.font3.FontEmbedder.EmbedCallback res = attempt.getCallback();
			if (res != null) {
				return res;
			}
				
			String msg = "Font " + fontAnnot.getFontName() + " can not be embedded because: " + attempt.describe();
			LicenseValidator.debugPrint(msg);
			if (ffa.getDatabase() instanceof ProfileTag) {
				reason.append(msg);
			}
		} catch (Exception e) {
			// Can not embed the font.
		}
		
		return null;
	}
	
	private com.solvalio.pdf.font3.FontEmbedder.FontAlias findMappedAlternative(PdfFontResource orig, Map<String, ComplianceOptions.FileSpec> mappings) {
		if (mappings == null) {
			return null;
		}
		
		String strippedName = null;
		try {
			// Without a readable stripped name no mapping is attempted.
			strippedName = orig.getStrippedName();
		} catch (PDFException e) {
			return null;
		}
		
		List<String> nameVars = nameVariants(strippedName);
		
		// Variants are tried in order, so the full name wins over shorter forms.
		for (String nameVariant : nameVars) {
			final ComplianceOptions.FileSpec matched = mappings.get(nameVariant);
			if (matched != null) {
				return new com.solvalio.pdf.font3.FontEmbedder.FontAlias() {
					@Override
					public boolean isSwapped() {
						return matched.isHidden();
					}
					
					@Override
					public String getOverrideName() {
						return matched.getDescription();
					}
				};
			}
		}
		
		return null;
	}

	/**
	 * Breaks the font name at spaces, dashes and lower-to-upper case changes and builds
	 * name variants from the parts joined by spaces.
	 *  
	 * @param preferred the name of the font the PDF is requesting
	 * @return the original name followed by the variants, longest first
	 */
	private List<String> nameVariants(String preferred) {
		List<String> res = new ArrayList<String>();
		
		res.add(preferred);
		
		List<String> extra = new ArrayList<String>();
		// Group 1 matches a space or dash, group 2 a lower-to-upper case change.
		Matcher m = Pattern.compile("( |-)|([a-z][A-Z])").matcher(preferred);
		String accumSpaced = "";
		int tailPoint = 0;

		// generate break points between words that look to be in camel case or at dashes and spaces.
		while (m.find()) {
			// A separator adds the text before it unless that piece is empty, so "A--B" gives no
			// empty part.
			if (m.group(1) != null) {
				int addedTail = m.start();
				if (addedTail > tailPoint) {
					accumSpaced += preferred.substring(tailPoint, addedTail);
					extra.add(accumSpaced);
				}
				tailPoint = m.end();
			} else if (m.group(2) != null) {
				// For a case change the break falls between the two letters, one past the match
				// start.
				int addedTail = m.start() + 1;
				accumSpaced += preferred.substring(tailPoint, addedTail);
				extra.add(accumSpaced);
				tailPoint = m.end() - 1;
			}
			accumSpaced += " ";
		}

		// The remainder is added only if a break occurred and text follows it; "ArialBold" gives
		// variants "Arial Bold", then "Arial".
		if (tailPoint > 0 && tailPoint < preferred.length()) {
			extra.add(accumSpaced + preferred.substring(tailPoint));
		}
		
		// prefer the longer names over the shorter ones.
		Collections.reverse(extra);
		res.addAll(extra);

		return res;
	}
}
