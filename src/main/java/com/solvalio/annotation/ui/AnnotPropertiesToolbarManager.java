/*
 * Keeps the annotation properties toolbar and the text format toolbar in step with the viewer's
 * selected annotations. It also turns toolbar clicks, color picks, key strokes and popup-menu
 * choices into style changes on the selected text editors and into undoable annotation edits.
 * Sidebar selection and removal events and viewer page events lead to applySelection, which merges
 * the selection's properties, shows or enables each control, and pushes text attributes to every
 * registered ToolbarListener through applyAttributes. User changes flow the other way:
 * StyledAction subclasses restyle each caret editor and gather edits into an AnnotationList for
 * the viewer's undo manager, while color and spinner changes build AnnotationPropertyEdits
 * directly. The shared enabled flag is turned off while controls are set from code, so the events
 * those calls raise are dropped.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.PDFException;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.font3.FontBase2;
import com.solvalio.rb.command.AnnotationList;
import com.solvalio.annotation.FeatureFlags;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.annotation.PropertiesToolBar;
import com.solvalio.annotation.TextFormatToolBar;
import com.solvalio.n.defaults.FreeTextDefaults;
import com.solvalio.n.defaults.FreeTextDefaults2;
import com.solvalio.n.defaults.TextBoxDefaults;
import com.solvalio.editing.ColorButton;
import com.solvalio.editing.ComboIconButton;
import com.solvalio.editing.EtchedToggleButton;
import com.solvalio.editing.GridListener;
import com.solvalio.editing.TextAnnotationEditor;
import com.solvalio.n.fonts.DocumentFont;
import com.solvalio.n.fonts.FontItem;
import com.solvalio.n.fonts.FontListModel;
import com.solvalio.n.fonts.StandardFont;
import com.solvalio.n.fonts.SystemFont;
import com.solvalio.notes.tools.NoOpDocumentListener;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.AddAnnotationCommand;
import com.solvalio.n.undo.AnnotationCommand;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.n.undo.TextRectangleEdit;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationListener;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.annotations.TextAnnotation;
import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.annotation.XfaFontDocument;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.annotations.view.AbstractSelectionController;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.ui.GroupedComboBox;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.util.DebugLog;

/**
 * Implements ToolbarListener itself so that it can sit in its own listener list and receive the
 * same applyAttributes calls as any outside listener.
 */
public class AnnotPropertiesToolbarManager implements ToolbarListener{
	protected NotesViewer viewer;
	/**
	 * Created lazily by getAnnotationToolbar; code should go through that getter, because the
	 * field stays null until the first call.
	 */
	protected PropertiesToolBar annotationToolbar;
	/**
	 * Created lazily by getTextToolbar; every text control getter at the end of the class reaches
	 * it through that method.
	 */
	protected TextFormatToolBar textToolbar;
	
	/**
	 * Every entry receives applyAttributes from updateStateFromCaret and updateToolbarsFor, in
	 * insertion order, and the constructor adds this manager first. addListener does not check for
	 * duplicates, so a listener added twice is called twice.
	 */
	private Vector<ToolbarListener> listeners = new Vector<ToolbarListener>();
	
	/**
	 * Each action is built once by its getter and then shared by the toolbar control, the key
	 * binding and the popup item. Its state fields (for example the toggled bold value) therefore
	 * carry over between those triggers.
	 */
	private StyledAction boldAction;
	private StyledAction italicAction;
	private StyledAction underlineAction;
	private StyledAction fontUpAction;
	private StyledAction fontDownAction;
	private AlignAction alignLeftAction;
	private AlignAction alignRightAction;
	private AlignAction alignCenterAction;
	private StyledAction fontFamilyAction;
	private StyledAction widgetFontAction;
	private StyledAction fontSizeAction;
	private StyledAction strikethroughAction;
	private ColorAction colorAction;
	private AlignAction alignmentAction;
	private StyledAction clearFormatAction;
	
	/**
	 * These strings serve as action names and as the input map keys that bindKey puts into each
	 * editor. A binding's input map entry and its action map entry must use the same string.
	 */
	private static final String BOLD_KEY = "qBold"; //$NON-NLS-1$
	private static final String UNDERLINE_KEY = "qUnderline"; //$NON-NLS-1$
	private static final String ITALIC_KEY = "qItalic"; //$NON-NLS-1$
	private static final String ALIGN_RIGHT_KEY = "qAlignRight"; //$NON-NLS-1$
	private static final String ALIGN_LEFT_KEY = "qAlignLeft"; //$NON-NLS-1$
	private static final String ALIGN_CENTER_KEY = "qAlignCenter"; //$NON-NLS-1$
	private static final String FONT_UP_KEY = "qFontUp"; //$NON-NLS-1$
	private static final String FONT_DOWN_KEY = "qFontDown"; //$NON-NLS-1$
	private static final String FONT_FAMILY_KEY = "qFontFamily"; //$NON-NLS-1$
	private static final String WIDGET_FONT_KEY = "qWidgetFont"; //$NON-NLS-1$
	private static final String FONT_SIZE_KEY = "qFontSize"; //$NON-NLS-1$
	/**
	 * The only public key, presumably so that code outside the class can name the foreground color
	 * action; the color action is created with it.
	 */
	public static final String FOREGROUND_KEY = "qForeground"; //$NON-NLS-1$
	private static final String STRIKETHROUGH_KEY = "qStrikethrough"; //$NON-NLS-1$
	private static final String ALIGNMENT_KEY = "qAlignment"; //$NON-NLS-1$
	private static final String CLEAR_FORMAT_KEY = "qClearFormat"; //$NON-NLS-1$
	
	private JPopupMenu popupMenu;
	/**
	 * Guard read by StyledAction.actionPerformed, applyColorChange and applyAnnotationChange. It
	 * starts false, so those ignore every event until a refresh or an applyAttributes call first
	 * sets it to true.
	 */
	private boolean enabled;
	/**
	 * Font list model behind the widget font combo, built in initListeners. It stays null until
	 * then, and also if construction throws, because that exception is only logged.
	 */
	private FontListModel textFormatter;
	
	/**
	 * One instance is shared by the three color buttons; applyColorChange tells them apart by
	 * comparing the source button's identity with each getter's result.
	 */
	private GridListener colorChangeListener = new GridListener() {
		@Override
		public void gridChanged(ColorButton button) {
			applyColorChange(button);
		}
	};
	
	/**
	 * Shared by the line width and transparency spinners; applyAnnotationChange decides what to
	 * edit from e.getSource().
	 */
	private ActionListener actionListener = new ActionListener() {
	    @Override
		public void actionPerformed(ActionEvent e) {
	    	applyAnnotationChange(e);
	    }
	};
	
	/**
	 * Runs once on the event dispatch thread, queued by the constructor. The text color button
	 * gets two color listeners: colorChangeListener, which edits only form field widgets through
	 * applyColorChange, and ColorAction, which restyles the text in caret editors. Both fire on
	 * the same color pick.
	 */
	protected void initListeners() {
		((ColorButton) getOuterColorButton()).addColorListener(colorChangeListener);
		((ColorButton) getInnerColorButton()).addColorListener(colorChangeListener);
		getTextColorButton().addColorListener(colorChangeListener);
		getWidthSpinner().addActionListener(actionListener);
		getTransparencySpinner().addActionListener(actionListener);
		getBoldButton().addActionListener(getBoldAction());
		getItalicButton().addActionListener(getItalicAction());
		getUnderlineButton().addActionListener(getUnderlineAction());
		getStrikethroughButton().addActionListener(getStrikethroughAction());
		getFontFamilyCombo().addActionListener(getFontFamilyAction());
		getWidgetFontCombo().addActionListener(getWidgetFontAction());
		getFontSizeCombo().addActionListener(getFontSizeAction());
		getAlignmentSlider().addActionListener(getAlignmentAction());
		getTextColorButton().addColorListener(getColorAction());
		
		// These two registrations are the ones setViewer moves when the viewer changes; without
		// them, selection and page changes would never reach the toolbars.
		viewer.addViewerListener(documentListener);
		viewer.getSidebar().addListener(propertyListener);
		
		// The widget font combo passed here is the same GroupedComboBox that getWidgetFontCombo
		// returns. Any failure is logged and leaves textFormatter null.
		try {
			// font list flags
			int options = 5;
			GroupedComboBox fStyleCombo = (GroupedComboBox) getTextToolbar().getColorChooser();
			textFormatter = new FontListModel(options, null, fStyleCombo);

		} catch (Exception x) {
			DebugLog.logThrowable(x);
		}
	}
	
	
	/**
	 * Viewer events. A page-added event refreshes the toolbars through onAnnotationChanged, and
	 * only when its annotation is the first selected one. A page-removed event disables the
	 * toolbars unless the sidebar still has a focused item.
	 */
	private NoOpDocumentListener documentListener = new NoOpDocumentListener() {
		@Override
		public void onPageAdded(NotesViewer viewer, Annotation annotation, int pageIndex) {
			onAnnotationChanged(viewer, annotation);
		}

		@Override
		public void onPageRemoved(NotesViewer viewer, Annotation annotation, int pageIndex) {
			// The qualified this is needed because the callback's own viewer parameter shadows the
			// field.
			if (!AnnotPropertiesToolbarManager.this.viewer.getSidebar().hasFocusedItem()) {
				disableToolbars();
			}
		}
	};
	
	/**
	 * Sidebar events. A change refreshes the toolbars; a removal detaches the caret listener from
	 * the removed editors before refreshing or disabling.
	 */
	private AnnotationListener propertyListener = new AnnotationListener() {
		@Override
		public void annotationChanged(AnnotationWrapper wrapper) {
			refreshToolbars();
		}

		@Override
		public void annotationsRemoved(Vector<AnnotationWrapper> removed) {
			handleRemovedComponents(removed);
		}
	};
	
