/*
 * Builds the PDF Portfolio table view: a localized title, a file-name label and a scrolled table,
 * stacked top to bottom with MigLayout. Each component is created lazily by its getter and cached,
 * so the constructor's calls create them in layout order. getScrollPane calls getTable, which
 * makes sure the table exists before it is wrapped. The table widens its columns as cells are
 * rendered and indents the first column.
 */
package com.solvalio.rb.g.attachments;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class contains the table view for PDF Portfolios.
 */
public class TablePanel extends JPanel {
	private JScrollPane scrollPane;
	private JTable table;
	private JLabel titleLabel;
	private JLabel fileNameLabel;

	public TablePanel() {
		super();

		// MigLayout insets are top, left, bottom and right, and "fill" lets the grown scroll pane
		// take the remaining space.
		setLayout(new MigLayout("ins 10 20 20 20, fill"));
		// Ends the row after the title, leaving a gap of 10 before the file-name label.
		add(getTitleLabel(), "wrap 10");
		add(getFileNameLabel(), "wrap 20");
		setBorder(BorderFactory.createEmptyBorder());

		add(getScrollPane(), "grow");
	}

	JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(getTable());
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
		}
		return scrollPane;
	}

	JTable getTable() {
		// A 5-unit left inset used only for cells in column 0.
		final Border border = BorderFactory.createEmptyBorder(0, 5, 0, 0);
		
		if (table == null) {
			table = new JTable() {
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					// A column's preferred width only grows, to fit the widest cell rendered so
					// far. For example, at 80 a 120-wide cell raises it to 120, and a later
					// 90-wide cell leaves it at 120.
					Component c = super.prepareRenderer(renderer, row, column);
					TableColumn col = getColumnModel().getColumn(column);
					col.setPreferredWidth(Math.max(c.getPreferredSize().width, col.getPreferredWidth()));
					if (column == 0 && c instanceof JComponent) {
						((JComponent) c).setBorder(border);
					}
					return c;
				}
			};
			
			// Seeds each column's preferred width from its header text, so headers are not clipped
			// before any cell is rendered.
			TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
			for (int i = 0; i < table.getColumnCount(); i++) {
				table.getColumnModel().getColumn(i).setPreferredWidth(headerRenderer.getTableCellRendererComponent(table, table.getModel().getColumnName(i), false, false, 0, i).getPreferredSize().width);
			}
			table.setFillsViewportHeight(true);
			table.setColumnSelectionAllowed(false);
			table.setFocusable(false);
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			table.setShowVerticalLines(false);
		}
		return table;
	}

	private JLabel getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = new JLabel(Messages.Localizer.getString("PDFPortfolio"));
			titleLabel.setFont(titleLabel.getFont().deriveFont(PlatformUtils.computeRatio(titleLabel.getFont().getSize(), 21)));
		}
		return titleLabel;
	}

	JLabel getFileNameLabel() {
		if (fileNameLabel == null) {
			fileNameLabel = new JLabel(Messages.Localizer.getString("FileName") + ":");
			fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(PlatformUtils.computeRatio(fileNameLabel.getFont().getSize(), 13)));
		}
		return fileNameLabel;
	}
}
