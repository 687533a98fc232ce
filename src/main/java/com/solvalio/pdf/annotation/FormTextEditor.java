/*
 * Provides an in-place Swing editor for form text on a PDF page; subclasses supply onEditDone and
 * onDocumentChanged. initEditor installs a FormEditorKit built for the current textMode and a
 * highlighter that repaints on every change, and registers the popup mouse listener only when
 * popupMode is not POPUP_NONE, so both modes must be set before it runs. setText and getText
 * convert between the flat string callers use and the document content through XfaConverter, and
 * they cast the document to XfaFontDocument. After addDocListener, each edit marks the editor
 * modified, recomputes runs and later calls onDocumentChanged on the event thread.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotation.ui.ActionHost;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.DisplayColors;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.font3.FontInfoFont;
import com.solvalio.pdf.font3.PdfFont;
import com.solvalio.pdf.action.Committable;
import com.solvalio.pdf.ui.EditPopupMenu;
import com.solvalio.pdf.ui.PdfHighlighter;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.PDFDocumentBase;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;

import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TextAction;
import javax.swing.text.View;

public abstract class FormTextEditor extends JEditorPane implements MouseListener, ActionListener, ActionHost, Committable {
	
	/**
	 * When true, applyAttributes and applyParagraphAttributes can act on the selection alone; when
	 * false they restyle the whole document.
	 */
	private boolean autoSize;
	private ZoomableComponent editorState;
	protected boolean modified = false;
	private final Color defaultCaretColor;
	
	/**
	 * Selects the XfaConverter path in setText and getText and is handed to the editor kit in
	 * initEditor.
	 */
	private int textMode = TEXT_MODE_FLAT;
	public static final int TEXT_MODE_FLAT = 0;
	public static final int TEXT_MODE_XFA = 1;
	public static final int TEXT_MODE_RICH = 2;

	/**
	 * Any non-zero value enables the right-click edit menu; initEditor reads it to decide whether
	 * this editor listens to its own mouse events.
	 */
	private int popupMode = POPUP_NONE;
	public static final int POPUP_NONE = 0;
	public static final int POPUP_STANDARD = 1;
	public static final int POPUP_EXTENDED = 2;
	
	private EditPopupMenu popupMenu = null;
	
	private DocumentListener documentListener;
	

	public FormTextEditor(ZoomableComponent es) {
		editorState = es;
		setBorder(null);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), new InsertSpaceAction());
		// The caret colour is captured before anything changes it, so setText can restore it when
		// dark mode is off.
		defaultCaretColor = getCaretColor();
		
		// Reflection zeroes FlatLaf's minimumWidth only when the installed UI is FlatLaf's
		// editor-pane UI, letting the editor shrink below that width; a missing class or field
		// just skips the step.
		try {
			Class<?> flutLafCls = Class.forName("com.formdev.flatlaf.ui.FlatEditorPaneUI");
			if (flutLafCls.isInstance(getUI())) {
				Field minWidth = flutLafCls.getDeclaredField("minimumWidth");
				minWidth.setAccessible(true);
				minWidth.set(getUI(), 0);
			}
		} catch (Exception e) {
			// ignored: happens when FlatLaf is not available
		}
	}
	
	public ZoomableComponent getEditorState() {
		return editorState;
	}
	
	public abstract void onEditDone();
	
	public abstract void onDocumentChanged();

	/**
	 * Stores the edit and ends editing. Field editors override this to write the value into
	 * their field; by default editing just ends.
	 */
	@Override
	public void commitEdit() {
		onEditDone();
	}

	/**
	 * setEditorKit installs a new document from the kit, so listeners added earlier through
	 * addListener or addDocListener stay on the old document; attach them after this call.
	 */
	public void initEditor(ZoomableComponent es, SimpleAttributeSet inputAttributes) {
		PDFDocumentBase d = (PDFDocumentBase)es.getDocumentModel().getDocument();
		
		FormEditorKit fek = createEditorKit(d, inputAttributes);
		fek.setTextMode(textMode);
		setEditorKit(fek);
		
		if (popupMode != POPUP_NONE) {
			addMouseListener(this);
		}
		
		// The selection uses the widget highlight colour, and the pane is transparent so the page
		// shows behind the text.
		setSelectionColor(WidgetComponent.highlightColor);
		setOpaque(false);
		
		// repaint the editor whenever the highlights change
		setHighlighter(new PdfHighlighter() {

			@Override
			public Object addHighlight(int p0, int p1, Highlighter.HighlightPainter p) throws BadLocationException {
				Object o = super.addHighlight(p0, p1, p);
				
				FormTextEditor.this.repaint();
				
				return o;
			}

			@Override
			public void removeHighlight(Object tag) {
				super.removeHighlight(tag);
				
				FormTextEditor.this.repaint();
				
			}
			
			@Override
			public void changeHighlight(Object tag, int p0, int p1) throws BadLocationException {
				super.changeHighlight(tag, p0, p1);
				FormTextEditor.this.repaint();
			}
			
			@Override
			public void removeAllHighlights() {
				super.removeAllHighlights();
				FormTextEditor.this.repaint();
			}
		});
	}

	/**
	 * Package-private hook so a subclass in this package can supply its own kit; initEditor sets
	 * the text mode on whatever it returns.
	 */
	FormEditorKit createEditorKit(PDFDocumentBase d, SimpleAttributeSet inputAttributes) {
		return new FormEditorKit(d, inputAttributes);
	}
	
	/**
	 * setText reads the font name from this context in XFA and rich modes, so set it before
	 * loading text in those modes.
	 */
	public void setTemplate(AnnotationShape o) {
		XfaFontDocument xfaDoc = (XfaFontDocument)getDocument(); 
		xfaDoc.setXfaContext(o);
	}

	public AnnotationShape getDocumentModel() {
		XfaFontDocument xfaFontDoc = (XfaFontDocument)getDocument();
		return xfaFontDoc.getXfaContext();
	}
	
	@Override
	public void setText(String t) {
		XfaFontDocument doc = (XfaFontDocument)getDocument();
		// Limit enforcement is off only while the new value is loaded and back on afterwards; runs
		// are then recomputed over the loaded content.
		doc.setEnforceLimits(false);
		if (textMode == TEXT_MODE_FLAT) {
			super.setText(XfaConverter.expandSpaceRuns(t));
		} else {
			super.setText(XfaConverter.wrapTextAsXfa(t, doc.getXfaContext().getFontName()));
		}
		doc.setEnforceLimits(true);
		doc.computeRuns("XEP.setText()");
		// In dark mode the caret takes the display background colour; otherwise the constructor's
		// colour is restored.
		if (ColorMode.isDarkMode()) {
			setCaretColor(DisplayColors.getInstance().getBackgroundColor());
		} else {
			setCaretColor(defaultCaretColor);
		}
	}

	@Override
	public void setCaretColor(Color c) {
		if (c != getCaretColor()) {
			super.setCaretColor(c);
		}
	}
	
	@Override
	public String getText() {
		// Inverse of setText: flat mode compacts the expanded space runs, while both XFA and rich
		// modes convert the XFA content back to flat text.
		String t = super.getText();
		if (textMode == TEXT_MODE_FLAT) {
			return XfaConverter.compactSpaceRuns(t);
		} else {
			return XfaConverter.xfaToFlat(t);
		}
	}
	
	public int getTextMode() {
		return textMode;
	}

	public void setTextMode(int textMode) {
		this.textMode = textMode;
	}

	public int getPopupMode() {
		return popupMode;
	}

	public void setPopupMode(int popupMode) {
		this.popupMode = popupMode;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == EditPopupMenu.COPY_COMMAND) {
			copy();
		} else if (e.getActionCommand() == EditPopupMenu.CUT_COMMAND) {
			cut();
		} else if (e.getActionCommand() == EditPopupMenu.PASTE_COMMAND) {
			paste();
		}
	}

	/**
	 * The menu is built once and reused; on each opening, Cut and Copy are enabled only for a
	 * non-empty selection, and Paste is left as it is.
	 */
	private JPopupMenu buildPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new EditPopupMenu(this);
		}

		if (StringUtil.isEmpty((Object) getSelectedText())) {
			popupMenu.getCutItem().setEnabled(false);
			popupMenu.getCopyItem().setEnabled(false);
		} else {
			popupMenu.getCutItem().setEnabled(true);
			popupMenu.getCopyItem().setEnabled(true);
		}

		return popupMenu;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	/**
	 * The popup trigger is checked on press, release and click because platforms differ in which
	 * mouse event carries it; popupMode > 0 covers POPUP_STANDARD and POPUP_EXTENDED.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.isPopupTrigger() && popupMode > 0) {
			buildPopupMenu().show(this, (int) e.getPoint().getX(), (int) e.getPoint().getY());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger() && popupMode > 0) {
			buildPopupMenu().show(this, (int) e.getPoint().getX(), (int) e.getPoint().getY());
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger() && popupMode > 0) {
			buildPopupMenu().show(this, (int) e.getPoint().getX(), (int) e.getPoint().getY());
		}
	}
	
	@Override
	public void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
	}
	
	@Override
	public FontMetrics getFontMetrics(Font font) {
		// provide our metrics and not some derived font.
		if(font instanceof FontInfoFont) {
			return ((FontInfoFont)font).getFontMetrics();
		} else if (font instanceof PdfFont) {
			return ((PdfFont)font).getGlyphMetrics();
		}
		return super.getFontMetrics(font);
	}

	public void addListener(DocumentListener dl) {
		getDocument().addDocumentListener(dl);
	}

	public void removeListener(DocumentListener dl) {
		getDocument().removeDocumentListener(dl);
	}

	// mark every leaf view of the view tree as changed.
	public void repaintViews() {
		View v = getUI().getRootView(this);
		for (int i = 0; i < v.getViewCount(); ++i) {
			View line = v.getView(i);
			// preferenceChanged goes to the leaf's parent with both axes flagged, so layout is
			// redone above it; branches go to repaintChildren, which applies the same rule at
			// every depth.
			if (line.getViewCount() == 0) {
				v.preferenceChanged(line, true, true);
			} else {
				repaintChildren(line);
			}
		}
	}

	private void repaintChildren(View v) {
		for (int i = 0; i < v.getViewCount(); ++i) {
			View line = v.getView(i);
			if (line.getViewCount() == 0) {
				v.preferenceChanged(line, true, true);
			} else {
				repaintChildren(line);
			}
		}
	}
	
	public void updateCursor() {
		ZoomableComponent estate = getEditorState();
		PdfViewerPanel viewer = estate.getDocumentModel();
		
		// Sums view rotation, page rotation and 360 minus the cap style, normalized; quarter-turn
		// totals such as 90 or 270 select the rotated cursor.
		int lastRotation = StringUtil.normalizeAngle(viewer.getViewRotation() + estate.getPage().getPageRotation() + (360 - getDocumentModel().getCapStyle()));
		
		// The 24-pixel base is scaled for the viewer and snapped to a multiple of 6, and the
		// hotspot scales with it: at size 48 the upright hotspot (6,10) becomes (12,20), and the
		// rotated one swaps its axes.
		int size = IconSizes.snapToMultiple(IconSizes.scale(24, viewer), 6);
		
		if (lastRotation % 180 == 0) {
			int hotx = (int)(6 * size / 24.0);
			int hoty = (int)(10 * size / 24.0);
			setCursor(IconSizes.createCursor("SelectCursor", size, new Point(hotx, hoty)));
		} else {
			int hotx = (int)(10 * size / 24.0);
			int hoty = (int)(6 * size / 24.0);
			setCursor(IconSizes.createCursor("SelectCursorRot", size, new Point(hotx, hoty)));
		}
	}
	
	public void setAutoSize(boolean as) {
		autoSize = as;
	}

	public boolean isAutoSize() {
		return autoSize;
	}

	public void markModified() {
		modified = true;
	}

	/**
	 * The listener is created on the first call and reused; each call registers it on the current
	 * document, so call this after initEditor and pair it with removeDocListener.
	 */
	public void addDocListener() {
		if (documentListener == null) {
			documentListener = new DocumentListener() {
	
				@Override
				public void changedUpdate(DocumentEvent e) {
					markModified();
					((XfaFontDocument) e.getDocument()).computeRuns("FTCE.docListen.changedUpdate()");
					scheduleUpdate();
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					markModified();
					((XfaFontDocument) e.getDocument()).computeRuns("FTCE.docListen.insertUpdate()");
					scheduleUpdate();
				}
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					markModified();
					((XfaFontDocument) e.getDocument()).computeRuns("FTCE.docListen.removeUpdate()");
					scheduleUpdate();
				}
				
				
				// onDocumentChanged is deferred with invokeLater so it runs after the current
				// document notification has finished.
				private void scheduleUpdate() {
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							onDocumentChanged();				
						}
					});
				}
			};
		}
		
		getDocument().addDocumentListener(documentListener);
	}

	public void removeDocListener() {
		getDocument().removeDocumentListener(documentListener);
	}
	
	/**
	 * When autoSize is off or everything is selected, the range becomes the whole document:
	 * paragraph attributes cover every paragraph and character attributes every character.
	 * Otherwise only a non-empty selection is restyled; with autoSize on, length 10 and selection
	 * 2..5, only those three characters change. The attributes are also merged into the input
	 * attributes, so newly typed text uses them.
	 */
	public final void applyAttributes(AttributeSet attrib) {
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();

		StyledDocument doc = (StyledDocument) getDocument();
		if (!isAutoSize() || doc.getLength() == selectionEnd - selectionStart) {
			selectionStart = doc.getStartPosition().getOffset();
			selectionEnd = doc.getEndPosition().getOffset();
			doc.setParagraphAttributes(selectionStart, selectionEnd - selectionStart, attrib, false);
		}

		if (selectionStart != selectionEnd) {
			doc.setCharacterAttributes(selectionStart, selectionEnd - selectionStart, attrib, false);
		}

		((StyledEditorKit) getEditorKit()).getInputAttributes().addAttributes(attrib);
	}

	/**
	 * With autoSize off every paragraph is restyled; with it on, only the paragraphs in the
	 * selection range are.
	 */
	public void applyParagraphAttributes(AttributeSet attrib) {
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();

		StyledDocument doc = (StyledDocument) getDocument();
		if (!isAutoSize()) {
			selectionStart = doc.getStartPosition().getOffset();
			selectionEnd = doc.getEndPosition().getOffset();
		}

		doc.setParagraphAttributes(selectionStart, selectionEnd - selectionStart, attrib, false);
	}
	
	public static class InsertSpaceAction extends TextAction {
		
		public InsertSpaceAction() {
			super("InsertSpaceAction"); //$NON-NLS-1$
		}
		/**
		 * The operation to perform when this action is triggered.
		 *
		 * @param e the action event
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			JTextComponent target = getTextComponent(e);
			if (target != null) {
				// A read-only or disabled target gets the look-and-feel's error feedback and stays
				// unchanged; otherwise any selection is replaced by a single space.
				if ((!target.isEditable()) || (!target.isEnabled())) {
					UIManager.getLookAndFeel().provideErrorFeedback(target);
					return;
				}
				target.replaceSelection(" "); //$NON-NLS-1$
			}
		}
	}
	
	
}
