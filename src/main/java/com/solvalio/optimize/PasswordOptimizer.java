package com.solvalio.optimize;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.source.DocumentSource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Document processor whose parser is an ImageOptimizingWriter, so write can hand off to it.
 */
public class PasswordOptimizer extends ProcessDocument {
	
	private IPassword password;
	
	public PasswordOptimizer(DocumentSource source, IPassword password) throws PDFException {
		// The superclass opens the parser through openParser, so the override below decides the
		// parser type.
		super(source, password);
		this.password = password;
	}
	
	/**
	 * Must keep returning an ImageOptimizingWriter; write casts the parser to that class.
	 */
	@Override
	protected DocumentParser openParser(DocumentSource source, IPassword password) throws IOException, PDFException{
		return new ImageOptimizingWriter(source,password);
	}
	
	public void write(OutputStream outStream, ImageCache inCache, OptimizeOptions options) 
			throws PDFException, IOException {
		((ImageOptimizingWriter)parser).write(outStream,inCache, options);
	}
	
	/**
	 * Kept so callers can reopen or reprocess the same source with the same credentials.
	 */
	public IPassword getPassword(){
		return password;
	}
		
	/**
	 * Whether the named font is already in this document's font cache (the fonts added to the
	 * document for drawing, by name).
	 */
	public boolean isFontAvailable(String fontName) {
		return fontName != null && getFontMap().containsKey(fontName);
	}

	/**
	 * Loads the named system font (WinAnsiEncoding) into the document and adds it to the
	 * document's font cache under that name.
	 */
	public void installFont(String fontName) throws PDFException {
		PdfFontResource font = getLayerContext().getPageSet().loadSystemFont(fontName, "WinAnsiEncoding");
		getFontMap().put(fontName, font.getObject());
	}

	/**
	 * The overrides below only call the superclass, but they make these methods public here.
	 */
	@Override
	public void clearDocumentInfo() throws PDFException{
		super.clearDocumentInfo();
	}
	
	@Override
	public void removeJavaScript() throws PDFException{
		super.removeJavaScript();
	}
	
	@Override
	public int removeUnsupportedAnnotations(){
		return super.removeUnsupportedAnnotations();
	}
	
	@Override
	public int removeEmptyAnnotations() {
		return super.removeEmptyAnnotations();
	}
	
	@Override
	public int removeAllAttachments(){
		return super.removeAllAttachments();
	}
	
	@Override
	public int flattenAnnotations(){
		return super.flattenAnnotations();
	}
}
