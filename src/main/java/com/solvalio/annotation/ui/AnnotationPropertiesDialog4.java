package com.solvalio.annotation.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import com.solvalio.editing.ColorButton;
import com.solvalio.n.defaults.AnnotationDefaults;
import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ContextTextField;
import com.solvalio.pdf.ui.TabTextArea;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.rb.g.attachments.ReviewStatusRenderer;

/**
 * Modal properties dialog with Appearance, General and Status History tabs and a behavior panel
 * below them. Widgets are built lazily by their getters, so repeated calls return the same
 * instance and the layout code may call a getter many times.
 */
public class AnnotationPropertiesDialog4 extends BaseDialog {

	/**
	 * Constructs the dialog with the given owner.
	 */
	public AnnotationPropertiesDialog4(Dialog owner) {
		super(owner);
		initialize();
	}

	/**
	 * Constructs the dialog with the given owner.
	 */
	public AnnotationPropertiesDialog4(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * Create dialog for window owner
	 * @param owner
	 * @return dialog instance of correct type
	 */
	public static AnnotationPropertiesDialog4 forWindow(Window owner) {
		AnnotationPropertiesDialog4 apd;
		if (owner instanceof Frame) {
			apd = new AnnotationPropertiesDialog4((Frame) owner);
		} else if (owner instanceof Dialog) {
			apd = new AnnotationPropertiesDialog4((Dialog) owner);
		} else {
			// The cast selects the Frame overload; a bare null would be ambiguous between the two
			// constructors.
			apd = new AnnotationPropertiesDialog4((Frame) null);
		}
		
		return apd;
	}

	private JPanel contentPanel;

	private JTabbedPane tabbedPane;
	private JPanel appearancePanel;
	private JPanel notePanel;
	private JScrollPane notesScrollPane;
	private ContextTextField hiddenNoteField;
	private JTextArea commentArea;
	private JLabel modifiedLabel;
	private JLabel dateLabel;
	private JLabel creationDateLabel;
	private JLabel creationDateValueLabel;
	private JPanel generalPanel;
	private ContextTextField authorField;
	private ContextTextField subjectField;
	private JCheckBox lockedBox;
	private JComboBox layerComboBox;
	private JLabel layerLabel;
	private JCheckBox saveAsDefaultBox;
	private JCheckBox visibleCheckBox;
	private ColorButton stylePanel;
	private JSpinner zoomSpinner;
	private JPanel historyPanel;
	private JScrollPane historyScrollPane;
	private JTree historyTree;
	private JPanel behaviorPanel;
	protected JCheckBox toolStickyBox;
	private JPanel afterCreationPanel;
	private JRadioButton nothingRadio;
	private JRadioButton propertiesRadio;
	private JRadioButton popupRadio;
	private JButton okButton;
	private JButton cancelButton;
	protected static final String generalPanelInsets = "ins 20 10 n 10";
	protected static final String gapTopConstraints = "gaptop 10";
	/** Indicates if the behavior panel is being shown */
	protected boolean behaviorMode = false;

	private void initialize() {
		setModal(true);
		setContentPane(getContentPanel());
		setTitle("AnnotationProperties");
		setResizable(true);
		// Enter in any field triggers OK.
		getRootPane().setDefaultButton(getOkButton());
		
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// isVisible reads only the area's own flag, not its parents'. Focus is taken after
				// the window is really shown.
				if (getCommentArea().isVisible()) {
					getCommentArea().grabFocus();
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see java.awt.Window#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean b) {
		// Focus is requested before showing; the componentShown listener requests it again once
		// the window is on screen.
		if (getCommentArea().isVisible()) {
			getCommentArea().grabFocus();
		}
		super.setVisible(b);
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			// hidemode 2 gives hidden components zero size and zero gaps. "[]push[]" keeps the
			// behavior panel left and pushes the button bar to the right edge, below the tabs,
			// which span both columns.
			contentPanel = new JPanel(new MigLayout("fill, hidemode 2", "[]push[]")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getTabbedPane(), "grow, wrap, span"); //$NON-NLS-1$
			contentPanel.add(getBehaviorPanel());
			contentPanel.add(getButtonBar(), "aligny bottom"); //$NON-NLS-1$
		}

		return contentPanel;
	}

	protected JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			// Scroll layout keeps all tabs on one row instead of stacking rows.
			tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			tabbedPane.addTab(NoteLabels.translator.getString("Appearance"), getAppearancePanel()); //$NON-NLS-1$
			tabbedPane.addTab(Messages.Localizer.getString("General"), getGeneralPanel()); //$NON-NLS-1$
			tabbedPane.addTab(NoteLabels.translator.getString("StatusHistory"), getHistoryPanel()); //$NON-NLS-1$
		}
		return tabbedPane;
	}

	protected JPanel getNotePanel() {
		if (notePanel == null) {
			notePanel = new JPanel(new MigLayout("fill, ins n 0 0 0")); //$NON-NLS-1$
			notePanel.add(new JLabel(NoteLabels.translator.getString("NoteComment") + ":"), "wrap"); //$NON-NLS-1$
			// hidemode 3 removes the hidden field from the layout entirely, so the comment area
			// sits right under the label until the field is made visible.
			notePanel.add(getHiddenNoteField(), "hidemode 3, grow, wrap");
			notePanel.add(getNotesScrollPane(), "grow"); //$NON-NLS-1$
		}

		return notePanel;
	}

	/**
	 * Returns a text field that is hidden when created.
	 * @return The hidden text field.
	 */
	public ContextTextField getHiddenNoteField() {
		if (hiddenNoteField == null) {
			hiddenNoteField = new ContextTextField();
			hiddenNoteField.setVisible(false);
		}
		return hiddenNoteField;
	}

	/**
	 * Returns the panel which contains the behavior controls.
	 */
	public JPanel getBehaviorPanel() {
		if (behaviorPanel == null) {
			behaviorPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			// split 3 puts the three check boxes in one cell. The after-creation panel goes on the
			// next row.
			behaviorPanel.add(getToolStickyBox(), "hidemode 2, split 3"); //$NON-NLS-1$
			behaviorPanel.add(getLockedBox(), "hidemode 2"); //$NON-NLS-1$
			behaviorPanel.add(getSaveAsDefaultBox(), "hidemode 2, wrap"); //$NON-NLS-1$
			behaviorPanel.add(getAfterCreationPanel(), "hidemode 2, grow"); //$NON-NLS-1$
			behaviorPanel.add(getVisibleCheckBox(), "hidemode 2, newline"); //$NON-NLS-1$
		}
		
		return behaviorPanel;
	}

	/**
	 * Returns the panel that holds the main buttons shown in the dialog
	 */
	protected ButtonBar getButtonBar() {
		// Not cached: each call builds a new bar around the same OK and Cancel buttons. Swing
		// moves those buttons out of any earlier bar, so a rebuilt layout must call this again.
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		
		return buttonBar;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.Localizer.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Messages.Localizer.getString("OK")); //$NON-NLS-1$
		}

		return okButton;
	}

	protected JPanel getAppearancePanel() {
		if (appearancePanel == null) {
			appearancePanel = new JPanel(new MigLayout("fill, hidemode 2, ins 15 10 n 10")); //$NON-NLS-1$
			appearancePanel.add(getNotePanel(), "span, grow, wrap"); //$NON-NLS-1$
		}
		return appearancePanel;
	}

	/**
	 * Sets up the dialog so the behavior panel will be shown.
	 */
	public void showBehaviorLayout() {
		setBehaviorLayout(true);
	}

	/**
	 * Configures the layout for the dialog.
	 * @param showBehavior boolean indicating if the behavior panel
	 * must be shown or not.
	 */
	public void setBehaviorLayout(boolean showBehavior) {
		// Replaces the tabbed layout with a single appearance panel. Adding the panel to the
		// content pane moves it out of the tabbed pane, which removeAll has already detached.
		hideNoteEditor(false); 

		getContentPane().removeAll();
		getAppearancePanel().setBorder(BorderFactory.createTitledBorder(NoteLabels.translator.getString("Appearance"))); //$NON-NLS-1$
		getContentPane().add(getAppearancePanel(), "grow, span, wrap"); //$NON-NLS-1$
		// Outside behavior mode the panel gets no constraints and shares the last row with the
		// button bar, as in the default layout.
		getContentPane().add(getBehaviorPanel(), showBehavior? "grow, span, wrap" : null);
		// In behavior mode the button bar gets its own full-width row under the behavior panel.
		getContentPane().add(getButtonBar(), "aligny bottom" + (showBehavior? ", grow, span, wrap" : "")); //$NON-NLS-1$
		// Save-as-default shows only outside behavior mode; locked is hidden in both modes; sticky
		// shows only in behavior mode.
		getSaveAsDefaultBox().setVisible(!showBehavior);
		getLockedBox().setVisible(false);
		getToolStickyBox().setVisible(showBehavior);
		getVisibleCheckBox().setVisible(showBehavior);
		 
		if (showBehavior) {
			getBehaviorPanel().setBorder(BorderFactory.createTitledBorder(NoteLabels.translator.getString("Behavior"))); //$NON-NLS-1$
		}
		
		// show after creation panel only in behavior mode
		getAfterCreationPanel().setVisible(showBehavior);
		// The dialog stays fixed-size after this, unlike the resizable default layout.
		setResizable(false);
		
		// Set last, so isBehaviorMode reports the layout that has just been built.
		behaviorMode = showBehavior;
	}

	/**
	 * Lays the dialog out for editing tool defaults (the behavior layout) of annotation types
	 * without an icon. Subclasses also hide the choices of theirs that only apply to icons.
	 */
	public void hideIconOption() {
		showBehaviorLayout();
	}

	/**
	 * Returns true if the dialog is showing the behavior panel.
	 */
	public boolean isBehaviorMode() {
		return behaviorMode;
	}

	/**
	 * This method initializes saveAsDefaultBox
	 *
	 * @return javax.swing.JCheckBox
	 */
	public JCheckBox getSaveAsDefaultBox() {
		if (saveAsDefaultBox == null) {
			saveAsDefaultBox = new JCheckBox(NoteLabels.translator.getString("SaveAsDefault")); //$NON-NLS-1$
		}
		return saveAsDefaultBox;
	}

	/**
	 * The "Visible" option of the tool defaults: whether new annotations start visible. Hidden
	 * until setBehaviorLayout(true) shows it.
	 */
	public JCheckBox getVisibleCheckBox() {
		if (visibleCheckBox == null) {
			visibleCheckBox = new JCheckBox(NoteLabels.translator.getString("Visible")); //$NON-NLS-1$
			// Offered only in the behavior layout of the defaults dialogs.
			visibleCheckBox.setVisible(false);
		}
		return visibleCheckBox;
	}

	/**
	 * True when the visible option is offered, so its state should be stored on OK.
	 */
	public boolean isVisibleOptionShown() {
		return getVisibleCheckBox().isVisible();
	}

	public JCheckBox getToolStickyBox() {
		if (toolStickyBox == null) {
			toolStickyBox = new JCheckBox(NoteLabels.translator.getString("ToolSelectionSticky")); //$NON-NLS-1$
			toolStickyBox.setVisible(false);
		}
		return toolStickyBox;
	}

	private JPanel getGeneralPanel() {
		if (generalPanel == null) {
			// wrap with two column specs gives one label/field pair per row. Labels are
			// right-aligned with a 10 px gap. hidemode 1 shrinks a hidden layer label or combo to
			// zero size but keeps its gaps.
			generalPanel = new JPanel(new MigLayout(
					"fillx, hidemode 1, wrap, " + generalPanelInsets, //$NON-NLS-1$
					"[right]10[]")); //$NON-NLS-1$
			generalPanel.add(new JLabel(Messages.Localizer.getString("Author") + ":")); //$NON-NLS-1$
			generalPanel.add(getAuthorField(), "growx"); //$NON-NLS-1$
			generalPanel.add(new JLabel(Messages.Localizer.getString("Subject") + ":")); //$NON-NLS-1$
			generalPanel.add(getSubjectField(), "growx"); //$NON-NLS-1$
			generalPanel.add(getLayerLabel());
			generalPanel.add(getLayerComboBox());
			// The extra top gap separates the read-only date rows from the editable fields.
			generalPanel.add(getCreationDateLabel(), "gaptop 15");
			generalPanel.add(getCreationDateValueLabel(), "gaptop 15");
			generalPanel.add(getModifiedLabel());
			generalPanel.add(getDateLabel());
		}

		return generalPanel;
	}

	/**
	 * This method initializes modifiedLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	public JLabel getModifiedLabel() {
		if (modifiedLabel == null) {
			modifiedLabel = new JLabel(NoteLabels.translator.getString("Modified") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return modifiedLabel;
	}

	/**
	 * Fills the value next to the Modified label; null clears it instead of throwing.
	 */
	public void setDate(Date date) {
		if (date != null) {
			getDateLabel().setText(PdfAnnotation.dateFormat.format(date));
		} else {
			getDateLabel().setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * This method initializes dateLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getDateLabel() {
		if (dateLabel == null) {
			dateLabel = new JLabel();
		}
		return dateLabel;
	}

	/**
	 * Hides the controls used to create or edit a comment.
	 */
	protected void hideNoteEditor(boolean dispose) {
		// Besides hiding the panel, this takes the comment area out of focus traversal.
		getNotePanel().setVisible(false);
		getCommentArea().setFocusable(false);
	}

	/**
	 * This method initializes notesScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getNotesScrollPane() {
		if (notesScrollPane == null) {
			notesScrollPane = new JScrollPane();
			notesScrollPane.setViewportView(getCommentArea());
		}
		return notesScrollPane;
	}

	/**
	 * This method initializes commentArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	public JTextArea getCommentArea() {
		if (commentArea == null) {
			commentArea = new TabTextArea();
			commentArea.setRows(6);
			PlatformUtils.configureTextComponent(commentArea, true, false, true);
		}
		return commentArea;
	}

	/**
	 * This method initializes authorField
	 */
	public ContextTextField getAuthorField() {
		if (authorField == null) {
			authorField = new ContextTextField();
			// The author setting is read once, when the field is first built; later changes to it
			// do not reach this cached field.
			authorField.setEditable(AnnotationDefaults.isAuthorEdit());
		}
		return authorField;
	}

	/**
	 * This method initializes subjectField
	 */
	public ContextTextField getSubjectField() {
		if (subjectField == null) {
			subjectField = new ContextTextField();
		}
		return subjectField;
	}

	private JPanel getHistoryPanel() {
		if (historyPanel == null) {
			historyPanel = new JPanel(new MigLayout("fill, ins 20 10 n 10")); //$NON-NLS-1$
			historyPanel.add(getHistoryScrollPane(), "grow"); //$NON-NLS-1$
		}
		return historyPanel;
	}

	/**
	 * This method initializes historyScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	/**
	 * The status and history section: the panel of the "StatusHistory" tab.
	 */
	public JPanel getStatusSection() {
		return getHistoryPanel();
	}

	private JScrollPane getHistoryScrollPane() {
		if (historyScrollPane == null) {
			historyScrollPane = new JScrollPane();
			historyScrollPane.setViewportView(getHistoryTree());
			// The tiny preferred size stops a long history from dictating the dialog size; "grow"
			// in the history panel then fills the available space.
			historyScrollPane.setPreferredSize(new Dimension(10, 10));
		}
		return historyScrollPane;
	}

	/**
	 * This method initializes historyTree
	 * 
	 * @return javax.swing.JTree
	 */
	private JTree getHistoryTree() {
		if (historyTree == null) {
			// An empty table gives an empty tree until setHistory installs a model.
			historyTree = new JTree(new Hashtable<PdfAnnotation, Vector<PdfAnnotation>>());
			historyTree.setRootVisible(false);
			historyTree.setCellRenderer(new NoIconTreeCellRenderer());
			historyTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			
			// The left inset grows by 5 px per unit of UI scale above 1. Example: scale 2.0 gives
			// 5, 1.5 gives 2 (2.5 truncated), and 1.0 or lower gives 0.
			historyTree.setBorder(BorderFactory.createEmptyBorder(0, (int)(5 * Math.max(0, PlatformUtils.getUiScale() - 1)), 0, 0));
			if (PlatformUtils.getUiScale() != 1) {
				// Row height 0 makes the tree ask the renderer for each row's height, so scaled
				// text is not clipped.
				historyTree.setRowHeight(0);
			}
		}
		return historyTree;
	}

	/**
	 * Builds one labelled branch per key of the related map, with a child for each annotation in
	 * that key's list. A null or empty map leaves the current tree untouched. Keys are cast to
	 * String, null keys are skipped, and every other key must map to a Vector of annotations.
	 * Branch order follows the map's key order.
	 */
	public void setHistory(PdfAnnotation annot) {
		Map<?, ?> tempHistoryMap = annot.getRelatedMap();

		if (tempHistoryMap == null) {
			return;
		}

		Iterator<?> it = tempHistoryMap.keySet().iterator();
		final String HISTORY = " History"; //$NON-NLS-1$
		if (it.hasNext()) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("root"); //$NON-NLS-1$
			while (it.hasNext()) {
				String str = (String) it.next();
				if (str != null) {
					DefaultMutableTreeNode historyLabelNode = new DefaultMutableTreeNode(str + HISTORY);
					// These three keys use a localized label looked up as key + "History".
					// Example: "Review" uses "ReviewHistory", while an unknown key "Custom" shows
					// as "Custom History".
					if (StringUtil.isEqual(str, "Marked") || StringUtil.isEqual(str, "Review") || StringUtil.isEqual(str, "MigrationStatus")) {
						String key = str + "History"; //$NON-NLS-1$
						historyLabelNode = new DefaultMutableTreeNode(NoteLabels.translator.getString(key));
					}
					root.add(historyLabelNode);
					@SuppressWarnings("unchecked")
					Vector<PdfAnnotation> history = (Vector<PdfAnnotation>) tempHistoryMap.get(str);
					for (int i = 0; i < history.size(); i++) {
						PdfAnnotation ann = history.get(i);
						DefaultMutableTreeNode currentNode = new DefaultMutableTreeNode(new ReviewStatusRenderer(ann));
						historyLabelNode.add(currentNode);
					}
				}
			}
			getHistoryTree().setModel(new DefaultTreeModel(root));
		}
	}
	
	/**
	 * This methods initializes lockedBox
	 * @return javax.swing.JCheckBox
	 */
	public JCheckBox getLockedBox() {
		if (lockedBox == null) {
			lockedBox = new JCheckBox(NoteLabels.translator.getString("Locked")); //$NON-NLS-1$
		}
		return lockedBox;
	}

	/**
	 * This methods initializes zoomSpinner
	 * @return JSpinner
	 */
	public JSpinner getZoomSpinner() {
		if (zoomSpinner == null) {
			// Range 0 to 100 in steps of 5, starting at 0.
			zoomSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
		}
		return zoomSpinner;
	}
	
	/**
	 * Returns the style panel.
	 * @return The style panel. It's initialized if null.
	 */
	public ColorButton getStylePanel() {
		if (stylePanel == null) {
			stylePanel = new ColorButton(true);
		}
		return stylePanel;
	}
	
	/**
	 * @return the JComboBox for the layer
	 */
	public JComboBox getLayerComboBox() {
		if (layerComboBox == null) {
			layerComboBox =  new JComboBox<>();
		}
		return layerComboBox;
	}
	
	/**
	 * Returns the "Layer:" label
	 */
	public JLabel getLayerLabel() {
		if (layerLabel == null) {
			layerLabel = new JLabel(NoteLabels.translator.getString("Layer") + ":");
		}
		return layerLabel;
	}

	/**
	 * Returns the "Creation Date:" label
	 */
	public JLabel getCreationDateLabel() {
		if (creationDateLabel == null) {
			creationDateLabel = new JLabel(NoteLabels.translator.getString("CreationDate") + ":");
		}
		return creationDateLabel;
	}
	
	/**
	 * Returns the label that holds the creation date value
	 */
	public JLabel getCreationDateValueLabel() {
		if (creationDateValueLabel == null) {
			creationDateValueLabel = new JLabel();
		}
		return creationDateValueLabel;
	}

	/**
	 * Returns the "after creation" panel that holds the
	 * "nothing"/"properties dialog"/"popup note" radio buttons.
	 */
	protected JPanel getAfterCreationPanel() {
		if (afterCreationPanel == null) {
			afterCreationPanel = new JPanel(new MigLayout("hidemode 2"));
			afterCreationPanel.setBorder(BorderFactory.createTitledBorder(NoteLabels.translator.getString("AfterCreationShow")));
			afterCreationPanel.add(getNothingRadio());
			afterCreationPanel.add(getPropertiesRadio());
			afterCreationPanel.add(getPopupRadio());
			
			// The group allows at most one choice; "Nothing" is selected by default.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getNothingRadio());
			bg.add(getPropertiesRadio());
			bg.add(getPopupRadio());
			
			getNothingRadio().setSelected(true);
			// Hidden until setBehaviorLayout(true) shows it.
			afterCreationPanel.setVisible(false);
		}
		
		return afterCreationPanel;
	}

	/**
	 * Returns the "Nothing" radio button shown in the
	 * "after creation" group box.
	 */
	public JRadioButton getNothingRadio() {
		if (nothingRadio == null) {
			nothingRadio = new JRadioButton(NoteLabels.translator.getString("Nothing"));
		}
		
		return nothingRadio;
	}

	/**
	 * Returns the "properties dialog" radio button shown in 
	 * the "after creation" group box.
	 */
	public JRadioButton getPropertiesRadio() {
		if (propertiesRadio == null) {
			propertiesRadio = new JRadioButton(NoteLabels.translator.getString("PropertiesDialog"));
		}
		
		return propertiesRadio;
	}

	/**
	 * Returns the "popup note" radio button shown in the
	 * "after creation" group box.
	 */
	public JRadioButton getPopupRadio() {
		if (popupRadio == null) {
			popupRadio = new JRadioButton(NoteLabels.translator.getString("PopupNote"));
		}
		
		return popupRadio;
	}

	/**
	 * Keeps the default text and selection rendering but drops the node icons, so history rows
	 * show text only.
	 */
	private class NoIconTreeCellRenderer extends DefaultTreeCellRenderer {
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			setIcon(null);
			return this;
		}
	}
}
