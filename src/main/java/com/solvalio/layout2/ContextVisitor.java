package com.solvalio.layout2;

import com.solvalio.graphics.PdfPage;
import com.solvalio.layout2.ColumnLayout;
import com.solvalio.bb.text.TextSection;
import com.solvalio.layout2.Column;
import com.solvalio.layout2.content.FontRun;
import com.solvalio.layout2.Page;
import com.solvalio.layout2.content.Paragraph2;
import com.solvalio.ib.layout.TextLine;
import com.solvalio.ib.layout2.TextLineBox;
import com.solvalio.ib.layout2.AttachmentBox;
import com.solvalio.layout2.BlankElement;
import com.solvalio.layout2.content.items.FrameBox;
import com.solvalio.ib.layout2.IntegerBox;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout4.Segment2;
import com.solvalio.ib.layout2.TabLeader;
import com.solvalio.layout2.content.items.TextBlock;
import com.solvalio.layout2.content.items.TextRun;
import com.solvalio.ib.layout2.WrappedIntegerBox;
import com.solvalio.ib.border.BorderedElement;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout4.Section2;
import com.solvalio.ib.border.TableRow2;
import com.solvalio.ib.layout2.TextItem;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

/**
 * A visitor that passes the target page to attachment boxes so they can add their annotations.
 * All other content is ignored.
 */
public class ContextVisitor implements ContentVisitor {
	/**
	 * targetPage is public and has no check. It must be set before an attachment box is visited,
	 * because the value is passed on exactly as it is.
	 */
	public PdfPage targetPage;
	private com.solvalio.pdf.c.b.eb pageCache;

	public ContextVisitor(com.solvalio.pdf.c.b.eb pageCache) {
		this.pageCache = pageCache;
	}

	@Override
	public void visitLayoutElement(LayoutElement2 layoutElement) {}

	@Override
	public void visitFootnote(Footnote footnote) {}

	@Override
	public void visitBorderedElement(BorderedElement borderedElement) {}

	@Override
	public void visitColumnLayout(ColumnLayout columnLayout) {}

	@Override
	public void visitFontRun(FontRun fontRun) {}

	@Override
	public void visitLayoutSettings(LayoutSettings layoutSettings) {}

	@Override
	public void visitLineBreak(LineBreak lineBreak) {}

	@Override
	public void visitLayoutElement(LayoutElement content) {}

	@Override
	public void visitMarkerFlow(MarkerFlow markerFlow) {}

	@Override
	public void visitPage(Page page) {}

	@Override
	public void visitColumn(Column section) {}

	@Override
	public void visitIntegerBox(IntegerBox integerBox) {}

	@Override
	public void visitStackBox(StackBox stackBox) {}

	@Override
	public void visitWrappedIntegerBox(WrappedIntegerBox wrappedIntegerBox) {}

	@Override
	public void visitTabLeader(TabLeader tabLeader) {}

	@Override
	public void visitLine(Line line) {}

	@Override
	public void visitTableRow2(TableRow2 tableRow) {}

	@Override
	public void visitTextItem(TextItem textItem) {}

	@Override
	public void visitTextLine(TextLine textLine) {}

	@Override
	public void visitTextLineBox(TextLineBox textLineBox) {}

	@Override
	public void visitTextSection(TextSection section) {}

	@Override
	public void visitDocument(RowBox documentContainer) {}	

	@Override
	public void visitParagraph2(Paragraph2 paragraph) {}

	@Override
	public void visitTextRun(TextRun textRun) throws OfficeException {}

	@Override
	public void visitSegment2(Segment2 segment) {}

	@Override
	public void visitSection2(Section2 section) {}

	@Override
	public void visitBlankElement(BlankElement blankElement) {}

	@Override
	public void visitTextBlock(TextBlock textBlock) {}

	@Override
	public void visitFrameBox(FrameBox frameBox) {}

	/**
	 * This is the only visit method that does anything. Every other kind of content is ignored on
	 * purpose, so callers can send all content through this visitor.
	 */
	@Override
	public void visitAttachmentBox(AttachmentBox attachment) throws PDFException {
		attachment.addAnnotation(targetPage, pageCache);
	}
}
