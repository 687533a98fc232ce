/*
 * Declares one callback per kind of layout node, so a walker can handle each node type in its own
 * method. Layout elements call the matching method from their accept methods, as ColumnLayout does
 * with visitColumnLayout after visiting its children. Only visitImageRun and visitTextRun declare
 * checked exceptions, so no other callback may throw PDFException or OfficeException. The two
 * visitParagraph overloads take Paragraph2 types from different packages, and which one runs
 * depends on the static type of the argument.
 */
package com.solvalio.layout2;

import com.solvalio.ib.layout.Paragraph2;
import com.solvalio.ib.layout2.CheckboxElement;
import com.solvalio.ib.layout2.PageNumberField;
import com.solvalio.ib.layout2.AlignedBox;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.ib.border.BorderedElement;
import com.solvalio.ib.border.TableRow2;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.document.layout.Spacer;
import com.solvalio.ib.layout.TextLine;
import com.solvalio.layout2.TranslatedBlock;
import com.solvalio.ib.layout2.AttachmentBox;
import com.solvalio.ib.layout2.IntegerBox;
import com.solvalio.ib.layout2.StackBox;
import com.solvalio.ib.layout2.TabLeader;
import com.solvalio.ib.layout2.TextItem;
import com.solvalio.ib.layout2.TextLayoutElement;
import com.solvalio.ib.layout2.TextLineBox;
import com.solvalio.ib.layout2.WrappedIntegerBox;
import com.solvalio.ib.layout3.MarkerFlow;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout4.Section2;
import com.solvalio.ib.layout4.Segment2;

public interface ContentVisitor {
	void visitLayoutElement(LayoutElement2 layoutElement);
	void visitFontRunItem(CheckboxElement item);
	void visitFontRun(LayoutElement fontRunBox);
	void visitPage(Page page);
	void visitDocument(RowBox document);
	void visitClipRun(TextItem item);
	void visitImageRun(AttachmentBox imageAttachmentBox) throws PDFException;
	void visitLayoutSettings(LayoutSettings layoutSettings);
	void visitMarkerFlow(MarkerFlow markerFlow);
	/**
	 * Takes a Column, while visitSection2 takes a Section2.
	 */
	void visitSection(Column section);
	void visitSection2(Section2 section2);
	void visitTextRun(TextLayoutElement textRun) throws OfficeException;
	void visitPathRun(TabLeader tabLeaderBox);
	void visitTextLine(TextLine line);
	void visitLinkRun(StackBox box);
	void visitAnnotationRun(WrappedIntegerBox textAttachmentBox);
	void visitGraphicRun(TextLineBox graphicLine);
	void visitShapeRun(IntegerBox box);
	void visitBorderedElement(BorderedElement borderedElement);
	void visitTableRow(TableRow2 row);
	void visitTranslatedBlock(TranslatedBlock translatedBlock);
	void visitTextBlock(PageNumberField textBlock);
	void visitSpacer(Spacer spacer);
	void visitInlineBox(AlignedBox inlineBox);
	void visitParagraph(Paragraph2 paragraph2);
	void visitParagraph(com.solvalio.ib.layout4.Paragraph2 p);
	void visitSegment(Segment2 segment);
	void visitLine(Line line);
	void visitBlankElement(BlankElement blankElement);
	/**
	 * Called by ColumnLayout.accept only after all of its columns have been visited.
	 */
	void visitColumnLayout(ColumnLayout column);
}
