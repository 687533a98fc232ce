/*
 * Declares the lookups that content uses while a document is processed: the shared document state,
 * style definitions, footnotes, settings, and the pictures, hyperlinks, parts and text that are
 * found by an id or URI.
 */
package com.solvalio.bb.docx;

import com.solvalio.layout.ImageSource;
import com.solvalio.layout.Visibility;
import com.solvalio.bb.elements.ElementContainerFactory;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import com.solvalio.word.styles.StyleSheet2;

import org.apache.xmlbeans.XmlObject;

public interface DocumentContext {
	public DocumentState getDocumentState();
	
	/**
	 * This is the only lookup that declares a checked exception, WordDocumentException, so callers
	 * of it must handle or pass on that failure.
	 */
	public ImageSource getPictureData (String id) throws WordDocument2.WordDocumentException;

	public XWPFHyperlink getHyperlink (String id);

	public StyleSheet2 getStyleDefinitions ();

	public ContentResolver getDataSourcePart ();
	
	public XmlObject getCustomXml (String uri);
	
	public String getGlossaryText (String id);
	
	public ResourcePart getOtherPart(String id);
	
	public RelationshipPart getEmbeddedPart(String id);
	
	public ElementContainerFactory getFootnotes ();
	
	public Visibility getDocumentSettings ();
}
