/*
 * Shows a Swing properties dialog for one or more paint-editor annotations, loads their current
 * fill, stroke, opacity, blend mode, cap and join into its controls, and writes the edited values
 * back as one undoable change. open() records the annotations and page view, builds the dialog
 * once through the subclass's createDialog(), loads values with loadSingle() or
 * loadCommonValues(), and shows it. Pressing OK runs applyChanges(), which collects change objects
 * into a vector that actionPerformed() wraps into a single undo edit; Cancel only disposes the
 * dialog. The load methods set fillMixed and strokeMixed, which applyChanges() later reads to
 * leave mixed colours untouched.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.editing.ColorButton;
import com.solvalio.editing.GridListener;
import com.solvalio.editor.ContentEditor;
import com.solvalio.editor.EditorUtils;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.AbstractPaintEditor;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ItemVisitor;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.RepaintCommand;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.r.undo.ResourceReleaseCommand;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.command.AnnotationList;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JSpinner.NumberEditor;
import javax.swing.SwingUtilities;

/**
 * Base class for the annotation-properties dialog. Gathers fill-color, stroke-color,
 * fill-opacity and stroke-opacity from the dialog, then applies them to the provided
 * annotations.
 */
public abstract class AnnotationDialog implements ActionListener, GridListener, FocusListener {
	/**
	 * Supplies the owner window, the document for the permission check, the undo manager and the
	 * settings that are marked modified after OK.
	 */
	protected ContentEditor viewer;
	protected ImageSettingsDialog dialog;
	protected List<AbstractPaintEditor> annotations;
	protected ItemVisitor context;
	/**
	 * Page view for the edit; when null, OK records only the plain change list and applyChanges()
	 * skips the tile refresh.
	 */
	protected PageView editSession;
	/**
	 * When true, loadCommonValues() is used even for a single annotation.
	 */
	protected boolean multiple = false;
	/**
	 * Reset by open() and set by applyChanges() whenever a setter is called on an annotation.
	 */
	protected boolean modified;

	// Action commands used for the OK/Cancel buttons
	private static final String OK_COMMAND = "ok";
	private static final String CANCEL_COMMAND = "cancel";

	/**
	 * Set by the load methods when the annotations do not share one fill (or stroke) colour;
	 * applyChanges() then leaves that colour and its on/off state as they are, unless a colour is
	 * chosen with the option unselected.
	 */
	boolean fillMixed = false;
	boolean strokeMixed = false;

	class ColorState {
		Color color;
		boolean cleared = false;
	}

	class FlagState {
		boolean flag;
		boolean cleared = false;
	}

	/**
	 * Creates the dialog for the given owner window.
	 */
	protected abstract void createDialog(Window owner);

	public AnnotationDialog(ContentEditor viewer) {
		this.viewer = viewer;
	}

	/**
	 * Each call resets modified and replaces the list, context, page view and mode before
	 * populating, so one instance can be reopened for different selections. The list must not be
	 * empty, since both load paths read element 0.
	 */
	public void open(List<AbstractPaintEditor> annotations, PageView pageView, boolean multiple, ItemVisitor context) {
		modified = false;
		this.annotations = annotations;
		this.context = context;
		this.editSession = pageView;
		this.multiple = multiple;
		centerDialog(ensureDialog());
		populate();

		// Without change permission the dialog still shows the values, but OK and both colour
		// options are disabled; otherwise they are re-enabled, since an earlier open() may have
		// disabled them on the reused dialog.
		if (!PermissionChecks.checkChangeDocumentAndText(viewer.getDocument(), null)) {
			disableControls();
		} else {
			ensureDialog().getOkButton().setEnabled(true);
			ensureDialog().getStrokeOptions().setEnabled(true);
			ensureDialog().getFillOptions().setEnabled(true);
		}

		ensureDialog().getOkButton().requestFocusInWindow();
		ensureDialog().pack();

		ensureDialog().setVisible(true);
	}

	/**
	 * Subclasses with extra controls extend this to disable them too, as BorderStyleEditor does
	 * for its width combo.
	 */
	protected void disableControls() {
		ensureDialog().getOkButton().setEnabled(false);
		ensureDialog().getStrokeOptions().setEnabled(false);
		ensureDialog().getFillOptions().setEnabled(false);
	}