	/**
	 * A single instance serves every editor, which lets applySelection find it with equals and
	 * avoid installing it twice. The cast assumes it is only installed on FormTextEditors, which
	 * applySelection ensures.
	 */
	private CaretListener caretListener = new CaretListener() {
		@Override
		public void caretUpdate(CaretEvent e) {
			FormTextEditor textEditor = (FormTextEditor) e.getSource();
			// Passing true makes an empty selection read the attributes of the character before
			// the caret rather than the input attributes.
			updateStateFromCaret(textEditor, true);
		}
	};
	
	/**
	 * The manager registers itself as the first toolbar listener. The toolbar and viewer listeners
	 * are only wired when the queued initListeners runs, so events before that point do not reach
	 * this manager.
	 */
	public AnnotPropertiesToolbarManager(NotesViewer viewer) {
		this.viewer = viewer;
		listeners.add(this);
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	initListeners();
            }
        });
	}

	/**
	 * Appends without a duplicate check; the listener then receives every later applyAttributes
	 * round.
	 */
	public void addListener(ToolbarListener toolbarListener) {
		listeners.add(toolbarListener);
	}

	/**
	 * Detaches both listeners from the old viewer before attaching them to the new one, so events
	 * from only one viewer reach the manager. The old sidebar is cast to
	 * AbstractSelectionController for the removal. The final refresh rebuilds the toolbars from
	 * the new selection.
	 */
	public void setViewer(NotesViewer viewer) {
		this.viewer.removeViewerListener(documentListener);
		((AbstractSelectionController) this.viewer.getSidebar()).removeListener(propertyListener);
		
		this.viewer = viewer;
		this.viewer.addViewerListener(documentListener);
		this.viewer.getSidebar().addListener(propertyListener);

		refreshToolbars();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Passing false makes every action and change handler ignore events until it is set back to
	 * true; applyAttributes, applySelection and the edit paths bracket their programmatic control
	 * updates this way.
	 */
	public void setControlEventsEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Resets the selected text to the defaults for its editor kind: TextBoxAnnotationEditor uses
	 * TextBoxDefaults, CalloutAnnotationView uses FreeTextDefaults2, and any other editor uses
	 * FreeTextDefaults. It extends AlignAction so it can use applyAlignment. The fields keep the
	 * last values applied so that updateControls can show them.
	 */
	public StyledAction getClearFormatAction() {
		if (clearFormatAction == null) {
			clearFormatAction = new AlignAction(CLEAR_FORMAT_KEY) {
				boolean bold;
				boolean italic;
				boolean underline;
				boolean strikethrough;
				float fontSize;
				// Starts at 0 and keeps its last value when a TypewriterEditor skips the alignment
				// reset, so updateControls then shows the previous alignment.
				int alignment = 0;
				String fontFamily;
				Color foreground;
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					//applying clearFormatAction will reset View props to default
					bold = ((textEditor.getEditorState() instanceof TextBoxAnnotationEditor) ?
							TextBoxDefaults.getFontName() :
							((textEditor.getEditorState() instanceof CalloutAnnotationView) ?
									FreeTextDefaults2.getFontName() :
									FreeTextDefaults.getFontName()) 
						   ).toLowerCase().contains("bold");  //$NON-NLS-1$
					
					// Italic is recognised only by "oblique". "Helvetica-BoldOblique" therefore
					// gives true, while a name that only contains "Italic" gives false.
					italic = ((textEditor.getEditorState() instanceof TextBoxAnnotationEditor) ?
							TextBoxDefaults.getFontName() :
							((textEditor.getEditorState() instanceof CalloutAnnotationView) ?
									FreeTextDefaults2.getFontName() :
									FreeTextDefaults.getFontName()) 
						   ).toLowerCase().contains("oblique");  //$NON-NLS-1$
					
					underline = (textEditor.getEditorState() instanceof TextBoxAnnotationEditor) ?
									TextBoxDefaults.isUnderline() :
									((textEditor.getEditorState() instanceof CalloutAnnotationView) ?
											FreeTextDefaults2.isUnderline() :
											FreeTextDefaults.isUnderline());
					
					strikethrough = (textEditor.getEditorState() instanceof TextBoxAnnotationEditor) ?
										TextBoxDefaults.isStrikethrough() :
										((textEditor.getEditorState() instanceof CalloutAnnotationView) ?
												FreeTextDefaults2.isStrikethrough() :
												FreeTextDefaults.isStrikethrough());
					
					fontSize = (textEditor.getEditorState() instanceof TextBoxAnnotationEditor) ?
								TextBoxDefaults.getFontSize() :
								((textEditor.getEditorState() instanceof CalloutAnnotationView) ?
										FreeTextDefaults2.getFontSize() : 
										FreeTextDefaults.getFontSize());
					
					// The 12.0F size only builds the helper; only the family name it extracts is
					// kept.
					fontFamily = new FontFamilyUtil((textEditor.getEditorState() instanceof TextBoxAnnotationEditor) ?
													  TextBoxDefaults.getFontName() :
													  	  ((textEditor.getEditorState() instanceof CalloutAnnotationView) ?
													  		  FreeTextDefaults2.getFontName() : 
													  		  FreeTextDefaults.getFontName()) 
											  	    ,12.0F).getFamily();
					
					// For plain free text the color comes from FreeTextDefaults.getColor, unlike
					// the getTextColor used by the other two defaults.
					foreground = (textEditor.getEditorState() instanceof TextBoxAnnotationEditor) ?
							TextBoxDefaults.getTextColor() :
							((textEditor.getEditorState() instanceof CalloutAnnotationView) ?
									FreeTextDefaults2.getTextColor() : 
									FreeTextDefaults.getColor());
					
					SimpleAttributeSet set = new SimpleAttributeSet();
					StyleConstants.setBold(set, bold);
					StyleConstants.setItalic(set, italic);
					StyleConstants.setUnderline(set, underline);
					StyleConstants.setStrikeThrough(set, strikethrough);
					XfaStyleUtil.setFontSize(set, fontSize);
					StyleConstants.setFontFamily(set, fontFamily);
					StyleConstants.setForeground(set, foreground);
					
					// With an empty selection, the caret position is saved and the whole text
					// selected, so the reset covers all the text. Afterwards the caret is put
					// back: a caret at 5 becomes selectAll, then the attributes are applied, then
					// select(5, 5).
					int caret = -1;
				
					if (textEditor.getSelectionStart() == textEditor.getSelectionEnd()) {
						caret = textEditor.getSelectionStart();
						textEditor.selectAll();
					}
					
					//free text views get no text alignment reset
					if (!(textEditor.getEditorState() instanceof TypewriterEditor)) {
						// Every editor that is not a text box, callouts and plain free text alike,
						// takes its alignment from FreeTextDefaults2.
						alignment = (textEditor.getEditorState() instanceof TextBoxAnnotationEditor) ?
								TextBoxDefaults.getAlignment() :
								FreeTextDefaults2.getAlignment();
						applyAlignment(textEditor, alignment);
					}

					// Runs after the alignment, so the character attributes that applyAlignment
					// set on the selection are overwritten by this set, which carries no
					// alignment.
					textEditor.applyAttributes(set);
					
					if (caret != -1) {
						textEditor.select(caret, caret);
					}
				}

				// Clears every crossed (mixed value) mark, because the whole text now has one
				// style. The size is shown through the locale number format: in an English locale
				// 12.0f shows as "12" and 10.5f as "10.5".
				@Override
				public void updateControls() {
					getBoldButton().setSelected(bold);
					((EtchedToggleButton) getBoldButton()).setCrossed(false);
					
					getItalicButton().setSelected(italic);
					((EtchedToggleButton) getItalicButton()).setCrossed(false);
					
					getUnderlineButton().setSelected(underline);
					((EtchedToggleButton) getUnderlineButton()).setCrossed(false);
					
					getStrikethroughButton().setSelected(strikethrough);
					((EtchedToggleButton) getStrikethroughButton()).setCrossed(false);
					
					getFontSizeCombo().setSelectedItem(DecimalFormat.getNumberInstance().format(fontSize));
					
					getFontFamilyCombo().setSelectedItem(fontFamily);
					
					getTextColorButton().setColor(foreground);
					getTextColorButton().setDrawnSelected(false);
					
					getAlignmentSlider().assignValue(alignment);
					
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component,	Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> styles) {
					
				}

			};
		}
		return clearFormatAction;
	}
	
	/**
	 * Toggles bold from the editor kit's input attributes, that is, the style at the caret:
	 * clicking on bold text turns bold off. actionPerformed calls applyStyle and then
	 * applyStyleToComponent for each editor in turn, so each recorded edit uses the value just
	 * computed for that editor.
	 */
	public StyledAction getBoldAction() {
		if (boldAction == null) {
			boldAction = new StyledAction(BOLD_KEY){
				boolean bold;
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					bold = !StyleConstants.isBold(getStyledEditorKit(textEditor).
							getInputAttributes());
					
					SimpleAttributeSet set = new SimpleAttributeSet();
					StyleConstants.setBold(set, bold);
					
					textEditor.applyAttributes(set);
				}

				@Override
				public void updateControls() {
					getBoldButton().setSelected(bold);
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
					
					// Records a FontBold edit when the text had mixed bold before the change (the
					// key is in formatUpdates) or when the page rect's bold differs from the new
					// value. formatUpdates is never null here, because actionPerformed only calls
					// this for editors that are not autosize, which are the ones it collects
					// differences for.
					if (formatUpdates.contains("FontBold") || (component.getPageRect().isBold() != bold)) { //$NON-NLS-1$
						addFontChange("FontBold", bold, component, undoableEdits); //$NON-NLS-1$
					}
				}
			};
		}
		return boldAction;
	}
	
	public StyledAction getItalicAction() {
		if (italicAction == null) {
			// Same toggle pattern as bold, reading the input attributes' italic flag and flipping
			// it.
			italicAction = new StyledAction(ITALIC_KEY){
				boolean italic;
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					italic = !StyleConstants.isItalic(getStyledEditorKit(textEditor).
							getInputAttributes());
					
					SimpleAttributeSet set = new SimpleAttributeSet();
					 StyleConstants.setItalic(set, italic); 
					 textEditor.applyAttributes(set);
				}

				@Override
				public void updateControls() {
					getItalicButton().setSelected(italic);					
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
					if (formatUpdates.contains("FontItalic") || (component.getPageRect().isItalic() != italic)) { //$NON-NLS-1$
						// Takes the value from the toggled field, like bold.
						addFontChange("FontItalic", italic, component, undoableEdits); //$NON-NLS-1$
					}
				}
			};
		}
		return italicAction;
	}

	public StyledAction getUnderlineAction() {
		if (underlineAction == null) {
			// Same toggle pattern as bold. Its check, though, reads isUnderline on the editor
			// itself rather than on its page rect.
			underlineAction = new StyledAction(UNDERLINE_KEY){
				boolean underline;
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					underline = !StyleConstants.isUnderline(getStyledEditorKit(textEditor).
							getInputAttributes());
					
					SimpleAttributeSet set = new SimpleAttributeSet();
					StyleConstants.setUnderline(set, underline);
					textEditor.applyAttributes(set);
				}

				@Override
				public void updateControls() {
					getUnderlineButton().setSelected(underline);					
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, 	Vector<Object> formatUpdates) {
					if (formatUpdates.contains("Underline") || (component.isUnderline() != underline)) { //$NON-NLS-1$
						// Like italic, the recorded value comes from the toggled field.
						addFontChange("Underline", underline, component, undoableEdits); //$NON-NLS-1$
					}
				}
			};
		}
		return underlineAction;
	}
	
	public StyledAction getStrikethroughAction() {
		if (strikethroughAction == null) {
			// Same toggle pattern as underline, using the strikethrough flag and the editor's
			// isStrikethrough.
			strikethroughAction = new StyledAction(STRIKETHROUGH_KEY){
				boolean strikethrough;
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					strikethrough = !StyleConstants.isStrikeThrough(getStyledEditorKit(textEditor).
							getInputAttributes());
					
					SimpleAttributeSet set = new SimpleAttributeSet();
					StyleConstants.setStrikeThrough(set, strikethrough);
					textEditor.applyAttributes(set);
				}

				@Override
				public void updateControls() {
					getStrikethroughButton().setSelected(strikethrough);					
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, 	Vector<Object> formatUpdates) {
					if (formatUpdates.contains("Strikethrough") || (component.isStrikethrough() != strikethrough)) { //$NON-NLS-1$
						addFontChange("Strikethrough", strikethrough, component, undoableEdits); //$NON-NLS-1$
					}
				}
			};
		}
		return strikethroughAction;
	}
	
	/**
	 * Works out the next larger size. It reads the size combo or, when the combo shows nothing (as
	 * applyAttributes leaves it for mixed sizes), the size of the document's first character.
	 * Sizes below 12 grow by 1, and sizes from 12 up to just below 1999 grow by 2: 11 becomes 12,
	 * 12 becomes 14, and 1999 stays 1999.
	 */
	public StyledAction getFontUpAction() {
		if (fontUpAction == null) {
			fontUpAction = new StyledAction(FONT_UP_KEY){
				float fontSize;
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					if (getFontSizeCombo().getSelectedItem() == null){
						XfaFontDocument doc = (XfaFontDocument) textEditor.getDocument();
						Element cE = doc.getCharacterElement(doc.getStartPosition().getOffset());
						fontSize = XfaStyleUtil.getFontSize(cE.getAttributes());
					}else{
						fontSize = StringUtil.toFloat(getFontSizeCombo().getSelectedItem());
					}
					
					if (fontSize < 12f){
						fontSize = fontSize  + 1;
					}else if (fontSize < 1999){
						fontSize = fontSize + 2;
					}
				}

				@Override
				public void updateControls() {
					// This is where the new size reaches the text. Setting the combo's selection
					// fires the combo's action listeners, among them fontSizeAction, which applies
					// the size while the enabled flag is set.
					getFontSizeCombo().setSelectedItem(DecimalFormat.getNumberInstance().format(fontSize));
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
					
				}
			};
		}
		return fontUpAction;
	}
	
	/**
	 * Mirrors the size-up action. Sizes above 12 shrink by 2, and sizes above 1 up to 12 shrink by
	 * 1: 14 becomes 12, 13 becomes 11, 12 becomes 11, and 1 stays 1. As with size-up, the new
	 * value reaches the text when updateControls sets the size combo.
	 */
	public StyledAction getFontDownAction() {
		if (fontDownAction == null) {
			fontDownAction = new StyledAction(FONT_DOWN_KEY){
				float fontSize;
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					if (getFontSizeCombo().getSelectedItem() == null){
						XfaFontDocument doc = (XfaFontDocument) textEditor.getDocument();
						Element cE = doc.getCharacterElement(doc.getStartPosition().getOffset());
						fontSize = XfaStyleUtil.getFontSize(cE.getAttributes());
					}else{
						fontSize = StringUtil.toFloat(getFontSizeCombo().getSelectedItem());
					}
					
					if (fontSize > 12f){
						fontSize = fontSize - 2;
					}else if (fontSize > 1){
						fontSize = fontSize - 1;
					}
				}

				@Override
				public void updateControls() {
					getFontSizeCombo().setSelectedItem(DecimalFormat.getNumberInstance().format(fontSize));
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
					
				}
			};
		}
		return fontDownAction;
	}
	
	/**
	 * For an editor that is not autosize, the alignment goes to every AnnotationEditor in the
	 * sidebar selection, not just the editor passed in; an autosize editor changes only itself.
	 * Because actionPerformed calls this once per caret editor, each call applies to the whole
	 * selection again.
	 */
	public StyledAction getAlignRightAction() {
		if (alignRightAction == null) {
			alignRightAction = new AlignAction(ALIGN_RIGHT_KEY){
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					//apply change to all selected editors
					if (!textEditor.isAutoSize()) {
						for (AnnotationWrapper wrapper : viewer.getSidebar().getAnnotations()) {
							if (wrapper instanceof AnnotationEditor) {
								FormTextEditor targetComp = ((AnnotationEditor) wrapper).getTextEditor();
								applyAlignment(targetComp, StyleConstants.ALIGN_RIGHT);
							}
						}
					} else {
						applyAlignment(textEditor, StyleConstants.ALIGN_RIGHT);
					}
				}

				@Override
				public void updateControls() {
					getAlignmentSlider().assignValue(StyleConstants.ALIGN_RIGHT);	
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
					// Autosize editors get no recorded alignment edit. For the others, an
					// AlignHoriz edit is recorded when alignment was mixed or differs from right.
					if (!component.getTextEditor().isAutoSize()) {
						if (formatUpdates.contains(StrokeStyle.alignHorizontalKey) || (component.getAlignment() != StyleConstants.ALIGN_RIGHT)) { 
							addFontChange("AlignHoriz", StyleConstants.ALIGN_RIGHT, component, undoableEdits); //$NON-NLS-1$
						}
					}
				}
			};
		}
		return alignRightAction;
	}
	
	/**
	 * Same as the right-align action, with StyleConstants.ALIGN_LEFT.
	 */
	public StyledAction getAlignLeftAction() {
		if (alignLeftAction == null) {
			alignLeftAction = new AlignAction(ALIGN_LEFT_KEY){
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					//apply change to all selected editors
					if (!textEditor.isAutoSize()) {
						for (AnnotationWrapper wrapper : viewer.getSidebar().getAnnotations()) {
							if (wrapper instanceof AnnotationEditor) {
								FormTextEditor targetComp = ((AnnotationEditor) wrapper).getTextEditor();
								applyAlignment(targetComp, StyleConstants.ALIGN_LEFT);
							}
						}
					} else {
						applyAlignment(textEditor, StyleConstants.ALIGN_LEFT);
					}
				}

				@Override
				public void updateControls() {
					getAlignmentSlider().assignValue(StyleConstants.ALIGN_LEFT);	
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
					if (!component.getTextEditor().isAutoSize()) {
						if (formatUpdates.contains(StrokeStyle.alignHorizontalKey) || (component.getAlignment() != StyleConstants.ALIGN_LEFT)) { 
							addFontChange("AlignHoriz", StyleConstants.ALIGN_LEFT, component, undoableEdits); //$NON-NLS-1$
						}
					}
				}
			};
		}
		return alignLeftAction;
	}
	
	/**
	 * Same as the right-align action, with StyleConstants.ALIGN_CENTER.
	 */
	public StyledAction getAlignCenterAction() {
		if (alignCenterAction == null) {
			alignCenterAction = new AlignAction(ALIGN_CENTER_KEY){
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					//apply change to all selected editors
					if (!textEditor.isAutoSize()) {
						for (AnnotationWrapper wrapper : viewer.getSidebar().getAnnotations()) {
							if (wrapper instanceof AnnotationEditor) {
								FormTextEditor targetComp = ((AnnotationEditor) wrapper).getTextEditor();
								applyAlignment(targetComp, StyleConstants.ALIGN_CENTER);
							}
						}
					} else {
						applyAlignment(textEditor, StyleConstants.ALIGN_CENTER);
					}
				}

				@Override
				public void updateControls() {
					getAlignmentSlider().assignValue(StyleConstants.ALIGN_CENTER);
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
					if (!component.getTextEditor().isAutoSize()) {
						if (formatUpdates.contains(StrokeStyle.alignHorizontalKey) || (component.getAlignment() != StyleConstants.ALIGN_CENTER)) { 
							addFontChange("AlignHoriz", StyleConstants.ALIGN_CENTER, component, undoableEdits); //$NON-NLS-1$
						}
					}
				}
			};
		}
		return alignCenterAction;
	}
	
	/**
	 * Driven by the alignment slider, a ComboIconButton whose value is an Integer alignment; other
	 * sources or value types change nothing. The value goes to every selected AnnotationEditor and
	 * is also kept in selectedAlignment.
	 */
	public StyledAction getAlignmentAction() {
		if (alignmentAction == null) {
			alignmentAction = new AlignAction(ALIGNMENT_KEY) {
				Integer selectedAlignment;
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					if (e.getSource() instanceof ComboIconButton) {
						Object value = ((ComboIconButton) e.getSource()).getValue();
						if (value instanceof Integer) {
							selectedAlignment = (Integer) value;

							//apply change to all selected editors
							for (AnnotationWrapper wrapper : viewer.getSidebar().getAnnotations()) {
								if (wrapper instanceof AnnotationEditor) {
									FormTextEditor targetComp = ((AnnotationEditor) wrapper).getTextEditor();
									applyAlignment(targetComp, ((Integer) value).intValue());
								}
							}
						}
					}
				}

				@Override
				public void updateControls() {
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
					// The check compares against the remembered selectedAlignment, but the
					// recorded value is read again from the slider.
					if (formatUpdates.contains(StrokeStyle.alignHorizontalKey)
							|| (component.getAlignment() != selectedAlignment.intValue())) {
						addFontChange("AlignHoriz", getAlignmentSlider().getValue(), component, undoableEdits); //$NON-NLS-1$
					}
				}
			};
		}
		return alignmentAction;
	}
	
	/**
	 * Resolves the chosen FontItem to a PDF font dictionary, adding it to the form resources, and
	 * lays it out at the size in the size combo. The font's display name is then applied as the
	 * family. Any exception is logged and leaves the editor unchanged; the FontBase2 kept in font
	 * is what applyStyleToComponent records.
	 */
	public StyledAction getWidgetFontAction() {
		if (widgetFontAction == null) {
			widgetFontAction = new StyledAction(WIDGET_FONT_KEY){
				FontBase2 font;
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					@SuppressWarnings("rawtypes")
					Object val = ((JComboBox) e.getSource()).getSelectedItem();
					try {
						PdfDictionary fontDict = resolveFontDict((FontItem)val, true);
						float fontSize = StringUtil.toFloat(getFontSizeCombo().getSelectedItem());
						
						font = (((PDFDocumentBase)viewer.getDocument()).getLayerContext())
								.layoutText(fontDict, fontSize, null);	
						
						if (font != null) {
							SimpleAttributeSet set = new SimpleAttributeSet();
							StyleConstants.setFontFamily(set, font.getDisplayName());				
							textEditor.applyAttributes(set);
						}
					} catch (Exception x1) {
						DebugLog.logThrowable(x1);
					}
				}
				
				// Handles three kinds of font. A StandardFont is fetched or created through the
				// AcroForm. A DocumentFont returns its own dictionary and, when addResource is
				// true, is registered under its descriptor's font name. A SystemFont is loaded by
				// name with WinAnsiEncoding, whatever addResource says. Any other item, null
				// included, gives null.
				protected PdfDictionary resolveFontDict(FontItem font, boolean addResource) throws PDFException {
					if (font instanceof StandardFont) {
						StandardFont stdf = (StandardFont) font;
						return ((AcroForm) viewer.getDocument().getAcroForm()).getOrCreateFont(stdf.getFontInfo(), addResource);
					} else if (font instanceof DocumentFont) {
						DocumentFont docFont = (DocumentFont) font;
						PdfDictionary dictionary = docFont.getFont();
						if(addResource) {
							((AcroForm) viewer.getDocument().getAcroForm()).addFontResource(dictionary, docFont.getDescriptor().getFontName());
						}
						return dictionary;
					} else if (font instanceof SystemFont) {
						SystemFont stdf = (SystemFont) font;
						return ((AcroForm) viewer.getDocument().getAcroForm()).getPdfDocument().getPageSet().loadSystemFont(
								stdf.toString(),
								"WinAnsiEncoding").getDictionary(); //$NON-NLS-1$
					} 
					return null;
				}

				@Override
				public void updateControls() {
				}

				// Applies only to editors whose state is a WidgetComponent. The font item that
				// textFormatter maps the widget's text format to is compared by identity with the
				// combo's selection, and when they differ the FontBase2 from the last applyStyle
				// is recorded as "Font".
				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
					Object fontObj = getWidgetFontCombo().getSelectedItem();
					ZoomableComponent comp = component.getTextEditor().getEditorState();
					if (comp instanceof WidgetComponent) {
						FieldWidget model = ((WidgetComponent) comp).getWidgetModel();
						if (textFormatter.findFontFor(model.getTextFormat()) != fontObj) { 
							addFontChange("Font", font, component, undoableEdits); //$NON-NLS-1$
						}
					}
				}
			};
		}
		return widgetFontAction;
	}
	/**
	 * Accepts only String items from the family combo; any other item leaves both the editor and
	 * the remembered fontFamily unchanged.
	 */
	public StyledAction getFontFamilyAction() {
		if (fontFamilyAction == null) {
			fontFamilyAction = new StyledAction(FONT_FAMILY_KEY){
				String fontFamily;
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					@SuppressWarnings("rawtypes")
					Object val = ((JComboBox) e.getSource()).getSelectedItem();
					if (val != null && val instanceof String) {
						fontFamily = (String)val;
					
						if (fontFamily != null) {
							SimpleAttributeSet set = new SimpleAttributeSet();
							StyleConstants.setFontFamily(set, fontFamily);				
							textEditor.applyAttributes(set);
						}
					}
				}

				@Override
				public void updateControls() {
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
					// Families are compared with StringUtil.sameFontFamily rather than equals, and
					// the recorded value is the combo's current selection.
					if (formatUpdates.contains(StrokeStyle.fontKey) || !StringUtil.sameFontFamily(component.getPageRect().getFamily(), fontFamily)) { 
						addFontChange("FontFamily", getFontFamilyCombo().getSelectedItem(), component, undoableEdits); //$NON-NLS-1$
					}
				}
			};
		}
		return fontFamilyAction;
	}
	/**
	 * Wraps one property, named by type, in an AnnotationPropertyEdit for the component's
	 * annotation and page. A component that is not an AnnotationWrapper adds nothing.
	 */
	protected void addFontChange(String type, Object value, AnnotationEditor component, List<com.solvalio.rb.command.Annotation> list) {
		if (component instanceof AnnotationWrapper) {
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put(type, value); 
			list.add(new AnnotationPropertyEdit((PdfAnnotation) ((AnnotationWrapper) component).getAnnotation(),
					viewer, ((AnnotationWrapper) component).getPageIndex(),
					true, properties));
		}
	}

	/**
	 * Parses the size combo's selection. A parsed size of 0 applies nothing, and a
	 * NumberFormatException is ignored, leaving the previous fontSize.
	 */
	public StyledAction getFontSizeAction() {
		if (fontSizeAction == null) {
			fontSizeAction = new StyledAction(FONT_SIZE_KEY){
				float fontSize;
				
				@Override
				public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
					Object val = ((JComboBox) e.getSource()).getSelectedItem();
					try{
						fontSize = StringUtil.toFloat(val);

						if (fontSize != 0f) {
							SimpleAttributeSet set = new SimpleAttributeSet();
							XfaStyleUtil.setFontSize(set, fontSize);
							textEditor.applyAttributes(set);
						}
					}catch (NumberFormatException ex){
						
					}
				}

				@Override
				public void updateControls() {
				}

				@Override
				public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
					// The check uses the remembered float, but the recorded value is parsed again
					// from the combo.
					if (formatUpdates.contains("FontSize") || (component.getPageRect().getFontSize() != fontSize)) { //$NON-NLS-1$
						addFontChange("FontSize", StringUtil.toFloat(getFontSizeCombo().getSelectedItem()), component, undoableEdits); //$NON-NLS-1$
					}
				}
			};
		}
		return fontSizeAction;
	}
	
	public ColorAction getColorAction() {
		if (colorAction == null) {
			colorAction = new ColorAction(FOREGROUND_KEY);
		}
		return colorAction;
	}
	
	/**
	 * Holds the text color picked on the text color button. gridChanged stores it and runs the
	 * shared StyledAction logic with a null event, so updateControls is skipped (it needs a
	 * non-null event) and applyStyle receives null.
	 */
	public class ColorAction extends StyledAction implements GridListener {
		private Color color;
		
		public ColorAction(String nm) {
			super(nm);
		}

		@Override
		public void applyStyle(FormTextEditor textEditor, ActionEvent e) {
			SimpleAttributeSet set = new SimpleAttributeSet();
			StyleConstants.setForeground(set, color);
			textEditor.applyAttributes(set);
		}

		@Override
		public void updateControls() {
		}

		@Override
		public void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> undoableEdits, Vector<Object> formatUpdates) {
			// Colors are compared by reference, so an equal Color held in a different object still
			// counts as a change and is recorded.
			if (formatUpdates.contains(StrokeStyle.textColorKey) || (component.getColor() != color)) {
				addFontChange("TextColor", color, component, undoableEdits); //$NON-NLS-1$
			}
		}

		@Override
		public void gridChanged(ColorButton button) {
			color = button.getColor();
			super.actionPerformed(null);
		}
		
		// only color button changes trigger this action
		@Override
		public void actionPerformed(ActionEvent e) { }
	}
	
	/**
	 * Caret-driven refresh, used only for autosize editors; other editors return at once and take
	 * their toolbar state from the selection path. The attributes come from one of three places.
	 * With no selection and effective set, they come from the character before the caret, with the
	 * offset clamped at 0: dot 5 reads offset 4 and dot 0 reads offset 0. With no selection and
	 * effective clear, they are the input attributes. With a selection, they come from the
	 * character at its start: dot 8 and mark 3 read offset 3.
	 */
	private void updateStateFromCaret(FormTextEditor textEditor, boolean effective) {
		
		if (!textEditor.isAutoSize()) {
			return;
		}
		Vector<Object> changedAtts = AnnotationMerger.collectCaretDifferences(textEditor);
		XfaFontDocument doc = (XfaFontDocument) textEditor.getDocument();
		int dot = textEditor.getCaret().getDot();
		int mark = textEditor.getCaret().getMark();
		AttributeSet a;
		
		if (dot == mark) {
			if (effective) {
				int location = Math.max(0, dot - 1);
				Element e = doc.getCharacterElement(location);			
				a = e.getAttributes();
			} else {
				StyledEditorKit sek = (StyledEditorKit) textEditor.getEditorKit();
				a = sek.getInputAttributes();
			}
		} else {
			int start = Math.min(dot , mark);
			Element e = doc.getCharacterElement(start);
			a = e.getAttributes();
		}
		
		// Every listener receives widget=false, so this manager updates the family combo rather
		// than the widget font list.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).applyAttributes(changedAtts, a, doc, false);
		}
	}

	/**
	 * Sets every text control from one attribute set, with control events off so the combo
	 * selections made here cannot set off the actions again. A key in changedAtts means that
	 * property differs across the text: the size and family combos are cleared, the toggles are
	 * crossed, the color button is drawn selected and the alignment is reset. If anything here
	 * throws, the flag stays off.
	 */
	@Override
	public void applyAttributes(List<Object> changedAtts, AttributeSet as, XfaFontDocument doc, boolean widget) {
		setControlEventsEnabled(false);

		getFontSizeCombo().setSelectedItem(changedAtts.contains("FontSize") ? null  //$NON-NLS-1$
				: DecimalFormat.getNumberInstance().format(XfaStyleUtil.getFontSize(as)));
		
		if (changedAtts.contains("FontBold")) { //$NON-NLS-1$
			((EtchedToggleButton) getBoldButton()).setCrossed(true);
		} else {
			getBoldButton().setSelected(StyleConstants.isBold(as));					
			((EtchedToggleButton) getBoldButton()).setCrossed(false);
		}
		
		if (changedAtts.contains("FontItalic")) { //$NON-NLS-1$
			((EtchedToggleButton) getItalicButton()).setCrossed(true);
		} else {
			getItalicButton().setSelected(StyleConstants.isItalic(as));					
			((EtchedToggleButton) getItalicButton()).setCrossed(false);
		}
		
		// For widgets the widget font list picks the font by normalised name; otherwise
		// selectFontFamily picks it in the family combo.
		if (changedAtts.contains(StrokeStyle.fontKey)) {
			getFontFamilyCombo().setSelectedItem(null);
		} else if (widget) {
			textFormatter.selectFontByName(FontFamilyUtil.normalizeFamily(StyleConstants.getFontFamily(as)));
		} else { 
			selectFontFamily(FontFamilyUtil.normalizeFamily(StyleConstants.getFontFamily(as)));
		}
		
		if (changedAtts.contains("Underline")) { //$NON-NLS-1$
			((EtchedToggleButton) getUnderlineButton()).setCrossed(true);
		} else {
			getUnderlineButton().setSelected(StyleConstants.isUnderline(as));					
			((EtchedToggleButton) getUnderlineButton()).setCrossed(false);
		}
		
		if (changedAtts.contains("Strikethrough")) { //$NON-NLS-1$
			((EtchedToggleButton) getStrikethroughButton()).setCrossed(true);
		} else {
			getStrikethroughButton().setSelected(StyleConstants.isStrikeThrough(as));					
			((EtchedToggleButton) getStrikethroughButton()).setCrossed(false);
		}
		
		if (changedAtts.contains(StrokeStyle.textColorKey)) {
			getTextColorButton().setDrawnSelected(true);
		} else {					
			getTextColorButton().setColor(StyleConstants.getForeground(as));
			getTextColorButton().setDrawnSelected(false);
		}
		
		if (changedAtts.contains(StrokeStyle.alignHorizontalKey)) {
			getAlignmentSlider().resetValue();
		} else {					
			getAlignmentSlider().assignValue(StyleConstants.getAlignment(as));
		}
		
		// Repaints so the crossed marks and drawn-selected state appear at once.
		getUnderlineButton().repaint();
		getStrikethroughButton().repaint();
		getTextColorButton().repaint();
		getBoldButton().repaint();
		getItalicButton().repaint();
		getAlignmentSlider().repaint();
		
		setControlEventsEnabled(true);
		
	}

	@SuppressWarnings("rawtypes")
	private void selectFontFamily(String fontFamily) {
		 ComboBoxModel model = getFontFamilyCombo().getModel();
		 boolean found = false;
		 
		 for (int i = 0; i < model.getSize(); i++) {
			 if (fontFamily.equals(model.getElementAt(i))) {
				 found = true;
				 break;
			 }
		 }
		 if (!found) {
			 getFontFamilyCombo().setSelectedItem(null);
			 getFontFamilyCombo().setSelectedItem(toDisplayName(fontFamily));
		 } else {
			 getFontFamilyCombo().setSelectedItem(fontFamily);
		 }
	}
	
	/**
	 * Splits a camel case name into space separated words.
	 */
	private Object toDisplayName(String string) {
		// Splits between a lowercase letter and an uppercase one, and before an uppercase letter
		// that starts a capitalised word after a run of capitals. "TimesNewRoman" gives Times,
		// New, Roman; "ABCFont" gives ABC, Font, joined as "ABC Font".
		String[] parts = string.split("(?<=[a-z])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])");
		StringBuilder name = new StringBuilder();
		for (String part : parts) {
			name.append(part).append(" ");
		}
		return name.toString().trim();
	}

	/**
	 * A null list (as reset passes) skips the detaching. Removed editors lose the caret listener,
	 * so their caret no longer drives the toolbars. Afterwards the toolbars are refreshed if
	 * anything is still selected or holds a caret, and disabled otherwise.
	 */
	protected void handleRemovedComponents(Vector<AnnotationWrapper> removed) {
		if (removed != null) {
			for (AnnotationWrapper wrapper : removed) {
				if (wrapper instanceof AnnotationEditor) {
					AnnotationEditor editor = (AnnotationEditor) wrapper;
					FormTextEditor comp = editor.getTextEditor();
					comp.removeCaretListener(caretListener);
				}
			}
		} 
		
		if (viewer.getSidebar().getAnnotations().size() > 0 || getCaretAnnotations().size() > 0) {
			refreshToolbars();
		} else {
			disableToolbars();
		}
	}

	/**
	 * Disables the drawing and text controls. Any open popup window hosting a toolbar is hidden;
	 * the window is found through a control inside it.
	 */
	private void disableToolbars() {
		getOuterColorButton().setEnabled(false);
		getInnerColorButton().setEnabled(false);
		getTextColorButton().setEnabled(false);
		getWidthSpinner().setEnabled(false);
		getTransparencySpinner().setEnabled(false);
		getFontFamilyCombo().setEnabled(false);
		getFontSizeCombo().setEnabled(false);
		getAlignmentSlider().setEnabled(false);
		getBoldButton().setEnabled(false);
		getItalicButton().setEnabled(false);
		getUnderlineButton().setEnabled(false);
		getStrikethroughButton().setEnabled(false);
		
		if (getAnnotationToolbar().isPropertiesShown()) {
			Window window = SwingUtilities.windowForComponent(getAnnotationToolbar().getFillColorButton());
			if (window != null) {
				window.setVisible(false);
			}
		}
		if (getTextToolbar().isPopupOpen()) {
			Window window = SwingUtilities.windowForComponent(getTextToolbar().createTextColorButton());
			if (window != null) {
				window.setVisible(false);
			}
		}
	}

	/**
	 * Binds the formatting shortcuts to the editor.
	 */
	private void installKeyBindings(FormTextEditor textEditor) {
		
		// Bindings are installed only while sidebar editing is enabled. The font size keys are
		// Ctrl+Shift with comma and period, and all of these use CTRL_MASK, while the popup menu
		// shows the platform menu shortcut mask. A repeated call replaces entries of the same key.
		if (viewer.getSidebar().isEditingEnabled()) {
			bindKey(textEditor, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK), BOLD_KEY, getBoldAction());
			bindKey(textEditor, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK), ITALIC_KEY, getItalicAction());
			bindKey(textEditor, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK), UNDERLINE_KEY, getUnderlineAction());
			bindKey(textEditor, KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, InputEvent.CTRL_MASK | InputEvent.SHIFT_DOWN_MASK), FONT_DOWN_KEY, getFontDownAction());
			bindKey(textEditor, KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, InputEvent.CTRL_MASK | InputEvent.SHIFT_DOWN_MASK), FONT_UP_KEY, getFontUpAction());
			bindKey(textEditor, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK), ALIGN_LEFT_KEY, getAlignLeftAction());
			bindKey(textEditor, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), ALIGN_CENTER_KEY, getAlignCenterAction());
			bindKey(textEditor, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK), ALIGN_RIGHT_KEY, getAlignRightAction());
		}
	}

	/**
	 * Both maps use the same string, so the key stroke resolves to the action through the editor's
	 * input and action maps.
	 */
	private void bindKey(FormTextEditor textEditor, KeyStroke trigger, String map, Action action) {
		textEditor.getInputMap().put(trigger, map);	  
		textEditor.getActionMap().put(map, action);
	}

	/**
	 * A non-forced pass: caret listeners and key bindings are installed only on editors that lack
	 * them.
	 */
	protected void refreshToolbars() { applySelection(false); }

	/**
	 * Brings the tool bars back in line after the selection was cleared elsewhere: refreshed when
	 * something is still selected or has a caret, disabled otherwise.
	 */
	public void reset() {
		handleRemovedComponents(null);
	}

	/**
	 * The component that takes the keyboard focus for the viewer's tools: the overlay over the
	 * pages. A text editor placed on a page makes it unfocusable while it edits.
	 */
	public java.awt.Component getFocusComponent() {
		return viewer.getRootPane().getGlassPane();
	}
	
	/**
	 * Skipped when ClientProperties says the viewer should not update. Each selected
	 * AnnotationEditor gets the caret listener and key bindings once, found by equals. A forced
	 * pass, from onAnnotationChanged, installs nothing but still runs the text check. Editors that
	 * are not autosize and whose text differs from their original text are committed.
	 */
	protected void applySelection(boolean force) {
		if (ClientProperties.shouldSkipUpdate(viewer)) {
			return;
		}
		List<Object> selected = collectSelectedAnnotations();
		for (Object target : selected) {
			if (target instanceof AnnotationEditor) {
				FormTextEditor textEditor = ((AnnotationEditor) target).getTextEditor();
				boolean installed = false;
				for (CaretListener listener : textEditor.getCaretListeners()) {
					if (listener.equals(caretListener)) {
						installed = true;
						break;
					}
				}
				if (!installed || force) {
					if (!force) {
						textEditor.addCaretListener(caretListener);
						installKeyBindings(textEditor);
					}
					String text = textEditor.getText();
					String originalText = ((AnnotationEditor) target).getOriginalText();
					if (!textEditor.isAutoSize() && !text.equals(originalText)) {
						((AnnotationEditor) target).commitText();
					}
				}
			}
		}
		
		if (selected.size() > 0) {
			Vector<StrokeStyle.PropertyKey> availableTools = new Vector<StrokeStyle.PropertyKey>();
			Hashtable<Object, Object> propertyValues = new Hashtable<Object, Object>();
			collectProperties(availableTools, propertyValues, selected);
			// Missing flags default to false, so the selection counts as editable unless one of
			// the two properties is true.
			boolean editable = !StringUtil.toBoolean(propertyValues.get("PropUneditable"), false) //$NON-NLS-1$
					&& !StringUtil.toBoolean(propertyValues.get("PropLocked"), false); //$NON-NLS-1$
			// No merged property keys means none of the controls applies, so everything is
			// disabled and the enabled flag is left as it was.
			if (availableTools.size() == 0) {
				disableToolbars();
				return;
			}
			setControlEventsEnabled(false);
			applyToolbarState(propertyValues, availableTools, selected);
			setControlEventsEnabled(true);
			// Locked or uneditable selections still have their values shown, and only then are the
			// controls disabled.
			if (!editable) {
				disableToolbars();
			}
		} else {
			disableToolbars();
		}
	}
	
	/**
	 * Base for actions that set horizontal alignment. applyAlignment writes the value both as
	 * character attributes and as paragraph attributes of the editor.
	 */
	public abstract class AlignAction extends StyledAction{
		public AlignAction(String id) {
			super(id);
		}
	    
	    void applyAlignment(FormTextEditor textEditor, int align) {
			
			SimpleAttributeSet set = new SimpleAttributeSet();
			StyleConstants.setAlignment(set, align);
			textEditor.applyAttributes(set);
			textEditor.applyParagraphAttributes(set);
		}
	}
	
	/**
	 * Built once; the items reuse the shared action instances. Clear formatting comes through a
	 * JMenuItem, and actionPerformed still runs its updateControls because it checks for
	 * clearFormatAction by identity. The labels use HTML to show each style, and the accelerators
	 * use the platform menu shortcut mask.
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			JMenuItem mi = new JMenuItem(NoteLabels.translator.translate("ClearFormatting"));  //$NON-NLS-1$
			mi.addActionListener(getClearFormatAction());
			popupMenu.add(mi);
			popupMenu.add(new JPopupMenu.Separator());
			
			mi = new JMenuItem("<html><b>" + NoteLabels.translator.translate("Bold") + "</b></html>");  //$NON-NLS-1$ //$NON-NLS-2$
			mi.addActionListener(getBoldAction());
			mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			popupMenu.add(mi);
			
			mi = new JMenuItem("<html><i>" + NoteLabels.translator.translate("Italic") + "</i></html>");  //$NON-NLS-1$ //$NON-NLS-2$
			mi.addActionListener(getItalicAction());
			mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			popupMenu.add(mi);
			
			mi = new JMenuItem("<html><u>" + NoteLabels.translator.translate("Underline") + "</u></html>");  //$NON-NLS-1$ //$NON-NLS-2$
			mi.addActionListener(getUnderlineAction());
			mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			popupMenu.add(mi);
			
			mi = new JMenuItem("<html><strike>" + NoteLabels.translator.translate("Strikethrough") + "</strike></html>");  //$NON-NLS-1$ //$NON-NLS-2$
			mi.addActionListener(getStrikethroughAction());
			// no key stroke
			popupMenu.add(mi);
		}
		return popupMenu;
	}
	
	/**
	 * Maps 0 to top, 1 to middle and 2 to bottom under the "text-valign" document property. Any
	 * other value puts nothing, so applyDocumentProperties only repaints.
	 */
	public abstract class VerticalAlignAction extends StyledAction{
		public VerticalAlignAction(String id) {
			super(id);
		}
		 
		void applyVerticalAlignment(TextAnnotationEditor component, int align) {
			Dictionary <Object, Object> docProps = new Hashtable<Object, Object>();
			switch (align){
			case 0:
				docProps.put("text-valign", "top");
				break;
			case 1:
				docProps.put("text-valign", "middle");
				break;
			case 2:
				docProps.put("text-valign", "bottom");	
				break;
			}
				
			applyDocumentProperties(component, docProps);
				
		}
	}

	/**
	 * Built on first use for the current viewer; a later setViewer does not rebuild it.
	 */
	public PropertiesToolBar getAnnotationToolbar() {
		if (annotationToolbar == null) {
			annotationToolbar = new PropertiesToolBar(viewer);
		}
		return annotationToolbar;
	}

	/**
	 * Built on first use for the current viewer, like the annotation toolbar.
	 */
	public TextFormatToolBar getTextToolbar() {
		if (textToolbar == null) {
			textToolbar = new TextFormatToolBar(viewer);
		}
		return textToolbar;
	}

	/**
	 * The viewer's document panel (the content pane holding the pages); text editors make it
	 * unfocusable while they edit, so keystrokes stay in the editor.
	 */
	public com.solvalio.pdf.ui.DocumentPanel getMainPanel() {
		return viewer.getContentPanel();
	}
	
	/**
	 * Base for every text style action. applyStyle changes one editor. updateControls brings the
	 * toolbar in line after a change made from the keyboard or by clear formatting.
	 * applyStyleToComponent adds property edits for editors that are neither autosize nor
	 * AnnotationComponents.
	 */
	public abstract class StyledAction  extends StyledEditorKit.StyledTextAction {
		
		public StyledAction(String arg0) {
			super(arg0);
		}
		
		public abstract void applyStyle(FormTextEditor textEditor, ActionEvent e);
		
		public abstract void updateControls();
		
		public abstract void applyStyleToComponent(AnnotationEditor component, Vector<com.solvalio.rb.command.Annotation> placeholder, Vector<Object> formatUpdates);
		
		/** applies the style to all selected text editors **/
		@Override
		public void actionPerformed(ActionEvent e){
			// Drops events raised while controls are set programmatically (the manager's guard,
			// not the action's own enabled state).
			if (!AnnotPropertiesToolbarManager.this.enabled) {
				return;
			}
			
			// For each caret editor: mixed attributes are collected before styling (non-autosize
			// editors only), and the original text and bounds are kept for the undo command. Then
			// the document listener is added, the style is applied and the editor is marked
			// modified. AnnotationComponents that are not autosize get a text command chosen by
			// type: AddAnnotationCommand for typewriters, TextRectangleEdit for callouts,
			// AnnotationCommand otherwise. Autosize editors record nothing here.
			Vector<com.solvalio.rb.command.Annotation> undoList = new Vector<com.solvalio.rb.command.Annotation>();
			List<AnnotationEditor> components = getCaretAnnotations();
			for (AnnotationEditor component : components) {
				
				FormTextEditor textEditor = component.getTextEditor();
				// collect attribute differences before applying styles
				Vector<Object> formatUpdates = null;
				if (!textEditor.isAutoSize()) {
					formatUpdates = AnnotationMerger.collectCaretDifferences(textEditor);
				}
				
				// preserve original value to be collected
				String originalValue = component.getOriginalText();
				Rectangle boundsBefore = null;
				if (component instanceof AnnotationComponent) {
					boundsBefore = ((AnnotationComponent) component).getBounds();					
				}
								
				textEditor.addDocListener();
				applyStyle(textEditor, e);
				
				textEditor.markModified();
				
				if (!textEditor.isAutoSize()) {
					if (component instanceof AnnotationComponent) {
						undoList.add(component instanceof TypewriterEditor 
								? new AddAnnotationCommand((com.solvalio.pdf.annotation.Annotation) ((AnnotationComponent) component).getAnnotation(), textEditor.getText(), originalValue, boundsBefore)
										: component instanceof CalloutAnnotationView ? 
												new TextRectangleEdit((com.solvalio.pdf.annotation.Annotation) ((AnnotationComponent) component).getAnnotation(), textEditor.getText(), originalValue, boundsBefore)
												: new AnnotationCommand((com.solvalio.pdf.annotation.Annotation) ((AnnotationComponent) component).getAnnotation(), textEditor.getText(), originalValue, boundsBefore));                                                          
					} else {
						applyStyleToComponent(component, undoList, formatUpdates);
					}
				}
			}
			
			//update control state after collection done
			if (e != null && (e.getSource() instanceof FormTextEditor || this == clearFormatAction)) {
				updateControls();
			}
			
			// When the first editor is an AnnotationWrapper, the edits go through the undo
			// manager's execute, which also performs them. Otherwise they are only recorded, since
			// the text is already styled. Control events are off meanwhile, and a PDFException is
			// printed.
			if (undoList.size() > 0) {
				setControlEventsEnabled(false);
				if (components.get(0) instanceof AnnotationWrapper) {
					try {
						viewer.getUndoManager().execute(new AnnotationList(undoList));
					} catch (PDFException e1) {
						e1.printStackTrace();
					}
				} else {
					viewer.getUndoManager().record(new AnnotationList(undoList));
				}
				setControlEventsEnabled(true);
			}
		}

		/**
		 * Merges the given keys into the document's current properties, overwriting keys already
		 * present, writes them back and repaints.
		 */
		protected final void applyDocumentProperties(TextAnnotationEditor component, Dictionary<Object, Object> docProps) {
			XfaFontDocument doc = (XfaFontDocument) getStyledDocument(component);
			Dictionary <Object, Object> currentDocProps = doc.getDocumentProperties();				
			Enumeration<Object> keys = docProps.keys();
			while (keys.hasMoreElements()) {
				Object k = keys.nextElement();
				currentDocProps.put(k, docProps.get(k));
			}
			doc.setDocumentProperties(currentDocProps);
			component.repaint();
		}
	}
	
	protected List<AnnotationEditor> getCaretAnnotations() {
		return viewer.getSidebar().getTextEditors();
	}
	
	/**
	 * True when something is selected or an editor has the caret, so a toolbar change has a target.
	 */
	protected boolean hasSelection() {
		return collectSelectedAnnotations().size() > 0 || getCaretAnnotations().size() > 0;
	}

	/**
	 * The instanceof test only drops null entries, because every element is already an
	 * AnnotationWrapper.
	 */
	protected List<Object> collectSelectedAnnotations() { 
		List<Object> selected = new ArrayList<Object>();

		for (AnnotationWrapper component : viewer.getSidebar().getAnnotations()) {
	    	if (component instanceof AnnotationWrapper) selected.add(component);
	    }
	    
	    return selected;
	}
	
	 /**
	  * Collect supported keys from selected objects into a vector
	  */
    protected void collectProperties(Vector<StrokeStyle.PropertyKey> availableTools, Hashtable<Object, Object> propertyValues, List<Object> selected) {
    	// The property keys come from the first selection only, cast to AbstractWidget.
    	// mergeProperties then fills propertyValues from the whole sidebar selection. In those
    	// values, applyToolbarState treats Boolean.FALSE as differing values across the selection.
    	if (selected.get(0) instanceof AnnotationWrapper) {
    		availableTools.addAll(((AbstractWidget)selected.get(0)).getAnnotation().getPropertyKeys());
    		AnnotationMerger.mergeProperties(availableTools, propertyValues, viewer.getSidebar().getAnnotations(), viewer, false);
    	}
	}
    
    /**
     * Updates the toolbar controls from the merged properties of the selection.
     **/
	private void applyToolbarState(Hashtable<Object, Object> propertyValues,
			Vector<StrokeStyle.PropertyKey> availableTools, List<Object> selected) {
		// A control is enabled and shown when its key is available and its feature flag is on.
		// Otherwise its visibility follows the flag alone and it is disabled. Boolean.FALSE values
		// show the mixed state (drawn selected, or reset), and Boolean.TRUE for a color sets no
		// color. showDrawing and showText decide whether the popup windows stay visible.
		boolean onlyWidgets = StringUtil.toBoolean(propertyValues.get("AllWidgets"), false); //$NON-NLS-1$
		boolean showDrawing = false;
		boolean showText = false;
		
	    if (availableTools.contains(StrokeStyle.colorKey) && FeatureFlags.isColorButtonVisible()) {
			showDrawing = true;
			getInnerColorButton().setEnabled(true);
			getInnerColorButton().setVisible(true);
			if (propertyValues.get(StrokeStyle.colorKey) != Boolean.FALSE) {
				Object value = propertyValues.get(StrokeStyle.colorKey);
				((ColorButton) getInnerColorButton()).setColor(value == Boolean.TRUE ? null : (Color) value);
				((ColorButton) getInnerColorButton()).setDrawnSelected(false);
			} else {
				((ColorButton) getInnerColorButton()).setDrawnSelected(true);
			}
		} else {
			getInnerColorButton().setVisible(FeatureFlags.isColorButtonVisible());
			getInnerColorButton().setEnabled(false);
		}

		if (availableTools.contains(StrokeStyle.textColorKey) && FeatureFlags.isTextColorVisible()) {
			showText = true;
			getTextColorButton().setEnabled(true);
			getTextColorButton().setVisible(true);
			if (propertyValues.get(StrokeStyle.textColorKey) != Boolean.FALSE) {
				getTextColorButton().setColor((Color) propertyValues.get(StrokeStyle.textColorKey));
				getTextColorButton().setDrawnSelected(false);
			} else {
				getTextColorButton().setDrawnSelected(true);
			}
		} else {					
			getTextColorButton().setVisible(FeatureFlags.isTextColorVisible());
			getTextColorButton().setEnabled(false);
		}

		if (availableTools.contains(StrokeStyle.lineWidthKey) && FeatureFlags.isLineWidthVisible()) {
			showDrawing = true;
			getWidthSpinner().setEnabled(true);
			getWidthSpinner().setVisible(true);
			if (propertyValues.get(StrokeStyle.lineWidthKey) != Boolean.FALSE) {
				((ComboIconButton) getWidthSpinner()).assignValue( (Double) propertyValues.get(StrokeStyle.lineWidthKey));
			} else {
				((ComboIconButton) getWidthSpinner()).resetValue();
			}
		} else {			
			getWidthSpinner().setVisible(FeatureFlags.isLineWidthVisible());
			getWidthSpinner().setEnabled(false);
		}

		if (availableTools.contains(StrokeStyle.internalColorKey) && FeatureFlags.isFillColorVisible()) {
			showDrawing = true;
			getOuterColorButton().setEnabled(true);
			getOuterColorButton().setVisible(true);
			if (propertyValues.get(StrokeStyle.internalColorKey) != Boolean.FALSE) {
				Object value = propertyValues.get(StrokeStyle.internalColorKey);
				((ColorButton) getOuterColorButton()).setColor(value == Boolean.TRUE ? null : (Color) value);
				((ColorButton) getOuterColorButton()).setDrawnSelected(false);
			} else {
				((ColorButton) getOuterColorButton()).setDrawnSelected(true);
			}
			
		} else {				
			getOuterColorButton().setVisible(FeatureFlags.isFillColorVisible());
			getOuterColorButton().setEnabled(false);
		}

		if (availableTools.contains(StrokeStyle.opacityKey) && FeatureFlags.isTransparencyVisible()) {
			showDrawing = true;
			getTransparencySpinner().setEnabled(true);
			getTransparencySpinner().setVisible(true);
			// Opacity maps to a transparency percentage: 0.25 gives 100 - 25 = 75.
			if (propertyValues.get(StrokeStyle.opacityKey) != Boolean.FALSE) {
				((ComboIconButton) getTransparencySpinner())
				.assignValue(Math.round(100 - ((Number) propertyValues.get(StrokeStyle.opacityKey)).floatValue() * 100));
			} else {
				((ComboIconButton) getTransparencySpinner()).resetValue();
			}
		} else {					
			getTransparencySpinner().setVisible(FeatureFlags.isTransparencyVisible());
			getTransparencySpinner().setEnabled(false);
		}

		if (availableTools.contains(StrokeStyle.fontKey)) {
			
			// For a selection of widgets only, the widget font list is reloaded. It uses the flags
			// 5, or 5 | 2 = 7 when the viewer has a document.
			if (onlyWidgets) {
				//reload the font list for the current document
				try {
					// font list flags
					int options = 5;
					ProcessDocument doc = null;
					if (this.viewer != null && viewer.getDocument() != null) {
						doc = (ProcessDocument) viewer.getDocument();
						options = options | 2;
					}
					textFormatter.reload(options, doc);
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
				getWidgetFontCombo().setEnabled(true);
				getWidgetFontCombo().setVisible(FeatureFlags.isFontVisible());
			} else if (propertyValues.get("ContainsWidgets") != null //$NON-NLS-1$
					&& (Boolean) propertyValues.get("ContainsWidgets")) { //$NON-NLS-1$
				getFontFamilyCombo().setEnabled(false);
				getFontFamilyCombo().setVisible(FeatureFlags.isFontVisible());
			} else {					
				getFontFamilyCombo().setEnabled(true);
				getFontFamilyCombo().setVisible(FeatureFlags.isFontVisible());					
			}
			getFontSizeCombo().setEnabled(true);
			getFontSizeCombo().setVisible(FeatureFlags.isFontSizeVisible());

			List<AnnotationEditor> selectedComponents = new ArrayList<AnnotationEditor>();
			for (Object target : selected) {
				if (target instanceof AnnotationEditor) {
					selectedComponents.add((AnnotationEditor) target);
				} else {
					DebugLog.devPrint("AnnotPropertiesToolbarManager.updateToolbars - IXfaComponent expected");
				}					
			}

			updateToolbarsFor(selectedComponents, onlyWidgets);
		} else {				
			getWidgetFontCombo().setVisible(FeatureFlags.isFontVisible());
			getFontFamilyCombo().setVisible(FeatureFlags.isFontVisible());
			getFontSizeCombo().setVisible(FeatureFlags.isFontSizeVisible());
			getWidgetFontCombo().setEnabled(false);
			getFontFamilyCombo().setEnabled(false);
			getFontSizeCombo().setEnabled(false);
		}
		getBoldButton().setEnabled(availableTools.contains(StrokeStyle.boldKey));
		getBoldButton().setVisible(FeatureFlags.isBoldVisible());
		getItalicButton().setEnabled(availableTools.contains(StrokeStyle.italicKey));
		getItalicButton().setVisible(FeatureFlags.isItalicVisible());
		getUnderlineButton().setEnabled(availableTools.contains(StrokeStyle.underlineKey));	
		getUnderlineButton().setVisible(FeatureFlags.isUnderlineVisible());
		getStrikethroughButton().setEnabled(availableTools.contains(StrokeStyle.strikethroughKey));	
		getStrikethroughButton().setVisible(FeatureFlags.isStrikethroughVisible());
		getAlignmentSlider().setEnabled(availableTools.contains(StrokeStyle.alignHorizontalKey));
		getAlignmentSlider().setVisible(FeatureFlags.isAlignmentVisible());
		
		// Text controls made visible by their flags alone, even if disabled, keep the text popup
		// open.
		showText = showText ||  getFontFamilyCombo().isVisible() || getFontSizeCombo().isVisible()
				|| getBoldButton().isVisible() || getItalicButton().isVisible() || getUnderlineButton().isVisible()
				|| getStrikethroughButton().isVisible() || getAlignmentSlider().isVisible();
		
		// Repacks before showing or hiding, since control visibility may have changed the window's
		// size.
		if (getAnnotationToolbar().isPropertiesShown()) {
			Window window = SwingUtilities.windowForComponent(getAnnotationToolbar().getFillColorButton());
			if (window != null) {
				window.pack();
				window.setVisible(showDrawing);
			}
		}
		if (getTextToolbar().isPopupOpen()) {
			Window window = SwingUtilities.windowForComponent(getTextToolbar().createTextColorButton());
			if (window != null) {
				window.pack();
				window.setVisible(showText);
			}
		}
		
		getAnnotationToolbar().repaint();
		getTextToolbar().repaint();
	}
	
	/**
	 * A single autosize editor returns at once, because its caret listener drives the toolbar.
	 * Otherwise the differences across the selection and the attributes of the first editor's
	 * first character go to every listener.
	 */
	protected void updateToolbarsFor(List<AnnotationEditor> selectedComponents, boolean widget) { 
		if (selectedComponents.size() > 0) {
			FormTextEditor textEditor = selectedComponents.get(0).getTextEditor();
			
			if (selectedComponents.size() == 1 && textEditor.isAutoSize()) {
				return;
			}
			
			Vector<Object> differences = AnnotationMerger.collectSelectionDifferences(selectedComponents);
			
			XfaFontDocument doc = (XfaFontDocument) textEditor.getDocument();
			Element cE = doc.getCharacterElement(textEditor.getDocument().getStartPosition().getOffset());
			AttributeSet as = cE.getAttributes();
			
			for(int i = 0; i < listeners.size(); i++) {
				listeners.get(i).applyAttributes(differences, as, doc, widget);
			}
		} else {
			DebugLog.devPrint("AnnotPropertiesToolbarManager.xfaComponentsToToolbar selectedComponents.size == 0");
		}
	}

	/**
	 * Applies the color of the given button to the selected annotations.
	 */
	private void applyColorChange(ColorButton source) {
		
		// Edits are built from the last selected annotation back to the first. The stroke button
		// (getInnerColorButton) writes OuterColor, and a non-null stroke on an annotation with
		// border width 0 also sets Width to 1.0. The fill button writes InnerColor. The text color
		// button edits only FieldWidget annotations. Each annotation whose current color differs
		// from the button's gets an edit.
		if (!enabled) {
			return;
		}
		
		if (viewer.getSidebar().getAnnotations().size() == 0)  {
			return;
		}
		
		Vector<com.solvalio.rb.command.Annotation> undos = new Vector<com.solvalio.rb.command.Annotation>();
		
		AnnotationWrapper wrapper;
		for (int i = viewer.getSidebar().getAnnotations().size() - 1; i >= 0; --i) {					
			wrapper = viewer.getSidebar().getAnnotations().get(i);

			if (source == getInnerColorButton()) {
				if (!StringUtil.equalColors(source.getColor(), ((PdfAnnotation) wrapper.getAnnotation()).getOuterColor())) {
					Map<String, Object> props = new HashMap<String, Object>();
					props.put("OuterColor", ((ColorButton) getInnerColorButton()).getColor()); //$NON-NLS-1$
					if (((ColorButton) getInnerColorButton()).getColor() != null && ((PdfAnnotation) wrapper.getAnnotation()).getBorderWidth() == 0) {
						props.put("Width", 1.0); //$NON-NLS-1$
					}
					
					undos.add(new AnnotationPropertyEdit((PdfAnnotation) wrapper.getAnnotation(), viewer, wrapper.getPageIndex(), true, props));
				}
			} else if (source == getOuterColorButton()) { //fill
				if (!StringUtil.equalColors(source.getColor(), wrapper.getAnnotation() instanceof FieldWidget ? 
						((FieldWidget) wrapper.getAnnotation()).getInnerColor() : ((PdfAnnotation) wrapper.getAnnotation()).getInnerColor())) {
					Map<String, Object> props = new HashMap<String, Object>();
					props.put("InnerColor", ((ColorButton) getOuterColorButton()).getColor()); //$NON-NLS-1$
					
					undos.add(new AnnotationPropertyEdit((PdfAnnotation) wrapper.getAnnotation(), viewer, wrapper.getPageIndex(), true, props));
				}
			} else if (source == getTextColorButton()) {
				if (wrapper.getAnnotation() instanceof FieldWidget &&
						!StringUtil.equalColors(source.getColor(), ((PdfAnnotation) wrapper.getAnnotation()).getTextColor())) {
					Map<String, Object> props = new HashMap<String, Object>();
					props.put("TextColor", getTextColorButton().getColor()); //$NON-NLS-1$
					
					undos.add(new AnnotationPropertyEdit((PdfAnnotation) wrapper.getAnnotation(), viewer, wrapper.getPageIndex(), true, props));
				}
			}
		} 

		if (undos.size() > 0) 	{
			setControlEventsEnabled(false);
			
			AnnotationList edit = new AnnotationList(undos);
			try {
				// The edit runs before it is recorded, so a PDFException leaves nothing on the
				// undo stack.
				edit.execute();
				viewer.getUndoManager().record(edit);
			} catch (PDFException e) {				
				e.printStackTrace();
			}
			setControlEventsEnabled(true);
		}				
	}
	
	/**
	 * Spinner changes become property edits for every selected annotation whose value differs. The
	 * transparency spinner's percentage is turned back into an opacity: 75 gives (100 - 75) / 100
	 * = 0.25.
	 */
	private void applyAnnotationChange(ActionEvent e) {
		
		if (!enabled) {
			return;
		}
		
		if (viewer.getSidebar().getAnnotations().size() == 0)  {
			return;
		}

		Vector<com.solvalio.rb.command.Annotation> undos = new Vector<com.solvalio.rb.command.Annotation>();
		
		AnnotationWrapper wrapper;
		for (int i = viewer.getSidebar().getAnnotations().size() - 1; i >= 0; --i) {		
			wrapper = viewer.getSidebar().getAnnotations().get(i);
		
			if (e.getSource() == getWidthSpinner()) {
				double width = ((PdfAnnotation) wrapper.getAnnotation()).getBorderWidth();
				if (StringUtil.toDouble(((ComboIconButton)getWidthSpinner()).getValue()) != width) {
					Map<String, Object> props = new HashMap<String, Object>();
					props.put("Width", (double) StringUtil.toFloat(((ComboIconButton)getWidthSpinner()).getValue())); //$NON-NLS-1$
					
					undos.add(new AnnotationPropertyEdit((PdfAnnotation) wrapper.getAnnotation(), viewer, wrapper.getPageIndex(), true, props));
				}
			} else if (e.getSource() == getTransparencySpinner()) {
				float transp = (float) ((PdfAnnotation) wrapper.getAnnotation()).getBorderLineWidth();
				float newTransp = (100 - StringUtil.toFloat((((ComboIconButton)getTransparencySpinner()).getValue()))) / 100;
				if (transp != newTransp) {
					Map<String, Object> props = new HashMap<String, Object>();
					props.put("Transparency", newTransp); //$NON-NLS-1$
					
					undos.add(new AnnotationPropertyEdit((PdfAnnotation) wrapper.getAnnotation(), viewer, wrapper.getPageIndex(), true, props));
				}
			} else if (e.getSource() == getAlignmentSlider() && (StringUtil.toInt(getAlignmentSlider().getValue()) != ((PdfAnnotation) wrapper.getAnnotation()).getHorizontalAlign())) {
				Map<String, Object> props = new HashMap<String, Object>();
				props.put("AlignHoriz", getAlignmentSlider().getValue()); //$NON-NLS-1$
				
				undos.add(new AnnotationPropertyEdit((PdfAnnotation) wrapper.getAnnotation(), viewer, wrapper.getPageIndex(), true, props));
			}
		}
		
		// The edits run and are then recorded with control events off; on a PDFException nothing
		// is recorded.
		if (undos.size() > 0) 	{
			setControlEventsEnabled(false);
			
			AnnotationList edit = new AnnotationList(undos);
			try {
				edit.execute();
				viewer.getUndoManager().record(edit);
			} catch (PDFException e1) {
				e1.printStackTrace();
			}
			
			setControlEventsEnabled(true);
		}
	}
	
	/**
	 * Only the first selected annotation is compared; when it matches, a forced refresh runs. A
	 * first selection whose editor is a TextAnnotationEditor has its bounds updated in every case.
	 */
	private void onAnnotationChanged(NotesViewer viewer, Annotation a) {
		if (this.viewer.getSidebar().getAnnotations().size() == 0)  {
			return;
		}
		
		AnnotationWrapper com = this.viewer.getSidebar().getAnnotations().get(0);
		if (a == com.getAnnotation()) {
			applySelection(true);
		}
		
		// make sure the note gets refreshed
		if (com instanceof AnnotationEditor && ((AnnotationEditor) com).getTextEditor() instanceof TextAnnotationEditor) {
			((TextAnnotationEditor) ((AnnotationEditor) com).getTextEditor()).updateBounds();
		}
	}

	/**
	 * The toolbar's stroke color button. applyColorChange writes its color to the OuterColor
	 * property, while getOuterColorButton returns the fill button, which writes InnerColor.
	 */
	protected JButton getInnerColorButton() {
		return getAnnotationToolbar().getColorButton();
	}
	
	protected JButton getOuterColorButton() {
		return getAnnotationToolbar().getFillColorButton();
	}

	protected ColorButton getTextColorButton() {
		return (ColorButton) getTextToolbar().createTextColorButton();
	}
	
	protected AbstractButton getWidthSpinner() {
		return getAnnotationToolbar().getLineWidthButton();
	}
	
	protected AbstractButton getTransparencySpinner() {
		return getAnnotationToolbar().getTransparencyButton();
	}
	
	/**
	 * The toolbar's color chooser cast to GroupedComboBox; it is the same combo that textFormatter
	 * was built with.
	 */
	protected GroupedComboBox getWidgetFontCombo() {
		return (GroupedComboBox) getTextToolbar().getColorChooser();
	}
	
	protected JToggleButton getBoldButton() {
		return getTextToolbar().createBoldButton();
	}
	
	protected JToggleButton getItalicButton() {
		return getTextToolbar().createItalicButton();
	}
	
	protected JToggleButton getUnderlineButton() {
		return getTextToolbar().createUnderlineButton();
	}
	
	protected JToggleButton getStrikethroughButton() {
		return getTextToolbar().createStrikeButton();
	}
	
	protected ComboIconButton getAlignmentSlider() {
		return (ComboIconButton) getTextToolbar().createAlignButton();
	}	
	
	protected JComboBox getFontFamilyCombo() {
		return getTextToolbar().createFontCombo();
	}
	
	/**
	 * Public, unlike the other control getters.
	 */
	public JComboBox getFontSizeCombo() {
		return getTextToolbar().createSizeCombo();
	}

}
