package com.solvalio.graphics;

import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ItemOrdering;
import com.solvalio.jb.f.path.RenderContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.command.Annotation;

import java.awt.Shape;
import java.util.List;
import java.util.Vector;

/**
 * The render context of a page: the render objects built from the page's content operators are
 * reordered and written back into the page's contents, and resource names resolve in the page's
 * resources.
 */
class PageRenderContext implements RenderContext {

	private final PdfPage page;

	PageRenderContext(PdfPage page) {
		this.page = page;
	}

	@Override
	public void prepare() {
		// The page content drawn through the page's graphics is appended first, so the tree is
		// built from the whole content.
		try {
			page.commitContent();
		} catch (PDFException e) {
			// PDFException is rethrown unchecked because prepare declares no exception.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void paintItems(Vector<AbstractRenderObject> items, Vector<Annotation> results) {
		try {
			List<ContentOperator> ops = page.getContents(false);
			// ItemOrdering.reorder works on a Vector. Any other list is copied, and the result is
			// copied back below so that the page's own cached list holds the new order.
			Vector<ContentOperator> raw = ops instanceof Vector ? (Vector<ContentOperator>) ops : new Vector<ContentOperator>(ops);
			ItemOrdering.reorder(raw, items, results);
			if (raw != ops) {
				ops.clear();
				ops.addAll(raw);
			}
			page.setDirty(true);
		} catch (PDFException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Shape getClip() {
		return page.getCropBox();
	}

	@Override
	public PdfDictionary getPageState() {
		return page.getPageDictionary();
	}

	@Override
	public String resolveName(PdfReference ref) throws PDFException {
		return page.getResourceManager().nameImage(ref);
	}

	@Override
	public ProcessDocument getDocument() {
		return page.getDocument();
	}

	/**
	 * Writes the page's content operators back, in order, as the page's single content stream.
	 */
	@Override
	public void flush() throws PDFException {
		// The operators are written uncompressed, and Contents becomes one new stream, whether it
		// held a single stream or an array.
		ContentStreamWriter sw = new ContentStreamWriter();
		for (ContentOperator op : page.getContents(false)) {
			op.writeTo(sw);
		}
		PdfStream stream = new PdfStream(new PdfDictionary());
		stream.setData(sw.getRawBytes());
		page.getPageDictionary().putEntry("Contents", page.getDocument().getWriter().addObject(stream));
		page.setDirty(true);
	}

	/**
	 * Removes the named XObject from the page's resources.
	 */
	@Override
	public void setLabel(String name) throws PDFException {
		page.getResourceManager().removeXObject(name);
	}

	@Override
	public String resolveText(PdfStream stream) throws PDFException {
		DocumentParser store = page.getPageDictionary().getStore();
		// The stream's reference is looked up through the parser that stores the page dictionary;
		// without that parser the stream cannot be named.
		if (store == null) {
			throw new PDFException("page dict has no store");
		}
		return page.getResourceManager().nameImage(store.lookupReference(stream));
	}
}
