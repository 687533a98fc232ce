/*
 * Reads and writes stamp files, which are zip archives with two entries. The "annots" entry holds
 * the stamp's annotations as FDF, optionally encrypted; the "stamp" entry is an XML attribute set
 * with width, height, units and an optional background color and transparency. exportStamp writes
 * both entries from a stamp page and its annotation document, and importStamp reads them back into
 * an editable StampPage. importFdf instead flattens them into one stamp annotation whose normal
 * appearance is a form XObject built by createFormXObject. Encryption and decryption both use the
 * key returned by sha1Chars.
 */
package com.solvalio.n.thumbnail;

import com.solvalio.graphics.ContentDocument;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.jb.graphics.AnnotationAppearance;
import com.solvalio.jb.graphics.ContentStream;
import com.solvalio.notes.tools.AnnotationException;
import com.solvalio.notes.tools.CipherUtil;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.io.GraphicsStateParams;
import com.solvalio.pdf.io.PageTokens;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.io2.FdfDocument;
import com.solvalio.pdf.io2.Lexer;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.xml.Attributes2;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class StampFiles {
	/**
	 * Zip entry name for the FDF annotation data; entries are looked up by name on import, so
	 * their order in the archive doesn't matter.
	 */
	public static final String ANNOTS_ENTRY = "annots"; //$NON-NLS-1$
	/**
	 * Zip entry name for the XML size and background attributes; also the root name of the
	 * attribute set that exportStamp writes.
	 */
	public static final String STAMP_ENTRY = "stamp"; //$NON-NLS-1$

	private static final String WIDTH_KEY = "width"; //$NON-NLS-1$
	private static final String HEIGHT_KEY = "height"; //$NON-NLS-1$
	private static final String UNITS_KEY = "units"; //$NON-NLS-1$
	private static final String BACKGROUND_KEY = "background"; //$NON-NLS-1$
	/**
	 * Written only with a background and only when above zero, so a saved value runs from 1 to
	 * 100; readers turn it into alpha as (100 - value) / 100.
	 */
	private static final String TRANSPARENCY_KEY = "transparency"; //$NON-NLS-1$
	
	/**
	 * Builds one stamp annotation by drawing the optional background and each FDF annotation's
	 * normal appearance into a single form XObject sized width by height. Annotations with an icon
	 * name get their text from that name with tokens expanded, and when tokens include "$counter"
	 * the returned annotation keeps the file name and the token table. I/O failures are rethrown
	 * as PDFException naming the file.
	 */
	public static StampAnnotation importFdf(String fileName, Hashtable tokens, PageResourceManager resources, boolean encryption2) throws PDFException {
		InputStream fdfIn = null;
		try {
			ZipFile zip = new ZipFile(fileName);

			ZipEntry entry = zip.getEntry(STAMP_ENTRY);
			InputStream stampIn = zip.getInputStream(entry);
			Attributes2 xmlAtts = new Attributes2();
			xmlAtts.read(stampIn);
			
			double width = xmlAtts.getDouble(WIDTH_KEY); 
			double height = xmlAtts.getDouble(HEIGHT_KEY);

			entry = zip.getEntry(ANNOTS_ENTRY);
			fdfIn = zip.getInputStream(entry);
			
			// If decryption can't be set up, the failure is only logged and the entry stream is
			// parsed as it is.
			if (encryption2) {
				try {
					fdfIn = CipherUtil.openEncryptedInput(fdfIn, sha1Chars());
				} catch (Exception e) {
					LicenseValidator.logThrowable(e);
				} 
			}
			
			FdfDocument fdfDoc = new FdfDocument(fdfIn);			
			PdfDictionary trailer = fdfDoc.getTrailer();
			// A null trailer means the FDF could not be parsed; the zip is closed before throwing.
			if (trailer == null) {
				zip.close();
				throw new PDFException("Unable to parse document"); //$NON-NLS-1$
			}
			zip.close();
			
			PdfDictionary catalog = (PdfDictionary) trailer.getResolved("Root"); //$NON-NLS-1$
			PdfDictionary fdf = (PdfDictionary) catalog.getResolved("FDF"); //$NON-NLS-1$
			
			if (fdf == null) {
				throw new PDFException("Invalid FDF File"); //$NON-NLS-1$
			}
			
			// The stamp starts at the origin with the stored size; height is also what each
			// annotation below is created with.
			StampAnnotation stampAnnot = new StampAnnotation(height, resources);
			stampAnnot.setBounds(0, 0, width, height);
			
			ContentStream contentStream = createFormXObject(width, height);

			PageResources pageResources = new PageResources(contentStream);
			PdfDictionary resourceDictionary = pageResources.getOrCreateResources(true);
			
			// if the file had a background, need to draw that into the stamp.
			if (xmlAtts.getAttribute(BACKGROUND_KEY) != null){
				// Color(int) reads only the low 24 bits, so the alpha byte that getRGB saved on
				// export is dropped; opacity comes from the transparency key instead.
				Color bkgr = new Color(xmlAtts.getInt(BACKGROUND_KEY));
				
				// save the graphics state around the background fill.
				contentStream.saveState();
				
				// expect xml txt attrb as integer between 0 and 100
				if (xmlAtts.getAttribute(TRANSPARENCY_KEY) != null){
					// Transparency 25 gives a = 0.75; that value is registered as GS1, selected
					// with the gs operator, and the form is marked as a DeviceRGB transparency
					// group.
					double a = (100.0 - xmlAtts.getInt(TRANSPARENCY_KEY)) / 100.0;
					GraphicsStateParams graphicsStateParams = new GraphicsStateParams(a, a, null);
					PdfDictionary extGState = new PdfDictionary();
					extGState.addIndirect("GS1", graphicsStateParams); //$NON-NLS-1$
					PdfDictionary groupDict = new PdfDictionary();
					groupDict.putEntry("Type", new PdfName("Group")); //$NON-NLS-1$ //$NON-NLS-2$
					groupDict.putEntry("S", new PdfName("Transparency")); //$NON-NLS-1$ //$NON-NLS-2$
					groupDict.putEntry("CS", new PdfName("DeviceRGB")); //$NON-NLS-1$ //$NON-NLS-2$
					contentStream.putEntry("Group", groupDict); //$NON-NLS-1$
					
					resourceDictionary.putEntry("ExtGState", extGState); //$NON-NLS-1$
					pageResources.setResources(resourceDictionary);
					contentStream.append("/GS1 gs\n"); //$NON-NLS-1$
				}
				
				// Channels are scaled to 0–1 for the rg operator, e.g. red 255 gives 1.0 and 128
				// about 0.502; the rectangle then fills the whole form box.
				contentStream.append(bkgr.getRed() / 255.0  + " " + bkgr.getGreen() / 255.0 + " " + bkgr.getBlue() / 255.0 + " rg\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
				contentStream.append("0.0" + " " + "0.0" + " " + width + " " + height + " re\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				contentStream.append("f\n"); //$NON-NLS-1$
				// Ends the GS1 alpha and fill color so the annotation appearances drawn next are
				// unaffected.
				contentStream.restoreState();
			}
			
			PdfArray annots = (PdfArray) fdf.getResolved("Annots"); //$NON-NLS-1$
			if (annots != null && annots.size() > 0) {
				for (int i = 0; i < annots.size(); i++) {
					PdfDictionary annot = (PdfDictionary) annots.getResolvedAt(i);
					// Each FDF dictionary becomes an annotation object; one with a non-empty icon
					// name gets token-expanded text and a regenerated appearance, and its updated
					// dictionary is used below.
					PdfAnnotation f = PdfAnnotation.createAnnotation(annot, resources, null, height);
					if (f instanceof Annotation && !StringUtil.isEmpty((Object) f.getIconName())){
						((Annotation)f).setTextContents(PageTokens.expandTokens(f.getIconName(), tokens));
						ProcessDocument doc = new ProcessDocument();
						DocumentUtils.configure(doc, LicenseValidator.sessionToken);
						AnnotationAppearance.regenerateAppearance(fdfDoc, f, doc);
						annot = f.getDictionary();
					}
					
					PdfDictionary appearanceStreams = (PdfDictionary) annot.getResolved("AP"); //$NON-NLS-1$
					// Annotations without an appearance dictionary add nothing to the stamp.
					if (appearanceStreams != null) {

						PdfArray rectArray = (PdfArray) annot.getResolved("Rect"); //$NON-NLS-1$
						Rectangle2D bounds = PdfConversions.toRectangle(rectArray);
						
						// Each appearance is placed at its Rect origin; the save/restore pair
						// keeps this and the scale below from carrying over to the next
						// annotation.
						AffineTransform tx = AffineTransform.getTranslateInstance(bounds.getX(), bounds.getY());
						contentStream.saveState();
						contentStream.writeTransform(tx, "cm"); //$NON-NLS-1$
						
						PdfObject appearance = appearanceStreams.getResolved("N"); //$NON-NLS-1$
						if (appearance instanceof PdfStream) {
							PdfStream form = (PdfStream) appearance;
							
							Rectangle2D bbox = PdfConversions.toRectangle((PdfArray) form.getResolvedEntry("BBox")); //$NON-NLS-1$
							// Maps the form's BBox size onto the Rect: a 50-wide BBox drawn into a
							// 100-wide Rect scales x by 2. The BBox origin is not subtracted.
							AffineTransform formTransform = AffineTransform.getScaleInstance(bounds.getWidth() / bbox.getWidth(), bounds.getHeight() / bbox.getHeight());
							
							contentStream.writeTransform(formTransform, "cm"); //$NON-NLS-1$
							PdfDictionary formResources = (PdfDictionary) form.getResolvedEntry("Resources"); //$NON-NLS-1$
							
							if (formResources != null) {
								// Merges the form's resources into the stamp's and rewrites the
								// form's content against the returned name mappings before
								// appending it.
								Hashtable resMaps = PageResources.mergeResources(resourceDictionary, formResources, null);
								pageResources.setResources(resourceDictionary);
								byte[] formData = PageResources.rewriteContent(resMaps, form);
								if (formData.length > 0) {
									contentStream.appendBytes(formData);
									// A separating space keeps the form's last token from running
									// into the next operator appended to the stream.
									if (!Lexer.isWhitespaceByte(formData[formData.length-1]))
										contentStream.append(" ");//$NON-NLS-1$
								}								
							} else {
								// Without resources, the decoded content is copied as it is, with
								// no separator added.
								byte[] formContent = form.getDecodedData();
								contentStream.appendBytes(formContent);
							}
						}
						
						contentStream.restoreState();
					}
				}
			}
			

			// The built form becomes the stamp's normal appearance, stored as an indirect object.
			PdfDictionary apDictionary = new PdfDictionary();
			apDictionary.addIndirect("N", contentStream); //$NON-NLS-1$

			PdfDictionary stampDict = stampAnnot.getDictionary();
			stampDict.putEntry("AP", apDictionary); //$NON-NLS-1$
			// Recreating the annotation from the dictionary makes it pick up the new AP entry;
			// bounds are then set again on the new object.
			StampAnnotation annot = (StampAnnotation) PdfAnnotation.createAnnotation(stampDict, resources, null, height);
			annot.setBounds(new Rectangle2D.Double(0, 0, width, height));
			if (tokens != null && tokens.containsKey("$counter")) { //$NON-NLS-1$
				annot.setDescription(fileName);
				annot.setSubstitutions(tokens);
			}
			return annot;
		} catch (FileNotFoundException e) {
			throw new PDFException("File not found: " + fileName); //$NON-NLS-1$
		} catch (IOException e) {
			throw new PDFException("Error reading FDF file: " + fileName); //$NON-NLS-1$
		}
	}

	
	/**
	 * Writes the page's annotations, size, units and background into a new zip at stampFile,
	 * replacing any file already there; the annots entry is written before the stamp entry.
	 */
	public static void exportStamp(ProcessDocument annotationsDocument, StampPage stampPage, File stampFile, boolean encryption2) throws IOException, PDFException, NoSuchAlgorithmException, AnnotationException{
		
		// create the zip file and write the fdf to it.
		ZipOutputStream outStream = new ZipOutputStream(new FileOutputStream(stampFile));
		ZipEntry entry = new ZipEntry(ANNOTS_ENTRY);
		outStream.putNextEntry(entry);
		if (encryption2) {
			// The encrypting stream writes into a memory buffer and is closed there, so closing it
			// can't close the zip stream; the finished bytes are then copied into the entry.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStream eos = CipherUtil.openEncryptedOutput(bos, sha1Chars());
			annotationsDocument.exportFdf(eos, null, null);
			eos.close();
			outStream.write(bos.toByteArray());
		} else
			annotationsDocument.exportFdf(outStream, null, null);
		outStream.closeEntry();
		
		// create the metadata about the stamp, width and height and write it to the zip
		Attributes2 xmlAttrs = new Attributes2(STAMP_ENTRY);
		xmlAttrs.setAttribute(WIDTH_KEY, Double.toString(stampPage.getDisplayWidth()));
		xmlAttrs.setAttribute(HEIGHT_KEY, Double.toString(stampPage.getDisplayHeight()));
		xmlAttrs.setAttribute(UNITS_KEY, stampPage.getUnits());
		
		// if there was a backgdound, save that. Don't save a tranpancency unless there was a background color.
		if (stampPage.getBackgroundColor() != null){
			// getRGB includes the alpha byte; readers rebuild the color with Color(int), which
			// keeps only RGB.
			xmlAttrs.setIntAttribute(BACKGROUND_KEY, stampPage.getBackgroundColor().getRGB());
			// only save a non-zero transparency value.
			if (stampPage.getTransparency() > 0){
				xmlAttrs.setIntAttribute(TRANSPARENCY_KEY, stampPage.getTransparency());
			}
		}
		
		// Attributes are serialized into memory first and then copied into the zip entry.
		ByteArrayOutputStream infoStream = new ByteArrayOutputStream();
		xmlAttrs.write(infoStream);
		entry = new ZipEntry(STAMP_ENTRY);
		outStream.putNextEntry(entry);
		outStream.write(infoStream.toByteArray());
		outStream.closeEntry();
		
		outStream.close();
	}
	
	/**
	 * Rebuilds an editable stamp by adding a StampPage with the stored size, units ("Points" when
	 * absent), background and transparency, then importing the FDF annotations into the document.
	 * showEdit selects decryption of the annots entry. A missing stamp or annots entry ends in an
	 * "Invalid stamp file" IOException; when only annots is missing, the page has already been
	 * added.
	 */
	public static void importStamp(String fileName, ContentDocument document, boolean showEdit) throws IOException, PDFException {
		ZipFile zip = new ZipFile(new File(fileName));

		ZipEntry entry = zip.getEntry(STAMP_ENTRY);
		if (entry != null) {
			InputStream stampIn = zip.getInputStream(entry);
			Attributes2 xmlAtts = new Attributes2();
			xmlAtts.read(stampIn);
			stampIn.close();
			
			double width = xmlAtts.getDouble(WIDTH_KEY); 
			double height = xmlAtts.getDouble(HEIGHT_KEY);
			String units = xmlAtts.getString(UNITS_KEY, "Points"); //$NON-NLS-1$
			StampPage page = new StampPage(document, width, height);
			page.setUnits(units);
			document.addPage(page);
			
			// if there was a background color, need to restore that and a transparency value
			if (xmlAtts.getAttribute(BACKGROUND_KEY) != null){
				page.setBackgroundColor(new Color(xmlAtts.getInt(BACKGROUND_KEY)));
			}
			// Transparency is read even without a background; setTransparency clamps it to 0–100.
			if (xmlAtts.getAttribute(TRANSPARENCY_KEY) != null){
				page.setTransparency(xmlAtts.getInt(TRANSPARENCY_KEY));
			}
			
			entry = zip.getEntry(ANNOTS_ENTRY);
			if (entry != null) {
				InputStream annotsIn = zip.getInputStream(entry);
				
				if (showEdit) {
					try {
						// If decryption can't be set up, the failure is logged and the entry is
						// imported as it is.
						annotsIn = CipherUtil.openEncryptedInput(annotsIn, sha1Chars());
					} catch (Exception e) {
						LicenseValidator.logThrowable(e);
					} 
				}
				
				document.importAnnotations(annotsIn);
				zip.close();
				return;
			}
		}
		
		zip.close();
		throw new IOException("Invalid stamp file"); //$NON-NLS-1$
	}

	
	/**
	 * Returns an empty form XObject stream whose BBox is [0 0 width height]; with the origin at
	 * zero, width and height also serve as the upper-right corner.
	 */
	public static ContentStream createFormXObject(double displayWidth, double displayHeight) {
		ContentStream contentStream = new ContentStream();
		Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, displayWidth, displayHeight);

		contentStream.putEntry("Type", (PdfObject) new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		contentStream.putEntry("Subtype", (PdfObject) new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		contentStream.putEntry("FormType", new PdfNumber2(1)); //$NON-NLS-1$

		PdfArray bboxArray = new PdfArray();
		bboxArray.add(new PdfNumber(bounds.getX()));
		bboxArray.add(new PdfNumber(bounds.getY()));
		bboxArray.add(new PdfNumber(bounds.getWidth()));
		bboxArray.add(new PdfNumber(bounds.getHeight()));
		contentStream.putEntry("BBox", (PdfObject) bboxArray); //$NON-NLS-1$
		return contentStream;
	}
	
	// Password for the encrypted annots entry, derived from a fixed passphrase
	private static char[] sha1Chars() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String s = "<stamp-passphrase>"; //$NON-NLS-1$
		byte[] b = s.getBytes();
		// Export and import both call this, so both get the same chars: the SHA-1 digest of the
		// passphrase in the platform default charset, decoded as UTF-8.
		byte[] b2 = MessageDigest.getInstance("SHA-1").digest(b); //$NON-NLS-1$
		s = new String(b2, "UTF-8"); //$NON-NLS-1$
		return s.toCharArray();
	}
}
