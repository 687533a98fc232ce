/*
 * Decides whether a document has a usable PDF/A output intent and whether a source colour space
 * can be matched to its destination profile. acceptsTarget checks the OutputIntents array of the
 * document it is given, while getProfile reads the constructor's document and caches the first
 * PDF/A destination profile it finds. acceptsSource depends on that cached profile and rejects
 * everything when none could be loaded.
 */
package com.solvalio.tb.pdfa.intent;

import com.solvalio.tb.content.Context2;
import com.solvalio.db.selection.ContentFilter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorModelBase;

import java.awt.color.ICC_Profile;

public class OutputIntentProfile implements ContentFilter {

	/**
	 * Set before loading starts, so a missing or unreadable profile is cached as null and never
	 * retried.
	 */
	private boolean profileLoaded = false;
	
	private ICC_Profile profile = null;
	
	/**
	 * Read only by getProfile; acceptsTarget uses the context passed to it instead.
	 */
	private Context2 document;

	public OutputIntentProfile(Context2 context) {
		document = context;
	}

	@Override
	public boolean acceptsTarget(Context2 context) throws PDFException {

		PdfArray intents = (PdfArray) context.getDocument().catalog.getResolved("OutputIntents");
		if (intents == null)
			return false;

		PdfObject prevProfile = null;
		boolean found = false;
		
		// validate there exists a PDF/A intent and validate all profiles are the same
		for (int i = 0; i < intents.size(); i++) {
			PdfDictionary intent = (PdfDictionary) intents.get(i);
			PdfName subtype = (PdfName)intent.getResolved("S");
			
			if (subtype != null && subtype.getName().equalsIgnoreCase("GTS_PDFA1")) {
				found = true;
				// Raw values are compared, so two intents pointing at the same indirect object
				// count as equal.
				PdfObject outputProfile = intent.getRaw("DestOutputProfile");
				if (outputProfile != null) {
					if (prevProfile != null) {
						if (!prevProfile.equalsValue(outputProfile))
							return false;
					}
					
					prevProfile = outputProfile;					
				}
				
				PdfObject destProfile = intent.getResolved("DestOutputProfile");
				if (destProfile != null && destProfile instanceof PdfStream) {
					PdfStream stream = (PdfStream) destProfile;
					try {
						ICC_Profile profile = ICC_Profile.getInstance(stream.getDecodedData());
						// For example a version 2 profile continues the loop, while a version 4
						// profile, or data that ICC_Profile cannot read, ends the check with
						// false.
						if (profile.getMajorVersion() < 4)
							continue;
					} catch (Throwable x) {
						return false;
					}
					return false;
				}	
			} else {
				// Non-PDF/A intents still take part in the same-profile rule.
				PdfObject outputProfile = intent.getRaw("DestOutputProfile");
				if (outputProfile != null) {
					if (prevProfile != null) {
						if (!prevProfile.equalsValue(outputProfile))
							return false;
					}
					
					prevProfile = outputProfile;					
				}			
			}
		}

		if (!found)
			return false;
		
		return true;
	}

	/**
	 * Returns the profile of the first GTS_PDFA1 intent whose DestOutputProfile resolves to a
	 * stream; any exception gives null.
	 */
	public ICC_Profile getProfile() {
		if (profileLoaded)
			return profile;
		
		profileLoaded = true;
		PdfDictionary catalog = document.getDocument().catalog;
		try {
			PdfArray intents = (PdfArray) catalog.getResolved("OutputIntents");
			if (intents == null)
				return null;

			// use the destination profile of the first PDF/A intent that has one
			for (int i = 0; i < intents.size(); i++) {
				PdfDictionary intent = (PdfDictionary) intents.get(i);
				PdfName subtype = (PdfName)intent.getResolved("S");

				if (subtype != null && subtype.getName().equalsIgnoreCase("GTS_PDFA1")) {

					PdfObject destProfile = intent.getResolved("DestOutputProfile");
					if (destProfile != null && destProfile instanceof PdfStream) {
						PdfStream stream = (PdfStream) destProfile;
						profile = ICC_Profile.getInstance(stream.getDecodedData());
						return profile;
					}
				}
			}

			return null;
		} catch (Exception x) {
			return null;
		}
	}

	@Override
	public boolean acceptsSource(ColorConverter cs) {

		ICC_Profile profile = getProfile();

		if (profile == null)
			return false;

		ColorModelBase colorDecoder = cs.getColorDecoder();
		if (colorDecoder != null && colorDecoder.componentCount() != profile.getColorSpaceType())
			return false;

		return true;
	}
}
