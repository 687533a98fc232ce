/*
 * Builds a modal print dialog out of Swing components and hands each component out through a
 * getter, attaching no listeners of its own, so the driving code fills in the printer-dependent
 * choices and reacts to the user. Field initializers create every component first, then initialize
 * places them: a column of settings on the left, the page preview with its navigation on the
 * right, a document switcher on top, and Print and Cancel below. Nested panels build the layout
 * tabs and the preview. SidesSelector turns the printer's supported sides and the page orientation
 * into the Sides value used for booklet printing.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.ComboPageSelection;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PageablePages;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.Image;

import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.Sides;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

/**
 * The print dialog that PrintDialogController drives: printer, page range, page sizing and
 * layout tabs (size, multiple pages per sheet, booklet), orientation, color, quality, paper and a
 * page preview. The dialog only holds the components; the controller fills the printer dependent
 * choices and reacts to them. Radio buttons of the orientation, chromaticity and quality groups
 * are named with the controller's attribute keys.
 */
public class IconLoader extends JDialog {
	private static final long serialVersionUID = 1L;

	/** Page counts offered for several pages per sheet. */
	private static final Integer[] PAGES_PER_SHEET = { 2, 4, 6, 9, 16 };

	/** Minimum width in pixels of the page number field (read back through "MinWidth"). */
	private static final int PAGE_FIELD_MIN_WIDTH = 40;

	/**
	 * Built empty, and nothing here fills it; resolutionCombo, paperSizeCombo and paperSourceCombo
	 * also start empty.
	 */
	private final JComboBox printerCombo = new JComboBox();
	private final JCheckBox printToFileCheckBox = new JCheckBox(Messages.bundle.getString("PrintToFile")); //$NON-NLS-1$
	private final JCheckBox printAsImageCheckBox = new JCheckBox(Messages.bundle.getString("PrintAsImage")); //$NON-NLS-1$
	private final JComboBox resolutionCombo = new JComboBox();
	/**
	 * A combo built from an array selects its first item, so document and comments is the starting
	 * choice.
	 */
	private final JComboBox printContentCombo = new JComboBox(new Object[] { PrintDialogController.DOCUMENT_AND_COMMENTS_LABEL,
			PrintDialogController.DOCUMENT_ONLY_LABEL, PrintDialogController.FORM_FIELDS_ONLY_LABEL, PrintDialogController.COMMENTS_ONLY_LABEL });
	private final JButton summarizeCommentsButton = new JButton(Messages.bundle.getString("SummarizeComments")); //$NON-NLS-1$
	/**
	 * Holds only the separate-pages checkbox and is not placed into the dialog by initialize, so
	 * it is reached only through its getter.
	 */
	private final JPanel summarizeOptionsPanel = new JPanel(new BorderLayout());
	private final JCheckBox summarizeOptionCheckBox = new JCheckBox(Messages.bundle.getString("SummarizeCommentsOnSeparatePages")); //$NON-NLS-1$

	private final ButtonGroup pageRangeGroup = new ButtonGroup();
	/**
	 * The only radio button created selected, so the range starts at all pages; the orientation,
	 * color and quality groups start with nothing selected.
	 */
	private final JRadioButton allPagesRadio = new JRadioButton(Messages.bundle.getString("All"), true); //$NON-NLS-1$
	private final JRadioButton currentViewRadio = new JRadioButton(Messages.bundle.getString("CurrentView")); //$NON-NLS-1$
	private final JRadioButton currentPageRadio = new JRadioButton(Messages.bundle.getString("CurrentPage")); //$NON-NLS-1$
	private final JRadioButton selectedPagesRadio = new JRadioButton(Messages.bundle.getString("SelectedPages")); //$NON-NLS-1$
	private final JRadioButton pageRangeRadio = new JRadioButton(Messages.bundle.getString("Pages")); //$NON-NLS-1$
	private final JFormattedTextField pageRangeField = new JFormattedTextField();
	/**
	 * As with the content combo, the first entry (all pages in the range) starts selected.
	 */
	private final JComboBox oddEvenCombo = new JComboBox(new Object[] { PrintDialogController.ALL_PAGES_IN_RANGE_LABEL,
			PrintDialogController.ODD_PAGES_LABEL, PrintDialogController.EVEN_PAGES_LABEL });
	private final JCheckBox reversePagesCheckBox = new JCheckBox(Messages.bundle.getString("ReversePages")); //$NON-NLS-1$

