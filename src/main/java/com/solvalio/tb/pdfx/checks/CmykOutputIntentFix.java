package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.ResourceCategory;
import com.solvalio.tb.i.cmyk.ImageColorSpaceConverter;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorSpaceBase;
import com.solvalio.rb.colorspace.DeviceNColorSpace;
import com.solvalio.rb.colorspace.ImageConversions;
import com.solvalio.rb.colorspace.LookupColorSpace;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.colorspace.SeparationColorSpace;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.shading.Painter;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CmykOutputIntentFix implements ComplianceCheck {
	private ICC_Profile profile;
	private ICC_ColorSpace colorSpace;
	private ComplianceOptions outputSink;
	
	/** Construct a CMYK image converter that will use the supplied
	 * ICC profile for the converted images.
	 **/
	public CmykOutputIntentFix (ICC_Profile profile, ComplianceOptions outputSink) {
		this.profile = profile;
		// The converted images use a color space built from a repaired copy of the profile, while
		// the description and the embedded output profile come from the profile exactly as
		// supplied.
		this.colorSpace = new ICC_ColorSpace(ImageConversions.fixIccProfile(profile));
		this.outputSink = outputSink;
	}
	
	/** The description of this condition */
	@Override
	public String getDescription() {
		return "Convert all colors in the document to DeviceCMYK colors as specified by the Output ICC profile " + readDescription(profile);
	}
	
	/** Get the value of a tag in the header of the ICC Profile **/
	public static String readTagString (ICC_Profile profile, int tag) {
		String value = null;
		byte[] data = profile.getData(tag);
		if (data != null) {
			// Text starts 12 bytes into the tag data; a tag of fewer than 12 bytes makes the
			// length negative and throws.
			value = new String(data, 12, data.length-12);
			// The text runs up to the first NUL character, or to the end of the data if there is
			// none.
			int endpos = value.indexOf(0);
			if (endpos != -1) {
				value = value.substring(0, endpos);
			}
		}
		return value;
	}

	/** Do the check. This is expected to fix the problems if they can be automatically remedied */
	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException, ConformanceException {
		// the output intent is set up before any content is converted
		ensureOutputIntent(doc);
		
		// These collections are filled during conversion and then handed to convertPageColors, so
		// each form and pattern is revisited only if conversion reached it.
		Map<PdfReference, FormXObject> convertedForms = new HashMap<PdfReference, FormXObject>();
		Map<PdfReference, ImageBase> convertedImages = new HashMap<PdfReference, ImageBase>();
		Set<Painter> convertedPatterns = new HashSet<Painter>();
		
		// Content is converted before resource color spaces are patched, because the second pass
		// works over the forms and patterns collected by the first.
		convertContent(doc, convertedForms, convertedImages, convertedPatterns);
        
		convertPageColors(doc, convertedForms, convertedPatterns);
	}
	
	/** Make sure that there is an output intent of the proper type in the Catalog
	 * and make sure that it points to the correct output profile.
	 **/
	private void ensureOutputIntent (PdfaDocument doc) throws PDFException {
		PdfArray outputIntents = (PdfArray)doc.catalog.getResolved("OutputIntents");
		if (outputIntents == null) {
			outputIntents = new PdfArray();
			doc.catalog.addIndirect("OutputIntents", outputIntents);
		}
		
		// Scan for an existing GTS_PDFX intent
		PdfDictionary intent = null;
		for (int ii=0; ii<outputIntents.size(); ++ii) {
			PdfObject obj = outputIntents.get(ii);
			if (obj instanceof PdfDictionary) {
				PdfDictionary existing = (PdfDictionary)obj;
				PdfObject existingType = existing.getResolved("S");
				// Only the first GTS_PDFX intent is reused, and the match ignores case. Any other
				// intents are left untouched.
				if (existingType instanceof PdfName && ((PdfName)existingType).getName().equalsIgnoreCase("GTS_PDFX")) {
					intent = existing;
					break;
				}
			}
		}
		
		// Create a new dictionary if none exists
		if (intent == null) {
			intent = new PdfDictionary();
			intent.putEntry("T", new PdfName("OutputIntent"));
			intent.putEntry("S", new PdfName("GTS_PDFX"));
			outputIntents.add(intent);
		}
		
		// If the profile has no description tag, a fixed label is used so that the identifier
		// entries are never empty.
		String identifier = readTagString(profile, ICC_Profile.icSigProfileDescriptionTag);
		if (identifier == null) {
			identifier = "Unknown CMYK Output Profile";
		}

		// Drop the registry name and describe the output condition by the profile description
		intent.removeIgnoreCase("RegistryName");
		PdfString identString = new PdfString(identifier);
		intent.putEntry("OutputConditionIdentifier", identString);
		intent.putEntry("OutputCondition", identString);
		intent.putEntry("Info", identString);

		PdfStream profileStream = new PdfStream();
		// The whole profile is embedded again on every call, even when the intent already existed.
		// N is 4 to match a CMYK profile.
		profileStream.setData(profile.getData());
		profileStream.putEntry("N", new PdfNumber2(4));
		intent.addIndirect ("DestOutputProfile", profileStream);
	}

	/**
	 * Returns false only if the resources have a DefaultRGB entry that is a
	 * reference and loads as a colorspace.
	 */
	private boolean shouldSkipResources (ResourceCategory colorSpaceDictionary, PageResources pageResources, PageResourceManager fontManager) throws PDFException
	{
		// Any DefaultRGB that is not an indirect reference, missing ones included, causes these
		// resources to be skipped.
		PdfObject defaultRGB = colorSpaceDictionary.getEntry("DefaultRGB");
		if (!(defaultRGB instanceof PdfReference)) {
			return true;
		}
		
		ColorConverter csDefaultRGB = fontManager.loadAppearance(defaultRGB.resolve(), pageResources);
		if (csDefaultRGB instanceof ColorSpaceBase)
		{
			return false;
		}
		
		return true;
	}
	@SuppressWarnings("unchecked")
	private void replaceDefaultRgb (PageResources resources, Set<PdfReference> loadedColorSpaces, PageResourceManager fontManager, PdfaDocument doc) throws PDFException
	{
		ResourceCategory colorSpaceDictionary = resources.getColorSpaces();
		// This may create a resources dictionary as a side effect even when the method returns
		// early.
		PdfDictionary resourcesDictionary = resources.getOrCreateResources(true);
		
		if (shouldSkipResources(colorSpaceDictionary, resources, fontManager))
		{
			
			return;
		
		}
		Enumeration<String> potentialColorSpaces = colorSpaceDictionary.keys();
		if (potentialColorSpaces == null) {
			return;
		}	
		while (potentialColorSpaces.hasMoreElements()) {
			String colorSpaceName = potentialColorSpaces.nextElement();
			PdfObject potentialColorSpace = colorSpaceDictionary.getEntry(colorSpaceName);

			// A color space shared by several pages or forms is examined only once across the
			// whole pass, because loadedColorSpaces is shared by all callers.
			if (potentialColorSpace instanceof PdfReference && !loadedColorSpaces.contains(potentialColorSpace)) {
			
				ColorConverter cs = fontManager.loadAppearance(potentialColorSpace.resolve(), resources);
				loadedColorSpaces.add((PdfReference)potentialColorSpace);
				if (cs instanceof SeparationColorSpace) {
					ColorConverter alternate = ((SeparationColorSpace)cs).getAlternateSpace();
					if (alternate instanceof PdfNull)
					{			
						colorSpaceDictionary.putEntry("DefaultRGB", doc.getRgbColorSpace(), resourcesDictionary);
					}
				} else if (cs instanceof DeviceNColorSpace ) {
					ColorConverter alternate = ((DeviceNColorSpace)cs).getAlternateSpace();
					if (alternate instanceof PdfNull)
					{			
						colorSpaceDictionary.putEntry("DefaultRGB", doc.getRgbColorSpace(), resourcesDictionary);
					}
				} else if (cs instanceof LookupColorSpace) {
					ColorConverter alternate = ((LookupColorSpace)cs).getBaseSpace();
					if (alternate instanceof PdfNull)
					{			
						colorSpaceDictionary.putEntry("DefaultRGB", doc.getRgbColorSpace(), resourcesDictionary);
					}
				} else if (cs instanceof LookupColorSpace) {
					// (The Indexed space is the LookupColorSpace, so the branch above already
					// takes it.)
					ColorConverter base = ((LookupColorSpace)cs).getBaseSpace();
					// The base of an Indexed array is its element 1, so only that element is
					// replaced, and only when the array has one.
					if (base!=null && base instanceof PdfNull){
						// replace the base colorspace of the indexed array
						PdfObject indexed = potentialColorSpace.resolve();
						if (indexed instanceof PdfArray) {
							PdfArray index = (PdfArray) indexed;
							if (index.size()>1) {
								index.set(1, doc.getRgbColorSpace());
							}
						}
					}
				}
			}
		}	
	}
	
	/** Resample images in the page content so that they match the new colorspace **/
	private void convertContent (PdfaDocument doc, Map<PdfReference, FormXObject> convertedForms, Map<PdfReference, ImageBase> convertedImages, 
			Set<Painter> convertedPatterns) throws PDFException {
		for (int ii=0; ii<doc.pages.size(); ++ii) {
			PageInfo pageinfo = doc.pages.get(ii);
			PdfPage page = (PdfPage) pageinfo.page;
			List contentGroups = page.getContentItems (true);
			
			ImageColorSpaceConverter contentConverter = new ImageColorSpaceConverter(colorSpace, contentGroups, pageinfo.pageResources, doc,  
					convertedForms, convertedImages, outputSink, convertedPatterns);
			contentConverter.convertImages();
		}
	}
	
	/**
	 * Replaces DefaultRGB related colorspaces in the resources of the pages,
	 * the converted forms and the converted patterns.
	 */
	private void convertPageColors (PdfaDocument doc, Map<PdfReference, FormXObject> convertedForms, Set<Painter> convertedPatterns) throws PDFException {
		
		Set<PdfReference> loadedColorSpaces = new HashSet<PdfReference>();
		PageResourceManager fontManager = doc.sourceDocument.getResourceManager();

		for (int ii=0; ii < doc.pages.size(); ++ii) {
			PageInfo pageinfo = doc.pages.get(ii);
			PageResources resources = pageinfo.pageResources;
			
			replaceDefaultRgb (resources, loadedColorSpaces, fontManager, doc);
		
			// Each page's cached content is released after its resources are patched.
			ImagePlacer.release((PdfPage) pageinfo.page);
		}
		
		Set<PdfReference> keys = convertedForms.keySet(); //Form XObjects on the pages
		for(PdfReference indirectObjectParent : keys){
			FormXObject formXObject = convertedForms.get(indirectObjectParent);
			PageResources resources = formXObject.getResources();
			
			replaceDefaultRgb (resources, loadedColorSpaces, fontManager, doc);
			
			// Forms are re-serialized after patching; patterns get no such step here.
			formXObject.writeOperators();										
		}		
		
		for (Painter painter : convertedPatterns)
		{
			PageResources  resources = painter.getResources();
			replaceDefaultRgb (resources, loadedColorSpaces, fontManager, doc);
		}
		
			
	}
	/** Read the description tag from the ICC profile **/
	private static String readDescription (ICC_Profile profile) {
		String value = null;
		byte[] data = profile.getData(ICC_Profile.icSigProfileDescriptionTag);
		if (data != null) {
			value = new String(data, 12, data.length-12);
			int endpos = value.indexOf(0);
			if (endpos != -1) {
				value = value.substring(0, endpos);
			}
		}
		return value;
	}

}
