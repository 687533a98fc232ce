/*
 * Edits a PDF form text field in place by placing a Swing overlay over the widget. createOverlay
 * builds a date chooser when the field has a date format, or a keystroke format plus a JavaScript
 * handler; any other field gets a scroll pane around the text component that getAppearance builds
 * lazily. activate loads the field's current value, focuses the overlay and selects all of its
 * text. When focus leaves for good, focusLost deactivates the editor, commits the value through
 * the field action handler and runs the focus-lost scripts. The date chooser's text field installs
 * TextFieldUI and TextFieldView, which map caret positions to widget space and back using the
 * widget's string widths, padding, alignment, rotation and comb cells, and paint the widget
 * appearance, highlights and display text.
 */
package com.solvalio.pdf.action;

import com.solvalio.ui.combo.PopupComboBox;
import com.solvalio.combo.PopupComboBoxUI;
import com.solvalio.ui.combo.ToolbarPopup;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.TextEditAnnotation;
import com.solvalio.pdf.annotation.TextFieldWidget;
import com.solvalio.pdf.annotation.XfaFontDocument;
import com.solvalio.pdf.form.field.FieldListener;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.content.RenderHints;
import com.solvalio.pdf.ui.PdfHighlighter;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JTextFieldDateEditor;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

public class TextFieldEditor extends WidgetComponent implements FieldListener, AnnotationEditor {
	/**
	 * Overlay for a plain text field. The appearance component is the viewport view and both
	 * scroll bars are off, so the pane only clips and pads the text while the component does its
	 * own scrolling. Each SelectableAnnotation call is forwarded to that component.
	 */
	class TextFieldScrollPane extends JScrollPane implements SelectableAnnotation, ComponentListener {
		public TextFieldScrollPane() {

			// Registered so componentResized can bring the caret back into view after the text
			// component changes size.
			getAppearance().addComponentListener(this);
			// A non-opaque viewport lets the widget appearance painted by paint show through
			// behind the text.
			getViewport().setOpaque(false);

			setViewportView(getAppearance());
			setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
			setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);

		}

		public TextEditAnnotation getTextComponent() {
			return getAppearance();
		}

		@Override
		public void setHighlightColor(Color highlightColor) {
			getAppearance().setSelectionColor(highlightColor);
		}

		@Override
		public void setBorderColor(Color borderColor) {
			// The border color is applied as the text component's selected-text color.
			getAppearance().setSelectedTextColor(borderColor);
		}

		@Override
		public void setLineWidth(int border) {
			// attachOverlay passes the widget's horizontal alignment here, and it is stored as
			// this pane's alignmentX.
			setAlignmentX(border);
		}

		@Override
		public void setText(String text) {
			getAppearance().setText(text);
		}

		@Override
		public String getText() {
			return getAppearance().getText();
		}

		@Override
		public void handleMouse(MouseEvent e) {
			// The event is re-targeted to the text component and processed there directly, without
			// going through the event queue.
			e.setSource(getAppearance());
			getAppearance().processMouseEvent(e);
		}

		@Override
		public Highlighter getHighlighter() {
			return getAppearance().getHighlighter();
		}

		@Override
		public void selectAllText() {
			getAppearance().selectAll();
		}
		
