/*
 * Shows a choice form field as a scrollable list overlay and keeps the list and the field in step.
 * createOverlay fills the list from the field's export values and registers this object for focus,
 * key, selection and field-change events. onActivate copies the field's selection into the list;
 * deactivation, permanent focus loss or a refresh writes the selection back and commits.
 * getOverlay and the option and flag handlers use the list field, so createOverlay must run first.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.form.field.ChoiceField;
import com.solvalio.pdf.form.field.FieldListener;
import com.solvalio.pdf.form.field.RadioField;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.DisplayColors;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.HighlightListCellRenderer;
import com.solvalio.util.LicenseValidator;

import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListBoxField extends WidgetComponent implements
		ListSelectionListener, FieldListener {

	private static final long SERIAL_ID = -5873598170746352191L;
	private JList list;

	public ListBoxField(FieldWidget widget, Point2D docOffset,
			ActionVisitor visitor) {
		super(widget, docOffset, visitor);
	}

	@Override
	public JComponent createOverlay() {
		RadioField field = (RadioField) getWidgetModel().getField();

		DefaultListModel model = new DefaultListModel<String>();
		fillModel(field, model);

		JList list = new RefreshingList(model);
		list.setCellRenderer(new HighlightListCellRenderer(
				field.getExportValues(), field.getDisplayValues(),
				getWidgetModel().getTextFormat()));
		list.addFocusListener(this);
		// Disabling focus traversal keys lets Tab reach keyPressed, which moves focus itself.
		list.setFocusTraversalKeysEnabled(false);
		list.addKeyListener(this);

		list.getSelectionModel().addListSelectionListener(this);

		// Multi-select fields keep JList's default multiple-interval mode; notifyFlagsChanged
		// later sets the mode explicitly either way.
		if (!field.isMultiSelect())
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JScrollPane visible = new JScrollPane();
		visible.setViewportView(list);
		visible.setCursor(Cursor.getDefaultCursor());
		
		// The list is stored only after it is fully configured; getList, getValue and the notify
		// handlers read this field.
		this.list = list;

		field.addListener(this);

		return visible;
	}

	@SuppressWarnings("unchecked")
	private void fillModel(RadioField field, DefaultListModel model) {		
		// The model is cleared first so repeated calls from notifyOptionsChanged() do not duplicate entries.
		// Null export values leave the list empty.
		model.clear();
		Vector options = field.getExportValues();
		
		if (options != null) {
			for (int i = 0; i < options.size(); i++)
				model.addElement(options.get(i));
		}
	}

	@Override
	public JComponent getOverlay() {
		JComponent overlay = super.getOverlay();
		// Font size is the text format size times the current scale, e.g. 10 at scale 1.5 gives 15
		// points; a zero or negative product keeps the existing font.
		float points = (float) (getWidgetModel().getTextFormat().getSize() * getScale());

		if (points > 0) {
			list.setFont(list.getFont().deriveFont(points));
		}
		
		return overlay;
	}

	public JList getList() {
		return list;
	}

	/**
	 * Deactivation writes the display values of the selected rows back into the field as its
	 * values.
	 */
	@Override
	public void onDeactivate(boolean refreshed) throws PDFException {
		((RadioField) getWidgetModel().getField()).setValues((Vector<String>) getValue());
	}

	@Override
	public Object getValue() {
		return ((RadioField) getWidgetModel().getField()).getDisplayValues(list.getSelectedIndices());
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Only a permanent focus loss from the list, or from any source while no list exists, that
		// does not move into this overlay ends editing: the component is deactivated, the field
		// committed, then focus-lost scripts run and the field event fires. A commit failure is
		// printed and the scripts still run.
		if (isActive() && !e.isTemporary()
				&& (list == null || e.getSource() == list)
				&& e.getOppositeComponent() != getOverlay()) {
			deactivate();
			
			try {
				getFieldActionHandler().commitField(this);
			} catch (PDFException e1) {
				e1.printStackTrace();
			}
			
			runFocusLostScripts();
			
			if (getFormField() != null)
				getFormField().fireEvent(1);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Both Tab and Shift+Tab are consumed and focus is moved by hand, backward from the scroll
		// pane or forward to the next component.
		if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
			e.consume();
			getOverlay().transferFocusBackward();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
			e.consume();
			KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.focusNextComponent();
		}
	}

	@Override
	public void onActivate() {
		RadioField field = (RadioField) getWidgetModel().getField();
		// Selects the rows matching the field's current values and scrolls the first selected row
		// into view.
		getList().setSelectedIndices(field.getIndices(field.getSelectedValues()));
		list.ensureIndexIsVisible(list.getSelectedIndex());
	}

	@Override
	public void activate(boolean isFullyLoaded) {
		super.activate(isFullyLoaded);
		
		if (list != null) {
			list.requestFocus();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// This fires once the user finishes adjusting. It uses the lead index of the selection
		// model. curValue stays empty unless exactly one value is selected.
		if (!e.getValueIsAdjusting()) {
			String value = ((ChoiceField) getWidgetModel().getField()).getExportValue(
					((ListSelectionModel) e.getSource()).getLeadSelectionIndex());
			String label = ((ChoiceField) getWidgetModel().getField()).getExportValueFor(value);
			String curValue = ""; //$NON-NLS-1$
			Vector selVals = ((RadioField) getWidgetModel().getField()).getSelectedValues();
			
			if (selVals != null && selVals.size() == 1)
				curValue = ((String) selVals.get(0)).toString();
			
			runValueScriptWith(value, label, curValue, -1);

			// When the field commits on change, the new value is also set on the field and
			// committed at once; failures are printed, not rethrown.
			if (((ChoiceField) getWidgetModel().getField()).isCommitOnChange()) {
				try {
					((RadioField) getWidgetModel().getField()).setValue(value, true, false);
					getFieldActionHandler().commitField(this);
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	private class RefreshingList extends JList implements Refreshable {
		public RefreshingList(DefaultListModel model) {
			super(model);
			// Dark mode takes the display background colour; otherwise the list copies a platform
			// combo box background when one exists, else keeps the JList default.
			if (ColorMode.isDarkMode()) {
				setBackground(DisplayColors.getInstance().getBackgroundColor());
			} else if (PlatformUtils.getComboBox() != null){
				setBackground(PlatformUtils.getComboBox().getBackground());
			}
		}
		
		@Override
		public void refresh() {
			// A refresh ends editing and commits; any Throwable is logged rather than propagated.
			deactivate();
			try {
				getFieldActionHandler().commitField(ListBoxField.this);
			} catch (Throwable e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}

	@Override
	public void notifyOptionsChanged() {
		RadioField field = (RadioField) getWidgetModel().getField();
		// Refills the list's own model in place, so the list and its selection listener stay
		// attached, then hands the new export and display values to the renderer.
		fillModel(field, (DefaultListModel) list.getModel());		
		
		updateRenderer();
	}
	
	@Override
	public void notifyFlagsChanged() {
		if (!hasNoOverlay()) {
			RadioField field = (RadioField) getWidgetModel().getField();
			
			if (field.isMultiSelect()) {
				list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			} else {
				list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			}
			((HighlightListCellRenderer) list.getCellRenderer()).setFontSettings(getWidgetModel().getTextFormat());
		}
	}

	private void updateRenderer() {
		RadioField field = (RadioField) getWidgetModel().getField();
		((HighlightListCellRenderer) list.getCellRenderer()).setOptions(field.getExportValues(), field.getDisplayValues());
	}
}
