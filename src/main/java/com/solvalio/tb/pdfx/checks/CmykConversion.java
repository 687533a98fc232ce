package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorSpaceBase;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.DeviceNColorSpace;
import com.solvalio.rb.colorspace.ImageConversions;
import com.solvalio.rb.colorspace.LookupColorSpace;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.colorspace.PatternColorSpace;
import com.solvalio.rb.colorspace.SeparationColorSpace;
import com.solvalio.rb.shading.Painter;
import com.solvalio.rb.document.FormXObject;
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
import com.solvalio.tb.i.cmyk.CmykColorConverter;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CmykConversion implements ComplianceCheck {
	
	/***
	 * The output profile
	 */
	private ICC_Profile outputProfile;
	
	/***
	 * Color space of the output profile
	 */
	private ICC_ColorSpace colorSpace;
	
	/***
	 * Options passed on to the color converter.
	 */
	private ComplianceOptions resourceCache;
	
	/***
	 * Default Constructor
	 * @param outputProfile ICC profile to use when converting into CMYK colors.
	 * @param resourceCache Options passed on to the color converter.
	 */
	public CmykConversion(ICC_Profile outputProfile, ComplianceOptions resourceCache) {
		this.outputProfile = outputProfile;
		
		ICC_Profile profile = ImageConversions.fixIccProfile(this.outputProfile);
		this.colorSpace = new ICC_ColorSpace(profile);
		this.resourceCache = resourceCache;
	}

	@Override
	public String getDescription() {
		return "Convert all colors in the document to DeviceCMYK colors as specified by the Output ICC profile " + getProfileDescription(outputProfile);
	}
	
	/***
	 * Retrieves description from the tag if applicable.
	 * @param profile Profile
	 * @return Description of profile.
	 */
	private static String getProfileDescription(ICC_Profile profile){
		byte[] desc = profile.getData(ICC_Profile.icSigProfileDescriptionTag);
		if (desc != null){
			String toRet = new String(desc, 12, desc.length - 12);
			int index = toRet.indexOf('\u0000');
			if (index != -1){
				toRet = toRet.substring(0, index);
			}
			return toRet;
		} else {
			return null;
		}
	}
	
    /**
     * Reads a string from a tag entry in an ICC profile.
     */
    public static String readProfileTag(ICC_Profile iccp, int tagSignature){
    	byte[] data = iccp.getData(tagSignature);
    	if (data != null){
    		String toRet = new String(data, 12, data.length - 12);
    		
    		/*
    		 * Find null character as the end of the string.
    		 */
    		int nullIndex = toRet.indexOf('\u0000');
    		if (nullIndex != -1){
    			toRet = toRet.substring(0, nullIndex);
    		}
    		return toRet;
    	} else {
    		return null;
    	}
    }

	@Override
	public void check(PdfaDocument document, ErrorHandler errorHandler) throws PDFException, ConformanceException {
		/*
		 * Add output intent to the document.
		 */
		addOutputIntent(document);
		
		/*
		 * Cache of map reference to converted page objects
		 */
		Map<PdfReference, FormXObject> convertedObjs = new HashMap<PdfReference, FormXObject>();
		
		/*
		 * Cache of shading entries
		 */
		Map<PdfReference, ImageBase> convertedShadingEntries = new HashMap<>();
		
		/*
		 * Cache pattern painters as well.
		 */
		Set<Painter> patternPainters = new HashSet<>();
		
		/*
		 * Convert all the colors in the document pages and objects
		 */
		convertColors(document, convertedObjs, convertedShadingEntries, patternPainters);
		
		
		/*
		 * Find all the color spaces in the document and can convert to the 
		 * PDFX standards required colorspaces of CMYK.
		 */
		pruneAllResources(document, convertedObjs, patternPainters);
	}
	
	/***
	 * Adds the output profile specified in the output profile to the output intent entry
	 * in the documents.  In the case a PDF/X output intent entry already exists, it is updated
	 * with this one.
	 * 
	 * @param document Document to add output entry to.
	 * @throws PDFException Thrown if there is an error adding the entry.
	 */
	private void addOutputIntent(PdfaDocument document) throws PDFException{
		
		/*
		 * Check to see if there currently exists an output intent entry.
		 * If there isn't, then go ahead and create a new entry. 
		 */
		PdfArray intents = (PdfArray)document.catalog.getResolved("OutputIntents"); //$NON-NLS-1$
		if (intents == null){
			intents = new PdfArray();
			document.catalog.addIndirect("OutputIntents", intents); //$NON-NLS-1$
		}
		
		PdfDictionary outputIntent = null;
		for (int ii = 0; ii < intents.size(); ii++){
			PdfObject intentObj = intents.get(ii);
			if (intentObj instanceof PdfDictionary){
				PdfObject s = ((PdfDictionary)intentObj).getResolved("S"); //$NON-NLS-1$
				if (s instanceof PdfName && ((PdfName)s).getName().equalsIgnoreCase("GTS_PDFX")){ //$NON-NLS-1$
					outputIntent = (PdfDictionary)intentObj;
					break;
				}
			}
		}
		if (outputIntent == null){
			/*
			 * No defined output intent, create one
			 */
			outputIntent = new PdfDictionary();
			outputIntent.putEntry("T", new PdfName("OutputIntent")); //$NON-NLS-1$ //$NON-NLS-2$
			outputIntent.putEntry("S", new PdfName("GTS_PDFX")); //$NON-NLS-1$ //$NON-NLS-2$
			intents.add(outputIntent);
		}
					
		String desc = readProfileTag(outputProfile, ICC_Profile.icSigProfileDescriptionTag);
		if (desc == null){
			desc = "Unknown CMYK Output Profile";  //$NON-NLS-1$
		}
		
		/*
		 * Remove registry name if it exists
		 */
		outputIntent.removeIgnoreCase("RegistryName"); //$NON-NLS-1$
		
		PdfString descToUse = new PdfString(desc);
		outputIntent.putEntry("OutputConditionIdentifier", descToUse); //$NON-NLS-1$
		outputIntent.putEntry("OutputCondition", descToUse); //$NON-NLS-1$
		outputIntent.putEntry("Info", descToUse); //$NON-NLS-1$
		
		
		PdfStream stream = new PdfStream();
		stream.setData(outputProfile.getData());
		stream.putEntry("N", new PdfNumber2(4)); //$NON-NLS-1$
		outputIntent.addIndirect("DestOutputProfile", stream); //$NON-NLS-1$
	}
	
	
	/***
	 * Given the resources of a page or object, will check the color spaces and replace all that
	 * can be converted to CMYK.  Otherwise they are removed.
	 * 
	 * @param pageResources Resources to check
	 * @param convertedColorSpaces Set of color space references whose resource entries are removed.
	 * @param rejectedColorSpaces Set of color space references that have already been processed.
	 * @param resMan PDF document object's PDF resource manager.
	 * @throws PDFException Thrown if there is an error while checking the color spaces.
	 */
	private void pruneColorResources(PageResources pageResources, Set<PdfReference> convertedColorSpaces, 
			                         Set<PdfReference> rejectedColorSpaces, PageResourceManager resMan) 
									 throws PDFException{
		/*
		 * Process the resources and dump whatever colorspaces cannot be converted.
		 */
		List<String> toRemove = new ArrayList<String>();
		ResourceCategory colorSpaces = pageResources.getColorSpaces();
		Enumeration<String> enumKeys = colorSpaces.keys();
		if (enumKeys == null){
			return;
		}
		while(enumKeys.hasMoreElements()){
			String key = enumKeys.nextElement();
			PdfObject obj = colorSpaces.get(key);
			if (obj instanceof PdfReference){
				if (convertedColorSpaces.contains(obj)){
					toRemove.add(key);
					continue;
				} else if (rejectedColorSpaces.contains(obj)){
					continue;
				} else {
					ColorConverter cachedCS = resMan.loadAppearance(obj.resolve(), pageResources);
					if (cachedCS instanceof ColorSpaceBase || cachedCS instanceof PdfNull){
						convertedColorSpaces.add((PdfReference)obj);
						toRemove.add(key);
					} else {
						rejectedColorSpaces.add((PdfReference)obj);
					
						/*
						 * Now check to see inside each colorspace to see if/how we can handle the colorspace.
						 */
						if (cachedCS instanceof SeparationColorSpace){
							SeparationColorSpace sepCS = (SeparationColorSpace)cachedCS;
							ColorConverter altCS = sepCS.getAlternateSpace();
							if (altCS instanceof CmykColorSpace || altCS instanceof Colors){
								continue;
							}
							/*
							 * Remove the color space.
							 */
							toRemove.add(key);
						} else if (cachedCS instanceof DeviceNColorSpace){
							DeviceNColorSpace sepCS = (DeviceNColorSpace)cachedCS;
							ColorConverter altCS = sepCS.getAlternateSpace();
							if (altCS instanceof CmykColorSpace || altCS instanceof Colors){
								continue;
							}
							
							toRemove.add(key);
						} else if (cachedCS instanceof LookupColorSpace){
							LookupColorSpace lookCS = (LookupColorSpace)cachedCS;
							ColorConverter baseColor = lookCS.getBaseSpace();
							
							rejectedColorSpaces.add((PdfReference)obj);
							if (!(baseColor instanceof CmykColorSpace || baseColor instanceof Colors)){
								/*
								 * Indexed colorspace's base space is not a valid CMYK color space or Colors.
								 * Create a new indexed colorspace using Device CMYK base space.
								 */
								PdfArray indexedColorSpace = buildIndexedColorSpace(lookCS);
								/*
								 * Replace the colorspace array now.
								 */
								((PdfReference)obj).objectChanged(indexedColorSpace);
							}
						} else if (cachedCS instanceof PatternColorSpace){
							ColorConverter altCS = ((PatternColorSpace)cachedCS).getPattern();
							if (altCS != null && !(altCS instanceof CmykColorSpace || altCS instanceof Colors)){
								/*
								 * The alternate space isn't either CMYK or Device Colors. 
								 * Reset the second entry of the color space array
								 * to be DeviceCMYK.
								 */
								PdfObject refObj = ((PdfReference) obj).resolve();
								if (refObj instanceof PdfArray) {
									PdfArray arr = (PdfArray) refObj;
									if (arr.size() > 1) {
										arr.set(1, new PdfName("DeviceCMYK")); //$NON-NLS-1$
									}
								}
							}
						}
					}
				}
			}
		}
		
		/*
		 * Dump color spaces that cannot be converted.
		 */
		for (String key : toRemove){
			colorSpaces.removeName(key);
		}
	}
	
	/***
	 * Converts all color usages in the content stream operators of pages for a particular document
	 * to CMYK using the given output profile. The converted objects, shading entries and pattern
	 * painters are collected in the supplied maps and set.
	 * 
	 * @param document Document to convert.
	 * @param convertObjs Objects that have been converted (if any)
	 * @param convertedShadingEntries Shading entry map that has been converted (if any)
	 * @param patternPainters Painters for a pattern that needs to be converted.
	 * @throws PDFException Thrown if an exceptional error occurs.
	 */
	private void convertColors(PdfaDocument document, 
			                   Map<PdfReference, FormXObject> convertObjs, 
			                   Map<PdfReference, ImageBase> convertedShadingEntries,
			                   Set<Painter> patternPainters) throws PDFException{
		
		/*
		 * Process each page.
		 */
		for (int ii = 0; ii < document.pages.size(); ii++){
			PageInfo info = document.pages.get(ii);
			
			List operators = ((PdfPage)info.page).getContents(true);
			CmykColorConverter converter = new CmykColorConverter(colorSpace, operators, info.pageResources, 
												document.sourceDocument.getResourceManager(), 
												convertObjs, convertedShadingEntries, resourceCache, patternPainters);
			/*
			 * Need to use the list returned because it is possible to add operators in the conversion 
			 * process. 
			 */
			List novelOps = converter.convertAll();
			operators.clear();
			operators.addAll(novelOps);
			
			/*
			 * Write the converted operators into the page's Contents and unload the page to save
			 * space (dropping the caches alone would lose the conversion).
			 */
			ImagePlacer.prepare((PdfPage)info.page);
			ImagePlacer.finishEditing((PdfPage)info.page);
			/*
			 * Reload the page.
			 */	
			ImagePlacer.reload((PdfPage)info.page);
		}
	}
	
	/***
	 * Creates an Indexed color space with DeviceCMYK as the base color using the
	 * supplied LookupColorSpace as reference. Colors are looked up from the supplied Lookup colorspace
	 * and converted to equivalent values in DeviceCMYK
	 * 
	 * @param lookCS Lookup colorspace to copy colors from.
	 * @return Indexed color space using DeviceCMYK as its base color space.
	 * @throws PDFException Thrown if there is an error with reading the values of the two color spaces.
	 */
	private PdfArray buildIndexedColorSpace(LookupColorSpace lookCS) throws PDFException{
		PdfArray indexedColorSpace = new PdfArray();
		indexedColorSpace.append(new PdfName("Indexed")); //$NON-NLS-1$
		indexedColorSpace.append(new PdfName("DeviceCMYK")); //$NON-NLS-1$
		ColorConverter baseColor = lookCS.getBaseSpace();
		int maxIdx = lookCS.getLookupTable().length / baseColor.getNumComponents();
		indexedColorSpace.append(new PdfNumber2(maxIdx - 1));
		
		/*
		 * Just create a stream to store the bytes
		 */
		byte[] colorTable = new byte[maxIdx * 4];
		
		for (int ii = 0; ii < maxIdx; ii++){
			float[] values = lookCS.toCieXyz(new float[] { ii });
			float[] cicValues = this.colorSpace.fromCIEXYZ(values);
			
			for (int jj = 0; jj < 4; jj++){
				colorTable[ii * 4 + jj] = (byte)Math.round(cicValues[jj] * 255);
			}
		}

		PdfStream table = new PdfStream();
		table.setData(colorTable);
		
		indexedColorSpace.add(table);
		return indexedColorSpace;
	}
	
	/***
	 * Forces all colorspaces in all the pages and objects of the supplied document to be CMYK. 
	 * Any colorspace that cannot be converted to CMYK is removed.
	 * 
	 * @param document Document to search for colorspaces.
	 * @param objs Objects of the document that have been converted to CMYK
	 * @param patternPainters Pattern painters that have been converted to CMYK
	 * @throws PDFException Exception thrown if there is an error while processing the colorspaces
	 */
	private void pruneAllResources(PdfaDocument document,
								   Map<PdfReference, FormXObject> objs, Set<Painter> patternPainters
								  ) throws PDFException{
		Set<PdfReference> convertedColorSpaces = new HashSet<PdfReference>();
		Set<PdfReference> rejectedColorSpaces = new HashSet<PdfReference>();
		
		PageResourceManager resMan = document.sourceDocument.getResourceManager();
		/*
		 * Search resources of pages first for color spaces.
		 */
		for (int ii = 0; ii < document.pages.size(); ii++){
			PageInfo info = document.pages.get(ii);
			pruneColorResources(info.pageResources, convertedColorSpaces, rejectedColorSpaces, resMan);
			
			/*
			 * Unload page as soon we're done with it to save on memory
			 */
			ImagePlacer.unload((PdfPage)info.page);
		}
		
		/*
		 * Now search form XObjects
		 */
		for (PdfReference ref : objs.keySet()){
			FormXObject obj = objs.get(ref);
			pruneColorResources(obj.getResources(), convertedColorSpaces, rejectedColorSpaces, resMan);	
			
			/*
			 * Update the operators
			 */
			obj.writeOperators();
		}
		
		/*
		 * Finally search the pattern painters.
		 */
		for (Painter painter : patternPainters){
			pruneColorResources(painter.getResources(), convertedColorSpaces, rejectedColorSpaces, resMan);
		}
	}
}
