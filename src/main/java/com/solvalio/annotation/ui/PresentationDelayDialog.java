/*
 * Builds a properties dialog whose appearance tab holds line width, transparency, colour and the
 * note panel. Its behaviour panel is rebuilt to hold the sticky box, a delay in seconds, the
 * locked and save-as-default boxes, a smooth-curves box and the after-creation panel. forWindow
 * picks the constructor by parent type, and each constructor calls buildLayout after the
 * superclass is set up. The delay spinner and the smooth-curves box are created lazily and kept.
 */
package com.solvalio.annotation.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;
import com.solvalio.notes.tools.NoteLabels;

public class PresentationDelayDialog extends BaseDialog{

	private JPanel appearanceTab;
	private JSpinner delaySpinner;
	private JCheckBox smoothCurvesBox;

	private PresentationDelayDialog(Frame parent) {
		super(parent);
		buildLayout();
	}

	private PresentationDelayDialog(Dialog parent) {
		super(parent);
		buildLayout();
	}

	public static AnnotationPropertiesDialog4 forWindow(Window parent) {
		if (parent instanceof Frame) {
			return new PresentationDelayDialog((Frame) parent);
		} else if (parent instanceof Dialog) {
			return new PresentationDelayDialog((Dialog) parent);
		}
		// A parent that is neither a Frame nor a Dialog, including null, gives an ownerless
		// dialog; the null cast selects the Frame constructor.
		return new PresentationDelayDialog((Frame)null);
	}

	
	@Override
	protected JPanel getAppearancePanel() {
		// Built once on first call and cached, so later calls return the same panel.
		if (appearanceTab == null) {
			appearanceTab = new JPanel(new MigLayout("fill, hidemode 2, ins 20 10 n 10", //$NON-NLS-1$
					"[][]10[]push[]")); //$NON-NLS-1$

			
			appearanceTab.add(getLineWidthLabel());
			// The shared "sg" size group gives the line width and transparency spinners equal
			// sizes.
			appearanceTab.add(getLineWidthSpinner(), "sg");
			
			appearanceTab.add(getTransparencyLabel(), "split"); //$NON-NLS-1$
			appearanceTab.add(getZoomSpinner(), "sg, split"); //$NON-NLS-1$
			appearanceTab.add(getPercentLabel(), "wrap");
			appearanceTab.add(getColorLabel(), "right");
			appearanceTab.add(getStylePanel(), "wrap"); 
			appearanceTab.add(getNotePanel(), "span, grow");
		}

		return appearanceTab;
	}
	

	/**
	 * Clears whatever the superclass put in the behaviour panel and refills it; "split 3" keeps
	 * the delay label, spinner and seconds label in one cell.
	 */
	private JPanel buildLayout() {
		// Swap out the behavior panel content
		getBehaviorPanel().removeAll();
		getBehaviorPanel().setLayout(new MigLayout("hidemode 3, fillx", "", ""));
		getBehaviorPanel().add(getToolStickyBox());
		getBehaviorPanel().add(new JLabel(NoteLabels.translator.translate("Delay")), "split 3"); //$NON-NLS-1$ //$NON-NLS-2$
		getBehaviorPanel().add(getDelaySpinner());
		getBehaviorPanel().add(new JLabel(NoteLabels.translator.translate("Seconds")), "pushx, wrap"); //$NON-NLS-1$ //$NON-NLS-2$
		getBehaviorPanel().add(getLockedBox(), "hidemode 2, split 2");
		getBehaviorPanel().add(getSaveAsDefaultBox(), "hidemode 2, wrap");
		getBehaviorPanel().add(getSmoothCurvesBox(), "wrap"); //$NON-NLS-1$
		getBehaviorPanel().add(getAfterCreationPanel(), "span 2, hidemode 2, grow");
		
		return getBehaviorPanel();
	}
	
	/**
	 * Getter for delaySpinner.
	 *
	 * @return Returns the delaySpinner.
	 */
	public JSpinner getDelaySpinner() {
		if (delaySpinner == null) {
			// Starts at 1 and ranges from 0 to 10 seconds in steps of 0.25, e.g. one step up from
			// 1.0 gives 1.25.
			SpinnerNumberModel numModel = new SpinnerNumberModel(1d, 0d, 10d, 0.25d);
			delaySpinner = new JSpinner(numModel);
		}
		return delaySpinner;
	}

	/**
	 * Getter for smoothCurvesBox.
	 *
	 * @return Returns the smoothCurvesBox.
	 */
	public JCheckBox getSmoothCurvesBox() {
		if (smoothCurvesBox == null) {
			smoothCurvesBox = new JCheckBox(NoteLabels.translator.translate("SmoothCurves")); //$NON-NLS-1$
		}
		return smoothCurvesBox;
	}
}