	/**
	 * Loads the annotation data into the component fields
	 */
	protected void populate() {
		// The single-annotation path is taken only for exactly one annotation with multiple false;
		// otherwise the list is copied into a new Vector and only shared values are shown.
		if (annotations.size() == 1 && !multiple) {
			loadSingle();
		} else {
			List<AbstractPaintEditor> list = new Vector<AbstractPaintEditor>();
			for (AbstractRenderObject a : annotations) {
				list.add((AbstractPaintEditor) a);
			}
			loadCommonValues(list);
		}
	}

	/**
	 * Builds and wires the dialog on first use only, so listeners are registered once;
	 * createDialog() must assign the dialog field, because the lines after it dereference it.
	 */
	private ImageSettingsDialog ensureDialog() {
		if (dialog == null) {
			createDialog(SwingUtilities.windowForComponent(viewer.getRootPane()));

			dialog.pack();

			// Both buttons report to actionPerformed(), which tells them apart by these action
			// commands.
			dialog.getOkButton().setActionCommand(OK_COMMAND);
			dialog.getOkButton().addActionListener(this);
			dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
			dialog.getCancelButton().addActionListener(this);
			// The colour buttons call gridChanged() on this object, and the opacity spinners' text
			// fields call focusGained().
			dialog.getFillOptions().addColorListener(this);
			dialog.getStrokeOptions().addColorListener(this);
			((NumberEditor) dialog.getStrokeOpacitySpinner().getEditor()).getTextField().addFocusListener(this);
			((NumberEditor) dialog.getFillOpacitySpinner().getEditor()).getTextField().addFocusListener(this);
		}

		return dialog;
	}

	/**
	 * This event is triggered when the OK or Cancel button is pushed
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		// OK does not dispose the dialog here; applyChanges() disposes it after writing the
		// values.
		if (arg0.getActionCommand().equals(OK_COMMAND)) {
			Vector<Annotation> vc = new Vector<Annotation>();

			applyChanges(vc);

			// No undo edit is recorded when no change objects were produced, for example when
			// every control matched the annotations' current values.
			if (vc.size() > 0 && annotations.size() > 0) {
				// The edits are wrapped in order: the change list, then a repaint for editSession,
				// then a resource release for the page; without editSession only the change list.
				Annotation annChange = editSession == null ? new AnnotationList(vc) : new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(vc), editSession), viewer,
						(PdfPage) editSession.getShownPage());
				annChange.setName(NoteLabels.bundle.getString("EditContent")); //$NON-NLS-1$
				viewer.getUndoManager().addEdit(annChange);
				// As for an in-place text edit, the page is marked so the edit tool writes it back.
				EditorUtils.getSettings(viewer).setPageModified(true);
			}

		} else if (arg0.getActionCommand().equals(CANCEL_COMMAND)) {
			// Cancel only disposes the dialog; nothing has been written to the annotations.
			dialog.dispose();
		}
	}

	/**
	 * Applies the changes to the annotations
	 */
	protected void applyChanges(Vector<Annotation> annChanges) {
		// Every control is read once before the loop, so the same values apply to each annotation.
		Color fillColor = dialog.getFillOptions().getColor();
		Color strokeColor = dialog.getStrokeOptions().getColor();

		// isNullFill is true only when a colour is set and the fill option is unselected, and is
		// passed to applyFill() as the wanted on/off state. Example: a mixed selection loads a
		// null colour with the option selected, so isNullFill is false, fillAsIs is true and no
		// fill is touched.
		boolean isNullFill = fillColor != null && !dialog.getFillOptions().isSelected();
		boolean isNullStroke = strokeColor != null && !dialog.getStrokeOptions().isSelected();
		boolean fillAsIs = fillMixed && !isNullFill;
		boolean strokeAsIs = strokeMixed && !isNullStroke;
		// A blank field gives -1, meaning leave the alpha alone. Otherwise the spinner holds a
		// transparency percent that is turned back into an opacity percent: a spinner value of 25
		// gives 75, later applied as alpha 0.75.
		int transparency1 = !StringUtil.isEmpty((Object) ((NumberEditor) dialog.getStrokeOpacitySpinner().getEditor()).getTextField().getText())
				? 100 - ((Number) dialog.getStrokeOpacitySpinner().getValue()).intValue() : -1;
		int transparency2 = !StringUtil.isEmpty((Object) ((NumberEditor) dialog.getFillOpacitySpinner().getEditor()).getTextField().getText())
				? 100 - ((Number) dialog.getFillOpacitySpinner().getValue()).intValue() : -1;
		// A combo cleared by loadCommonValues() because values differed gives index -1 or a null
		// item, and the checks below then skip that setting.
		int cap_index = dialog.getCapCombo().getSelectedIndex();
		int join_index = dialog.getJoinCombo().getSelectedIndex();
		String selMode = (String) dialog.getBlendModeCombo().getSelectedItem();

		for (AbstractRenderObject a : annotations) {
			AbstractPaintEditor annot = (AbstractPaintEditor) a;
			if (!fillAsIs) {
				// Colours are compared with equals(), so annotations that already have the colour
				// add no change.
				if (fillColor != null && !fillColor.equals(annot.getFillColor())) {
					annot.setFillOrStrokeColor(fillColor, true, annChanges);

					modified = true;
				}

				if (isNullFill != annot.hasFill()) {
					annot.applyFill(isNullFill, annChanges);
					modified = true;
				}
			}
			if (!strokeAsIs) {
				if (strokeColor != null && !strokeColor.equals(annot.getStrokeColor())) {
					annot.setFillOrStrokeColor(strokeColor, false, annChanges);
					modified = true;
				}

				if (isNullStroke != annot.hasStroke()) {
					annot.applyStroke(isNullStroke, annChanges);
					modified = true;
				}
			}

			// The alpha is written only if the annotation already has a stroke alpha entry or the
			// new value is not 100, so a fully opaque annotation without an entry gets none added.
			// The fill alpha, blend mode, cap and join checks follow the same pattern with
			// defaults 100, Normal and 0.
			if (transparency1 != -1 && (annot.getState().strokeAlpha != null || transparency1 != 100)) {
				annot.setStrokeAlpha(transparency1 / 100f, annChanges);
				modified = true;
			}

			if (transparency2 != -1 && (annot.getState().fillAlpha != null || transparency2 != 100)) {
				annot.setFillAlpha(transparency2 / 100f, annChanges);
				modified = true;
			}

			if (selMode != null && (annot.getState().font != null || !"Normal".equals(selMode))) { //$NON-NLS-1$
				annot.setFontName(selMode, annChanges);
				modified = true;
			}

			if (cap_index != -1 && (annot.getState().fillRenderingIntent != null || cap_index != 0)) {
				annot.setLineCap(cap_index, annChanges);
				modified = true;
			}

			if (join_index != -1 && (annot.getState().strokeRenderingIntent != null || join_index != 0)) {
				annot.setLineJoin(join_index, annChanges);
				modified = true;
			}
		}

		// Tiles are refreshed once after all setters have run, before the dialog closes.
		if (editSession != null) {
			editSession.refreshTiles();
		}
		dialog.dispose();
	}

