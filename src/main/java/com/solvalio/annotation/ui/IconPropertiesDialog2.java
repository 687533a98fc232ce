/*
 * Builds the appearance tab of an icon annotation's properties dialog and adds it to the dialog
 * inherited from BaseDialog. Static factories pick the constructor that matches the owner window's
 * type. The tab and each control on it are created on first request and cached, so repeated calls
 * return the same instances. The tab lays out three rows: the icon combo with the transparency
 * controls, the icon colour, and the file name.
 */
package com.solvalio.annotation.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.Messages;

@SuppressWarnings("serial")
public class IconPropertiesDialog2 extends BaseDialog {
	protected JPanel appearanceTab;
	private JComboBox iconCombo;
	private JLabel fileLabel;
	private JLabel filenameLabel;
	
	protected IconPropertiesDialog2(Frame f) {
		super(f);
	}

	protected IconPropertiesDialog2(Dialog d) {
		super(d);
	}

	/**
	 * A null window or a Window that is neither a Frame nor a Dialog falls through to the Frame
	 * constructor with a null owner, which gives an ownerless dialog.
	 */
	public static IconPropertiesDialog2 createFor(Window window) {
		if (window instanceof Frame) {
			return new IconPropertiesDialog2((Frame) window);
		} else if (window instanceof Dialog) {
			return new IconPropertiesDialog2((Dialog) window);
		} else {
			return new IconPropertiesDialog2((Frame) null);
		}
	}
	
	@Override
	protected JPanel getAppearancePanel() {
		// The panel is built only once, so components are never added to it twice.
		if (appearanceTab == null) {
			// Four columns with 10 and 20 pixel gaps between the first three. The push gap before
			// the fourth row takes all spare height, which keeps the three filled rows at the top.
			appearanceTab = new JPanel(new MigLayout("fill", "[]10[]20[][]", "[][][]push[]"));
			
			appearanceTab.add(new JLabel(NoteLabels.translator.getString("Icon") + ":"), "align right");
			appearanceTab.add(getIconCombo(), "growx, w 120:n");
			appearanceTab.add(getTransparencyLabel());
			// The spinner and the percent label share one cell, and the label's span and wrap
			// close the first row.
			appearanceTab.add(getZoomSpinner(), "split");
			appearanceTab.add(getPercentLabel(), "span, wrap");
			
			appearanceTab.add(new JLabel(NoteLabels.translator.getString("IconColor") + ":"));
			appearanceTab.add(getStylePanel(), "wrap");
			
			appearanceTab.add(getFileLabel(), "align right");
			appearanceTab.add(getFilenameLabel(), "span, wrap");
		}

		return appearanceTab;
	}
	
	public JLabel getFileLabel() {
		if(fileLabel == null ) {
			fileLabel = new JLabel(Messages.localizer.getString("File") + ":");
		}
		return fileLabel;
	}
	
	public JLabel getFilenameLabel() {
		if (filenameLabel == null) {
			filenameLabel = new JLabel("Filename");
		}
		return filenameLabel;
	}
	
	public JComboBox getIconCombo() {
		if (iconCombo == null) {
			iconCombo = new JComboBox();
		}
		return iconCombo;
	}
	
	public static AnnotationPropertiesDialog4 forWindow(Window window)
	{
		// Delegates to createFor, so it uses the same choice of owner.
		return createFor(window);
	}


}
