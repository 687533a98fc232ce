/*
 * Renders attachment entries, each a TargetInfo, as labelled cells in both JList and JTable views.
 * Each label gets an icon chosen from the file name's extension. Both renderer entry points take a
 * stock label from Swing's default renderers and pass it to decorate, which sets the text, icon
 * and tooltip. The icons are built once per renderer, from a base size of 16 passed through
 * IconSizes.scaleByResolution, and are shared by every cell it paints.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.rb.icons.ConvertIcon;
import com.solvalio.rb.icons.DocumentIcon;
import com.solvalio.rb.icons.DocumentIcon2;
import com.solvalio.rb.icons.FileTypeIcon;
import com.solvalio.rb.icons.FoldedDocIcon;
import com.solvalio.rb.icons.PdfBadgeIcon;
import com.solvalio.rb.icons.PenIcon;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class AttachmentCellRenderer extends DefaultListCellRenderer implements TableCellRenderer {
	protected BaseIcon docIcon = new DocumentIcon(IconSizes.scaleByResolution(16));
	protected BaseIcon xlsIcon = new PenIcon(IconSizes.scaleByResolution(16));
	protected BaseIcon pdfIcon = new ConvertIcon(IconSizes.scaleByResolution(16), 12);
	protected BaseIcon pptIcon = new PdfBadgeIcon(IconSizes.scaleByResolution(16));
	protected BaseIcon txtIcon = new FoldedDocIcon(IconSizes.scaleByResolution(16));
	protected BaseIcon imageIcon = new DocumentIcon2(IconSizes.scaleByResolution(16));
	protected BaseIcon genericIcon = new ConvertIcon(IconSizes.scaleByResolution(16));
	protected BaseIcon xmlIcon = new FileTypeIcon(IconSizes.scaleByResolution(16));

	/**
	 * Extension tests run in the order written and the first match wins, compared on a lower-cased
	 * copy. For example, "Report.PDF" becomes "report.pdf" and gets pdfIcon, while the shown text
	 * keeps the original case. A null or empty name shows "<untitled>" plus the suffix, and no
	 * icon is set here.
	 */
	private JLabel decorate(JLabel label, TargetInfo info) {
		String name = info.getFileName();
		if (name != null && name.length() > 0) {
			label.setText(name + info.getSuffix());

			// Add some icon decoration:

			String lowerName = name.toLowerCase();
			if (lowerName.endsWith(".doc") || lowerName.endsWith(".docx") || lowerName.endsWith(".dot") || lowerName.endsWith(".dotx")) {
				label.setIcon(docIcon);
			} else if (lowerName.endsWith(".xls") || lowerName.endsWith(".xlsx") || lowerName.endsWith(".xlt") || lowerName.endsWith(".xltx")) {
				label.setIcon(xlsIcon);
			} else if (lowerName.endsWith(".txt")) {
				label.setIcon(txtIcon);
			} else if (lowerName.endsWith(".pdf")) {
				label.setIcon(pdfIcon);
			} else if (lowerName.endsWith(".pp") || lowerName.endsWith(".ppt") || lowerName.endsWith(".pptx")) {
				label.setIcon(pptIcon);
			} else if (lowerName.endsWith(".gif") || lowerName.endsWith(".png") || lowerName.endsWith(".jpg") || lowerName.endsWith(".jpe") || lowerName.endsWith(".jpeg")
					|| lowerName.endsWith(".bmp") || lowerName.endsWith("tiff") || lowerName.endsWith(".tif")) {
				label.setIcon(imageIcon);
			} else if (lowerName.endsWith(".xml")) {
				label.setIcon(xmlIcon);
			} else {
				// Fallback for any name with no listed extension, such as "notes.md".
				label.setIcon(genericIcon);
			}

		} else {
			label.setText("<untitled>" + info.getSuffix());
		}

		String text = label.getText();
		// Text over 60 characters gets a tooltip wrapped by CommentExport.wrapHtml and prefixed
		// with "<html>" so Swing renders it as HTML. A 61-character name is wrapped; one of
		// exactly 60 stays plain.
		if (text != null && text.length() > 60) {
			label.setToolTipText("<html>" + CommentExport.wrapHtml(text));
		} else {
			label.setToolTipText(text);
		}

		return label;
	}

	@Override
	public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Each call builds a new DefaultTableCellRenderer, so table cells never share this
		// renderer's own label with list cells. The value must be a non-null TargetInfo: any other
		// type fails the cast, and null fails in decorate.
		return decorate((JLabel) (new DefaultTableCellRenderer()).getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, column), (TargetInfo) value);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// On the list path DefaultListCellRenderer returns this renderer itself, so one label is
		// redecorated for every list cell.
		return decorate((JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus), (TargetInfo) value);
	}
}