	/**
	 * Centres the given dialog within the parent window
	 */
	private void centerDialog(JDialog d) {
		// The offsets centre the dialog in its owner: an 800-wide window and a 300-wide dialog
		// give winX 250.
		Window topWindow = SwingUtilities.windowForComponent(viewer.getRootPane());

		final int winX = (topWindow.getWidth() - d.getWidth()) / 2;
		final int winY = (topWindow.getHeight() - d.getHeight()) / 2;

		// When the owner's class name contains that text, the window's screen location is used;
		// otherwise its X and Y, with the result clamped at 0 so the dialog never starts at a
		// negative coordinate.
		if (topWindow.getClass().getName() != null && topWindow.getClass().getName().toLowerCase().indexOf("iexplorer") != -1) {//$NON-NLS-1$
			d.setLocation(topWindow.getLocationOnScreen().x + winX, topWindow.getLocationOnScreen().y + winY);
		} else {
			d.setLocation(Math.max(topWindow.getX() + winX, 0), Math.max(topWindow.getY() + winY, 0));
		}
	}

	/**
	 * Shows the one annotation's own values: options unselected, colours from the annotation or
	 * null when it has no fill or stroke, and defaults where its state has no entry.
	 */
	private void loadSingle() {
		AbstractPaintEditor ppe = annotations.get(0);
		fillMixed = false;
		strokeMixed = false;
		ensureDialog().getFillOptions().setSelected(false);
		ensureDialog().getStrokeOptions().setSelected(false);
		if (ppe.hasFill()) {
			ensureDialog().getFillOptions().setColor(ppe.getFillColor());
		} else {
			ensureDialog().getFillOptions().setColor((Color) null);
		}
		if (ppe.hasStroke()) {
			ensureDialog().getStrokeOptions().setColor(ppe.getStrokeColor());
		} else {
			ensureDialog().getStrokeOptions().setColor((Color) null);
		}

		if (ppe.getState().fillAlpha != null) {
			// The spinner shows 100 minus the alpha percent, truncated by the int cast: alpha 0.75
			// shows 25. No entry shows 0, which applyChanges() turns into 100 and so leaves such
			// an annotation without an entry.
			dialog.getFillOpacitySpinner().setValue((int) (100f - ppe.getState().fillAlpha.getAlpha() * 100f));
		} else {
			dialog.getFillOpacitySpinner().setValue(0);
		}

		if (ppe.getState().strokeAlpha != null) {
			dialog.getStrokeOpacitySpinner().setValue((int) (100f - ppe.getState().strokeAlpha.getAlpha() * 100f));
		} else {
			dialog.getStrokeOpacitySpinner().setValue(0);
		}

		if (ppe.getState().font != null) {
			dialog.getBlendModeCombo().setSelectedItem(ppe.getState().font.getBlendMode());
		} else {
			dialog.getBlendModeCombo().setSelectedItem("Normal"); //$NON-NLS-1$
		}

		// The cap index comes from the state's fillRenderingIntent entry and the join index from
		// strokeRenderingIntent, the same entries applyChanges() checks before calling
		// setLineCap() and setLineJoin().
		if (ppe.getState().fillRenderingIntent != null) {
			dialog.getCapCombo().setSelectedIndex(ppe.getState().fillRenderingIntent);
		} else {
			dialog.getCapCombo().setSelectedIndex(0);
		}

		if (ppe.getState().strokeRenderingIntent != null) {
			dialog.getJoinCombo().setSelectedIndex(ppe.getState().strokeRenderingIntent);
		} else {
			dialog.getJoinCombo().setSelectedIndex(0);
		}

	}

