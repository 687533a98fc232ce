package app.printing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A sample report: a table of order rows that is printed, page by page, with TablePrinter. The
 * main view above the table explains the sample; applets hide it.
 */
public class ReportPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Number of rows in the sample report. */
	public static final int SAMPLE_ROWS = 120;

	private static final String[] COLUMNS = { "Order", "Customer", "Item", "Quantity", "Unit Price", "Total" };
	private static final String[] CUSTOMERS = { "Adams", "Baker", "Clark", "Davis", "Evans", "Foster", "Green" };
	private static final String[] ITEMS = { "Paper", "Toner", "Stapler", "Folder", "Binder", "Pens", "Labels" };

	private JPanel mainView;
	private JTable table;
	private JCheckBox fitToWidthBox;
	private JButton printButton;

	/**
	 * Sets up the look and feel and the UI scale before a panel is built.
	 */
	public static void initialize() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// the default look and feel stays
		}
		// The returned scale is not used here; the call only has the scale set up before the first
		// panel reads it.
		UiScale.getScale();
	}

	public static void main(String[] args) {
		initialize();
		// The frame is built on the event dispatch thread, after initialize has set the look and
		// feel, so every component is created with that look and feel.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Report Printing Sample");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setContentPane(new ReportPanel());
				// The window is 700 by 700 pixels at scale 1 and 1050 by 1050 at scale 1.5.
				frame.setSize((int) (700 * UiScale.getScale()), (int) (700 * UiScale.getScale()));
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}

	public ReportPanel() {
		super(new BorderLayout());
		add(getMainView(), BorderLayout.NORTH);
		add(new JScrollPane(getTable()), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(getFitToWidthBox());
		buttons.add(getPrintButton());
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * The title and explanation of the sample.
	 */
	public JPanel getMainView() {
		if (mainView == null) {
			mainView = new JPanel(new BorderLayout());
			mainView.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			JLabel title = new JLabel("Report Printing Sample");
			title.setFont(title.getFont().deriveFont(Font.BOLD, UiScale.scaleSize(title.getFont().getSize(), 14)));
			mainView.add(title, BorderLayout.NORTH);
			mainView.add(new JLabel("<html>Print prints the table below into a PDF document, splitting it into pages "
					+ "by rows and, unless it is fitted to the page width, by columns.</html>"), BorderLayout.CENTER);
		}
		return mainView;
	}

	public JTable getTable() {
		if (table == null) {
			table = new JTable(createSampleRows(SAMPLE_ROWS), new Vector<String>(java.util.Arrays.asList(COLUMNS)));
			// With auto resize off, the columns keep their preferred widths and the table scrolls
			// sideways instead of squeezing them. Six columns of 110 make 660 pixels at scale 1.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			for (int i = 0; i < COLUMNS.length; i++) {
				table.getColumnModel().getColumn(i).setPreferredWidth((int) (110 * UiScale.getScale()));
			}
		}
		return table;
	}

	private JCheckBox getFitToWidthBox() {
		if (fitToWidthBox == null) {
			fitToWidthBox = new JCheckBox("Fit to page width", true);
		}
		return fitToWidthBox;
	}

	private JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton("Print");
			printButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The check box is read on each press, so the choice made just before printing
					// is the one that applies.
					print(getFitToWidthBox().isSelected());
				}
			});
		}
		return printButton;
	}

	/**
	 * Prints the table on letter pages with half inch margins; failures are shown to the user.
	 */
	public void print(boolean fitToWidth) {
		TablePrinter printer = new TablePrinter(getTable(), fitToWidth);
		try {
			// Only a PrinterException is turned into an error dialog; any other exception reaches
			// the caller.
			printer.printTable(printer.createPageFormat(PageFormat.PORTRAIT));
		} catch (PrinterException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Rows of sample orders; row i has order number 1001 + i, and its total is quantity times
	 * unit price.
	 */
	public static Vector<Vector<Object>> createSampleRows(int count) {
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		for (int i = 0; i < count; i++) {
			Vector<Object> row = new Vector<Object>();
			// Quantity runs from 1 to 25 and price from 1.5 to 40.5. Row 4 has quantity 1 + 28 %
			// 25 = 4 and price 1.5 + 52 % 40 = 13.5, so its total is 54.00.
			int quantity = 1 + (i * 7) % 25;
			double price = 1.5 + (i * 13) % 40;
			row.add(Integer.valueOf(1001 + i));
			row.add(CUSTOMERS[i % CUSTOMERS.length]);
			// The item changes every second row: rows 0 and 1 get the first item, and rows 2 and 3
			// get the second.
			row.add(ITEMS[(i / 2) % ITEMS.length]);
			row.add(Integer.valueOf(quantity));
			// Prices and totals are stored as text formatted in the default locale, so the decimal
			// separator follows that locale.
			row.add(String.format("%.2f", price));
			row.add(String.format("%.2f", quantity * price));
			rows.add(row);
		}
		return rows;
	}
}