	private final JTabbedPane layoutTabs = new JTabbedPane();
	/**
	 * Each layout tab is a ComboPanel, so each begins with its own Sides combo row before the rows
	 * that initialize adds.
	 */
	private final ScalePanel sizeTab = new ScalePanel();
	private final ComboPanel multipleTab = new ComboPanel();
	private final ComboPanel bookletTab = new ComboPanel();
	/**
	 * Percent scale starting at 100, limited to 1 through 1000 in steps of 1.
	 */
	private final JSpinner scaleSpinner = new JSpinner(new SpinnerNumberModel(100, 1, 1000, 1));
	private final JCheckBox autoRotateCheckBox = new JCheckBox(Messages.bundle.getString("AutoRotate")); //$NON-NLS-1$
	private final JCheckBox centerCheckBox = new JCheckBox(Messages.bundle.getString("CenterInPage")); //$NON-NLS-1$
	private final JCheckBox shrinkToMarginsCheckBox = new JCheckBox(Messages.bundle.getString("ShrinkToMargins")); //$NON-NLS-1$
	private final JCheckBox expandToMarginsCheckBox = new JCheckBox(Messages.bundle.getString("ExpandToMargins")); //$NON-NLS-1$
	private final JCheckBox scaleImagesCheckBox = new JCheckBox(Messages.bundle.getString("ScaleImages")); //$NON-NLS-1$
	/**
	 * Starts at 2, the first entry of PAGES_PER_SHEET.
	 */
	private final JComboBox pagesPerSheetCombo = new JComboBox(PAGES_PER_SHEET);
	/**
	 * Starts at 1 and stops at 16, the largest pages-per-sheet count offered.
	 */
	private final JSpinner pagesAcrossSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 16, 1));
	private final JCheckBox sequentialCheckBox = new JCheckBox(Messages.bundle.getString("Sequential")); //$NON-NLS-1$
	/**
	 * Both combos list the enum constants in declaration order, the first one selected.
	 */
	private final JComboBox pageModeCombo = new JComboBox(PageablePages.Mode.values());
	private final JComboBox bookletSubsetCombo = new JComboBox(ComboPageSelection.Item.values());
	private final SidesSelector bookletSidesSelector = new SidesSelector();

	/**
	 * Each group field is declared before the buttons made with it; field initializers run top to
	 * bottom, so a group declared later would still be null when radio adds to it, and
	 * construction would fail with a NullPointerException.
	 */
	private final ButtonGroup orientationGroup = new ButtonGroup();
	private final JRadioButton portraitButton = radio(PrintDialogController.ORIENTATION_PORTRAIT, orientationGroup);
	private final JRadioButton landscapeButton = radio(PrintDialogController.ORIENTATION_LANDSCAPE, orientationGroup);
	private final JRadioButton reverseLandscapeButton = radio(PrintDialogController.ORIENTATION_REVERSE_LANDSCAPE, orientationGroup);
	private final ButtonGroup chromaticityGroup = new ButtonGroup();
	private final JRadioButton monochromeButton = radio(PrintDialogController.CHROMATICITY_MONOCHROME, chromaticityGroup);
	private final JRadioButton colorButton = radio(PrintDialogController.CHROMATICITY_COLOR, chromaticityGroup);
	/**
	 * Its three buttons get no fields: initialize creates them, and both the quality panel and any
	 * caller reach them only through this group.
	 */
	private final ButtonGroup qualityGroup = new ButtonGroup();
	private final JComboBox paperSizeCombo = new JComboBox();
	private final JComboBox paperSourceCombo = new JComboBox();
	private final JLabel paperSizeLabel = new JLabel();

	private final JPanel documentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final JLabel fileLabel = new JLabel();
	private final JButton previousDocumentButton = new JButton("<"); //$NON-NLS-1$
	private final JButton nextDocumentButton = new JButton(">"); //$NON-NLS-1$

	private final PreviewPanel previewPanel = new PreviewPanel();
	private final JLabel pageSizeLabel = new JLabel();
	private final JButton firstPageButton = new JButton("|<"); //$NON-NLS-1$
	private final JButton previousPageButton = new JButton("<"); //$NON-NLS-1$
	private final JFormattedTextField pageNumberField = new JFormattedTextField();
	private final JLabel pageCountLabel = new JLabel();
	private final JButton nextPageButton = new JButton(">"); //$NON-NLS-1$
	private final JButton lastPageButton = new JButton(">|"); //$NON-NLS-1$

	private final JButton okButton = new JButton(Messages.bundle.getString("Print")); //$NON-NLS-1$
	private final JButton cancelButton = new JButton(Messages.bundle.getString("Cancel")); //$NON-NLS-1$

	/**
	 * The cast picks JDialog's Frame constructor, since a bare null would match both the Frame and
	 * the Dialog overloads; the dialog is modal and has no owner.
	 */
	public IconLoader() {
		super((Frame) null, true);
		initialize();
	}

	/**
	 * Every constructor passes true for modality and then calls initialize, which can rely on all
	 * fields, because field initializers run right after the super call.
	 */
	public IconLoader(Frame owner) {
		super(owner, true);
		initialize();
	}

	public IconLoader(Dialog owner) {
		super(owner, true);
		initialize();
	}

	/**
	 * The name is used twice, as the bundle key of the label and as the component name, so a
	 * selected button can be mapped back to its key through getName; a key missing from the bundle
	 * makes getString throw a MissingResourceException.
	 */
	private static JRadioButton radio(String name, ButtonGroup group) {
		JRadioButton button = new JRadioButton(Messages.bundle.getString(name));
		button.setName(name);
		group.add(button);
		return button;
	}

	/**
	 * Zero rows and one column give a single column that grows by one row per added component,
	 * every row the same height.
	 */
	private static JPanel titled(String title, int rows, int cols) {
		JPanel panel = new JPanel(new GridLayout(rows, cols));
		panel.setBorder(BorderFactory.createTitledBorder(Messages.bundle.getString(title)));
		return panel;
	}

	private void initialize() {
		setTitle(Messages.bundle.getString("Print")); //$NON-NLS-1$

		// quality buttons are named with the controller's keys
		radio(PrintDialogController.QUALITY_DRAFT, qualityGroup);
		radio(PrintDialogController.QUALITY_NORMAL, qualityGroup);
		radio(PrintDialogController.QUALITY_HIGH, qualityGroup);

		// One column: printer choice, print to file, then a row pairing print-as-image with its
		// resolution, then the comments and forms row.
		JPanel printerPanel = titled("Printer", 0, 1); //$NON-NLS-1$
		printerPanel.add(printerCombo);
		printerPanel.add(printToFileCheckBox);
		JPanel imagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		imagePanel.add(printAsImageCheckBox);
		imagePanel.add(resolutionCombo);
		printerPanel.add(imagePanel);
		JPanel contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contentPanel.add(new JLabel(Messages.bundle.getString("CommentsAndForms"))); //$NON-NLS-1$
		contentPanel.add(printContentCombo);
		contentPanel.add(summarizeCommentsButton);
		printerPanel.add(contentPanel);
		// This checkbox fills the whole panel, which has no other content.
		summarizeOptionsPanel.add(summarizeOptionCheckBox, BorderLayout.CENTER);

		JPanel rangePanel = titled("PagesToPrint", 0, 1); //$NON-NLS-1$
		// The four plain choices go both into the group and straight into the column;
		// pageRangeRadio joins the group on its own because it sits beside the range field in a
		// separate row, yet all five stay mutually exclusive.
		for (JRadioButton b : new JRadioButton[] { allPagesRadio, currentViewRadio, currentPageRadio, selectedPagesRadio }) {
			pageRangeGroup.add(b);
			rangePanel.add(b);
		}
		pageRangeGroup.add(pageRangeRadio);
		JPanel rangeFieldPanel = new JPanel(new BorderLayout());
		rangeFieldPanel.add(pageRangeRadio, BorderLayout.WEST);
		rangeFieldPanel.add(pageRangeField, BorderLayout.CENTER);
		rangePanel.add(rangeFieldPanel);
		rangePanel.add(oddEvenCombo);
		rangePanel.add(reversePagesCheckBox);

		// These rows come after the four that ScalePanel already made (sides, fit to paper, page
		// border, percent), each in its own grid row.
		sizeTab.add(shrinkToMarginsCheckBox);
		sizeTab.add(expandToMarginsCheckBox);
		sizeTab.add(centerCheckBox);
		sizeTab.add(autoRotateCheckBox);
		sizeTab.add(scaleImagesCheckBox);
		sizeTab.add(labelled("Scale", scaleSpinner)); //$NON-NLS-1$
		multipleTab.add(labelled("PagesPerSheet", pagesPerSheetCombo)); //$NON-NLS-1$
		multipleTab.add(labelled("PagesAcross", pagesAcrossSpinner)); //$NON-NLS-1$
		multipleTab.add(sequentialCheckBox);
		multipleTab.add(labelled("PageOrder", pageModeCombo)); //$NON-NLS-1$
		// The booklet tab ends up with three rows: its inherited Sides combo, the subset combo,
		// then the one-or-both-sides selector.
		bookletTab.add(labelled("BookletSubset", bookletSubsetCombo)); //$NON-NLS-1$
		bookletTab.add(bookletSidesSelector);
		// Tab order sets the indexes seen through getLayoutTabs: Size 0, Multiple 1, Booklet 2.
		layoutTabs.addTab(Messages.bundle.getString("Size"), sizeTab); //$NON-NLS-1$
		layoutTabs.addTab(Messages.bundle.getString("Multiple"), multipleTab); //$NON-NLS-1$
		layoutTabs.addTab(Messages.bundle.getString("Booklet"), bookletTab); //$NON-NLS-1$

		JPanel orientationPanel = titled("Orientation", 0, 1); //$NON-NLS-1$
		orientationPanel.add(portraitButton);
		orientationPanel.add(landscapeButton);
		orientationPanel.add(reverseLandscapeButton);
		JPanel colorPanel = titled("Color", 0, 1); //$NON-NLS-1$
		colorPanel.add(monochromeButton);
		colorPanel.add(colorButton);
		JPanel qualityPanel = titled("Quality", 0, 1); //$NON-NLS-1$
		// The quality buttons have no fields, so they are taken from their group to be laid out.
		for (java.util.Enumeration<javax.swing.AbstractButton> e = qualityGroup.getElements(); e.hasMoreElements();)
			qualityPanel.add(e.nextElement());
		JPanel paperPanel = titled("Paper", 0, 1); //$NON-NLS-1$
		paperPanel.add(paperSizeCombo);
		paperPanel.add(paperSourceCombo);
		paperPanel.add(paperSizeLabel);
		// One row with as many columns as panels, so the four option panels share the width
		// equally.
		JPanel optionsPanel = new JPanel(new GridLayout(1, 0));
		optionsPanel.add(orientationPanel);
		optionsPanel.add(colorPanel);
		optionsPanel.add(qualityPanel);
		optionsPanel.add(paperPanel);

		// Stacks the four blocks from top to bottom in the order they are added.
		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		left.add(printerPanel);
		left.add(rangePanel);
		left.add(layoutTabs);
		left.add(optionsPanel);

		// Three columns give the field a width of about three characters.
		pageNumberField.setColumns(3);
		pageNumberField.putClientProperty("MinWidth", Integer.valueOf(PAGE_FIELD_MIN_WIDTH)); //$NON-NLS-1$
		JPanel navPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		navPanel.add(firstPageButton);
		navPanel.add(previousPageButton);
		navPanel.add(pageNumberField);
		navPanel.add(pageCountLabel);
		navPanel.add(nextPageButton);
		navPanel.add(lastPageButton);
		JPanel right = new JPanel(new BorderLayout());
		right.add(pageSizeLabel, BorderLayout.NORTH);
		// BorderLayout gives its EAST child the child's preferred width, so this size fixes how
		// wide the preview column is.
		previewPanel.setPreferredSize(new Dimension(300, 380));
		right.add(previewPanel, BorderLayout.CENTER);
		right.add(navPanel, BorderLayout.SOUTH);

		documentPanel.add(previousDocumentButton);
		documentPanel.add(fileLabel);
		documentPanel.add(nextDocumentButton);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		// The centre takes whatever space the north, east and south parts leave, so the settings
		// column stretches with the dialog.
		JPanel content = new JPanel(new BorderLayout());
		content.add(documentPanel, BorderLayout.NORTH);
		content.add(left, BorderLayout.CENTER);
		content.add(right, BorderLayout.EAST);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Pressing Enter activates Print, unless the focused component consumes the key itself.
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * The flow has zero gaps, so the trailing space is the only gap between the label text and the
	 * component.
	 */
	private static JPanel labelled(String label, java.awt.Component c) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(new JLabel(Messages.bundle.getString(label) + " ")); //$NON-NLS-1$
		panel.add(c);
		return panel;
	}

	/**
	 * Each getter returns the single instance created at construction, so changes made through it
	 * appear in the dialog.
	 */
	public JComboBox getPrinterCombo() { return printerCombo; }
	public JCheckBox getPrintToFileCheckBox() { return printToFileCheckBox; }
	public JCheckBox getPrintAsImageCheckBox() { return printAsImageCheckBox; }
	public JComboBox getResolutionCombo() { return resolutionCombo; }
	public JComboBox getPrintContentCombo() { return printContentCombo; }
	public JButton getSummarizeCommentsButton() { return summarizeCommentsButton; }
	public JPanel getSummarizeOptionsPanel() { return summarizeOptionsPanel; }
	public JCheckBox getSummarizeOptionCheckBox() { return summarizeOptionCheckBox; }
	public ButtonGroup getPageRangeGroup() { return pageRangeGroup; }
	public JRadioButton getAllPagesRadio() { return allPagesRadio; }
	public JRadioButton getCurrentViewRadio() { return currentViewRadio; }
	public JRadioButton getCurrentPageRadio() { return currentPageRadio; }
	public JRadioButton getSelectedPagesRadio() { return selectedPagesRadio; }
	public JRadioButton getPageRangeRadio() { return pageRangeRadio; }
	public JFormattedTextField getPageRangeField() { return pageRangeField; }
	public JComboBox getOddEvenCombo() { return oddEvenCombo; }
	public JCheckBox getReversePagesCheckBox() { return reversePagesCheckBox; }
	public JTabbedPane getLayoutTabs() { return layoutTabs; }
	public ScalePanel getSizeTab() { return sizeTab; }
	public ComboPanel getMultipleTab() { return multipleTab; }
	public ComboPanel getBookletTab() { return bookletTab; }
	public JSpinner getScaleSpinner() { return scaleSpinner; }
	public JCheckBox getAutoRotateCheckBox() { return autoRotateCheckBox; }
	public JCheckBox getCenterCheckBox() { return centerCheckBox; }
	public JCheckBox getShrinkToMarginsCheckBox() { return shrinkToMarginsCheckBox; }
	public JCheckBox getExpandToMarginsCheckBox() { return expandToMarginsCheckBox; }
	public JCheckBox getScaleImagesCheckBox() { return scaleImagesCheckBox; }
	public JComboBox getPagesPerSheetCombo() { return pagesPerSheetCombo; }
	public JSpinner getPagesAcrossSpinner() { return pagesAcrossSpinner; }
	public JCheckBox getSequentialCheckBox() { return sequentialCheckBox; }
	public JComboBox getPageModeCombo() { return pageModeCombo; }
	public JComboBox getBookletSubsetCombo() { return bookletSubsetCombo; }
	public SidesSelector getBookletSidesSelector() { return bookletSidesSelector; }
	public ButtonGroup getOrientationGroup() { return orientationGroup; }
	public JRadioButton getPortraitButton() { return portraitButton; }
	public JRadioButton getLandscapeButton() { return landscapeButton; }
	public JRadioButton getReverseLandscapeButton() { return reverseLandscapeButton; }
	public ButtonGroup getChromaticityGroup() { return chromaticityGroup; }
	public JRadioButton getMonochromeButton() { return monochromeButton; }
	public JRadioButton getColorButton() { return colorButton; }
	public ButtonGroup getQualityGroup() { return qualityGroup; }
	public JComboBox getPaperSizeCombo() { return paperSizeCombo; }
	public JComboBox getPaperSourceCombo() { return paperSourceCombo; }
	public JLabel getPaperSizeLabel() { return paperSizeLabel; }
	public JPanel getDocumentPanel() { return documentPanel; }
	public JLabel getFileLabel() { return fileLabel; }
	public JButton getPreviousDocumentButton() { return previousDocumentButton; }
	public JButton getNextDocumentButton() { return nextDocumentButton; }
	public PreviewPanel getPreviewPanel() { return previewPanel; }
	public JLabel getPageSizeLabel() { return pageSizeLabel; }
	public JButton getFirstPageButton() { return firstPageButton; }
	public JButton getPreviousPageButton() { return previousPageButton; }
	public JFormattedTextField getPageNumberField() { return pageNumberField; }
	public JLabel getPageCountLabel() { return pageCountLabel; }
	public JButton getNextPageButton() { return nextPageButton; }
	public JButton getLastPageButton() { return lastPageButton; }
	public JButton getOkButton() { return okButton; }
	public JButton getCancelButton() { return cancelButton; }

	/**
	 * A layout tab with the choice of printer sides in a combo box.
	 */
	public static class ComboPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * Starts empty; the sides offered here are not filled in by this class.
		 */
		private final JComboBox comboBox = new JComboBox();

		public ComboPanel() {
			// One column whose first row is the Sides combo; a subclass's constructor runs after
			// this one, so its rows follow.
			super(new GridLayout(0, 1));
			add(labelled("Sides", comboBox)); //$NON-NLS-1$
		}

		public JComboBox getComboBox() {
			return comboBox;
		}
	}

	/**
	 * The layout tab for page sizing: like every layout tab it has the sides combo, and in
	 * addition fit to the paper, a border around each page and a scale in percent.
	 */
	public static class ScalePanel extends ComboPanel {
		private static final long serialVersionUID = 1L;
		private final JCheckBox fitCheckbox = new JCheckBox(Messages.bundle.getString("FitToPaper")); //$NON-NLS-1$
		private final JCheckBox borderCheckbox = new JCheckBox(Messages.bundle.getString("PrintPageBorder")); //$NON-NLS-1$
		private final JSpinner percentSpinner = new JSpinner(new SpinnerNumberModel(100, 1, 1000, 1));

		/**
		 * The implicit super() call has already added the Sides row, and this class's field
		 * initializers ran after it, so these three rows come second to fourth.
		 */
		public ScalePanel() {
			add(fitCheckbox);
			add(borderCheckbox);
			add(labelled("Percent", percentSpinner)); //$NON-NLS-1$
		}

		public JCheckBox getFitCheckbox() {
			return fitCheckbox;
		}

		public JCheckBox getBorderCheckbox() {
			return borderCheckbox;
		}

		public JSpinner getPercentSpinner() {
			return percentSpinner;
		}
	}

	/**
	 * The page preview; the image is drawn at the given scale.
	 */
	public static class PreviewPanel extends ImagePanel {
		private static final long serialVersionUID = 1L;

		public void setPreviewImage(Image image, double scale) {
			setImage(image, scale);
		}
	}

	/**
	 * Chooses whether a booklet is printed on one side or on both sides of the sheets. Both sides
	 * can be chosen only when the printer supports two-sided printing.
	 */
	public static class SidesSelector extends JComboBox<String> {
		private static final long serialVersionUID = 1L;
		/**
		 * Read from the bundle once, when the class is initialized; getSelectedCount tells the two
		 * choices apart by comparing with BOTH_SIDES.
		 */
		private static final String BOTH_SIDES = Messages.bundle.getString("BothSides"); //$NON-NLS-1$
		private static final String ONE_SIDE = Messages.bundle.getString("OneSided"); //$NON-NLS-1$
		/**
		 * Never null: setSides turns a null argument into an empty array.
		 */
		private Sides[] sides = new Sides[0];

		public SidesSelector() {
			// With no supported sides yet, only ONE_SIDE is listed, so the selector starts at one
			// side.
			setSides(sides);
		}

		/**
		 * Sets the sides the printer supports.
		 */
		public void setSides(Sides[] supported) {
			sides = supported != null ? supported : new Sides[0];
			Object selected = getSelectedItem();
			// Removing and adding items changes the selection, and each change fires an action
			// event, so listeners are taken off during the rebuild and put back once it ends.
			ActionListener[] listeners = getActionListeners();
			for (ActionListener l : listeners)
				removeActionListener(l);
			removeAllItems();
			// Both sides is offered when either two-sided value is supported, and it is added
			// first, so it becomes the selection of the emptied combo.
			if (supports(Sides.TWO_SIDED_LONG_EDGE) || supports(Sides.TWO_SIDED_SHORT_EDGE))
				addItem(BOTH_SIDES);
			addItem(ONE_SIDE);
			// An item no longer listed is ignored by a non-editable combo. For example, if both
			// sides was chosen and the new printer is only one-sided, the first added item, one
			// side, stays selected.
			if (selected != null)
				setSelectedItem(selected);
			for (ActionListener l : listeners)
				addActionListener(l);
		}

		/**
		 * Compares by identity, so the array has to hold the Sides constants themselves; null
		 * elements never match.
		 */
		private boolean supports(Sides s) {
			for (Sides supported : sides) {
				if (supported == s)
					return true;
			}
			return false;
		}

		/**
		 * @return the number of sides of a sheet printed on: 2 for both sides, else 1
		 */
		public int getSelectedCount() {
			// No selection counts as one side.
			return BOTH_SIDES.equals(getSelectedItem()) ? 2 : 1;
		}

		/**
		 * The printer sides for the chosen count: booklet sheets are turned over on their short
		 * edge when printed in landscape, on their long edge in portrait.
		 */
		public Sides getSidesFor(OrientationRequested orientation) {
			// One side is always plain ONE_SIDED, whatever the orientation.
			if (getSelectedCount() == 1)
				return Sides.ONE_SIDED;
			// Only the two landscape values count as landscape; portrait, reverse portrait or a
			// null orientation all take the long-edge branch.
			boolean landscape = OrientationRequested.LANDSCAPE.equals(orientation) || OrientationRequested.REVERSE_LANDSCAPE.equals(orientation);
			Sides wanted = landscape ? Sides.TWO_SIDED_SHORT_EDGE : Sides.TWO_SIDED_LONG_EDGE;
			if (supports(wanted))
				return wanted;
			// Needs no check of its own: both sides is listed only when at least one two-sided
			// value is supported. For example, in landscape on a printer with only
			// TWO_SIDED_LONG_EDGE, the short edge is not supported, so the long edge is returned.
			return landscape ? Sides.TWO_SIDED_LONG_EDGE : Sides.TWO_SIDED_SHORT_EDGE;
		}
	}
}