		@Override
		public void componentResized(ComponentEvent e) {
			// Deferred with invokeLater so the new size is laid out before the caret rectangle is
			// measured. The rectangle is shifted 2 pixels right so the caret clears the edge. Any
			// failure, such as a null rectangle, is swallowed and the scroll position stays as it
			// was.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						final JTextComponent tc = (JTextComponent) e.getSource();
						Rectangle rc = tc.modelToView(tc.getCaretPosition());
						rc.x += 2;
						tc.scrollRectToVisible(rc);
					} catch (Exception ex) {

					}
				}
			});
		}

		@Override
		public void componentHidden(ComponentEvent e) {
			
		}
		
		@Override
		public void componentShown(ComponentEvent e) {
			
		}
		
		@Override
		public void componentMoved(ComponentEvent e) {
			
		}

		@Override
		public void setBounds(Rectangle bounds) {
			// After each move or resize, the widget's horizontal padding is mapped to device
			// space. The parent's transform is used when the parent is a ZoomableComponent, else
			// this editor's own transform. The mapped x becomes the text component's left margin
			// and the mapped y its right margin; under a plain 1.5 scale, padding 2 gives margins
			// of 3.
			super.setBounds(bounds);
			
			Point2D.Double d = new Point2D.Double(((TextFieldWidget)getWidgetModel()).getPaddingX(), ((TextFieldWidget)getWidgetModel()).getPaddingX());
			
			if (getParent() instanceof ZoomableComponent) {
				((ZoomableComponent)getParent()).getTransform().transform(d, d);
			} else {
				getTransform().transform(d, d);
			}
			
			getAppearance().setMargin(new Insets(0, (int) d.getX(), 0, (int) d.getY()));
		}

		@Override
		public void paint(Graphics g) {
			try {
				// The widget's cached appearance is painted in widget space under this editor's
				// transform. The transform is then restored before super.paint draws the Swing
				// children on top. A PDFException only skips the appearance.
				Graphics2D g2d = (Graphics2D) g;
				
				/* Paint the appearance first */
				AffineTransform aftr = g2d.getTransform();
				g2d.transform(getTransform());
				
				if (ColorMode.isHintingEnabled()) {
					g2d.setRenderingHint(RenderHints.KEY_STROKE_CONTROL, RenderHints.VALUE_STROKE_NORMALIZE);
				}
				
				((TextFieldWidget)annotation).paintCached(g2d);
				
				g2d.setTransform(aftr);
			} catch (PDFException e) {
				e.printStackTrace();
			}
			
			super.paint(g);
		}
		
		@Override
		public void revalidate() {
			// Rebuilds the empty border from the widget's horizontal padding scaled by the
			// effective zoom. When the normalized sum of getJoinStyle, getDashPhase and
			// getRotation is not a multiple of 180, the padding goes to top and bottom instead of
			// the sides. Example: padding 3 at scale 2 with a sum of 90 gives 6 pixels above and
			// below and none at the sides; a sum of 180 keeps 6 at left and right.
			super.revalidate();
			
			int nHPad = (int)(((TextFieldWidget)getWidgetModel()).getPaddingX() * getEffectiveScale());
			int nVPad = 0;
			
			if (StringUtil.normalizeAngle(((TextFieldWidget)getWidgetModel()).getJoinStyle() + ((TextFieldWidget)getWidgetModel()).getDashPhase() + ((TextFieldWidget)getWidgetModel()).getRotation()) % 180 != 0) {
				int nTemp = nHPad;
				nHPad = nVPad;
				nVPad = nTemp;
			}
				
			setBorder(BorderFactory.createEmptyBorder(nVPad, nHPad, nVPad, nHPad));
		}
	}
	
	/**
	 * Date combo editor whose popup stays open while the user navigates the dates with the arrow keys.
	 */
	public class ComboBoxEditor extends JDateChooser implements SelectableAnnotation, KeyListener {
		// Popup visibility flag
		private boolean popupVisible; 
		
		// Flag indicating the user is navigating with the arrow keys.
		private boolean navigating;
		
		//change listener for enabling MenuSelectionManager
		private ChangeListener selectionListener;
		
		public ComboBoxEditor() {
			// Built with the library's PopupComboBox, no initial date and no pattern, and a
			// ScrollingTextField as the date editor. createOverlay sets the pattern afterwards.
			super(new PopupComboBox(false), null, null, new ScrollingTextField());
			
			((ScrollingTextField) getDateEditor().getUiComponent()).setOpaque(false);
			
			// We want the text field to get focus 
			this.setFocusable(false);
			
			// Focus traversal keys are turned off so Tab reaches keyPressed below and applies the
			// highlighted day instead of moving focus.
			jcalendar.setFocusTraversalKeysEnabled(false);
			jcalendar.addKeyListener(this);
			
			((ScrollingTextField) getDateEditor().getUiComponent()).addKeyListener(new KeyListener() {
				
				@Override
				public void keyTyped(KeyEvent e) {} 	
				
				@Override
				public void keyReleased(KeyEvent e) {}
				
				@Override
				public void keyPressed(KeyEvent e) {
					//if down arrow pressed then show popup
					if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						// Opens the calendar as a button click would, and is consumed so the text
						// field's caret does not react to it.
						calendarButton.doClick();
						e.consume();
					}
				}
			});		
			
			// The date chooser's own global selection listener is removed; the listener below takes
			// its place and is registered only while the popup is shown.
			cleanup();
			
			((JComboBox)jcalendar.getMonthChooser().getComboBox()).setPrototypeDisplayValue("XXXXXXXXXXXXXXX"); //$NON-NLS-1$
			
			((JComboBox)jcalendar.getMonthChooser().getComboBox()).setUI(new PopupComboBoxUI());
			
			// Registered only while the popup is showing (see setVisible below). It keeps the
			// calendar popup on the menu selection path whenever Swing changes that path.
			selectionListener = new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					MenuElement[] menuElements = MenuSelectionManager.defaultManager().getSelectedPath();
					// An empty path means the month combo's list or another menu closed and took
					// the calendar with it; putting the popup back keeps the calendar open. A
					// plain Swing ComboPopup that is not the library's own ComboPopup replaces the
					// path instead, and the calendar popup is asked to hide.
					if (menuElements.length == 0) { // all popups have been hidden
						MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[]{popup});
					} else if (menuElements[0] instanceof ComboPopup && !(menuElements[0] instanceof com.solvalio.ui.combo.ComboPopup)) {
						// The default Swing combo popup is opening so close our popups since our path is entirely lost.
						popup.setVisible(false);
						MenuSelectionManager.defaultManager().setSelectedPath(menuElements);	
					}
				}
			};
			/* Create the glass menu with light-weight components */
			popup = new JPopupMenu() {
				private static final long serialId = -6078272560337577761L;

				@Override
				public void setVisible(boolean flag) {
					// Retrieve the flag telling whether the firePopupMenuCanceled event should be fired
					Boolean cancelFlag = (Boolean) getClientProperty("JPopupMenu.firePopupMenuCanceled");				 //$NON-NLS-1$
					
					if (flag) {
						super.setVisible(flag);
						MenuSelectionManager.defaultManager().addChangeListener(selectionListener);
					} else if (!navigating && !popupVisible || cancelFlag != null && cancelFlag) {
						// While navigating with the arrow keys or while the combo box popup is showing, the popup
						// is only hidden when the event carries the popup menu canceled flag.
						MenuSelectionManager.defaultManager().removeChangeListener(selectionListener);
						super.setVisible(flag);
					}
					
					// Reset after every call, so the month-list flag holds back only one hide
					// request. The PopupMenuListener below sets it again each time the list opens.
					popupVisible = false;
				}
			};
			popup.setLightWeightPopupEnabled(true);
			// The whole calendar is the popup's only child, so its keys and clicks happen inside
			// the popup.
			popup.add(jcalendar);
			
			// Sets the popupVisible flag while the combo box popup is showing
			((JComboBox)jcalendar.getMonthChooser().getComboBox()).addPopupMenuListener(new PopupMenuListener() {
				
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					popupVisible = true;
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					popupVisible = false;
				}
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
					popupVisible = false;
				}
			});
			
			// Look-and-feel tweaks for the calendar and day buttons. Nimbus gets 6-pixel content
			// margins through per-component overrides. Mac OS X gets raised bevel borders with the
			// basic button UI. Substance drops its minimum button size. Each branch casts the day
			// chooser to ToolbarPopup to reach its buttons.
			if ("Nimbus".equalsIgnoreCase(UIManager.getLookAndFeel().getName())) { //$NON-NLS-1$
				UIDefaults overrides = new UIDefaults();
				overrides.put("Button.contentMargins", new Insets(6, 6, 6, 6)); //$NON-NLS-1$
				calendarButton.putClientProperty("Nimbus.Overrides", overrides); //$NON-NLS-1$
				  
				JButton[] buttons = ((ToolbarPopup)jcalendar.getDayChooser()).getButtons();
				for (int i = 0; i < buttons.length; ++i) {
					buttons[i].putClientProperty("Nimbus.Overrides", overrides);
				}
			} else if ("Mac OS X".equals(UIManager.getLookAndFeel().getName())) { //$NON-NLS-1$
				JButton[] buttons = ((ToolbarPopup)jcalendar.getDayChooser()).getButtons();
				for (int i = 0; i < buttons.length; ++i) {
					Border border = BorderFactory.createBevelBorder(BevelBorder.RAISED);
					buttons[i].setBorder(border);
					buttons[i].setUI(new BasicButtonUI());
				}
			} else if (UIManager.getLookAndFeel().getName().indexOf("Substance") > -1) { //$NON-NLS-1$
				JButton[] buttons = ((ToolbarPopup)jcalendar.getDayChooser()).getButtons();
				for (int i = 0; i < buttons.length; ++i) {
					buttons[i].putClientProperty("substancelaf.buttonnominsize", Boolean.TRUE); //$NON-NLS-1$
				}
			}
			
		}
		
		private void moveSelection(int n) {
			// Set a flag to indicate that the user is navigating the combo box with the arrows buttons.
			navigating = true;
			jcalendar.getCalendar().add(Calendar.DAY_OF_MONTH, n);
			jcalendar.setCalendar(jcalendar.getCalendar());
			navigating = false;
			dateSelected = false;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Runs the chooser's own handling first, then gives focus to the calendar so its key
			// listener receives the arrow keys.
			super.actionPerformed(e);
			jcalendar.requestFocus();
		}
		
		@Override
		public void keyPressed(KeyEvent e) {
			// Up and Down move a week and Left and Right one day through moveSelection. Enter and
			// Tab both set the day chooser to its current day, which goes through the day property
			// that propertyChange handles.
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// Send an action event to select and apply the date
				jcalendar.getDayChooser().setDay(jcalendar.getDayChooser().getDay());
			} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
				jcalendar.getDayChooser().setDay(jcalendar.getDayChooser().getDay());
			} else if (e.getKeyCode() == KeyEvent.VK_UP) {
				moveSelection(-7);		
			} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				moveSelection(7);
			} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				moveSelection(-1);
			} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				moveSelection(1);
			}
		}
		
		@Override
		public void keyTyped(KeyEvent e) {
		}
		
		@Override
		public void keyReleased(KeyEvent e) {
		}
		
		@Override
		public void setFont(Font font) {
			// Rescales the font with PlatformUtils.computeRatio, using 18 in large-font mode and
			// 12 otherwise.
			if (ClientProperties.isLargeFontMode(TextFieldEditor.this.getDocumentModel()))
				super.setFont(font.deriveFont(PlatformUtils.computeRatio(font.getSize(), 18)));
			else 
				super.setFont(font.deriveFont(PlatformUtils.computeRatio(font.getSize(), 12)));
		}
		
		public JTextField getTextField() {
			// The date editor's component is the ScrollingTextField passed to the constructor, so
			// the cast holds.
			return ((JTextField)getDateEditor().getUiComponent());
		}
		
		@Override
		public void handleMouse(MouseEvent e) {
			super.processMouseEvent(e);
		}
		
		@Override
		public void setHighlightColor(Color highlightColor) {
			getTextField().setSelectionColor(highlightColor);
		}
		
		@Override
		public void setBorderColor(Color borderColor) {
			getTextField().setSelectedTextColor(borderColor);
		}
		
		@Override
		public void setLineWidth(int border) {
			// Maps the widget's horizontal alignment code onto the text field: 1 becomes CENTER, 2
			// becomes RIGHT, and any other value, 0 included, becomes LEFT.
			int borderWidth = JTextField.LEFT;

			if (border == 1) {
				borderWidth = JTextField.CENTER;
			} else if (border == 2) {
				borderWidth = JTextField.RIGHT;
			}
			
			getTextField().setHorizontalAlignment(borderWidth);
		}
		
		@Override
		public void setText(String text) {
			getTextField().setText(text);
		}
		
		@Override
		public String getText() {
			return getTextField().getText();
		}
		
		@Override
		public Highlighter getHighlighter() {
			return getTextField().getHighlighter();
		}
		
		@Override
		public void selectAllText() {
			getTextField().selectAll();
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent e) {
			// A day change is acted on only while the popup is showing. It marks the date as
			// selected, asks the popup to hide and then sets the date. Other properties go to the
			// chooser's default handling.
			if (e.getPropertyName().equals("day")) { //$NON-NLS-1$
				if(popup.isVisible()){
					dateSelected = true;
					popup.setVisible(false);
					// A positive day sets the date from the calendar; zero or a negative day
					// clears the date to null.
					if((Integer)e.getNewValue()>0){
						setDate(jcalendar.getCalendar().getTime());
					} else {
						setDate(null);
					}
				}
			} else {
				super.propertyChange(e);
			}
		}
	}
	
	class ScrollingTextField extends JTextFieldDateEditor {
		/**
		 * Date editor text field that uses TextFieldUI, no border and a zero margin. Its caret,
		 * highlights and layout come from TextFieldView in widget coordinates rather than the
		 * default field view.
		 */
		public ScrollingTextField() {
			this.setUI(new TextFieldUI());
			
			setBorder(null);
			
			// Keep the margin explicitly 0 
			setMargin(new Insets(0, 0, 0, 0));
			
		}
		
		@Override
		public void scrollRectToVisible(Rectangle aRect) {
			// Scrolls only as far as needed to show aRect, working in unzoomed units so the zoom
			// level does not matter. The left edge gets 2 units of slack and the right edge 2
			// more. Example: with scroll value 0, extent 100, no left inset and a rect at x 105 of
			// width 1, nLeft is 103 and nRight is 108. 108 is past 100, so the value becomes 8.
			BoundedRangeModel hsb = getHorizontalVisibility();
			
			// Transform so as not to need to take zoom level changes into consideration
			Shape sh = getInverseTransform().createTransformedShape(aRect);
			Rectangle rect = sh.getBounds();
			Point2D size = new Point2D.Double(hsb.getExtent(), 0);
			getInverseTransform().transform(size, size);
			
			int leftMargin = -getInsets().left;
			int nLeft = rect.x + hsb.getValue() + leftMargin - 2;
			int nRight = nLeft + rect.width + 4;
			if (nLeft < hsb.getValue()) {
				hsb.setValue(nLeft);
			} else if (nRight > hsb.getValue() + size.getX()) {
				hsb.setValue((int)(nRight - size.getX()));
			}
		}

		@Override
		public void processMouseEvent(MouseEvent e) {
			super.processMouseEvent(e);
		}
		
		public void commitChanges() {
			// Leaves edit mode before the field action handler commits the value. Any Throwable
			// from the commit is logged, not passed on to the caller.
			deactivate();
			
			try {
				getFieldActionHandler().commitField(TextFieldEditor.this);
			} catch (Throwable t) {
				LicenseValidator.logThrowable(t);
			}
		}
	}

	/**
	 * Built on the first getAppearance call and kept for the editor's lifetime; getTextComponent
	 * returns it without building it.
	 */
	private TextEditAnnotation textComponent;
	/**
	 * Reset to null by deactivate.
	 */
	private Boolean dirty = null;
	
	public TextFieldEditor(FieldWidget annot, Point2D offset, ActionVisitor actionHandler) {
		super(annot, offset, actionHandler);
		
		// The text cursor is set only for widgets that allow editing; getCursor below also decides
		// the cursor on every call.
		if (getWidgetModel().isEditAllowed()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}
	
	@Override
	public Cursor getCursor() {
		// An active hand cursor wins and gives the default cursor; an editable widget shows the
		// text cursor; anything else falls back to the stored cursor.
		if (isHandCursorActive()) {
			return createDefaultCursor();
		} else if (getWidgetModel().isEditAllowed()) {
			return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		}

		return super.getCursor();
	}
	
	@Override
	public JComponent createOverlay() {
		// The editor registers as a field listener before choosing an overlay, so
		// notifyFlagsChanged reaches it whichever overlay is built.
		TextFieldWidget w = (TextFieldWidget) getWidgetModel();
		
		((com.solvalio.pdf.form.field.TextFieldWidget)w.getField()).addFieldListener(this);
		
		// Check for a date format first
		if (w.getTextField().getDateFormat() != null && !LicenseValidator.isCalendarDisabled()) {
			///
			/// Format Date: 
			///
			ComboBoxEditor cb = new ComboBoxEditor();
			
			// The English locale and the field's own pattern set how dates are read and shown. The
			// focus listener lets focusLost see focus leave the text field.
			cb.getTextField().setLocale(Locale.ENGLISH);
			cb.setDateFormatString(w.getTextField().getDateFormat().toPattern());
			cb.getTextField().addFocusListener(this);
			
			return cb;
		} else if (w.getTextField().getKeystrokeFormat() != null && w.getJavaScriptHandler() != null && !LicenseValidator.isCalendarDisabled()) {
			///
			/// Validate Date: 
			///
			ComboBoxEditor cb = new ComboBoxEditor();
			
			// A keystroke format gives the same date chooser, but only when the widget has a
			// JavaScript handler. The chooser then uses the keystroke pattern.
			cb.getTextField().setLocale(Locale.ENGLISH);
			cb.setDateFormatString(w.getTextField().getKeystrokeFormat().toPattern());
			cb.getTextField().addFocusListener(this);
			
			return cb;
		}
				
		///
		/// Regular text field: 
		///

		TextFieldScrollPane edComp = new TextFieldScrollPane();
			
		// Every other case, including a disabled calendar, gets the scroll pane around the text
		// component from getAppearance.
		return edComp;
	}
	
	/**
	 * The field flags (e.g. do-not-spellcheck) changed: the text component is styled again.
	 */
	@Override
	public void notifyFlagsChanged() {
		syncText();
	}

	/**
	 * A text field has no options, so nothing changes here.
	 */
	@Override
	public void notifyOptionsChanged() {
	}

	public void syncText() {
		// Only the plain overlay has a text component to restyle. With no overlay or with the date
		// chooser nothing happens.
		if (overlayComponent != null && overlayComponent instanceof TextFieldScrollPane) {
			styleTextComponent(((TextFieldScrollPane)overlayComponent).getTextComponent());
		}
	}
	
	private void styleTextComponent(TextEditAnnotation tec) {
		// Fields that allow spell checking get the configured text component; fields marked
		// do-not-spellcheck are reset.
		if (!((com.solvalio.pdf.form.field.TextFieldWidget)getFormField()).isDoNotSpellCheck()) {
			PlatformUtils.configureTextComponent(tec, true, false, true);
		} else {
			PlatformUtils.resetTextComponent(tec);
		}
	}

	@Override
	public void attachOverlay(JComponent component) {
		// The text component takes the widget's screen bounds before highlight, border and
		// alignment settings are applied.
		super.attachOverlay(component);
		
		if (component instanceof TextFieldScrollPane) {
			((TextFieldScrollPane)component).getTextComponent().setBounds(getScreenBounds());
		}
		
		// Both overlay types implement SelectableAnnotation, so the cast holds for any overlay
		// that createOverlay builds.
		SelectableAnnotation sa = (SelectableAnnotation) component;
		sa.setHighlightColor(highlightColor);
		sa.setBorderColor(whiteColor);
		sa.setLineWidth(getWidgetModel().getHorizontalAlign());
	}

	@Override
	public void reset() {
		// Replaces the overlay's text with the field's stored value, dropping any edits;
		// onActivate calls this to start each editing session.
		String currentValue = ((com.solvalio.pdf.form.field.TextFieldWidget)getWidgetModel().getField()).getCurrentValue();
		((SelectableAnnotation)getOverlay()).setText(currentValue);
	}

	@Override
	public void onDeactivate(boolean isCommit) throws PDFException {
		// A commit stores the text through setValue. Otherwise only setTextValue is updated, so
		// the typed text is kept without being committed.
		if (isCommit) {
			((com.solvalio.pdf.form.field.TextFieldWidget)getWidgetModel().getField()).setValue((String) getValue());	
		} else {
			((com.solvalio.pdf.form.field.TextFieldWidget)getWidgetModel().getField()).setTextValue((String) getValue());
		}
	}
	
	@Override
	public Object getValue() {
		// The overlay's current text; onDeactivate, commitText and TextFieldView all read the
		// value here.
		return ((SelectableAnnotation)getOverlay()).getText();
	}
	
	/**
	 * Get the text to display within this field's annotation appearance. 
	 * This is the text of the editor unless the widget is a password
	 * field. In that case, show a bullet for each character.
	 * 
	 * @return the text to display within the form field.
	 */
	private String getDisplayText() {
		String text = ((SelectableAnnotation)getOverlay()).getText();
		
		// The count of characters is kept, so caret positions in TextFieldView still map one to
		// one onto the real text; "abc" becomes three masking characters.
		if (((TextFieldWidget)getWidgetModel()).isPassword()) {
			char car[] = text.toCharArray();
			
			for (int i = 0; i < car.length; i++) {
				car[i] = (char)0x2022;
			}
			
			text = new String(car);
		}
		
		return text;
	}
	
	@Override
	public void activate(boolean showCursor) {
		super.activate(showCursor);

		// The date chooser focuses its text field. The plain overlay first attaches the document
		// listener, which deactivate detaches again, and then takes focus.
		if (overlayComponent instanceof ComboBoxEditor) {
			((ComboBoxEditor) overlayComponent).getTextField().requestFocus();
		} else if (overlayComponent instanceof TextFieldScrollPane) {
			((TextFieldScrollPane)overlayComponent).getTextComponent().addDocListener();
			((TextFieldScrollPane)overlayComponent).getTextComponent().requestFocus();
		}
		
		// Selecting everything on activation means the first keystroke replaces the whole value.
		if (overlayComponent != null) {
			((SelectableAnnotation)overlayComponent).selectAllText();
		}
	}

	@Override
	public void deactivate() {
		super.deactivate();
		// Detaches the document listener that activate attached, so a later activation does not
		// attach it twice.
		if (overlayComponent instanceof TextFieldScrollPane) {
			((TextFieldScrollPane)overlayComponent).getTextComponent().removeDocListener();
		}
		
		dirty = null;
	}

	@Override
	public void mousePressed(MouseEvent e) {			
		// A press on the overflow triangle opens the popup instead of starting an edit.
		if (!isHandCursorActive() && isOverTriangle(e)) {
			showPopupAt(e.getX(), e.getY());
		} else {
			// a right-click edits the field as a left-click does, so the editor's menu has a place on screen
			if (e.isPopupTrigger() && !isActive())
				activate(true);
			super.mousePressed(e);
			
			final SelectableAnnotation sa = (SelectableAnnotation) getOverlay();
			// The copy keeps this editor's coordinates but names the overlay as its source. It is
			// delivered later through invokeLater, so activation and super's handling finish
			// before the overlay sees the press.
			final MouseEvent fE = new MouseEvent(getOverlay(), e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					sa.handleMouse(fE);
				}
			});
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Only an overflowing widget shows the triangle, so the cursor changes only then: the
		// default cursor over the triangle, the usual cursor elsewhere.
		if (!isHandCursorActive() && ((TextFieldWidget)getWidgetModel()).checkOverflow()) {
			setCursor(isOverTriangle(e) ? createDefaultCursor() : getCursor());
		}

		super.mouseMoved(e);
	}
	
	public void deactivate2() {}

	@Override
	public void onActivate() {
		// The editor opens on the field's current value.
		reset();
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Temporary focus losses, such as to a popup, leave the edit open.
		if (e.isTemporary()) {
			return;
		}
				
		boolean bProcess = false;
		// The date chooser has two focusable parts. Focus moving between the chooser and its own
		// text field is ignored, and only a move to anything else ends the edit.
		if (getOverlay() instanceof ComboBoxEditor) {
			JTextField tf = ((ComboBoxEditor)getOverlay()).getTextField();
			
			// Wait for focus to leave both before proceeding
			if (e.getComponent() == getOverlay() && e.getOppositeComponent() != tf) {
				bProcess = true;
			} else if (e.getComponent() == tf && e.getOppositeComponent() != getOverlay()) {
				bProcess = true;
			}
		} else if (e.getSource() == ((TextFieldScrollPane)getOverlay()).getTextComponent() && e.getOppositeComponent() != getOverlay()
				|| e.getSource() == getOverlay() && e.getOppositeComponent() != ((TextFieldScrollPane)getOverlay()).getTextComponent()) {
			// Only process when the text component itself lost focus
			bProcess = getOverlay() == null || e.getComponent() == ((TextFieldScrollPane)getOverlay()).getTextComponent();
		}
		
		// Runs only while active, so a second focus loss after deactivation commits nothing. The
		// order is: leave edit mode, commit through the field action handler, run the focus-lost
		// scripts, then fire event 1 on the form field.
		if (bProcess && isActive()) {
			deactivate();

			try {
				getFieldActionHandler().commitField(this);
			} catch (PDFException e1) {
				e1.printStackTrace();
			}

			runFocusLostScripts();
			
			if (getFormField() != null) {
				getFormField().fireEvent(1);
			}		
		}
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// Tab and Shift+Tab are consumed and move focus directly, because the text component's own
		// traversal keys are cleared in getAppearance.
		if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
			e.consume();
			getOverlay().transferFocusBackward();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
			e.consume();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER && isActive()) {
			try {
				// Enter on an active editor passes true to the field action handler's setFlag; the
				// key then still goes on to super.keyPressed.
				getFieldActionHandler().setFlag(this, true);
			} catch (PDFException e1) {
				e1.printStackTrace();
			}
		}
		
		super.keyPressed(e);
	}

	/**
	 * @return the text component if it has been created already, else null (unlike
	 *         getAppearance, this never creates it)
	 */
	public TextEditAnnotation getTextComponent() {
		return textComponent;
	}

	public void clearEditor() {
		// Only the overlay reference is dropped; the text component and its listeners stay.
		overlayComponent = null;
	}
	
	@Override
	public JComponent getOverlay() {
		JComponent overlay = super.getOverlay();
		
		// Each time the plain overlay is fetched, the text component's cursor is brought up to
		// date.
		if (overlay instanceof TextFieldScrollPane) {			
			getAppearance().updateCursor();
		}
		
		return overlay;
	}

	@Override
	public FormTextEditor onEditDone() {
		return getAppearance();
	}

	public TextEditAnnotation getAppearance() {
		// The component is built once and configured in this order: the document from the page-set
		// configuration, the popup mode, the text mode, initEditor with the widget's text
		// attributes, the template, then key and focus listeners and styling.
		if (textComponent == null) {
			textComponent = new TextEditAnnotation(this);
			textComponent.setDocument(new XfaFontDocument(getWidgetModel().getResourceManager().getPageSet().getConfig()));
			
			textComponent.setPopupMode(1);
			
			// Rich-text fields get text mode 0 and all other fields mode 1.
			if (((com.solvalio.pdf.form.field.TextFieldWidget)getFormField()).isRichText()) {
				textComponent.setTextMode(0);
			} else {
				textComponent.setTextMode(1);
			}
			
			textComponent.initEditor(this, ((TextFieldWidget)getWidgetModel()).createTextAttributes());
			textComponent.setTemplate((TextFieldWidget)getWidgetModel());
			textComponent.addKeyListener(this);
			// Focus traversal is turned off and both traversal key sets are cleared, so Tab and
			// Shift+Tab reach keyPressed, which moves focus itself.
			textComponent.setFocusTraversalKeysEnabled(false);
			textComponent.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
			textComponent.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
			textComponent.addFocusListener(this);
			
			styleTextComponent(textComponent);
		}
		
		return textComponent;
	}

	@Override
	public String getAuthor() {
		return null;
	}

	@Override
	public Color getColor() {
		return ((TextFieldWidget)getWidgetModel()).getColor();
	}

	@Override
	public FontFamilyUtil getPageRect() {
		return ((TextFieldWidget)getWidgetModel()).getFontInfo();
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public int getBorderWidth2() {
		// The widget's border width truncated to an int, so 1.5 becomes 1.
		return (int) ((TextFieldWidget)getWidgetModel()).getBorderWidth();
	}

	/**
	 * The field's stored value, which the editor shows when editing begins.
	 */
	@Override
	public String getOriginalText() {
		return ((com.solvalio.pdf.form.field.TextFieldWidget)getWidgetModel().getField()).getCurrentValue();
	}

	/**
	 * Stores the editor's text as the field value; editing goes on.
	 */
	@Override
	public void commitText() {
		// A PDFException from the field is logged and does not reach the caller.
		try {
			((com.solvalio.pdf.form.field.TextFieldWidget)getWidgetModel().getField()).setValue((String) getValue());
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}

	@Override
	public boolean isUnderline() {
		return ((TextFieldWidget)getWidgetModel()).isUnderline();
	}

	@Override
	public boolean isStrikethrough() {
		return ((TextFieldWidget)getWidgetModel()).isStrikethrough();
	}

	@Override
	public int getAlignment() {
		return getWidgetModel().getHorizontalAlign();
	}
	
	/**
	 * Request the annotation editor to repaint
	 */
	@Override
	public void repaint() {
		super.repaint();
	}
	
	/**
	 * Set the flag of the annotation editor and repaint it
	 */
	@Override
	public void setHighlighted(boolean bHighQuality) { 
		// The argument is stored as the highlighted flag before the repaint.
		this.highlighted = bHighQuality;
		super.repaint();
	}
	
	/**
	 * Text UI for ScrollingTextField. It draws its own caret, uses PdfHighlighter for selections
	 * and highlights, and lays the text out with TextFieldView.
	 */
	protected class TextFieldUI extends BasicTextFieldUI
	{
		/**
		 * Create a Caret corresponding to a text field
		 */
		@Override
        protected Caret createCaret()
		{
			Caret indigenousCaret = null;
			
			indigenousCaret = new BasicTextUI.BasicCaret()
			{
				/**
				 * Paint this BasicCaret directly using the View's modelToView
				 * layout function.
				 */
				@Override
                public void paint(Graphics graphics)
				{
					// The caret is a one-pixel vertical line covering the rectangle that
					// modelToView gives for the dot in the date chooser's text field. An empty
					// rectangle draws nothing, and a BadLocationException skips the caret.
					if(isVisible())
					{
						try
						{
							JTextComponent textComponent = null;
							if (overlayComponent instanceof ComboBoxEditor) {
								textComponent = ((ComboBoxEditor) overlayComponent).getTextField();
							}
							
							Rectangle r = textComponent.getUI().modelToView(textComponent, getDot(), Position.Bias.Forward);
							if ((r != null) && ((r.width != 0) || (r.height != 0)))
							{
								Color caretColor = textComponent.getCaretColor();
								graphics.setColor(caretColor);
								graphics.drawLine(r.x, r.y,	r.x, r.y + r.height - 1);
							}
						}
						catch (BadLocationException e){}
					}
				}
				/**
				 * Selections are painted with the PdfHighlighter default painter.
				 */
				@Override
                protected Highlighter.HighlightPainter getSelectionPainter()
				{
					return PdfHighlighter.DefaultPainter;
				}
			};
			return indigenousCaret;
		}
		
		/**
		 * Create a TextFieldView to correspond to this EditorKit
		 */
		@Override
        public View create(Element elem)
		{
			return new TextFieldView(elem);
		}
		@Override
        public View create(Element elem, int startOffset, int endOffset)
		{
			// No view is given for a sub-range of the element.
			return null;
		}
		/**
		 * Highlights are painted by a PdfHighlighter.
		 */
		@Override
        protected Highlighter createHighlighter()
		{
			return new PdfHighlighter();
		}
	}
	
	/**
	 * Field view that lays text out with the widget's own metrics rather than the Swing font.
	 * viewToModel and both modelToView methods work in widget space and then apply this editor's
	 * transform, so caret and selection line up with the painted appearance at any zoom or
	 * rotation.
	 */
	private class TextFieldView extends FieldView {

		public TextFieldView(Element elem) {
			super(elem);
		}

		/**
		 * Translate a point in the view's coordinate system into the closest position
		 * in the text, taking alignment, rotation and comb fields into account.
		 */
		@Override
		@SuppressWarnings("synthetic-access")
		public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
			int pos = 0;
			String text = TextFieldEditor.this.getValue().toString();

			// Empty text has only position 0 to return.
			if (text == null || text.length() == 0) {
				return pos;				
			}
			
			Point2D.Double pt = new Point2D.Double(x - a.getBounds2D().getX(), y);
			// The click is made relative to the allocation's left edge and mapped back into widget
			// space through the inverse transform.
			TextFieldEditor.this.getInverseTransform().transform(pt, pt);
			JTextField c = (JTextField) getContainer();
			
			double lst = pt.x;
			double width = TextFieldEditor.this.getInverseTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getWidth();
			
			// lst becomes the distance along the text direction and width the widget's length
			// along it. At 90 degrees it is measured from the far end of the height; at 180 from
			// the far end of the width; at 270 straight down y.
			if (TextFieldEditor.this.getWidgetModel().getRotation() == 90) { 
				width = TextFieldEditor.this.getInverseTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getHeight();
				lst = Math.abs(pt.y - width);
			} else if (TextFieldEditor.this.getWidgetModel().getRotation() == 180) {
				lst = Math.abs(pt.x - width);
			} else if (TextFieldEditor.this.getWidgetModel().getRotation() == 270) { 
				lst = pt.y;
				width = TextFieldEditor.this.getInverseTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getHeight();				
			}
			
			// The default start is this editor's x offset plus the widget's horizontal padding,
			// used for left-aligned text or text too long to align.
			double offset = (TextFieldEditor.this.offsetX + ((TextFieldWidget) TextFieldEditor.this.getAnnotation()).getPaddingX());
			
			TextFieldWidget w = (TextFieldWidget) TextFieldEditor.this.getWidgetModel();

			// alignment 1 is centered, 2 is right aligned
			if (TextFieldEditor.this.getWidgetModel().getHorizontalAlign() == 1 && width > w.getStringWidth(text)) {
				offset = (width - w.getStringWidth(text)) / 2;
				
				if (w.isCombField()) { // For comb fields, center the text and not each character.
					// Comb text is centred by whole cells, using integer division. Example: max
					// length 10 with 3 characters gives (10 - 3) / 2 = 3 cells of offset.
					offset = w.getCombWidth() * ((w.getMaxLength() - text.length())/2);
				}
			} else if (TextFieldEditor.this.getWidgetModel().getHorizontalAlign() == 2 && width > w.getStringWidth(text)) {
				offset = width - w.getStringWidth(text) - w.getPaddingX();
				
				if (w.isCombField()) {
					offset = width - w.getCombWidth() * text.length() - w.getPaddingX();	
				}
			} else if (TextFieldEditor.this.getWidgetModel().getRotation() != 90 && TextFieldEditor.this.getWidgetModel().getRotation() != 180) {
				lst += c.getScrollOffset();
			} else {
				lst -= c.getScrollOffset();
			}
			
			if (!w.isCombField()) {
				double nPreviousStringWidth = 0;
				// Returns the first gap whose character midpoint lies right of the click. Example:
				// prefix widths a=6 and ab=14 with offset 2 and lst 7 give 5 against midpoints 3
				// and then 10, so position 1 is returned. A click past the last midpoint gives the
				// text length.
				for (int i = 1; i <= text.length(); i++) {
					double stringWidth = w.getStringWidth(text.substring(0, i));
					double avgWidth = stringWidth - (stringWidth - nPreviousStringWidth)/2;
					
					if (lst - offset < avgWidth) {
						return i - 1;
					}
					
					nPreviousStringWidth = stringWidth;
				}
				
				return text.length();
			} else {
				double stringWidth, avgWidth;
				// Comb fields find the cell by dividing by the comb width, clamped at 0, then
				// compare the click with the glyph width plus half the spare space in the cell.
				// Example: comb 10 and glyph 6 give a threshold of 8. A click at 17 is 7 into cell
				// 1 and returns 1; a click at 19 returns 2. Cells past the text return its length.
				int i = Math.max((int)((lst - offset) / w.getCombWidth()), 0);
				
				if (i >= 0 && i < text.length()) {
					stringWidth = w.getStringWidth(text.substring(i, i + 1));
					avgWidth = stringWidth + (w.getCombWidth() - stringWidth)/2;
					
					if (lst - offset - i * w.getCombWidth() <= avgWidth) {
						return i;
					} else {
						return i + 1;
					}
				} else {
					return text.length();
				}
			}
		}

		/**
		 * Map a range of the text model to the view
		 */
		@Override
        public Shape modelToView(int pos, Position.Bias b1, int pos2, Position.Bias b2, Shape a) {
			// Maps a range to one rectangle from pos to pos2, vertically centred on the line
			// height. Unlike the single-position version it does not adjust for rotation.
			adjustAllocation(a);

			Rectangle2D r = null;
			JTextField c = (JTextField) getContainer();

			// get the text and the justification
			TextFieldWidget w = (TextFieldWidget) TextFieldEditor.this.getWidgetModel();
			
			double x, w2;
			// y here is the horizontal start of the text: the padding less the scroll offset.
			// Right alignment and centring replace it when the text fits inside the widget.
			double y = w.getPaddingX() - c.getScrollOffset();

			String text = TextFieldEditor.this.getDisplayText();
			
			if (TextFieldEditor.this.getWidgetModel().getHorizontalAlign() == 2 && w.getBounds().getWidth() > w.getStringWidth(text)) {
				y = w.getBounds().getWidth() - w.getStringWidth(text) - w.getPaddingX();
			} else if (TextFieldEditor.this.getWidgetModel().getHorizontalAlign() == 1 && w.getBounds().getWidth() > w.getStringWidth(text)) {
				y = (w.getBounds().getWidth() - w.getStringWidth(text)) / 2;
			}

			double nCaretHeight = TextFieldEditor.this.getWidgetModel().getTextFormat().getLineHeight();
			// Centres the line box vertically in the widget: a height of 20 with a line height of
			// 12 gives a shift of 4.
			double nVShift = (TextFieldEditor.this.annotation.getBounds().getHeight() - nCaretHeight)/ 2;
			
			if (text != null && text.length() != 0) {				
				// The loop body runs once and always returns.
				for (int i = 0; i < 1; ) {
					if (!w.isCombField()) {
						if (pos >= text.length()) {
							// A start at or past the end gives a zero-width box at the end of the
							// text. An end past the text is clamped to the full width. Comb fields
							// use whole cells instead.
							x = w2 = w.getStringWidth(text);
						} else {
							x = w.getStringWidth(text.substring(0, pos));
							if (pos2 >= text.length()) {
								w2 = w.getStringWidth(text);
							} else {
								w2 = w.getStringWidth(text.substring(0, pos2));
							}
						}
					} else {
						x = pos * w.getCombWidth();
						w2 = pos2 * w.getCombWidth();
					}

					Rectangle2D.Double area = new Rectangle2D.Double(x + y, nVShift, w2 - x, nCaretHeight);
					Shape bounds = TextFieldEditor.this.getTransform().createTransformedShape(area);

					return bounds;
				}
			} else if (text == null || text.length() == 0) { 
				// Empty text gives a zero-width box at the start position.
				Rectangle2D.Double area = new Rectangle2D.Double(y, nVShift, 0, nCaretHeight);
				Shape bounds = TextFieldEditor.this.getTransform().createTransformedShape(area);
				
				return bounds;
			}

			return r;
		}

		/**
		 * Map the text model to the view
		 * 
		 * @param pos The position to convert
		 * @param a The allocated region to render into
		 * @return The bounding box of the given position is returned. <br>
		 * @exception BadLocationException if the given position does not represent a valid location 
		 * 											in the associated document
		 * @see View#modelToView
		 */
		@Override
		public Shape modelToView(int pos, Shape a, Position.Bias bias) throws BadLocationException {
			// Gives the caret box for one position. For most positions it spans one character,
			// cell or gap; at the end of the text, or when the text is empty, the box has zero
			// width. It is built in widget space, then adjusted for rotation and mapped through
			// this editor's transform.
			adjustAllocation(a);

			// get the text and the justification
			TextFieldWidget w = (TextFieldWidget) TextFieldEditor.this.getWidgetModel();
			JTextField c = (JTextField) getContainer();
			com.solvalio.pdf.form.field.TextFieldWidget field = (com.solvalio.pdf.form.field.TextFieldWidget)TextFieldEditor.this.getWidgetModel().getField();
			double p0, x, w2, w3; 
			String text = TextFieldEditor.this.getDisplayText();

			w3 = w.getBounds().getWidth();
			// w3 is the length along the text and w2 the size across it; they swap for vertical
			// text at 90 and 270 degrees.
			w2 = w.getBounds().getHeight();
			
			if (TextFieldEditor.this.getWidgetModel().getRotation() == 90 || TextFieldEditor.this.getWidgetModel().getRotation() == 270) {
				w3 = w.getBounds().getHeight();
				w2 = w.getBounds().getWidth();
			}
								
			if (TextFieldEditor.this.getWidgetModel().getHorizontalAlign() == 2 && w3 > w.getStringWidth(text)) { // right align text if it fits
				// Right-aligned text is anchored at the right padding, and each position is placed
				// by a negative x measured back from it. Example: width 100, padding 2, and 24
				// units of text after pos give p0 98 and x -24, so the box starts at 74.
				p0 = w3 - w.getPaddingX();

				if (TextFieldEditor.this.getWidgetModel().getRotation() == 180) {
					p0 += c.getScrollOffset();
				} else if (TextFieldEditor.this.getWidgetModel().getRotation() == 0) {
					p0 -= c.getScrollOffset();
				}
			} else if (TextFieldEditor.this.getWidgetModel().getHorizontalAlign() == 1 && w3 > w.getStringWidth(text)) { //center the text if it fits
				// Plain text is centred by its measured width; comb text by whole cells, plus the
				// padding.
				p0 = (w3 - w.getStringWidth(text)) / 2;
								
				if (w.isCombField()) { // For comb fields, center the text and not each character.
					p0 = w.getCombWidth() * ((w.getMaxLength() - text.length())/2) + w.getPaddingX();
				}

				if (TextFieldEditor.this.getWidgetModel().getRotation() == 180) {
					p0 += c.getScrollOffset();
				}
			} else {
				// Left-aligned text starts at the padding. The scroll offset moves it forward at
				// 180 degrees and back at 0 and 270 degrees; at 90 degrees it is not applied.
				if (TextFieldEditor.this.getWidgetModel().getRotation() == 90) {
					p0 = w.getPaddingX();
				} else if (TextFieldEditor.this.getWidgetModel().getRotation() == 180) {
					p0 = w.getPaddingX() + c.getScrollOffset();
				} else {
					p0 = w.getPaddingX() - c.getScrollOffset();
				}
			}
			
			double nCaretHeight = TextFieldEditor.this.getWidgetModel().getTextFormat().getLineHeight();
			// Centres the caret across the line; the same w2 is then reused as the box width.
			double nVShift = (w2 - nCaretHeight) / 2;
			
			// The loop body runs at most once: empty text breaks out to the zero-width caret
			// below, and any other text returns.
			for (int i = 0; i < 1; ) {
				if (text == null || text.length() == 0) {
					break;
				}
				
				if (field.isComb() && field.getMaxLength() > 0) {	// Starting position & Width for each character
					// Comb positions are whole cells. When right-aligned they count back from the
					// anchor, so pos 1 of 3 characters with comb 10 gives x -20.
					x = pos * w.getCombWidth(); 
					w2 = w.getCombWidth();

					if (TextFieldEditor.this.getWidgetModel().getHorizontalAlign() == 2) {
						if (pos >= text.length()) {
							x = 0;
						} else {
							x = -((text.length() - pos) * w.getCombWidth());
						}
					}
				} else if (pos >= text.length()) {								// Custom position at end of non-comb text
					// The end of right-aligned text sits exactly on the anchor, so x is 0.
					if (TextFieldEditor.this.getWidgetModel().getHorizontalAlign() == 2 && w3 > w.getStringWidth(text)) {	// end of right aligned text
						x = 0;
					} else {				// end of non-aligned text
						x = w.getStringWidth(text);
					}

					w2 = 0;
				} else {
					if (TextFieldEditor.this.getWidgetModel().getHorizontalAlign() == 2 && w3 > w.getStringWidth(text)) {
						x = -w.getStringWidth(text.substring(pos, text.length()));
					} else {
						x = w.getStringWidth(text.substring(0, pos));
					}

					// The box spans the character at pos, using the widget's own width for that
					// character.
					w2 = w.getCharWidth(text.charAt(pos));
				}

				// The horizontal box is rotated into place. At 90 and 180 degrees the position is
				// mirrored from the far end; at 90 and 270 degrees x and y, width and height trade
				// places.
				Rectangle2D.Double b = new Rectangle2D.Double(x + p0, nVShift, w2, nCaretHeight);
				
				if (TextFieldEditor.this.getWidgetModel().getRotation() == 90) {
					b = new Rectangle2D.Double(nVShift, Math.abs(x - w3) - p0 - w2, nCaretHeight, w2);
				} else if (TextFieldEditor.this.getWidgetModel().getRotation() == 180) {
					b = new Rectangle2D.Double(Math.abs(x - w3) - p0 - w2, nVShift, w2, nCaretHeight);
				} else if (TextFieldEditor.this.getWidgetModel().getRotation() == 270) {
					b = new Rectangle2D.Double(nVShift, x + p0, nCaretHeight, w2);
				}
				
				Shape bounds = TextFieldEditor.this.getTransform().createTransformedShape(b);

				return bounds;
			}

			// With empty text, a caret at exactly 0 is moved one device pixel in, 1 / scale in
			// widget units (0.5 at scale 2).
			if (p0 == 0.0) {
				p0 += (1.0 / TextFieldEditor.this.getEffectiveScale());
			}
			
			Rectangle2D.Double b = new Rectangle2D.Double(p0, nVShift, 0, nCaretHeight);
			
			if (TextFieldEditor.this.getWidgetModel().getRotation() == 90) {
				b = new Rectangle2D.Double(nVShift, Math.abs(p0 - w3), nCaretHeight, 0);
			} else if (TextFieldEditor.this.getWidgetModel().getRotation() == 180) {
				b = new Rectangle2D.Double(Math.abs(p0 - w3), nVShift, 0, nCaretHeight);
			} else if (TextFieldEditor.this.getWidgetModel().getRotation() == 270) {
				b = new Rectangle2D.Double(nVShift, p0, nCaretHeight, 0);
			}

			Shape bounds = TextFieldEditor.this.getTransform().createTransformedShape(b);

			return bounds;
		}

		@Override
		public void paint(Graphics grphcs, Shape shape) {
			// Paints in layers. The widget background goes up to its marked content under this
			// editor's transform. Then comes a clip that leaves out the left padding, then the
			// overlay's highlights, and last the display text shifted by the scroll offset.
			TextFieldWidget w = (TextFieldWidget) TextFieldEditor.this.getWidgetModel();
			
			Rectangle2D r = shape.getBounds2D();
						
			//Draw the background of the field.
			Graphics2D g2d = (Graphics2D)grphcs;
			g2d.clip(r);
			
			g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
			g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			g2d.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
			AffineTransform aftr = g2d.getTransform();
			g2d.transform(TextFieldEditor.this.getTransform());

			((TextFieldWidget)TextFieldEditor.this.annotation).paintUpToBmc(g2d);

			g2d.setTransform(aftr);

			JTextField c = (JTextField) getContainer();
			int offset = -c.getScrollOffset();

			// The clip starts after the left padding, so scrolled text and highlights do not draw
			// over it.
			r.setFrame(r.getX() + w.getPaddingX(), r.getY(), r.getWidth(), r.getHeight());
			g2d.clip(r);
			if (((SelectableAnnotation)TextFieldEditor.this.overlayComponent).getHighlighter( ) != null) {
				((SelectableAnnotation)TextFieldEditor.this.overlayComponent).getHighlighter( ).paint(g2d);
			}		

			g2d.transform(TextFieldEditor.this.getTransform());
			// The negative scroll offset is applied after the widget transform, so the shift is in
			// widget units.
			g2d.translate(offset, 0);
			
			((TextFieldWidget)TextFieldEditor.this.annotation).paintTextLines(g2d, TextFieldEditor.this.getDisplayText());
			g2d.setTransform(aftr);
		}

		/**
		 * Determine the preferredSpan for a view along an axis.
		 * 
		 * @param axis May be either View.X_AXIS or View.Y_AXIS
		 * @return the span the view would like to be rendered into
		 * @see View#getPreferredSpan
		 */
		@Override
		public float getPreferredSpan(int axis) {
			// The preferred width is in device space, the widget string width plus 2 mapped
			// through the transform's scale. Comb fields return the comb width times the maximum
			// length. The preferred height is the line height, also scaled, and an empty field
			// prefers width 0.
			TextFieldWidget w = (TextFieldWidget) TextFieldEditor.this.getWidgetModel();

			switch (axis) {
			case View.X_AXIS:
				if (w.isCombField()) {
					return (float) w.getCombWidth() * w.getMaxLength();
				} else {
					JTextField c = (JTextField)getContainer();
					String txt = c.getText();
					if (txt != null && txt.length() != 0) {
						Point2D.Double p = new Point2D.Double(w.getStringWidth(txt) + 2, 0);
						TextFieldEditor.this.getTransform().deltaTransform(p, p);
						return (float) p.x;
					} else { 
						return 0;
					}
				}
			case View.Y_AXIS:
				Point2D.Double p = new Point2D.Double(0, w.getTextFormat().getLineHeight());
				TextFieldEditor.this.getTransform().deltaTransform(p, p);
				return (float) p.y;
			default:
				return super.getPreferredSpan(axis);
			}
		}
	}
}
