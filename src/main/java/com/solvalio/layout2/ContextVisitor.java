/*
 * Adds attachment annotations to a PDF page while layout content is visited. Only visitImageRun
 * does work: it hands the AttachmentBox the page held in targetPage and the annotation factory
 * given to the constructor. Every other visit method has an empty body, containers such as pages,
 * sections, rows and paragraphs included, so this visitor does not step into children by itself;
 * the code driving the visit must bring it to each AttachmentBox. targetPage has to be set before
 * such a visit, since it is read at each call.
 */
package com.solvalio.layout2;

import com.solvalio.ib.layout2.CheckboxElement;
import com.solvalio.ib.layout2.PageNumberField;
import com.solvalio.ib.layout2.AlignedBox;
import com.solvalio.ib.layout2.TextLayoutElement;
import com.solvalio.document.layout.Spacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.layout2.ColumnLayout;
import com.solvalio.layout2.Column;
import com.solvalio.layout2.Page;
import com.solvalio.ib.layout.TextLine;
import com.solvalio.ib.layout2.TextLineBox;
import com.solvalio.ib.layout2.AttachmentBox;
import com.solvalio.layout2.BlankElement;
import com.solvalio.ib.layout2.IntegerBox;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout4.Segment2;
import com.solvalio.ib.layout2.TabLeader;
import com.solvalio.ib.layout2.WrappedIntegerBox;
import com.solvalio.ib.border.BorderedElement;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout4.Section2;
import com.solvalio.ib.border.TableRow2;
import com.solvalio.ib.layout2.TextItem;
import com.solvalio.ib.layout2.StackBox;
import com.solvalio.ib.layout3.MarkerFlow;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.AnnotationFactory;

/**
 * A visitor that passes the target page to attachment boxes so they can add their annotations.
 * All other content is ignored.
 */
public class ContextVisitor implements ContentVisitor {
	/**
	 * It starts out null because no constructor assigns it, and whichever page it holds when
	 * visitImageRun runs is the one passed to the attachment, so one visitor can be switched
	 * between pages.
	 */
	public PdfPage targetPage;
	private AnnotationFactory pageCache;

	/**
	 * The factory is kept for the visitor's lifetime and passed unchanged to every attachment it
	 * visits.
	 */
	public ContextVisitor(AnnotationFactory pageCache) {
		this.pageCache = pageCache;
	}

	@Override
	public void visitLayoutElement(LayoutElement2 layoutElement) {}

	@Override
	public void visitTranslatedBlock(TranslatedBlock footnote) {}

	@Override
	public void visitBorderedElement(BorderedElement borderedElement) {}

	@Override
	public void visitColumnLayout(ColumnLayout columnLayout) {}

	@Override
	public void visitFontRunItem(CheckboxElement fontRun) {}

	@Override
	public void visitLayoutSettings(LayoutSettings layoutSettings) {}

	@Override
	public void visitSpacer(Spacer lineBreak) {}

	@Override
	public void visitFontRun(LayoutElement content) {}

	@Override
	public void visitMarkerFlow(MarkerFlow markerFlow) {}

	@Override
	public void visitPage(Page page) {}

	@Override
	public void visitSection(Column section) {}

	@Override
	public void visitShapeRun(IntegerBox integerBox) {}

	@Override
	public void visitLinkRun(StackBox stackBox) {}

	@Override
	public void visitAnnotationRun(WrappedIntegerBox wrappedIntegerBox) {}

	@Override
	public void visitPathRun(TabLeader tabLeader) {}

	@Override
	public void visitLine(Line line) {}

	@Override
	public void visitTableRow(TableRow2 tableRow) {}

	@Override
	public void visitClipRun(TextItem textItem) {}

	@Override
	public void visitTextLine(TextLine textLine) {}

	@Override
	public void visitGraphicRun(TextLineBox textLineBox) {}

	@Override
	public void visitParagraph(com.solvalio.ib.layout.Paragraph2 section) {}

	@Override
	public void visitDocument(RowBox documentContainer) {}	

	@Override
	public void visitParagraph(com.solvalio.ib.layout4.Paragraph2 paragraph) {}

	@Override
	public void visitTextRun(TextLayoutElement textRun) throws OfficeException {}

	@Override
	public void visitSegment(Segment2 segment) {}

	@Override
	public void visitSection2(Section2 section) {}

	@Override
	public void visitBlankElement(BlankElement blankElement) {}

	@Override
	public void visitTextBlock(PageNumberField textBlock) {}

	@Override
	public void visitInlineBox(AlignedBox frameBox) {}

	/**
	 * A PDFException thrown while the attachment adds its annotation is not caught here and goes
	 * on to the caller of the visit.
	 */
	@Override
	public void visitImageRun(AttachmentBox attachment) throws PDFException {
		attachment.addAnnotation(targetPage, pageCache);
	}
}
