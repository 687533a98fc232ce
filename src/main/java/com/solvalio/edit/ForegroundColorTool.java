/*
 * Adds page-content items to the annotation properties toolbar, merges their font and color
 * properties with those of other selected annotations, and applies a chosen text color. One
 * listener, registered on the form that EditorUtils.getForm returns for the viewer, refreshes the
 * toolbars when content changes, and setViewer moves it between forms. The form's selected items
 * and annotations are appended to what the base class collects, so the merge and the color code
 * both see them. The color option is created once, and its gridChanged either recolors rich-text
 * content with its own undo entry or passes the change to the base class.
 */
package com.solvalio.edit;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.editing.ColorButton;
import com.solvalio.editing.GridListener;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.annotation.ui.AnnotPropertiesToolbarManager;
import com.solvalio.n.undo.RepaintCommand;
import com.solvalio.bookmarks.ui.AnnotationBox;
import com.solvalio.bookmarks.ui.PageEditor;
import com.solvalio.bookmarks.ui.RichTextView;
import com.solvalio.r.undo.ResourceReleaseCommand;
import com.solvalio.editor.ContentEditor;
import com.solvalio.editor.EditorUtils;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.AbstractPaintEditor;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.annotation.StrokeStyle.PropertyKey;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.command.AnnotationList;
import com.solvalio.rb.command.Annotation;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ForegroundColorTool extends AnnotPropertiesToolbarManager {
	private ForegroundColorOption foregroundItem;

	/**
	 * The same instance is added and removed, so setViewer can detach it from the old form; a
	 * cleared selection passes a null vector to handleRemovedComponents.
	 */
	private ContentListener contentListener = new ContentListener() {
		@Override
		public void onContentChanged() {
			refreshToolbars();
		}

		@Override
		public void onSelectionCleared() {
			handleRemovedComponents((Vector)null);
		}
	};
	

	
	public ForegroundColorTool(ContentEditor viewer) {
		super(viewer);

	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		// Runs after the base listeners are set up, hooking the form of the current viewer.
		EditorUtils.getForm((ContentEditor)viewer).addStateListener(contentListener);
	}
	
	@Override
	public void setViewer(NotesViewer viewer) {
		// The order matters: this.viewer still points at the old viewer here, so the listener is
		// removed from the old form before super replaces the field and then added to the new
		// form.
		EditorUtils.getForm((ContentEditor)this.viewer).removeStateListener(contentListener);
		super.setViewer(viewer);
		EditorUtils.getForm((ContentEditor)this.viewer).addStateListener(contentListener);
		refreshToolbars();
	}
	

	@Override
	protected List<Object> collectSelectedAnnotations() {
		List<Object> selected = super.collectSelectedAnnotations();	
		// Appends to the list that super returned, so base selections come first, followed by the
		// form's selected items.
		selected.addAll(EditorUtils.getForm((ContentEditor)this.viewer).getSelectedItems());
		return selected;
	}
	
	@Override
	protected List<AnnotationEditor> getCaretAnnotations() {
		List<AnnotationEditor> caretedEd = super.getCaretAnnotations();
		caretedEd.addAll(EditorUtils.getForm((ContentEditor)this.viewer).getSelectedAnnotations());
		return caretedEd;
	}
	

	
	@Override
	protected void collectProperties(Vector<PropertyKey> properties, Hashtable<Object, Object> values, List<Object> selected) {
		super.collectProperties(properties, values, selected);
		// Needs at least one selected item, and only the first is checked for being an
		// AnnotationBox.
		Object ai = selected.get(0);
		if (ai instanceof AnnotationBox){
			AbstractRenderObject aro = ((AnnotationBox)ai).getAnnotation();
			List<PropertyKey> aroProps = aro.getSubItems();
			
			// Starts from every sub-item key of the first box; mergeProperties then narrows the
			// set to the keys that all of the form's selected items share.
			properties.addAll(aroProps);
			mergeProperties(properties, values, EditorUtils.getForm((ContentEditor)viewer).getSelectedItems(), viewer);
		} 
	}
	

	
	/**
	 * I provide a method to merge the properties of the PageContent into the provided collections.
	 * @param properties
	 * @param values
	 */
	public static void mergeProperties(Vector<PropertyKey> properties, Hashtable<Object, Object> values, Vector<AnnotationBox>pageContent, PdfViewerPanel ev) {
		// An empty selection returns at once and leaves properties and values unchanged.
		if (pageContent.size() == 0 ) {
			return;
		}
		
		// The first item is the reference for all comparisons, including itself at index 0, which
		// always matches.
		AbstractRenderObject foroCheck = pageContent.get(0).getAnnotation();
		
		boolean uneditable, allWidgets, textColorEqual, sizeEqual, boldEqual, italicEqual, familyEqual, checking;
		checking = textColorEqual = sizeEqual = boldEqual = italicEqual = familyEqual = true;
		// The key narrowing and the uneditable and AllWidgets entries are updated on every pass,
		// even after the font and color checks have stopped.
		for (int i=0; i<pageContent.size(); i++) {
			
			AbstractRenderObject aro = pageContent.get(i).getAnnotation();
			
			//Constrain
			properties.retainAll(aro.getSubItems());
			// Apply the states to the values.
			uneditable = !PermissionChecks.checkChangeDocumentAndText(ev.getDocument(), null);
			
			//Check for mixed Uneditable
			if(!StringUtil.getBooleanOr(values.get("PropUneditable"), false) && uneditable != false) { //$NON-NLS-1$
				values.put("PropUneditable", uneditable); //$NON-NLS-1$
			}
			
			//Check for mixed all widgets
			allWidgets = false;
			if(StringUtil.getBooleanOr(values.get("AllWidgets"), true)) { //$NON-NLS-1$
				values.put("AllWidgets", allWidgets); //$NON-NLS-1$
			}
			
			// Compare the font and color values only while some of them may still match
			if (checking) {
				// Run the rest of the checks if there are things to test
				if (properties.size() > 0 ) {
					// When this key is present, both objects must be AbstractPaintEditor. A shared
					// color is stored from the reference; the first mismatch removes the key, and
					// the check is not run again.
					if (textColorEqual && properties.contains(StrokeStyle.textColorKey)) {
						textColorEqual = StringUtil.sameValue(((AbstractPaintEditor)foroCheck).getStrokeColor(), ((AbstractPaintEditor)aro).getStrokeColor());
						if (!textColorEqual){
							values.remove(StrokeStyle.textColorKey);
						} else {
							values.put(StrokeStyle.textColorKey, ((AbstractPaintEditor)foroCheck).getStrokeColor()); 
						}
					} 
					
					if (properties.contains(StrokeStyle.fontKey)) {
						// When the font key is present, both objects must be TextElement; the
						// family and scaled size of each are wrapped so that family, size, bold
						// and italic can be compared.
						FontFamilyUtil fontTest1 = new FontFamilyUtil(((TextElement)foroCheck).getFont().getFamily(), ((TextElement)foroCheck).getScaledFontSize());
						FontFamilyUtil fontTest2 = new FontFamilyUtil(((TextElement)aro).getFont().getFamily(), ((TextElement)aro).getScaledFontSize());
						
						// Each flag latches: once false, its test is skipped and its entry stays
						// false. Example: with sizes 12, 12 and 14, the first two passes match and
						// the third sets sizeEqual false and FontSize false.
						if(familyEqual) {
							familyEqual = StringUtil.sameValue(FontFamilyUtil.normalizeFamily(fontTest1.getFamily()), FontFamilyUtil.normalizeFamily(fontTest2.getFamily()));
							if (!familyEqual){
								values.put(StrokeStyle.fontKey, false);
							}
						}
						
						if(sizeEqual) {
							sizeEqual = fontTest1.getSize() == fontTest2.getSize();
							if(!sizeEqual) {
								values.put("FontSize", false); //$NON-NLS-1$
							}
						}
						
						if(boldEqual){
							boldEqual = fontTest1.isBold() == fontTest2.isBold();
							if(!boldEqual) {
								values.put("FontBold", false); //$NON-NLS-1$
							}
						}
						
						if(italicEqual){
							italicEqual = fontTest1.isItalic() == fontTest2.isItalic();
							if(!italicEqual) {
								values.put("FontItalic", false); //$NON-NLS-1$
							}
						}
					}
				}
					
				// The loop stops comparing only when all five flags are false; a single match
				// keeps the checks running.
				if (!textColorEqual && !sizeEqual && !boldEqual && !italicEqual && !familyEqual) {
					checking = false;
				}
			}
		}
	}

	@Override
	protected void addFontChange(String fontProp, Object fontVal, AnnotationEditor annotationEditor, List<Annotation> changedAnnotations) {
		// RichTextView editors commit their pending text, collect their operations and apply them
		// into changedAnnotations. A PDFException is logged, not thrown.
		if (annotationEditor instanceof RichTextView){
			annotationEditor.getTextEditor().commitEdit();
			((PageEditor)annotationEditor.getTextEditor()).collectOperations();
			try {
				((PageEditor)annotationEditor.getTextEditor()).applyEdit(changedAnnotations);
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		} else {
			super.addFontChange(fontProp, fontVal, annotationEditor, changedAnnotations);
		}
	}
	
	@Override
	public ColorAction getColorAction() {
		// Created on first request, then the same option is returned every time.
		if (foregroundItem == null) {
			foregroundItem = new ForegroundColorOption("qForeground"); //$NON-NLS-1$
		}
		return foregroundItem;
	}
	
	/**
	 * I implement an item that is used to let the user choose a foreground color for text.
	 */
	public class ForegroundColorOption extends ColorAction implements GridListener {
		/**
		 * The last color picked in the grid; applyStyle and applyStyleToComponent read it, and it
		 * is null until gridChanged runs.
		 */
		private Color foregroundColor;
		
		public ForegroundColorOption(String s) {
			super(s);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
				
		}
		
		@Override
		public void gridChanged(ColorButton palette) {
			// The color is kept before the selection check, so a pick made with nothing selected
			// is still used by later style calls.
			foregroundColor = palette.getColor();
			
			if (!ForegroundColorTool.this.hasSelection()){
				return;
			}
			
			List<AnnotationEditor> eds = getCaretAnnotations();
			// Only an unlocked RichTextView as the first caret editor takes this path; any other
			// case, a locked one included, falls through to super.gridChanged.
			if (eds.size() > 0 && eds.get(0) instanceof RichTextView) {
				if (!eds.get(0).isLocked()) {
					
					Annotation undo = null;

					Vector<Annotation> annotations = new Vector<Annotation>();
					PageView pv = null;
					for (AnnotationEditor editor : eds){
						
						// Each caret editor must be an AnnotationBox; pv ends up as the parent of
						// the last editor whose parent is a PageView.
						AnnotationBox ab = (AnnotationBox)editor;
						if (ab.getParent() instanceof PageView) {
							pv = (PageView)ab.getParent();
						}
						
						for( AbstractRenderObject aro: ab.getAnnotations()){
							AbstractPaintEditor ape = (AbstractPaintEditor)aro;
							// Objects whose stroke color already equals the pick are skipped, so
							// annotations holds only real changes.
							if (foregroundColor != null && !foregroundColor.equals(ape.getStrokeColor())){
								ape.setFillOrStrokeColor(foregroundColor, false, annotations);
								ape.applyStroke(true, annotations);
							}
						}
					}
					
					if (pv != null) {
						// The tiles are refreshed once, after all objects have been recolored.
						pv.refreshTiles();
					}

					// An undo entry is added only if something changed; pv is reread from the
					// first editor's parent, which must be a PageView, and that parent's shown
					// page goes to the release command.
					if (annotations.size() > 0 && eds.size() > 0){
						pv = (PageView)((RichTextView)eds.get(0)).getParent();
						undo = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(annotations), pv), 
								(ContentEditor)viewer,
								(PdfPage) pv.getShownPage());

						undo.setName(NoteLabels.translator.translate("EditContent")); //$NON-NLS-1$
						viewer.getUndoManager().addEdit(undo);
					}
					// Returning here keeps super.gridChanged from applying the color a second
					// time.
					return;
				}
			} 
			
			// Have the parent class handle the changes.
			super.gridChanged(palette);
		}

		@Override
		public void applyStyle(FormTextEditor ftv, ActionEvent ae) {
			SimpleAttributeSet sas = new SimpleAttributeSet();
			// Sets the Swing foreground attribute from the stored color and applies it to the form
			// text editor.
			StyleConstants.setForeground(sas, foregroundColor);
			ftv.applyAttributes(sas);
		}

		@Override
		public void updateControls() {
			
			
		}

		@Override
		public void applyStyleToComponent(AnnotationEditor component, Vector<Annotation> changedAnns, Vector<Object> annotPropsChanged) {
			// Updates when the text color key is among the changed properties or when the
			// component's color is not the same object as the stored color.
			if (annotPropsChanged.contains(StrokeStyle.textColorKey) || component.getColor() != foregroundColor){
				addFontChange("TextColor", foregroundColor, component, changedAnns); //$NON-NLS-1$
			}
		}
	}
}
