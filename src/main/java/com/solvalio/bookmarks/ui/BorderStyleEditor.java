/*
 * Extends the annotation properties dialog with a line-width combo and fill and stroke colour
 * labels for path annotations. It supplies a PathPropertiesPanel as the dialog, which every cast
 * of dialog to that type relies on. populate() adds width presets and labels after the base class
 * loads its values, and applyChanges() writes an edited width before the base class applies the
 * rest and disposes the dialog.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.editing.ColorButton;
import com.solvalio.editor.ContentEditor;
import com.solvalio.jb.f.path.PathElement;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.command.Annotation;

import java.awt.Window;
import java.text.ParseException;
import java.util.Vector;

/**
 * Edits the path/stroke properties of PathElement annotations
 */
public class BorderStyleEditor extends AnnotationDialog {

	/**
	 * Width shared by all annotations as text, or empty when they differ; applyChanges() compares
	 * the combo with it to tell whether the width was edited.
	 */
	private String widthValue;

	public BorderStyleEditor(ContentEditor viewer) {
		super(viewer);
	}

	@Override
	protected void disableControls() {
		// The width combo is disabled as well, since the base method does not know about it.
		super.disableControls();
		((PathPropertiesPanel) dialog).getBorderWidthCombo().setEnabled(false);
	}

	@Override
	protected void createDialog(Window owner) {
		// Must assign dialog, since the base class's ensureDialog() uses it right after this call.
		dialog = new PathPropertiesPanel(owner);
	}

	@Override
	protected void populate() {
		// Runs first, so the base colours and combos are set before the width presets and labels.
		super.populate();
		((PathPropertiesPanel) dialog).getBorderWidthCombo().removeAllItems();
		((PathPropertiesPanel) dialog).getBorderWidthCombo().addItem(TextFontDialog.NUMBER_FORMAT.format(0));
		((PathPropertiesPanel) dialog).getBorderWidthCombo().addItem(TextFontDialog.NUMBER_FORMAT.format(0.2f));
		((PathPropertiesPanel) dialog).getBorderWidthCombo().addItem(TextFontDialog.NUMBER_FORMAT.format(0.5f));
		((PathPropertiesPanel) dialog).getBorderWidthCombo().addItem(TextFontDialog.NUMBER_FORMAT.format(1));
		((PathPropertiesPanel) dialog).getBorderWidthCombo().addItem(TextFontDialog.NUMBER_FORMAT.format(2));
		((PathPropertiesPanel) dialog).getBorderWidthCombo().addItem(TextFontDialog.NUMBER_FORMAT.format(3));
		((PathPropertiesPanel) dialog).getBorderWidthCombo().addItem(TextFontDialog.NUMBER_FORMAT.format(4));

		// The first annotation's width is the reference, and each annotation must be a PathElement
		// for these casts. When the text ends with DECIMAL_ZERO_SUFFIX, its last two characters
		// are dropped.
		PathElement pe = (PathElement) annotations.get(0);
		widthValue = TextFontDialog.NUMBER_FORMAT.format(pe.getLineWidth());
		if (widthValue.endsWith(TextFontDialog.DECIMAL_ZERO_SUFFIX)) {
			widthValue = widthValue.substring(0, widthValue.length() - 2);
		}

		String fillTxt = TextTargetAdapter.describeColor(pe.getState().fillPaint.color);
		boolean fillVaries = false;
		String strokeTxt = TextTargetAdapter.describeColor(pe.getState().strokePaint.color);
		boolean strokeVaries = false;

		for (int i = 1; i < annotations.size(); ++i) {
			pe = (PathElement) annotations.get(i);
			// Once widths differ, widthValue is empty and later annotations are no longer
			// compared.
			if (!StringUtil.isEmpty((Object) widthValue)) {
				String s = String.valueOf(pe.getLineWidth());
				if (s.endsWith(TextFontDialog.DECIMAL_ZERO_SUFFIX)) {
					s = s.substring(0, s.length() - 2);
				}
				if (!s.equals(widthValue)) {
					widthValue = ""; //$NON-NLS-1$
				}
			}

			// Labels are compared as describeColor() text; any difference shows the localized
			// Various instead.
			String t1 = TextTargetAdapter.describeColor(pe.getState().fillPaint.color);
			if (!t1.equals(fillTxt)) {
				fillVaries = true;
			}

			String t2 = TextTargetAdapter.describeColor(pe.getState().strokePaint.color);
			if (!t2.equals(strokeTxt)) {
				strokeVaries = true;
			}
		}

		if (fillVaries) {
			fillTxt = NoteLabels.bundle.getString("Various"); //$NON-NLS-1$
		}

		if (strokeVaries) {
			strokeTxt = NoteLabels.bundle.getString("Various"); //$NON-NLS-1$
		}

		((PathPropertiesPanel) dialog).getFillSwatchLabel().setText(fillTxt);
		((PathPropertiesPanel) dialog).getStrokeSwatchLabel().setText(strokeTxt);
		((PathPropertiesPanel) dialog).getBorderWidthCombo().setSelectedItem(widthValue);
	}

	@Override
	protected void applyChanges(Vector<Annotation> annChanges) {

		String s = widthValue;
		try {
			// On ParseException s keeps widthValue, so the width is left alone.
			s = TextFontDialog.NUMBER_FORMAT.parse(((PathPropertiesPanel) dialog).getBorderWidthCombo().getSelectedItem().toString()).toString();
		} catch (ParseException e) {
		}

		// A value equal to the loaded width becomes null, so an unedited combo adds no width
		// changes.
		if (s.equals(widthValue)) {
			s = null;
		}

		for (int i = 0; i < annotations.size(); ++i) {
			PathElement ppe = (PathElement) annotations.get(i);
			// The width change objects go into the same vector ahead of those the base class
			// appends.
			if (!StringUtil.isEmpty((Object) s)) {
				ppe.setLineWidth(Float.valueOf(s).floatValue(), annChanges);
				modified = true;
			}
		}

		// Must come last, as the base method disposes the dialog.
		super.applyChanges(annChanges);
	}

	@Override
	public void gridChanged(ColorButton cb) {
		// One swatch label, chosen by which colour button fired, gets DeviceRGB with the localized
		// word for Color, then pack() resizes the dialog to the new text.
		String label = "DeviceRGB (" + Messages.Localizer.getString("Color") + ")";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (cb == dialog.getStrokeOptions()) {
			((PathPropertiesPanel) dialog).getFillSwatchLabel().setText(label);
		} else {
			((PathPropertiesPanel) dialog).getStrokeSwatchLabel().setText(label);
		}
		dialog.pack();
	}

}