	/**
	 * Loads the values shared by all given annotations into the component fields;
	 * values that differ are left blank
	 */
	private void loadCommonValues(List<AbstractPaintEditor> l) {
		// The first annotation is the reference and each same-flag is cleared when a later one
		// differs; hasFill and hasStroke turn false once any annotation lacks that paint or has
		// another colour.
		AbstractPaintEditor ppe = l.get(0);
		boolean hasFill = ppe.hasFill();
		boolean hasStroke = ppe.hasStroke();

		Color fillColor = ppe.getFillColor();
		Color strokeColor = ppe.getStrokeColor();
		// These defaults stand for a missing state entry, so an annotation without an entry
		// matches one whose entry holds the default.
		float transparency1 = 1;
		boolean sameTransparency1 = true;
		if (ppe.getState().strokeAlpha != null) {
			transparency1 = ppe.getState().strokeAlpha.getAlpha();
		}
		boolean sameTransparency2 = true;
		float transparency2 = 1;

		if (ppe.getState().fillAlpha != null) {
			transparency2 = ppe.getState().fillAlpha.getAlpha();
		}
		String name = "Normal";//$NON-NLS-1$
		boolean sameName = true;
		if (ppe.getState().font != null) {
			name = ppe.getState().font.getBlendMode();
		}

		int cap = 0;
		boolean sameCap = true;
		if (ppe.getState().fillRenderingIntent != null) {
			cap = ppe.getState().fillRenderingIntent;
		}

		int join = 0;
		boolean sameJoin = true;
		if (ppe.getState().strokeRenderingIntent != null) {
			join = ppe.getState().strokeRenderingIntent;
		}

		for (int i = 1; i < l.size(); ++i) {
			AbstractPaintEditor atomic = l.get(i);
			// Example: fills red, red, none give hasFill false, so the fill colour is shown empty
			// and fillMixed is set.
			if (hasFill) {
				if (atomic.hasFill()) {
					if (!atomic.getFillColor().equals(fillColor)) {
						hasFill = false;
					}
				} else {
					hasFill = false;
				}
			}

			if (hasStroke) {
				if (atomic.hasStroke()) {
					if (!atomic.getStrokeColor().equals(strokeColor)) {
						hasStroke = false;
					}
				} else {
					hasStroke = false;
				}
			}

			// An annotation with no alpha entry counts as alpha 1, as for the reference. The
			// name, cap and join checks below use the same defaults.
			if ((atomic.getState().strokeAlpha != null ? atomic.getState().strokeAlpha.getAlpha() : 1) != transparency1) {
				sameTransparency1 = false;
			}

			if ((atomic.getState().fillAlpha != null ? atomic.getState().fillAlpha.getAlpha() : 1) != transparency2) {
				sameTransparency2 = false;
			}

			if (!(atomic.getState().font != null ? atomic.getState().font.getBlendMode() : "Normal").equals(name)) { //$NON-NLS-1$
				sameName = false;
			}

			if ((atomic.getState().fillRenderingIntent != null ? atomic.getState().fillRenderingIntent.intValue() : 0) != cap) {
				sameCap = false;
			}

			if ((atomic.getState().strokeRenderingIntent != null ? atomic.getState().strokeRenderingIntent.intValue() : 0) != join) {
				sameJoin = false;
			}

		}

		// A shared colour is shown with the option unselected; differing ones show a null colour
		// with the option selected, which applyChanges() treats as leave-unchanged while no colour
		// is picked.
		if (hasFill) {
			fillMixed = false;
			ensureDialog().getFillOptions().setSelected(false);
			ensureDialog().getFillOptions().setColor(fillColor);
		} else {
			ensureDialog().getFillOptions().setColor((Color) null);
			ensureDialog().getFillOptions().setSelected(true);
			fillMixed = true;
		}

		if (hasStroke) {
			ensureDialog().getStrokeOptions().setSelected(false);
			ensureDialog().getStrokeOptions().setColor(strokeColor);
			strokeMixed = false;
		} else {
			ensureDialog().getStrokeOptions().setColor((Color) null);
			ensureDialog().getStrokeOptions().setSelected(true);
			strokeMixed = true;
		}

		// Differing opacities put a single space in the field instead of setting a value;
		// applyChanges() skips the alpha only while StringUtil.isEmpty() reports that text as
		// empty.
		if (!sameTransparency2) {
			((NumberEditor) dialog.getFillOpacitySpinner().getEditor()).getTextField().setText(" "); //$NON-NLS-1$
		} else {
			dialog.getFillOpacitySpinner().setValue((int) (100f - transparency2 * 100f));
		}

		if (!sameTransparency1) {
			((NumberEditor) dialog.getStrokeOpacitySpinner().getEditor()).getTextField().setText(" "); //$NON-NLS-1$
		} else {
			dialog.getStrokeOpacitySpinner().setValue((int) (100f - transparency1 * 100f));
		}

		// A cleared selection makes applyChanges() skip blend mode, cap or join.
		if (!sameName) {
			dialog.getBlendModeCombo().setSelectedItem(null);
		} else {
			dialog.getBlendModeCombo().setSelectedItem(name);
		}

		if (!sameCap) {
			dialog.getCapCombo().setSelectedItem(null);
		} else {
			dialog.getCapCombo().setSelectedIndex(cap);
		}

		if (!sameJoin) {
			dialog.getJoinCombo().setSelectedItem(null);
		} else {
			dialog.getJoinCombo().setSelectedIndex(join);
		}

	}

	@Override
	public void focusGained(FocusEvent arg0) {
		// When an opacity field with empty text gains focus it is set to 0, so editing starts from
		// a number; only the field that fired is changed.
		if (arg0.getSource() == ((NumberEditor) dialog.getStrokeOpacitySpinner().getEditor()).getTextField() &&
				StringUtil.isEmpty((Object) ((NumberEditor) dialog.getStrokeOpacitySpinner().getEditor()).getTextField().getText())) {
			((NumberEditor) dialog.getStrokeOpacitySpinner().getEditor()).getTextField().setText("0");//$NON-NLS-1$
		} else if (arg0.getSource() == ((NumberEditor) dialog.getFillOpacitySpinner().getEditor()).getTextField() &&
				StringUtil.isEmpty((Object) ((NumberEditor) dialog.getFillOpacitySpinner().getEditor()).getTextField().getText())) {
			((NumberEditor) dialog.getFillOpacitySpinner().getEditor()).getTextField().setText("0");//$NON-NLS-1$
		}
	}

	@Override
	public void focusLost(FocusEvent arg0) {
	}

	/**
	 * Does nothing here; subclasses override it to react to colour button changes.
	 */
	@Override
	public void gridChanged(ColorButton cb) {

	}

}
