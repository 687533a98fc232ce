/*
 * Acts as an abstract controller for an annotation properties dialog: it fills an
 * AnnotationPropertiesDialog4 panel from one PdfAnnotation and collects the user's edits as a map
 * of only the changed properties. Callers must set the panel, annotation and viewer before loading
 * or enabling controls, because every method reads those three fields. loadFromAnnotation copies
 * values into the panel and builds the layer list, and updateEnabledState and LockedStateListener
 * gate the controls on the lock box and on document permissions. For text annotations,
 * loadTextStyle and collectTextStyleChanges form a round trip: mixed values across several editors
 * are shown as empty or crossed controls, and such controls are read back as "leave unchanged".
 * This class does not define actionPerformed, so concrete subclasses handle the Ok and Cancel
 * commands.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.PolyLineAnnotation;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.annotation.XfaFontDocument;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.editing.TextAnnotationEditor;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

public abstract class AnnotationDialog implements ActionListener {
	private AnnotationPropertiesDialog4 panel;
	private PdfAnnotation annotation;
	/**
	 * Set by LockedStateListener on every toggle of the lock box and never reset in this class.
	 */
	protected boolean lockChanged = false;
	private PdfViewerPanel document;

	protected static final String cancelCommand = "Cancel"; //$NON-NLS-1$
	protected static final String okCommand = "Ok"; //$NON-NLS-1$

	protected static final String noChangeLabel = Messages.Localizer.getString("NoChange"); //$NON-NLS-1$
	/**
	 * Shown as the combo entry meaning "no layer", built from the translated "Layer" and "None"
	 * joined by a hyphen.
	 */
	protected static final String noLayerLabel = NoteLabels.translator.getString("Layer") + "-" + Messages.Localizer.getString("None"); //$NON-NLS-2$ //$NON-NLS-3$

	public void setControlsEnabled(boolean enabled) {
		// The comment area needs more than the other controls: it also stays disabled when the
		// contents are locked or the annotation is a dimension.
		panel.getCommentArea().setEnabled(enabled && !isReadOnly() && !isLockedAnnotation());
		panel.getHiddenNoteField().setEnabled(enabled);
		panel.getAuthorField().setEnabled(enabled);
		panel.getSubjectField().setEnabled(enabled);
		panel.getZoomSpinner().setEnabled(enabled);
	}

	public boolean isReadOnly() {
		return getAnnotation().isLockedContents();
	}

	/**
	 * Only polyline annotations and file comments flagged as dimensions count as locked here;
	 * every other annotation type gives false.
	 */
	public boolean isLockedAnnotation() {
		if (annotation instanceof PolyLineAnnotation)
			return ((PolyLineAnnotation) annotation).isDimension();
		else if (annotation instanceof FileComment)
			return ((FileComment) annotation).isDimension();
		
		return false;
	}

	/**
	 * Adds an entry only when a panel value differs from the annotation, so an untouched dialog
	 * contributes nothing for these four keys.
	 */
	protected void collectChangedProperties(Map<String, Object> newVals) {
		if (annotation.isLocked() != panel.getLockedBox().isSelected()) {
			newVals.put("Locked", panel.getLockedBox().isSelected());
		}
		if (!StringUtil.isEqual(getAnnotation().getCreator(), getPanel().getAuthorField().getText())) {
			newVals.put("Creator", getPanel().getAuthorField().getText());
		}
		if (!StringUtil.isEqual(getAnnotation().getNoteText(), getPanel().getSubjectField().getText())) {
			newVals.put("Subject", getPanel().getSubjectField().getText());
		}
		// The spinner holds a transparency percentage that is turned into opacity; for example, a
		// spinner value of 25 gives (100 - 25) / 100 = 0.75, which is compared with the constant
		// opacity and stored under "Transparency".
		if (getAnnotation().getConstantOpacity() != (100 - StringUtil.toFloat(getPanel().getZoomSpinner().getValue())) / 100) {
			newVals.put("Transparency", (100 - StringUtil.toFloat(getPanel().getZoomSpinner().getValue())) / 100);
		}
	}

	protected void loadFromAnnotation() {
		PdfAnnotation anno = annotation;
		panel.getAuthorField().setText(anno.getCreator());
		panel.getSubjectField().setText(anno.getNoteText());

		panel.setHistory(anno);
		panel.setDate(anno.getLastModifiedDate());

		// populate a creation date field if the annotation is a singleton
		if (anno.isSingleton() && anno.getCreationTime() != null) {
			panel.getCreationDateValueLabel().setText(PdfAnnotation.dateFormat.format(anno.getCreationTime()));
			panel.getCreationDateLabel().setVisible(true);
			panel.getCreationDateValueLabel().setVisible(true);
		} else {
			panel.getCreationDateValueLabel().setText(null);
			panel.getCreationDateLabel().setVisible(false);
			panel.getCreationDateValueLabel().setVisible(false);
		}

		panel.getLockedBox().setSelected(anno.isLocked());

		// Runs last so the layer combo reflects the same annotation whose fields were just loaded.
		populateLayerList();
	}

	/**
	 * Fills the layer combo from the viewer's document and preselects the annotation's layer, or
	 * hides the combo and its label when the document has no layers.
	 */
	private void populateLayerList() {
		Vector<Object> comboList = new Vector<Object>();

		for (int i = 0; i < ((ProcessDocument) document.getDocument()).getLayerCount(); i++) {
			comboList.add(((ProcessDocument) document.getDocument()).getLayer(i));
		}

		if (comboList.size() > 0) {
			// The "no layer" entry is placed ahead of the document's layers.
			comboList.add(0, noLayerLabel);
			Object selectedLayer = null;
			LayerVisibilityChange layerContainer = annotation.getLayer();
			if (layerContainer == null) {
				selectedLayer = noLayerLabel;
			} else {
				Layer singleLayer = layerContainer.getSingleLayer();
				if (singleLayer != null) {
					selectedLayer = singleLayer;
				} else {
					// An annotation whose layer container has no single layer gets an extra first
					// entry; for example, with three document layers the list becomes NoChange,
					// Layer-None and the three layers, and NoChange is selected.
					comboList.add(0, noChangeLabel);
					selectedLayer = noChangeLabel;
				}
			}

			panel.getLayerComboBox().setModel(new DefaultComboBoxModel(comboList));
			panel.getLayerComboBox().setSelectedItem(selectedLayer);
		} else {
			panel.getLayerComboBox().setVisible(false);
			panel.getLayerLabel().setVisible(false);
		}
	}

	protected void updateEnabledState() {
		// The Ok button depends only on the document's annotation permission, while the other
		// controls also require the lock box to be clear and this annotation to be editable.
		panel.getOkButton().setEnabled(PermissionChecks.canModifyAnnots(document.getDocument()));
		setControlsEnabled(!panel.getLockedBox().isSelected() && PermissionChecks.isAnnotationEditable(annotation, document.getDocument()));
	}

	public void setPanel(AnnotationPropertiesDialog4 panel) {
		this.panel = panel;
	}

	public AnnotationPropertiesDialog4 getPanel() {
		return panel;
	}

	public void setAnnotation(PdfAnnotation annotation) {
		this.annotation = annotation;
	}

	public PdfAnnotation getAnnotation() {
		return annotation;
	}

	public void setDocument(PdfViewerPanel document) {
		this.document = document;
	}

	public PdfViewerPanel getDocument() {
		return document;
	}

	/**
	 * The dialog this controller drives (the same one as getPanel).
	 */
	public void setDialog(AnnotationPropertiesDialog4 dialog) {
		setPanel(dialog);
	}

	public AnnotationPropertiesDialog4 getDialog() {
		return getPanel();
	}

	/**
	 * The viewer that shows the annotation (the same one as getDocument).
	 */
	public void setViewer(PdfViewerPanel viewer) {
		setDocument(viewer);
	}

	public PdfViewerPanel getViewer() {
		return getDocument();
	}

	/**
	 * Re-evaluates the controls each time the lock box toggles, so checking it disables editing at
	 * once without reopening the dialog.
	 */
	public class LockedStateListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			lockChanged = true;

			setControlsEnabled(!panel.getLockedBox().isSelected() && canEditAnnotation());
		}
	}

	/**
	 * Both buttons share this object as listener and are told apart by their action commands; each
	 * call adds another set of listeners, so it should run once per panel.
	 */
	protected void addListeners() {
		getPanel().getCancelButton().setActionCommand(cancelCommand);
		getPanel().getCancelButton().addActionListener(this);
		getPanel().getOkButton().setActionCommand(okCommand);
		getPanel().getOkButton().addActionListener(this);
		getPanel().getLockedBox().addItemListener(new LockedStateListener());
	}

	protected boolean canEditAnnotation() {
		return PermissionChecks.isAnnotationEditable(annotation, document.getDocument());
	}

	/**
	 * Looks at the font/style fields of the dialog and adds differences (compared
	 * to the current contents of the editor) to the changed properties map. Also
	 * applies the differences to the edit field.
	 * 
	 * @param newVals map containing changed properties
	 * @param editor editor to inspect for differences
	 */
	void collectTextStyleChanges(Map<String, Object> newVals, TextAnnotationEditor editor) {
		// The attributes of the first character stand for the whole text; the editor's document
		// must be an XfaFontDocument or the cast fails.
		Element elem = ((XfaFontDocument) editor.getDocument()).getCharacterElement(editor.getDocument().getStartPosition().getOffset());

		AttributeSet charProps = elem.getAttributes();

		SimpleAttributeSet styles = new SimpleAttributeSet();
		// A null font selection means mixed fonts, so no font change is recorded.
		String font = (String) ((BaseDialog) getPanel()).getFontCombo().getSelectedItem();
		if (font != null && !StringUtil.isEqual(font, StyleConstants.getFontFamily(charProps))) {
			newVals.put("FontFamily", font);
			StyleConstants.setFontFamily(styles, font);
		}
		boolean bold = ((BaseDialog) getPanel()).getBoldButton().isSelected();
		// A crossed button marks a mixed value, as set by loadTextStyle, and is skipped whatever
		// its selected state.
		if (!((BaseDialog) getPanel()).getBoldButton().isCrossed() && bold != StyleConstants.isBold(charProps)) {
			newVals.put("FontBold", bold);
			StyleConstants.setBold(styles, bold);
		}
		boolean italic = ((BaseDialog) getPanel()).getItalicButton().isSelected();
		if (!((BaseDialog) getPanel()).getItalicButton().isCrossed() && italic != StyleConstants.isItalic(charProps)) {
			newVals.put("FontItalic", italic);
			StyleConstants.setItalic(styles, italic);
		}
		Float size = StringUtil.toFloat(((BaseDialog) getPanel()).getSizeCombo().getSelectedItem());
		// Only a positive size counts, so an empty or mixed size selection leaves the size
		// unchanged.
		if (size > 0 && size.floatValue() != XfaStyleUtil.getFontSize(charProps)) {
			newVals.put("FontSize", size);
			XfaStyleUtil.setFontSize(styles, size);
		}
		boolean underline = ((BaseDialog) getPanel()).getUnderlineButton().isSelected();
		if (!((BaseDialog) getPanel()).getUnderlineButton().isCrossed() && underline != StyleConstants.isUnderline(charProps)) {
			newVals.put("Underline", underline);
			StyleConstants.setUnderline(styles, underline);
		}
		boolean strikethrough = ((BaseDialog) getPanel()).getStrikeButton().isSelected();
		if (!((BaseDialog) getPanel()).getStrikeButton().isCrossed() && strikethrough != StyleConstants.isStrikeThrough(charProps)) {
			newVals.put("Strikethrough", strikethrough);
			StyleConstants.setStrikeThrough(styles, strikethrough);
		}
		// A drawn-selected color button marks mixed colors and is skipped like a crossed button.
		if (!((BaseDialog) getPanel()).getTextColorButton().isDrawnSelected()
				&& !StringUtil.matches(((BaseDialog) getPanel()).getTextColorButton().getColor(), StyleConstants.getForeground(charProps))) {
			newVals.put("TextColor", ((BaseDialog) getPanel()).getTextColorButton().getColor());
			StyleConstants.setForeground(styles, ((BaseDialog) getPanel()).getTextColorButton().getColor());
		}

		// Alignment is compared only when the panel offers alignment combos.
		if (getPanel() instanceof ComboBoxProvider) {
			Integer hAlign = (Integer) ((ComboBoxProvider) getPanel()).getHorizontalAlignCombo().getSelectedItem();
			if (hAlign != null && StyleConstants.getAlignment(charProps) != hAlign.intValue()) {
				newVals.put("AlignHoriz", hAlign);
				StyleConstants.setAlignment(styles, hAlign);
			}
			Integer vAlign = (Integer) ((ComboBoxProvider) getPanel()).getVerticalAlignCombo().getSelectedItem();
			XfaFontDocument doc = (XfaFontDocument) editor.getDocument();
			Object prop = doc.getProperty("text-valign");
			// Vertical alignment is kept as the document's "text-valign" string and mapped to the
			// combo's index: top or absent is 0, "middle" is 1 and "bottom" is 2.
			int currentAlign = 0;
			if (prop != null) {
				String align = (String) prop;
				if ("middle".equals(align)) {
					currentAlign = 1;
				} else if ("bottom".equals(align)) {
					currentAlign = 2;
				}
			}
			// For example, a combo value of 2 against a stored "middle" gives 1 != 2, so
			// "AlignVert" becomes 2 and the property is rewritten as "bottom"; this is written
			// straight to the document, not into the style set.
			if (vAlign != null && currentAlign != vAlign.intValue()) {
				newVals.put("AlignVert", vAlign);
				String align = "top";
				switch (vAlign.intValue()) {
				case 1:
					align = "middle";
					break;
				case 2:
					align = "bottom";
					break;
				}
				doc.putProperty("text-valign", align);
			}
		}

		// The collected styles hold only the changed attributes, so applying them leaves every
		// other formatting attribute of the text as it is.
		applyAttributes(editor, styles);
	}

	/**
	 * Applies the styles to the selection, or to the whole document when nothing or everything is
	 * selected; for example, with a length of 10 and a selection from 2 to 5, only characters 2 to
	 * 4 change and paragraph attributes stay untouched.
	 */
	protected final void applyAttributes(TextAnnotationEditor editor, AttributeSet charStyles) {
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		StyledDocument doc = (StyledDocument) editor.getDocument();
		// Paragraph attributes, which include horizontal alignment, are set only in the
		// whole-document case.
		if (start == end || doc.getLength() == end - start) {
			start = doc.getStartPosition().getOffset();
			end = doc.getEndPosition().getOffset();
			doc.setParagraphAttributes(start, end - start, charStyles, false);
		}
		// The input attributes are updated after this step so that text typed afterwards uses the
		// new styles too.
		if (start != end) {
			doc.setCharacterAttributes(start, end - start, charStyles, false);
		}
		((StyledEditorKit) editor.getEditorKit()).getInputAttributes().addAttributes(charStyles);
	}

	/**
	 * Loads the style controls from the first editor's text and marks any property listed as
	 * differing across the editors as mixed; the vector must not be empty because element 0 is
	 * read.
	 */
	void loadTextStyle(Vector<AnnotationEditor> appEditors) {
		// Holds the property keys whose values differ between the given editors.
		Vector styleKeys = AnnotationMerger.collectSelectionDifferences(appEditors);

		FormTextEditor textEditor = appEditors.get(0).getTextEditor();
		
		AttributeSet charProps = ((XfaFontDocument) textEditor.getDocument())
				.getCharacterElement(textEditor.getDocument()
				.getStartPosition().getOffset()).getAttributes();

		((BaseDialog) getPanel()).getSizeCombo()
				.setSelectedItem(styleKeys.contains("FontSize") ? null : DecimalFormat.getNumberInstance().format(XfaStyleUtil.getFontSize(charProps)));

		// Each toggle follows the same pattern: a differing key crosses the button, otherwise the
		// button takes the first character's value and is uncrossed.
		if (styleKeys.contains("FontBold")) {
			((BaseDialog) getPanel()).getBoldButton().setCrossed(true);
		} else {
			((BaseDialog) getPanel()).getBoldButton().setSelected(StyleConstants.isBold(charProps));
			((BaseDialog) getPanel()).getBoldButton().setCrossed(false);
		}

		if (styleKeys.contains("FontItalic")) {
			((BaseDialog) getPanel()).getItalicButton().setCrossed(true);
		} else {
			((BaseDialog) getPanel()).getItalicButton().setSelected(StyleConstants.isItalic(charProps));
			((BaseDialog) getPanel()).getItalicButton().setCrossed(false);
		}

		if (styleKeys.contains(StrokeStyle.fontKey)) {
			((BaseDialog) getPanel()).getFontCombo().setSelectedItem(null);
		} else {
			((BaseDialog) getPanel()).getFontCombo().setSelectedItem(StyleConstants.getFontFamily(charProps));
		}

		if (styleKeys.contains("Underline")) {
			((BaseDialog) getPanel()).getUnderlineButton().setCrossed(true);
		} else {
			((BaseDialog) getPanel()).getUnderlineButton().setSelected(StyleConstants.isUnderline(charProps));
			((BaseDialog) getPanel()).getUnderlineButton().setCrossed(false);
		}

		if (styleKeys.contains("Strikethrough")) {
			((BaseDialog) getPanel()).getStrikeButton().setCrossed(true);
		} else {
			((BaseDialog) getPanel()).getStrikeButton().setSelected(StyleConstants.isStrikeThrough(charProps));
			((BaseDialog) getPanel()).getStrikeButton().setCrossed(false);
		}

		if (styleKeys.contains(StrokeStyle.textColorKey)) {
			((BaseDialog) getPanel()).getTextColorButton().setDrawnSelected(true);
		} else {
			((BaseDialog) getPanel()).getTextColorButton().setColor(StyleConstants.getForeground(charProps));
			((BaseDialog) getPanel()).getTextColorButton().setDrawnSelected(false);
		}

		if (getPanel() instanceof ComboBoxProvider) {
			if (styleKeys.contains(StrokeStyle.alignHorizontalKey)) {
				((ComboBoxProvider) getPanel()).getHorizontalAlignCombo().setSelectedItem(null);
			} else {
				((ComboBoxProvider) getPanel()).getHorizontalAlignCombo().setSelectedItem(StyleConstants.getAlignment(charProps));
			}

			if (styleKeys.contains(StrokeStyle.alignVerticalKey)) {
				((ComboBoxProvider) getPanel()).getVerticalAlignCombo().setSelectedItem(null);
			} else {
				// Reverses the mapping used when collecting: "middle" selects 1 and "bottom"
				// selects 2.
				Object o = ((XfaFontDocument) textEditor.getDocument()).getProperty("text-valign");
				boolean foundProperty = false;
				if (o != null && o instanceof String) {
					String align = (String) o;
					if (!align.isEmpty()) {
						if (align.equals("middle")) { //$NON-NLS-1$
							((ComboBoxProvider) getPanel()).getVerticalAlignCombo().setSelectedItem(1);
							foundProperty = true;
						} else if (align.equals("bottom")) { //$NON-NLS-1$
							((ComboBoxProvider) getPanel()).getVerticalAlignCombo().setSelectedItem(2);
							foundProperty = true;
						}
					}
				}
				// A missing, non-string, empty or unknown value falls back to 0, the top position.
				if (!foundProperty) {
					((ComboBoxProvider) getPanel()).getVerticalAlignCombo().setSelectedItem(0);
				}
			}
		}
	}

}
