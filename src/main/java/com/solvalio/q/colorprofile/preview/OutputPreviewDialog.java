/*
 * Builds the output preview dialog: a profile combo, an overprint label, two check boxes, a
 * background colour button and a separations table. Each widget is created lazily by its getter,
 * so the layout code and OutputPreviewController get the same instances. The table's model shows
 * one row per colour channel for the current colour space mode. Column 0 holds a check flag per
 * channel, which the controller turns into a bit mask whenever the table model fires a change.
 */
package com.solvalio.q.colorprofile.preview;

import com.solvalio.editing.ColorButton;
import com.solvalio.common.resources.ResourceStrings;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.GroupedComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.color.ColorSpace;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class OutputPreviewDialog extends BaseDialog {

	private JPanel mainPanel;

	private GroupedComboBox simulationProfileCombo;
	private JLabel pageHasOverprintLabel;
	private JCheckBox simulateOverprintCheckBox;
	private JCheckBox backgroundCheckBox;
	private ColorButton backgroundColorChooser;
	private JPanel separationsPanel;
	private JTable separationsTable;

	private OutputPreviewDialog(Dialog owner) {
		super(owner);
		setContentPane(buildMainPanel());
	}

	private OutputPreviewDialog(Frame owner) {
		super(owner);
		setTitle(ResourceStrings.bundle.getString("OutputPreview"));
		setContentPane(buildMainPanel());
	}

	/**
	 * Picks the constructor that matches the owner window's type. Any other window type, including
	 * a plain Window, gets a dialog with no owner frame.
	 */
	public static OutputPreviewDialog create(Window frame) {
		OutputPreviewDialog diag = null;
		if (frame instanceof Frame)
			diag = new OutputPreviewDialog((Frame) frame);
		else if (frame instanceof Dialog)
			diag = new OutputPreviewDialog((Dialog) frame);
		else
			diag = new OutputPreviewDialog((Frame) null);
		// Places the dialog 10 pixels right of and 120 pixels below the owner's top-left corner.
		diag.setLocation(frame.getX() + 10, frame.getY() + 120);
		diag.setResizable(false);
		diag.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		return diag;
	}

	private JPanel buildMainPanel() {
		// The panel is built only once, so calling this method again returns the same panel
		// instead of adding the widgets a second time.
		if (mainPanel == null) {
			mainPanel = new JPanel(new MigLayout("fill"));
			JPanel northPanel = new JPanel(new MigLayout("gap 10px 10px"));
			northPanel.add(new JLabel(ResourceStrings.bundle.getString("SimulationProfile") + ": "), "split 2");
			northPanel.add(getSimulationProfileCombo(), "wrap");
			northPanel.add(new JLabel(ResourceStrings.bundle.getString("PageHasOverprint") + ": "), "split 2");
			northPanel.add(getPageHasOverprintLabel(), "wrap");
			northPanel.add(getSimulateOverprintCheckBox(), "wrap");
			northPanel.add(getBackgroundCheckBox(), "split 2");
			northPanel.add(getBackgroundColorChooser(), "wrap");
			mainPanel.add(northPanel, "growx, wrap");
			mainPanel.add(getSeparationsPanel(), "grow, wrap");
		}
		return mainPanel;
	}

	/**
	 * Grouped combo with ICC profiles grouped by DeviceRGB, DeviceGray and
	 * DeviceCMYK
	 * 
	 */
	public GroupedComboBox getSimulationProfileCombo() {
		if (simulationProfileCombo == null) {
			simulationProfileCombo = new GroupedComboBox();
		}
		return simulationProfileCombo;
	}

	public JLabel getPageHasOverprintLabel() {
		if (pageHasOverprintLabel == null) {
			pageHasOverprintLabel = new JLabel();
		}
		return pageHasOverprintLabel;
	}

	public JCheckBox getSimulateOverprintCheckBox() {
		if (simulateOverprintCheckBox == null) {
			simulateOverprintCheckBox = new JCheckBox(ResourceStrings.bundle.getString("SimulateOverprinting"));
		}
		return simulateOverprintCheckBox;
	}

	public JCheckBox getBackgroundCheckBox() {
		if (backgroundCheckBox == null) {
			backgroundCheckBox = new JCheckBox(ResourceStrings.bundle.getString("SetPageBackgroundColor"));
		}
		return backgroundCheckBox;
	}

	public ColorButton getBackgroundColorChooser() {
		if (backgroundColorChooser == null) {
			backgroundColorChooser = new ColorButton(false);
		}
		return backgroundColorChooser;
	}

	public JPanel getSeparationsPanel() {
		if (separationsPanel == null) {
			separationsPanel = new JPanel(new MigLayout("fill"));
			separationsPanel.setBorder(BorderFactory.createTitledBorder(ResourceStrings.bundle.getString("Separations")));
			// Sizes are scaled by the platform factor. At a factor of 1.5, the scroll pane asks
			// for a width of 150 and a height of 300.
			separationsPanel.add(new JScrollPane(getSeparationsTable()),
					"grow, width " + (int) (100 * PlatformUtils.getScaleFactor()) + ", height " + (int) (200 * PlatformUtils.getScaleFactor()));
		}
		return separationsPanel;
	}

	public JTable getSeparationsTable() {
		if (separationsTable == null) {
			separationsTable = new JTable(new SeparationsTableModel());
			// Serves both the Color and the String columns. A Color value is drawn as a swatch
			// button, and text keeps the default label.
			DefaultTableCellRenderer color = new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table, Object first, boolean arg2, boolean arg3,
						int rowIndex, int colIndex) {
					Component cmp = super.getTableCellRendererComponent(table, first, arg2, arg3, rowIndex, colIndex);
					// Reads the raw value from the model rather than using the value passed in.
					Object colorObj = table.getModel().getValueAt(rowIndex, colIndex);
					if (colorObj instanceof Color) {
						cmp = new ColorButton(false);
						((ColorButton) cmp).setColor((Color) colorObj);
					}

					// no border
					setBorder(noFocusBorder);
					return cmp;
				}
			};
			separationsTable.setDefaultRenderer(Color.class, color);
			separationsTable.setDefaultRenderer(String.class, color);

			// The stock Boolean renderer is captured before it is replaced, so the wrapper can
			// delegate to it and only strip the focus border.
			final TableCellRenderer booleanRenderer = separationsTable.getDefaultRenderer(Boolean.class);
			separationsTable.setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table, Object first, boolean arg2, boolean arg3,
						int row, int column) {
					Component cmp = booleanRenderer.getTableCellRendererComponent(table, first, arg2, arg3, row, column);
					// set no border
					((JCheckBox) cmp).setBorder(noFocusBorder);
					return cmp;
				}
			});

			separationsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Null selection colours keep a selected row looking the same as the others.
			separationsTable.setSelectionBackground(null);
			separationsTable.setSelectionForeground(null);
			separationsTable.setShowGrid(false);
			// The check and swatch columns are capped in width, so the name column takes the
			// remaining space.
			separationsTable.getColumnModel().getColumn(0).setMaxWidth((int) (50 * PlatformUtils.getScaleFactor()));
			separationsTable.getColumnModel().getColumn(1).setMaxWidth((int) (25 * PlatformUtils.getScaleFactor()));
		}
		return separationsTable;
	}

	public static class SeparationsTableModel extends AbstractTableModel {
		String columnNames[] = new String[] { "", "", "Name" };

		/**
		 * These row arrays are static and are edited in place by setValueAt and checkAll. A
		 * changed check flag is therefore seen by every instance of this model.
		 */
		private static final Object[][] cmykRows = new Object[][] { { Boolean.TRUE, Color.cyan, "Cyan" },
				{ Boolean.TRUE, Color.magenta, "Magenta" }, { Boolean.TRUE, Color.yellow, "Yellow" },
				{ Boolean.TRUE, Color.black, "Black" } };;

		private static final Object[][] rgbRows = new Object[][] { { Boolean.TRUE, Color.red, "Red" },
				{ Boolean.TRUE, Color.green, "Green" }, { Boolean.TRUE, Color.blue, "Blue" } };

		private static final Object[][] grayRows = new Object[][] { { Boolean.TRUE, Color.black, "Black" } };

		/**
		 * RGB is the mode until the controller calls setMode with the selected profile's colour
		 * space type.
		 */
		private int mode = ColorSpace.TYPE_RGB;

		public void setMode(int mode) {
			this.mode = mode;
		}

		/**
		 * Resets only the rows of the current mode. The controller calls this after setMode and
		 * then fires a data change, so the table redraws.
		 */
		public void checkAll() {
			Object[][] data = currentRows();
			for (int i = 0; i < data.length; i++) {
				data[i][0] = Boolean.TRUE;
			}
		}

		/**
		 * Any type other than CMYK or RGB falls back to the single gray row. For example, an
		 * unrecognised type shows only "Black".
		 */
		private Object[][] currentRows() {
			if (mode == ColorSpace.TYPE_CMYK)
				return cmykRows;
			else if (mode == ColorSpace.TYPE_RGB)
				return rgbRows;
			else
				return grayRows;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Class getColumnClass(int column) {
			// Derives each column's class from row 0, so the renderers are chosen as Boolean,
			// Color and String. Every mode has at least one row, so row 0 always exists.
			return getValueAt(0, column).getClass();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			return currentRows().length;
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public Object getValueAt(int row, int col) {
			return currentRows()[row][col];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the check flag can be edited; the swatch and the name are fixed.
			return column == 0;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Firing the cell update triggers the controller's model listener, which rebuilds the
			// mask. For example, in CMYK mode with Magenta unchecked, the mask is 1|4|8 = 13.
			currentRows()[row][column] = value;
			fireTableCellUpdated(row, column);
		}

	}

}
