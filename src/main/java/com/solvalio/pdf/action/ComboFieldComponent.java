/*
 * Shows a choice field as a Swing combo box overlay and paints a small arrow on the widget while
 * it sits in a PageView. createOverlay builds the combo from the field's display values, with a
 * ComboRenderer and a ComboEditor whose document passes typed text through the field's value
 * script. onActivate loads the field's first value into the combo and onDeactivate writes the
 * selection back. A picked item runs the value script and, for commit-on-change fields, commits at
 * once; otherwise focus loss or a Committable commitEdit deactivates and commits through the field
 * action handler. The FieldListener callbacks keep the overlay in step with later changes to the
 * field's flags and options.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.form.field.CheckField;
import com.solvalio.pdf.form.field.FieldListener;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.ComboRenderer;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class ComboFieldComponent extends WidgetComponent implements ItemListener, FieldListener {

	/**
	 * Down-pointing arrow in unscaled units, 6 wide and 4 tall; paint and isPointOnArrow both
	 * scale it by getScale(), so the drawn arrow and its hit area stay the same size.
	 */
	private static final GeneralPath TRIANGLE = new GeneralPath();
	static {
		TRIANGLE.moveTo(0, 0);
		TRIANGLE.lineTo(3, 4);
		TRIANGLE.lineTo(6, 0);
		TRIANGLE.lineTo(0, 0);
	}
	/**
	 * Set on every press, before the press is passed to the superclass handler, and read by
	 * CommitComboBox.grabFocus to choose between focusing the combo and opening its list.
	 */
	private boolean clickedOnArrow = false;

	public ComboFieldComponent(FieldWidget field, Point2D offset, ActionVisitor actionVisitor) {
		super(field, offset, actionVisitor);
	}

	@Override
	public JComponent createOverlay() {

		CheckField choiceField = (CheckField) getWidgetModel().getField();
		final DefaultComboBoxModel comboModel = new DefaultComboBoxModel(choiceField.getDisplayValues());

		final ComboRenderer comboRenderer = new ComboRenderer(
				choiceField.getDisplayValues(), choiceField.getExportValues(),
				getWidgetModel().getFieldAppearance());

		final JComboBox comboBox = new CommitComboBox(comboModel);
		
		// Only fields with the edit flag accept typed text; notifyFlagsChanged applies this flag
		// again whenever the field's flags change.
		if (choiceField.isEdit()) {
			comboBox.setEditable(true);

		}
		// A ComboEditor is installed even when the combo is not editable, so updateEditorState and
		// updateEditor can always cast the editor to it.
		comboBox.setEditor(new ComboEditor(choiceField.getDisplayValues(), choiceField.getExportValues()));

		if (choiceField.isSpellCheck() && choiceField.isEdit()) {
			JTextComponent editor = (JTextComponent) (((ComboEditor)comboBox.getEditor()).getEditorComponent());
			PlatformUtils.configureTextComponent(editor, true, false, true);
		}
		
		comboBox.addItemListener(this);
		comboBox.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		comboBox.setRenderer(comboRenderer);

		comboBox.getEditor().getEditorComponent().addFocusListener(this);
		choiceField.addListener(this);
		comboBox.getEditor().getEditorComponent().addKeyListener(this);

		// With focus traversal keys off, Tab and Shift-Tab reach keyPressed as ordinary key events
		// instead of being handled by the focus manager.
		comboBox.getEditor().getEditorComponent().setFocusTraversalKeysEnabled(false);

		comboBox.setFont(ThemeSettings.deriveFont(getWidgetModel().getFieldAppearance(), getWidgetModel().getFieldAppearance().getFontSize(), comboBox.getFont()));

		return comboBox;
	}
	
	/**
	 * Turns the editor's platform text features on when the field has both the spell-check and
	 * edit flags, and resets them otherwise; it does nothing until an overlay combo exists.
	 */
	public void updateEditorState() {
		if (overlayComponent != null && overlayComponent instanceof JComboBox) {
			if (((CheckField)getWidgetModel().getField()).isSpellCheck() && ((CheckField)getWidgetModel().getField()).isEdit()) {
				JTextComponent editor = (JTextComponent) (((ComboEditor)((JComboBox)(overlayComponent)).getEditor()).getEditorComponent());
				PlatformUtils.configureTextComponent(editor, true, false, true);
			} else {
				JTextComponent editor = (JTextComponent) (((ComboEditor)((JComboBox)(overlayComponent)).getEditor()).getEditorComponent());
				PlatformUtils.resetTextComponent(editor);
			}
		}
	}

	@Override
	public void onDeactivate(boolean flag) throws PDFException {
		((CheckField) getWidgetModel().getField()).setValue((String)getValue());
	}

	@Override
	public Object getValue() {
		return ((JComboBox) getOverlay()).getSelectedItem();
	}

	@Override
	public void onActivate() {
		CheckField field = (CheckField) getWidgetModel().getField();
		((JComboBox) getOverlay()).setSelectedItem(field.getFirstValue());
	}

	@Override
	public void itemStateChanged(ItemEvent iEvent) {
		if (iEvent.getStateChange() == ItemEvent.SELECTED) {

			String v = iEvent.getItem().toString();

			// The items are the values; a typed caption is turned into its value.
			String convertedValue = ((CheckField) getWidgetModel().getField()).getDisplayValueFor(v);
			if (convertedValue == null) {
				convertedValue = v;
			}

			// A field with no value is passed to the script as "", so the script always receives a
			// non-null old value.
			String oldValue = ((CheckField)getWidgetModel().getField()).getFirstValue();
			if (oldValue == null) {
				oldValue = ""; //$NON-NLS-1$
			}

			// The field's value script runs before any commit, with the export value, the picked
			// item and the old value, which is never null.
			runValueScriptWith(convertedValue, v, oldValue.toString(), -1);

			// Without commit-on-change, the value stays only in the combo until deactivation or
			// focus loss stores it.
			if (((CheckField) getWidgetModel().getField()).isCommitOnChange()) {
				try {
					((CheckField) getWidgetModel().getField()).setValue(convertedValue, true, true);
					getFieldActionHandler().commitField(this);
				} catch (PDFException x) {
					if (LicenseValidator.isDebug()){
						x.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void focusLost(FocusEvent fe) {
		// Returns early when the widget is inactive, when the focus loss is temporary (for
		// example, the list popup taking focus), or when the event comes from something other than
		// the overlay or one of its direct children.
		if (!isActive() || fe.isTemporary() || (getOverlay() != null && fe.getComponent() != getOverlay() && fe.getComponent().getParent() != getOverlay())) {
			return;
		}

		/* Don't deactivate the field if the editor is still active */
		if (getOverlay() instanceof JComboBox) {
			JComboBox combo = (JComboBox) getOverlay();
			if (combo.isEditable() && fe.getOppositeComponent().getParent() == combo) {
				return;
			}
		}

		// The widget is deactivated before the commit, so onDeactivate has already stored the
		// selection by the time commitField reads it; focus-lost scripts and the field event
		// follow the commit.
		deactivate();

		try {
			getFieldActionHandler().commitField(this);
		} catch (PDFException x) {
			x.printStackTrace();
		}

		runFocusLostScripts();
		if (getFormField() != null) {
			getFormField().fireEvent(1);
		}
	}

	@Override
	public void paint(Graphics g){
		super.paint(g);
		// Draw an arrow to indicate this is a combo box
		Container parent = getParent();
		if (parent != null && parent instanceof PageView) {
			Graphics2D g2 = (Graphics2D)g.create();
			Shape arrow = AffineTransform.getScaleInstance(getScale(), getScale()).createTransformedShape(TRIANGLE);

			Rectangle2D box = arrow.getBounds2D();

			// Example: at zoom 1 with a solid border of width 1, the margin is 6 + 2 = 8, so on an
			// unrotated 100-pixel-wide widget with scale 1 the arrow is placed at x = 100 - 6 - 8
			// = 86.
			double margin = 6 * getZoom();
			if (annotation.getBorderStyle() == 'D' ||
					annotation.getBorderStyle() == 'S'){
				margin += (annotation.getBorderWidth() * 2 );
			}

			if (annotation.getBorderStyle() == 'B' ||
					annotation.getBorderStyle() == 'I' ) {
				margin += annotation.getBorderWidth() * 4 ;
			}
			
			// rot is the page rotation in degrees minus the widget's own rotation, so the arrow
			// stays at the field's trailing edge on the page; angles other than the four handled
			// cases get no translation.
			int rot = (int) Math.round(Math.toDegrees(((PageView) parent).getRotation()));
			rot -= (getWidgetModel().getRotation() % 360);

			if (rot == 0){
				g2.translate(getWidth() - box.getWidth() - margin, (getHeight() - box.getHeight()) / 2);
			} else if (rot == 90 || rot == -270){
				g2.translate((getWidth() - box.getHeight()) / 2,getHeight() - box.getWidth() - margin);
			} else if (rot == 180 || rot == -180) {
				g2.translate(margin,(getHeight() - box.getHeight()) / 2);
			} else if (rot == -90 || rot == 270) {
				g2.translate((getWidth() - box.getHeight()) / 2, margin);
			}

			g2.transform(StringUtil.createRotation(Math.toRadians(rot), box.getWidth(), box.getHeight()).transform);

			g2.setColor(Color.gray);
			g2.fill(arrow);
			g2.setColor(Color.darkGray);
			g2.draw(arrow);
		}
	}

	@Override
	public void notifyFlagsChanged() {

		// Flag changes can arrive before any overlay exists, and the overlay is built later from
		// the current flags anyway.
		if (hasNoOverlay()){
			return;
		}
		
		((JComboBox) getOverlay()).setEditable(((CheckField)getWidgetModel().getField()).isEdit());

		ComboRenderer r = (ComboRenderer) ((JComboBox) getOverlay()).getRenderer();
		r.setAppearance(getWidgetModel().getFieldAppearance());
		getOverlay().setFont(ThemeSettings.deriveFont(getWidgetModel().getFieldAppearance(), getWidgetModel().getFieldAppearance().getFontSize(), getOverlay().getFont()));
	}

	/**
	 * Rebuilds the entire list of items from the field.
	 */
	@Override
	public void notifyOptionsChanged() {
		DefaultComboBoxModel comboModel = (DefaultComboBoxModel) ((JComboBox) getOverlay()).getModel();
		// The model is emptied and refilled, so any previous selection is lost; updateEditor then
		// shows the field's first value again in the editor.
		comboModel.removeAllElements();

		Vector<String> values = ((CheckField) getWidgetModel().getField()).getDisplayValues();

		for (int i = 0; i < values.size(); i++) {
			comboModel.addElement(values.get(i));
		}

		updateRenderer();
		updateEditor();
	}

	private void updateRenderer() {
		CheckField choiceField = (CheckField) getWidgetModel().getField();
		ComboRenderer comboRenderer = (ComboRenderer) ((JComboBox) getOverlay()).getRenderer();
		comboRenderer.setItems(choiceField.getDisplayValues(), choiceField.getExportValues());
	}

	private void updateEditor() {
		CheckField choiceField = (CheckField) getWidgetModel().getField();
		ComboEditor comboEditor = (ComboEditor) ((JComboBox) getOverlay()).getEditor();

		comboEditor.setItems(choiceField.getDisplayValues(), choiceField.getExportValues());
		comboEditor.setItem(choiceField.getFirstValue());
	}

	@Override
	public void keyPressed(KeyEvent ke) {

		// Tab is handled by hand because the editor's traversal keys are disabled; Shift-Tab moves
		// backward from the overlay and plain Tab asks the current focus manager for the next
		// component.
		if (ke.getKeyCode() == KeyEvent.VK_TAB && ke.isShiftDown()) {
			ke.consume();
			getOverlay().transferFocusBackward();
		} else if (ke.getKeyCode() == KeyEvent.VK_TAB) {
			ke.consume();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		clickedOnArrow = isPointOnArrow(e.getPoint());
		super.mousePressed(e);
	}

	/**
	 * Returns true if the point is on the arrow.
	 */
	private boolean isPointOnArrow(Point p) {
		Shape arrow = AffineTransform.getScaleInstance(getScale(), getScale()).createTransformedShape(TRIANGLE);
		Rectangle2D box = arrow.getBounds2D();

		Container parent = getParent();
		if (parent != null && parent instanceof PageView) {
			// The margin here is one pixel wider than in paint, so the hit area reaches slightly
			// past the drawn arrow.
			double margin = 6 * getZoom() + 1;
			if (annotation.getBorderStyle() == 'D' || annotation.getBorderStyle() == 'S') {
				margin += (annotation.getBorderWidth() * 2);
			}

			if (annotation.getBorderStyle() == 'B' || annotation.getBorderStyle() == 'I') {
				margin += annotation.getBorderWidth() * 4;
			}

			int rot = (int) Math.round(Math.toDegrees(((PageView) parent).getRotation()));
			rot -= (getWidgetModel().getRotation() % 360);

			if (rot == 0) {
				// The point is mirrored so that its x becomes the distance from the right edge.
				// Example: on a 100-pixel-wide widget at scale and zoom 1 with no border, a press
				// at x = 95 gives 5, which is at most 6 + 7 = 13, so it counts as a hit.
				p.setLocation(getWidth() - p.getX(), 1);
				if (p.getX() <= box.getWidth() + margin) {
					return true;
				}
			} else if (rot == 90 || rot == -270) {
				p.setLocation(1, getHeight() - p.getY());
				if (p.getY() <= box.getHeight() + margin) {
					return true;
				}
			} else if (rot == 180 || rot == -180) {
				if (p.getX() <= box.getWidth() + margin) {
					return true;
				}
			} else if (rot == -90 || rot == 270) {
				if (p.getY() <= box.getHeight() + margin) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The first list holds the entries that setItem looks up and the second holds the text shown
	 * for the entry at the same index; createOverlay passes display values first and export values
	 * second.
	 */
	private class ComboEditor extends BasicComboBoxEditor {
		private List<String> values;
		private List<String> labels;

		public ComboEditor(List<String> values, List<String> labels) {
			this.values = values;
			this.labels = labels;

			/* Inserted text is passed through the field's value script. */
			editor.setDocument(new PlainDocument() {

				@Override
				public void insertString(int offset, String inString, AttributeSet a) throws BadLocationException {

					String newValue = inString;
					// When the inserted text matches no item, the script is given "" as the
					// caption.
					String newCaption = ((CheckField) getWidgetModel().getField()).getDisplayValueFor(newValue);
					if (newCaption == null) {
						newCaption = ""; //$NON-NLS-1$
					}

					// The script receives the inserted text, its caption, the whole current text
					// and the insertion offset, and what it returns is inserted in place of the
					// typed text.
					newValue = runValueScriptWith(newValue, newCaption, getText(0, getLength()), offset);
					super.insertString(offset, newValue, a);
				}
			});

		}

		public void setItems(List<String> values, List<String> captions) {
			this.values = values;
			labels = captions;
		}

		@Override
		public void setItem(Object anObject) {
			String text = StringUtil.asString(anObject);
			if (values != null) {
				// Example: with lists ["A","B"] and ["x","y"], setItem("B") shows "y", while
				// setItem("C") is not found and shows "C" unchanged; an index past the end of the
				// second list also keeps the raw text.
				int ind = values.indexOf(anObject);
				if (ind >= 0 && ind < labels.size()) {
					text = StringUtil.asString(labels.get(ind));
				}
			}

			editor.setText(text);
		}

		@Override
		protected JTextField createEditorComponent() {
			JTextField tf = new ComboEditorField("", 9); //$NON-NLS-1$
			tf.setBorder(null);
			return tf;
		}

		private class ComboEditorField extends JTextField implements Committable {
			public ComboEditorField(String string, int i) {
				super(string, i);
			}

			@Override
			public void setText(String t) {
				// Setting identical text is skipped because replacing the document would pass the
				// same text through the value script again.
				if (getText().equals(t)) {
					return;
				}
				super.setText(t);
			}

			@Override
			public void setBorder(Border border) {
				// Look-and-feel borders are ignored, so the border stays null as set in
				// createEditorComponent unless a border that is not a UIResource is set on
				// purpose.
				if (!(border instanceof javax.swing.plaf.UIResource)) {
					super.setBorder(border);
				}
			}

			@Override
			public void commitEdit() {
				deactivate();

				try {
					getFieldActionHandler().commitField(ComboFieldComponent.this);
				} catch (Throwable x) {
					LicenseValidator.handleException(x);
				}
			}
		}
	}

	private class CommitComboBox extends JComboBox implements Committable {
		public CommitComboBox(DefaultComboBoxModel model) {
			super(model);

			// When the platform supplies a reference combo box, its background is used for this
			// one.
			if (PlatformUtils.getComboBox() != null) {
				setBackground(PlatformUtils.getComboBox().getBackground());
			}
		}

		@Override
		public void commitEdit() {
			deactivate();

			try {
				getFieldActionHandler().commitField(ComboFieldComponent.this);
			} catch (Throwable x) {
				LicenseValidator.handleException(x);
			}
		}

		@Override
		public void grabFocus() {
			/* When the arrow was clicked on an editable combo box, focus moves on to the editor and the list is
			 * opened instead. */
			if (!isEditable() || !clickedOnArrow) {
				super.grabFocus();
			}

			if (clickedOnArrow && isEditable()) {
				getEditor().getEditorComponent().requestFocus();
			}

			/* Ensure the combo box gets focus before showing the popup */
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (clickedOnArrow) {
						showPopup();
					}
				}
			});
		}
	}
}
