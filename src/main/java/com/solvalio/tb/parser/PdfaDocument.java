/*
 * Wraps a parsed PDF for PDF/A work. It captures the trailer, the catalog and a PageInfo per page,
 * and lazily builds cached pieces: the output ICC profile, ICC-based color space objects and the
 * structure tree. Output intents can be replaced by an sRGB or CMYK intent whose profile stream is
 * shared with the matching color space object. It is also an event source, dispatching a
 * ResourceHolder to its listeners when ensureOutputIntent has to add an sRGB intent. It carries
 * flags that checks set for images, text and transparency.
 */
package com.solvalio.tb.parser;

import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.source.RandomAccessSource;
import com.solvalio.tb.colorspace.audit.issue.ResourceHolder;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.tb.structure.RoleResolver;
import com.solvalio.tb.structure.StandardTypes;
import com.solvalio.tb.structure.StructNode;
import com.solvalio.tb.structure.StructTree;
import com.solvalio.tb.structure.StructTreeRoot;
import com.solvalio.tb.k.d.c.transparency.rules.ListenerList;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorModelBase;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PdfaDocument implements Subscriber
{
	public ProcessDocument		sourceDocument;
	public String				sourceName;
	public PdfDictionary		trailer;
	public PdfDictionary catalog;
	/**
	 * One entry per page, in page order, filled by the constructor.
	 */
	public Vector<PageInfo>			pages;

	
	
	/**
	 * Comes from the constructor argument, not from the catalog.
	 */
	private boolean tagged;
    public RandomAccessSource pdfSource;
    public DocumentParser pdfDocument;
	
	/**
	 * Set once the catalog has been searched, so a missing profile is remembered as null instead
	 * of searched again. Both add methods clear it.
	 */
	private boolean profileResolved = false;
	private ICC_Profile outputProfile = null;
	
	private boolean cmykChecked = false;
	
	private ListenerList listeners = new ListenerList();
	private boolean transparent = false;
	private boolean hasImages = false;
	private boolean hasText = false;
	/**
	 * Created on first request and reused, so repeated calls add only one color space object to
	 * the document.
	 */
	private PdfReference cmykColorSpace;
	private PdfReference rgbColorSpace;
	private StructTree structTree;
	private String documentId = null;
	@SuppressWarnings("javadoc")
	public PdfaDocument(ProcessDocument sourceDocument, boolean tagged) throws PDFException, IOException
	{
		this.sourceDocument = sourceDocument;
		this.pdfDocument = DocumentUtils.getParser(sourceDocument);
		this.sourceName = sourceDocument.getPdfVersion();
		this.trailer = pdfDocument.getTrailer();
		this.catalog = (PdfDictionary) this.trailer.getResolved("Root");
        this.pdfSource = sourceDocument.getPDFSource().getRandomAccessSource();
        this.tagged = tagged;
		this.pages = new Vector<PageInfo>();
        // Page indexes run from 0. Each PageInfo gets the page dictionary, its resources and the
        // page object.
        for (int i = 0; i < sourceDocument.getPageCount(); ++i)
		{
			PdfPage p = sourceDocument.getPage(i);
			this.pages.add(new PageInfo(ImagePlacer.pageDict(p), ImagePlacer.pageResources(p), p));
		}
	}

	/**
	 * Returns the ICC profile of the first output intent whose S is GTS_PDFA1 (in any case) and
	 * whose DestOutputProfile is a stream; intents failing either test are skipped. Any exception,
	 * such as an unexpected object type, yields null. The result, null included, stays cached
	 * until an add method resets the flag.
	 */
	public ICC_Profile getOutputProfile()
	{
		if (this.profileResolved)
			return this.outputProfile;
		
		// The flag is set before the search, so a failed or empty search is not repeated.
		this.profileResolved = true;

		try {
			PdfArray outputIntents = (PdfArray) this.catalog.getResolved("OutputIntents");
			if (outputIntents == null)
				return null;

			for (int i = 0; i < outputIntents.size(); ++i)
			{
				PdfDictionary outputIntent = (PdfDictionary) outputIntents.get(i);
				PdfName subType = (PdfName) outputIntent.getResolved("S");
				if (subType == null || !subType.getName().equalsIgnoreCase("GTS_PDFA1"))
					continue;

				PdfObject profileObject = outputIntent.getResolved("DestOutputProfile");
				if (profileObject == null || !(profileObject instanceof PdfStream))
					continue;

				this.outputProfile = ICC_Profile.getInstance(((PdfStream) profileObject).getDecodedBytes());
				return this.outputProfile;
			}
		} catch (Exception e) {
			return null;
		}
		
		return null;
	}

	
	/**
	 * Replaces any existing OutputIntents with a single GTS_PDFA1 intent for the document's sRGB
	 * ICC color space.
	 */
	public void addSrgbOutputIntent() throws PDFException
	{		
	    PdfReference corg = getRgbColorSpace();
	    		
		// Add new profile
		PdfReference les = (PdfReference) ((PdfArray)corg.getObject()).getRaw(1);
		// Entry 1 of the color space array is read raw to keep the indirect reference, which
		// becomes DestOutputProfile. The intent and the color space therefore share one profile
		// stream, and the resolved stream only supplies the profile bytes.
		ICC_Profile profile = ICC_Profile.getInstance(((PdfStream) ((PdfArray)corg.getObject()).get(1)).getStreamBytes());
		
		// Add output intent
		PdfArray outputIntents = new PdfArray();
		
		// Removing first, ignoring case, keeps an entry spelled in different case from surviving
		// beside the new array.
		this.catalog.removeIgnoreCase("OutputIntents");
		this.catalog.putEntry("OutputIntents", outputIntents);
		String identifier = "sRGB";
		
		// Try to guess opi name
		byte[] desc = profile.getData(ICC_Profile.icSigProfileDescriptionTag);
		// The description tag data begins with its type signature. Splitting on runs of characters
		// outside 0x20 to 0x7F leaves that signature in parts[0] and the readable name in
		// parts[1]. With fewer than two parts, the whole raw text is kept as the name.
		if (desc != null)
		{
			identifier = new String(desc);
			String[] parts = identifier.split("[^\\x20-\\x7F]+");
			if (parts.length > 1)
				identifier = parts[1];
		}
		
		PdfDictionary outputIntent = new PdfDictionary();
		outputIntent.putEntry("S", new PdfName("GTS_PDFA1")); //$NON-NLS-1$
		outputIntent.putEntry("OutputConditionIdentifier", new PdfString(identifier)); //$NON-NLS-1$ //$NON-NLS-2$
		outputIntent.putEntry("Info", new PdfString(identifier)); //$NON-NLS-1$
		outputIntent.putEntry("DestOutputProfile", les); //$NON-NLS-1$
		outputIntents.append(outputIntent);
		
		// Cleared so the next getOutputProfile reads the new intent instead of a cached result.
		this.profileResolved = false;
		this.outputProfile = null;
	}
	
	@SuppressWarnings("javadoc")
	public static class UnavailableColorSpaceException extends Exception
	{
		public UnavailableColorSpaceException(String message, Throwable cause) {
			super(message, cause);
		}

		public UnavailableColorSpaceException(String message)
		{
			super(message);
		}
	}
	
	/**
	 * Works like addSrgbOutputIntent but uses the CMYK color space.
	 */
	public void addCmykOutputIntent() throws PDFException, UnavailableColorSpaceException
	{		
	    PdfReference corg = getCmykColorSpace();
	    
	    if (corg == null)
	    {
	    	throw new UnavailableColorSpaceException("CMYK ICC color space not available (perhaps try including cmykProfile.jar on the classpath)");
	    }
	    		
		// Add new profile
		PdfReference les = (PdfReference) ((PdfArray)corg.getObject()).getRaw(1);
		ICC_Profile profile = ICC_Profile.getInstance(((PdfStream) ((PdfArray)corg.getObject()).get(1)).getStreamBytes());
		
		// Add output intent
		PdfArray outputIntents = new PdfArray();
		
		this.catalog.removeIgnoreCase("OutputIntents");
		this.catalog.putEntry("OutputIntents", outputIntents);
		String identifier = "U.S. Web Coated (SWOP) v2";
		
		// Try to guess opi name
		byte[] desc = profile.getData(ICC_Profile.icSigProfileDescriptionTag);
		if (desc != null)
		{
			// Unlike the sRGB case, a description that cannot be split keeps the fixed default
			// name.
			String[] parts = (new String(desc)).split("[^\\x20-\\x7F]+");
			if (parts.length > 1)
				identifier = parts[1];
		}
		
		PdfDictionary outputIntent = new PdfDictionary();
		outputIntent.putEntry("S", new PdfName("GTS_PDFA1")); //$NON-NLS-1$
		outputIntent.putEntry("OutputConditionIdentifier", new PdfString(identifier)); //$NON-NLS-1$ //$NON-NLS-2$
		outputIntent.putEntry("Info", new PdfString(identifier)); //$NON-NLS-1$
		outputIntent.putEntry("DestOutputProfile", les); //$NON-NLS-1$
		outputIntents.append(outputIntent);
		
		this.profileResolved = false;
		this.outputProfile = null;
	}

	public boolean usesImages()
	{
		return this.hasImages;
	}
	
	
	/**
	 * Adds an sRGB intent when there is no readable output profile or the profile is not RGB, so a
	 * CMYK intent, for example, gets replaced. Listeners are told only in that case, through a
	 * ResourceHolder that hands out the supplied context.
	 */
	public void ensureOutputIntent( final Context2 document ) throws PDFException, ConformanceException
	{
		ICC_Profile profile = getOutputProfile();
		if (profile == null || profile.getColorSpaceType() != ColorSpace.TYPE_RGB)
		{
			addSrgbOutputIntent();

			dispatchResource(new ResourceHolder() {

				@Override
				public Context2 getDocument()
				{
					return document;
				}
			});
		}
	}
	
	private void dispatchResource(ResourceHolder holder) throws PDFException, ConformanceException
	{
		this.listeners.dispatch(holder);
	}
	
	@Override
	public void addListener(Notifiable n)
	{
		this.listeners.addListener(n);
	}
	
	@Override
	public void removeListener(Notifiable n)
	{
		this.listeners.removeListener(n);
	}
	
	/**
	 * Matches the ResourceHolder events this class dispatches.
	 */
	@Override
	public Class<? extends Event2> getEventType() 
	{
		return ResourceHolder.class;
	}
	
	public boolean usesText()
	{
		return this.hasText;
	}
	
	public boolean isCmykChecked()
	{
		return this.cmykChecked;
	}
	
	public void markTransparent()
	{
		this.transparent = true;
	}
	
	public void markImages()
	{
		this.hasImages = true;
	}
	
	public void markText()
	{
		this.hasText = true;
	}
	
	/**
	 * Component counts 5, 6 and 9 set the image, text and transparency flags, and any other count
	 * changes nothing. The flags are only ever switched on.
	 */
	public void markFromKind(ColorModelBase colorModel)
	{
		switch( colorModel.componentCount() )
		{
		case 5:
			markImages();
			break;
		case 6:
			markText();
			break;
		case 9:
			markTransparent();
		}
	}
	
	public boolean isTransparent()
	{
		return this.transparent;
	}
	
	/**
	 * After this, a later ensureOutputIntent notifies nobody until listeners are added again.
	 */
	public void resetListeners()
	{
		this.listeners.clearListeners();
	}

	/**
	 * Fix for annotation colors when the output intent is not RGB: the C and IC arrays are
	 * DeviceRGB colors, so they are removed from the widget's annotation dictionary.
	 */
	public void fixAnnotationColors(WidgetNode node)
	{
		PdfDictionary dict = node.getWidget().getDictionary();
		dict.removeIgnoreCase("C");
		dict.removeIgnoreCase("IC");
	}
	
	/**
	 * Built on the first call from the shared CMYK ICC color space, then cached. Throws when that
	 * color space has no ICC form.
	 */
	public PdfReference getCmykColorSpace() throws PDFException, UnavailableColorSpaceException
	{
		if (cmykColorSpace == null)
		{
			ICC_ColorSpace profile = CmykColorSpace.getInstance().getIccColorSpace();
			
			if (profile == null)
			{
				throw new UnavailableColorSpaceException("CMYK ICC color space not available (perhaps try including cmykProfile.jar on the classpath)");
			}
			
			ICC_Profile globalProfile = profile.getProfile();
			PdfStream esr = new PdfStream();
	        esr.setData(globalProfile.getData());
	        // N is the profile's component count: 4 here for CMYK and 3 below for sRGB.
	        esr.putEntry("N", new PdfNumber2(4)); //$NON-NLS-1$
	        PdfArray corg = new PdfArray();
	        corg.add(new PdfName("ICCBased")); //$NON-NLS-1$
			// The array [/ICCBased, profile stream] is registered with the parser before the
			// stream reference is appended. The returned reference thus points at the array whose
			// entry 1 the add methods later read.
			cmykColorSpace = pdfDocument.addObject(corg);
			corg.addReference(esr);
		}
		
		return cmykColorSpace;
	}

    /**
     * Lazily creates and caches an ICCBased array for the JVM's built-in sRGB profile, in the same
     * form as the CMYK one.
     */
    public PdfReference getRgbColorSpace() throws PDFException
    {
    	if (rgbColorSpace == null)
    	{
            ICC_Profile globalProfile = ICC_Profile.getInstance(ICC_ColorSpace.CS_sRGB);
            
            PdfStream esr = new PdfStream();
            esr.setData(globalProfile.getData());
            esr.putEntry("N", new PdfNumber2(3)); //$NON-NLS-1$
            PdfArray corg = new PdfArray();
            corg.add(new PdfName("ICCBased")); //$NON-NLS-1$
            
            rgbColorSpace = pdfDocument.addObject(corg);
            corg.addReference(esr);
    	}
    	
        return rgbColorSpace;
    }
    
	/**
	 * Built once. A StructTreeRoot dictionary in the catalog becomes a StructTreeRoot, and
	 * anything else, absence included, becomes an empty tree; either is reused on later calls.
	 */
	public StructTree getStructTree() throws PDFException
	{
		if (this.structTree == null) {
			PdfObject structTree = this.catalog.getResolved("StructTreeRoot");
			if (structTree instanceof PdfDictionary) {
				this.structTree = new StructTreeRoot((PdfDictionary)structTree, this.catalog);
			} else {
				this.structTree = new EmptyStructureTree();
			}
		}
		return this.structTree;
	}
	
	public boolean isTagged()
	{
		return this.tagged;
	}
	
	public String getDocumentId()
	{
		return this.documentId;
	}
	
	public void setDocumentId(String documentId)
	{
		this.documentId = documentId;
	}

	
	/**
	 * Used when the catalog has no structure tree dictionary. Every element lookup returns null,
	 * lists and role maps are empty, and standard type checks still go to StandardTypes.
	 */
	private static class EmptyStructureTree implements StructTree
	{
		/**
		 * Each empty tree gets its own resolver, and nothing here adds to it.
		 */
		private RoleResolver cache = new RoleResolver();
		
		@Override
		public RoleResolver getRoleResolver()
		{
			return this.cache;
		}
		
		@Override
		public StructNode getElement(int mcid, int pageno) throws PDFException
		{
			return null;
		}

		@Override
		public List<StructNode> getElements()
		{
			return Collections.emptyList();
		}

		@Override
		public StructNode getElement(int mcid) throws PDFException
		{
			return null;
		}

		@Override
		public Map<String, String> getRoleMap() throws PDFException
		{
			return Collections.emptyMap();
		}

		@Override
		public boolean isStandardType(String type)
		{
			return StandardTypes.isStandardType(type);
		}
	}
}
