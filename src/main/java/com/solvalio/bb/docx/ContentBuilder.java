/*
 * Flattens WordprocessingML body elements into an ordered list of blocks, with paragraphs becoming
 * Paragraph2 and tables DocxTable. Bookmarks are held until the next block is built and then
 * attached to it, and any still pending after the last element go to the final block in flush,
 * which must run before the list is read. Content controls are walked recursively, and a
 * data-bound text read from their properties replaces the text of the last paragraph built.
 */
package com.solvalio.bb.docx;

import com.solvalio.office.OfficeException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;

import com.solvalio.bb.bookmarks.BookmarkName;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.paragraph.Paragraph2;
import com.solvalio.bb.table.DocxTable;
import com.solvalio.bb.table.model.TableFormat;
import com.solvalio.font2.Alignment;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.layout.StyledNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ContentBuilder {

	/**
	 * One visitor spans the whole list, so bookmarks pending at the end of one element attach to a
	 * block built from a later element.
	 */
	public static List<ParagraphNode> buildContent(List<XmlObject> bodyContent, TableFormat paint, DocumentContext styles, StyledNode page, boolean bRTLEnabled) throws OfficeException {
		BlockVisitor visitor = new BlockVisitor(styles, page, paint, bRTLEnabled);
		for (XmlObject obj : bodyContent) {
			XmlCursor xml = obj.newCursor();
			visitor.visit(xml);
		}
		visitor.flush();
		return visitor.blocks;

	}

	/**
	 * Works like the list form, but the elements are the children of one XML object, which
	 * Alignment.forEachChild hands to the visitor.
	 */
	public static List<ParagraphNode> buildContent(XmlObject bodyContent, TableFormat paint, DocumentContext styles, StyledNode page, boolean bRTLEnabled) throws OfficeException {
		BlockVisitor visitor = new BlockVisitor(styles, page, paint, bRTLEnabled);
		Alignment.forEachChild(bodyContent, visitor);
		visitor.flush();
		return visitor.blocks;

	}

	private static class BlockVisitor implements Alignment.CursorVisitor {
		ParagraphNode current = null;

		List<ParagraphNode> blocks = new ArrayList<ParagraphNode>();

		List<NamedMarker> annotations = new ArrayList<NamedMarker>();

		TableFormat paint;

		DocumentContext styles;

		private StyledNode page;

		boolean bRTLEnabled;

		public BlockVisitor(DocumentContext styles, StyledNode page, TableFormat paint, boolean bRTLEnabled) {
			this.styles = styles;
			this.paint = paint;
			this.bRTLEnabled = bRTLEnabled;
			this.page = page;
		}

		@Override
		public void visit(XmlCursor xml) throws OfficeException {
			XmlObject node = xml.getObject();
			if (node instanceof CTP) {
				CTP wp = (CTP) node;
				current = new Paragraph2(styles, page, wp, paint, bRTLEnabled);
				blocks.add(current);
			} else if (node instanceof CTTbl) {
				CTTbl tab = (CTTbl) node;
				current = new DocxTable(tab, styles);
				blocks.add(current);
			} else if (node instanceof CTBookmark) {
				CTBookmark bm = (CTBookmark) node;
				annotations.add(new BookmarkName(bm));
				// Returning here skips the attach step below, so the bookmark stays pending until
				// a paragraph or table follows.
				return;
			} else if (node instanceof CTSdtBlock) {
				CTSdtBlock sdt = (CTSdtBlock) node;
				CTSdtPr pr = sdt.getSdtPr();
				String auto = null;
				if (pr != null) {
					auto = Alignment.readDataBindingText(pr, styles);
				}
				// The control's children go through this same visitor, so their blocks join the
				// flat list and current ends as the last block built so far.
				Alignment.forEachChild(sdt.getSdtContent(), this);
				if (current instanceof Paragraph2) {
					Paragraph2 wp = (Paragraph2) current;
					if (auto != null) {
						wp.replaceText(auto);
					}
				}
			} else {
				// Other element kinds add no block and leave pending bookmarks untouched.
				return;
			}
			if (!annotations.isEmpty()) {
				current.addLines(annotations);
				annotations.clear();
			}
		}

		/**
		 * Apply any trailing annotations to the final block.
		 */
		public void flush() {
			if (!annotations.isEmpty() && current != null) {
				current.replaceLines(annotations);
			}
		}
	}
}
