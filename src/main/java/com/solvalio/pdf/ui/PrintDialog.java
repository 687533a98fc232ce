/*
 * Builds the component tree of a Swing print dialog: printer and copies controls,
 * General/Paper/Advanced tabs, a comments choice, a page preview with navigation, and Print/Cancel
 * buttons. Nearly every control comes from a lazy getter that creates it on first call, caches it
 * in a field and returns that same instance afterwards. Each constructor calls initUi, which
 * installs getMainPanel as the content pane, and that call builds every panel, tab and control
 * through the same getters. The tab builders also fill the radio-button groups and pick their
 * defaults, so a group fetched through its public getter before the dialog is built is still
 * empty. The public getters let other code read the user's choices and attach listeners.
 */
package com.solvalio.pdf.ui;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.BindingOption;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PageOrderOption;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.rb.icons.CancelIcon;
import com.solvalio.rb.icons.ChevronIcon;
import com.solvalio.rb.icons.CloseIcon;
import com.solvalio.rb.icons.ClosePageIcon;
import com.solvalio.rb.g.attachments.PanelHeader;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.LayoutManager;

import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Every control field stays null until its getter runs. A getter called before or after layout
 * returns the same instance, so a listener attached to it reaches the widget that is on screen.
 */
public class PrintDialog extends BaseDialog {
	
	/**
	 * Root content pane, built once by getMainPanel.
	 */
	private JPanel mainPanel;

	// Printer Combo
	private JComboBox<PrintService> printerCombo;

	// Print button
	private JButton printButton;
	
	// Cancel button
	private JButton cancelButton;
	
	// Auto-rotate checkbox
	private JCheckBox autoRotateBox;
	
	// Shrink to page box
	private JCheckBox shrinkBox;
	
	// Expand margins box
	private JCheckBox expandMarginsBox;
	
	// Center in page box
	private JCheckBox centerInPageBox;
	
	/**
	 * Check box placed in the Performance box of the Advanced tab, below the print-as-image row.
	 */
	private JCheckBox scaleImagesBox;
	
	// Reverse pages box
	private JCheckBox reversePagesBox;
	
	// Copies spinner
	private JSpinner copiesSpinner;
	
	// Collate box
	private JCheckBox collateBox;

	// General tab
	private JPanel generalTab;

	// Advanced tab
	private JPanel advancedTab;

	// Portrait button
	private JRadioButton portraitButton;

	// Landscape button
	private JRadioButton landscapeButton;

	// Reverse landscape button
	private JRadioButton reverseLandscapeButton;

	// Orientation button group
	private ButtonGroup orientationGroup;

	// Monochrome button
	private JRadioButton monochromeButton;

	// Color button
	private JRadioButton colorButton;

	// Color mode button group
	private ButtonGroup colorModeGroup;

	// Draft print quality button
	private JRadioButton draftButton;

	// Normal print quality button
	private JRadioButton normalButton;

	// High print quality button
	private JRadioButton highButton;

	// Print quality button group
	private ButtonGroup qualityGroup;

	// Paper size combo
	private JComboBox paperSizeCombo;

	// paper tray combo
	private JComboBox paperTrayCombo;

	// Paper tab
	private JPanel paperTab;

	// Preview pane
	private JPanel previewPanel;
	
	// Previous page button
	private JButton previousPageButton;
	
	// First page button
	private JButton firstPageButton;
	
	// Last page button
	private JButton lastPageButton;
	
	// Next page button
	private JButton nextPageButton;
	
	// Page Number field
	private JFormattedTextField pageNumberField;
	
	// Page number label
	private JLabel pageCountLabel;
	
	// Printer panel
	private JPanel printerPanel;

	// Paper label
	private JLabel paperLabel;

	// Document label
	private JLabel documentLabel;

	// All pages button
	private JRadioButton allPagesButton;

	// Current page button
	private JRadioButton currentPageButton;

	// Page range button
	private JRadioButton pageRangeButton;

	// Current view button
	private JRadioButton currentViewButton;

	// Selected pages button
	private JRadioButton selectedPagesButton;

	// Page range button group
	private ButtonGroup pageGroup;

	// Subset Combo
	private JComboBox subsetCombo;

	// Page range text
	private JFormattedTextField pageRangeField;
	/**
	 * Help label placed right after the page-range text field in the page-range box.
	 */
	private InfoLabel pageRangeHelp;

	// Print to file checkbox
	private JCheckBox printToFileBox;

	// Navigation label and button panel
	private JPanel navPanel;

	// Next nav button
	private JButton nextNavButton;

	// Previous nav button
	private JButton previousNavButton;

	// Nav label
	private JLabel navLabel;

	// Pages per sheet combo
	private JComboBox pagesPerSheetCombo;

	// Page order combo
	private JComboBox pageOrderCombo;

	// Booklet subset options
	private BookletSubsetChooser bookletSubsetOption;

	// Image panel for preview pane
	private ImagePanel previewPane;

	// Comments Panel
	private JPanel commentsPanel;

	// Comments choice
	private JComboBox commentsCombo;

	// Tabbed pane for general tab
	private JTabbedPane tabbedPane;

	// Standard tab options pane
	private SheetPanel standardPanel;
	
	// Multi page tab
	private MultiplePagesPanel multiplePanel;
	
	// Booklet tab
	private MultiplePagesPanel bookletPanel;
	
	// Binding combo
	private JComboBox bindingCombo;
	
	/**
	 * Integer spinner in the Standard sheet options. It starts at 100 and steps by 1 within 0 to
	 * 9999.
	 */
	private JSpinner scaleSpinner;
	
	/**
	 * Check box in the Performance box. It shares one layout cell with the DPI label and combo.
	 */
	private JCheckBox printAsImageBox;
	
	/**
	 * DPI combo that starts empty here, so its choices must be added from outside before it shows
	 * anything.
	 */
	private JComboBox dpiCombo;
	
	/**
	 * Button in the comments box. It starts hidden.
	 */
	private JButton summarizeButton;
	
	/**
	 * Panel with a warning label and the per-page/end-of-document choice. It is built only when
	 * getSummarizePanel is called.
	 */
	private JPanel summarizePanel;
	
	/**
	 * Radio button that getSummarizePanel selects by default.
	 */
	private JRadioButton perPageButton;
	
	/**
	 * The alternative to perPageButton, grouped with it inside getSummarizePanel.
	 */
	private JRadioButton endOfDocumentButton;

	/**
	 * Creates the dialog owned by a frame
	 */
	public PrintDialog(Frame inFrame) {
		// The owner has to be passed to the superclass before initUi can install the content pane
		// on this dialog.
		super(inFrame);
		initUi();
	}
	
	/**
	 * Same as the frame constructor, but the dialog is owned by another dialog.
	 */
	public PrintDialog(Dialog inDialog) {
		super(inDialog);
		initUi();
	}
	
	/**
	 * Creates the dialog with no owner, using the superclass's no-argument constructor.
	 */
	public PrintDialog() {
		initUi();
	}
	
	/**
	 * Setting the content pane triggers the whole lazy build chain, because getMainPanel calls
	 * every tab and panel getter.
	 */
	private void initUi() {
		setContentPane(getMainPanel());
	}
	
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// With flowy, components stack downward and "wrap" starts a new column. The printer
			// panel and tabs therefore form the left column, and the comments panel, preview and
			// button bar form the right one.
			mainPanel = new JPanel(new MigLayout("flowy, fill"));
			
			// "split 2" shares this cell with the tab pane added next, so the printer panel sits
			// directly above the tabs.
			mainPanel.add(getPrinterPanel(), "aligny top, split 2, growx");
			
			// Tab order is General, Paper, Advanced. Code that selects tabs by index depends on
			// this order.
			JTabbedPane tabsPanel = new JTabbedPane();
			tabsPanel.add(getGeneralTab(), Messages.Localizer.getString("General")); //$NON-NLS-1$
			tabsPanel.add(getPaperTab(), Messages.Localizer.getString("Paper")); //$NON-NLS-1$
			tabsPanel.add(getAdvancedTab(), Messages.Localizer.getString("Advanced")); //$NON-NLS-1$
			
			mainPanel.add(tabsPanel, "wrap, grow"); //$NON-NLS-1$
			
			// Starts the second column. The comments panel shares its cell with the preview panel
			// below it.
			mainPanel.add(getCommentsPanel(), "split 2, growx"); //$NON-NLS-1$
			mainPanel.add(getPreviewPanel(), "aligny top, grow"); //$NON-NLS-1$
			
			// The button bar goes in its own cell after the preview, held to the bottom right.
			mainPanel.add(getButtonBar(), "align right, aligny bottom"); //$NON-NLS-1$
		}
		
		return mainPanel;
	}
	
	private JPanel getPrinterPanel() {
		if (printerPanel == null) {
			printerPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			
			// Row one holds the printer label and a combo spanning the next three cells.
			printerPanel.add(new JLabel(Messages.Localizer.getString("Printer") + ":"), "align right"); //$NON-NLS-1$ //$NON-NLS-2$
			printerPanel.add(getPrinterCombo(), "span 3, grow, wrap"); //$NON-NLS-1$
			
			printerPanel.add(new JLabel(Messages.Localizer.getString("Copies")+":"), "align right"); //$NON-NLS-1$ //$NON-NLS-2$
			// The copies spinner is split with the collate box. The print-to-file box then fills
			// the following cell on the same row.
			printerPanel.add(getCopiesSpinner(), "split 2"); //$NON-NLS-1$
			printerPanel.add(getCollateBox()); 
			printerPanel.add(getPrintToFileBox());
		}
		
		return printerPanel;
	}

	private JPanel getCommentsPanel() {
		if (commentsPanel == null) {
			// Empty MigLayout constraints place the combo and the hidden summarize button side by
			// side.
			commentsPanel = new JPanel(new MigLayout("")); //$NON-NLS-1$
			commentsPanel.setBorder(BorderFactory.createTitledBorder(Messages.Localizer.getString("CommentsAndForms"))); //$NON-NLS-1$
			commentsPanel.add(getCommentsCombo(), ""); //$NON-NLS-1$
			commentsPanel.add(getSummarizeButton(), ""); //$NON-NLS-1$
		}

		return commentsPanel;
	}

	public JComboBox getCommentsCombo() {
		if (commentsCombo == null) {
			// The four entries come from constants in PrintDialogController, so the first one,
			// document and comments, is selected by default. Code that compares the selected item
			// should use those same constants.
			commentsCombo = new JComboBox<>();
			commentsCombo.addItem(PrintDialogController.DOCUMENT_AND_COMMENTS_LABEL);
			commentsCombo.addItem(PrintDialogController.DOCUMENT_ONLY_LABEL);
			commentsCombo.addItem(PrintDialogController.FORM_FIELDS_ONLY_LABEL);
			commentsCombo.addItem(PrintDialogController.COMMENTS_ONLY_LABEL);
		}

		return commentsCombo;
	}

	/**
	 * Set up the preview panel
	 */
	private JPanel getPreviewPanel() {
		if (previewPanel == null) {
			// "hidemode 3" makes hidden children take no space, so hiding the nav panel or paging
			// row collapses its row instead of leaving a gap.
			previewPanel = new JPanel(new MigLayout("fill, insets 0, hidemode 3")); //$NON-NLS-1$
			previewPanel.setBorder(BorderFactory.createTitledBorder(Messages.Localizer.getString("Preview"))); //$NON-NLS-1$
			
			// The preview's preferred size is 400 by 340 scaled by the platform UI scale and cast
			// to int. At scale 1.5 that is 600 by 510. "grow" lets it get larger as the dialog
			// resizes.
			previewPanel.add(getPreviewPane(), "w "+(int)(400*PlatformUtils.getUiScale())+", h "+(int)(340*PlatformUtils.getUiScale())+", grow, wrap");
			// "sg 1" puts the nav panel and the paging row in one size group, so both get the same
			// width and line up when centered.
			previewPanel.add(getNavPanel(), "sg 1, alignx center, wrap");
			
			// Paging controls run left to right: first, previous, page number, page count, next,
			// last.
			JPanel centeredPaging = new JPanel(new MigLayout("insets 0")); //$NON-NLS-1$
			
			centeredPaging.add(getFirstPageButton());
			centeredPaging.add(getPreviousPageButton());
			centeredPaging.add(getPageNumberField());
			centeredPaging.add(getPageCountLabel());
			centeredPaging.add(getNextPageButton());
			centeredPaging.add(getLastPageButton());
			
			previewPanel.add(centeredPaging, "sg 1, alignx center, wrap");
			
			// Two label rows show the document and paper values. The value labels start empty and
			// have to be filled from outside.
			JPanel reportedSizePanel = new JPanel(new MigLayout("insets 0")); //$NON-NLS-1$
			reportedSizePanel.add(new JLabel(Messages.Localizer.getString("Document") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			reportedSizePanel.add(getDocumentLabel(), "wrap"); //$NON-NLS-1$
			
			reportedSizePanel.add(new JLabel(Messages.Localizer.getString("Paper") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			reportedSizePanel.add(getPaperLabel());
			
			previewPanel.add(reportedSizePanel);
		}

		return previewPanel;
	}

	public ImagePanel getPreviewPane() {
		if (previewPane == null) {
			previewPane = new ImagePanel();
			// Reads the background from the theme key and falls back to mid-grey (160, 160, 160)
			// when the theme has no value for it.
			previewPane.setBackground(ThemeSettings.getColor("PDFContent.background", new Color(160, 160, 160))); //$NON-NLS-1$
		}
		return previewPane;
	}

	public JButton getNextPageButton() {
		if (nextPageButton == null) {
			// Icon size goes through IconSizes.scaleByResolution, so it follows screen resolution.
			// The maximum size caps the button at the shared small-button size.
			nextPageButton = new JButton(new ChevronIcon(IconSizes.scaleByResolution(24)));
			nextPageButton.setMaximumSize(PanelHeader.SMALL_BUTTON_SIZE);
			nextPageButton.setToolTipText(Messages.Localizer.getString("NextPage")); //$NON-NLS-1$
		}
		return nextPageButton;
	}
	
	public JButton getPreviousPageButton() {
		if (previousPageButton == null) {
			previousPageButton = new JButton(new CloseIcon(IconSizes.scaleByResolution(24)));
			previousPageButton.setMaximumSize(PanelHeader.SMALL_BUTTON_SIZE);
			previousPageButton.setToolTipText(Messages.Localizer.getString("PreviousPage")); //$NON-NLS-1$
		}
		return previousPageButton;
	}
	
	public JButton getFirstPageButton() {
		if (firstPageButton == null) {
			firstPageButton = new JButton(new CancelIcon(IconSizes.scaleByResolution(24)));
			firstPageButton.setMaximumSize(PanelHeader.SMALL_BUTTON_SIZE);
			firstPageButton.setToolTipText(Messages.Localizer.getString("FirstPage")); //$NON-NLS-1$
		}
		return firstPageButton;
	}
	
	public JButton getLastPageButton() {
		if (lastPageButton == null) {
			lastPageButton = new JButton(new ClosePageIcon(IconSizes.scaleByResolution(24)));
			lastPageButton.setMaximumSize(PanelHeader.SMALL_BUTTON_SIZE);
			lastPageButton.setToolTipText(Messages.Localizer.getString("LastPage")); //$NON-NLS-1$
		}
		return lastPageButton;
	}
	
	public JFormattedTextField getPageNumberField() {
		if (pageNumberField == null) {
			pageNumberField = new JFormattedTextField();
			// A six-character sample is measured and its preferred size is pinned as preferred,
			// minimum and maximum. The field is then cleared, so it keeps a fixed width instead of
			// shrinking to fit an empty or short page number.
			pageNumberField.setText("123456"); //$NON-NLS-1$
			Dimension dimension = pageNumberField.getPreferredSize();
			pageNumberField.setPreferredSize(dimension);
			pageNumberField.setMinimumSize(dimension);
			pageNumberField.setMaximumSize(dimension);
			pageNumberField.setText(""); //$NON-NLS-1$
			// The measured width is also stored as the "MinWidth" client property, an int in
			// pixels, for any code or look-and-feel that reads that key.
			pageNumberField.putClientProperty("MinWidth", (int)dimension.getWidth()); //$NON-NLS-1$
			pageNumberField.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return pageNumberField;
	}
	
	public JLabel getPageCountLabel() {
		if (pageCountLabel == null) {
			pageCountLabel = new JLabel();
		}
		return pageCountLabel;
	}
	
	/**
	 * Set up the general tab
	 */
	private JPanel getGeneralTab() {
		if (generalTab == null) {
			// The General tab holds the page-range box above a nested tab pane of sheet layouts
			// (Standard, Multiple, Booklet).
			generalTab = new JPanel(new MigLayout("fill, insets 0"));
			JPanel pagePanel = new JPanel(new MigLayout("fillx, insets 0"));
			pagePanel.setBorder(BorderFactory.createTitledBorder(Messages.Localizer.getString("PageRange")));
			
			pagePanel.add(getAllPagesButton(), "wrap");
			pagePanel.add(getCurrentPageButton(), "wrap");
			pagePanel.add(getCurrentViewButton(), "wrap");
			pagePanel.add(getSelectedPagesButton(), "wrap");
			// The page-range radio button, its text field and the help label share one row. "grow"
			// lets the field take the spare width.
			pagePanel.add(getPageRangeButton());
			pagePanel.add(getPageRangeField(), "grow");
			pagePanel.add(getPageRangeHelp(), "wrap");
			pagePanel.add(new JLabel(Messages.Localizer.getString("Subset")+":"));
			pagePanel.add(getSubsetCombo(), "grow x, wrap");
			pagePanel.add(getReversePagesBox(), "wrap");

			// Adding all five page choices to one ButtonGroup keeps exactly one of them selected.
			// "All pages" is the starting choice.
			getPageGroup().add(getAllPagesButton());
			getPageGroup().add(getCurrentPageButton());
			getPageGroup().add(getCurrentViewButton());
			getPageGroup().add(getSelectedPagesButton());
			getPageGroup().add(getPageRangeButton());
			getAllPagesButton().setSelected(true);
	
			// Nested tab order is Standard, Multiple, Booklet. Code that reads the selected index
			// of getTabbedPane depends on this order.
			getTabbedPane().add(getStandardPanel(), Messages.Localizer.getString("Standard")); //$NON-NLS-1$
			getTabbedPane().add(getMultiplePanel(), Messages.Localizer.getString("Multiple")); //$NON-NLS-1$
			getTabbedPane().add(getBookletPanel(), Messages.Localizer.getString("Booklet")); //$NON-NLS-1$

			generalTab.add(pagePanel, "grow, wrap"); //$NON-NLS-1$
			generalTab.add(getTabbedPane(), "grow"); //$NON-NLS-1$
		}

		return generalTab;
	}
	
	public SheetPanel getStandardPanel() {
		if (standardPanel == null) {
			// Insets are top 10, left 0, bottom 10, right 0. Only the Standard layout puts a sides
			// combo on its first row.
			standardPanel = new SheetPanel(new MigLayout("insets 10 0 10 0, fillx"));

			standardPanel.add(new JLabel(Messages.Localizer.getString("Sides") + ":"), "split 2");  //$NON-NLS-1$ //$NON-NLS-2$
			standardPanel.add(standardPanel.getSidesCombo(), "wrap");
			
			
			JPanel sidePanel = new JPanel(new MigLayout());
			sidePanel.setBorder(BorderFactory.createTitledBorder(Messages.Localizer.getString("PrintOptions")));  //$NON-NLS-1$
			
			// Print-option boxes are stacked one per row. The scale label and spinner share the
			// last row.
			sidePanel.add(getCenterInPageBox(), "wrap"); //$NON-NLS-1$
			sidePanel.add(getShrinkBox(), "wrap"); //$NON-NLS-1$
			sidePanel.add(getExpandMarginsBox(), "wrap"); //$NON-NLS-1$

			sidePanel.add(new JLabel(Messages.Localizer.getString("Scale")+":"), "split 2"); //$NON-NLS-1$ //$NON-NLS-2$
			sidePanel.add(getScaleSpinner(), "wrap");

			standardPanel.add(sidePanel, "grow"); //$NON-NLS-1$
		}

		return standardPanel;
	}
	
	public MultiplePagesPanel getMultiplePanel() {
		if (multiplePanel == null) {
			// MultiplePagesPanel inherits its sides combo from SheetPanel. This layout shows it,
			// but the booklet layout does not.
			multiplePanel = new MultiplePagesPanel(new MigLayout());
			
			multiplePanel.add(new JLabel(Messages.Localizer.getString("PagesPerSheet")+":"));  //$NON-NLS-1$ //$NON-NLS-2$
			multiplePanel.add(getPagesPerSheetCombo(), "sg 1, wrap"); //$NON-NLS-1$
			
			multiplePanel.add(new JLabel(Messages.Localizer.getString("PageOrder")+":"));  //$NON-NLS-1$ //$NON-NLS-2$
			multiplePanel.add(getPageOrderCombo(), "sg 1, wrap"); //$NON-NLS-1$
			
			multiplePanel.add(new JLabel(Messages.Localizer.getString("PageMargins")+":"));  //$NON-NLS-1$ //$NON-NLS-2$
			// The margins spinner belongs to this panel instance, so the Multiple and Booklet
			// layouts each have their own margins value.
			multiplePanel.add(multiplePanel.getPageMarginsSpinner(), "sg 1, wrap");

			multiplePanel.add(new JLabel(Messages.Localizer.getString("Sides") + ":"));  //$NON-NLS-1$ //$NON-NLS-2$
			multiplePanel.add(multiplePanel.getSidesCombo(), "span 2, wrap");  //$NON-NLS-1$
			
			multiplePanel.add(multiplePanel.getAutoRotateInSheetBox(), "span 2, wrap");
			multiplePanel.add(multiplePanel.getPrintBorderBox(), "wrap");  //$NON-NLS-1$
		}

		return multiplePanel;
	}
	
	public MultiplePagesPanel getBookletPanel() {
		if (bookletPanel == null) {
			// The booklet layout replaces pages-per-sheet and page order with a booklet subset
			// chooser and a binding edge combo.
			bookletPanel = new MultiplePagesPanel(new MigLayout());
			
			bookletPanel.add(new JLabel(Messages.Localizer.getString("BookletSubset")+":")); //$NON-NLS-1$ //$NON-NLS-2$
			bookletPanel.add(getBookletSubsetOption(), "wrap"); //$NON-NLS-1$
			
			bookletPanel.add(new JLabel(Messages.Localizer.getString("PageMargins")+":")); //$NON-NLS-1$ //$NON-NLS-2$
			bookletPanel.add(bookletPanel.getPageMarginsSpinner(), "sg 1, wrap"); //$NON-NLS-1$

			bookletPanel.add(new JLabel(Messages.Localizer.getString("Binding")+":")); //$NON-NLS-1$ //$NON-NLS-2$
			bookletPanel.add(getBindingCombo(), "sg 1, wrap"); //$NON-NLS-1$
			
			bookletPanel.add(bookletPanel.getAutoRotateInSheetBox(), "span 2, wrap"); //$NON-NLS-1$
			bookletPanel.add(bookletPanel.getPrintBorderBox(), "wrap"); //$NON-NLS-1$
		}

		return bookletPanel;
	}
	
	public JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
		}
		return tabbedPane;
	}

	/**
	 * Get the paper tab
	 */
	private JPanel getPaperTab() {
		if (paperTab == null) {
			// "fillx" with empty column and row constraints stretches the two child panels across
			// the tab.
			paperTab = new JPanel(new MigLayout("fillx", "", ""));

			// Column constraints right-align the labels in column one. Row constraints put a
			// 10-pixel gap between the size row and the tray row.
			JPanel sizePanel = new JPanel(new MigLayout("", "[right][]", "[]10[]"));
			
			sizePanel.add(new JLabel(Messages.Localizer.getString("PaperSize") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			sizePanel.add(getPaperSizeCombo(), "sg 1, wrap");

			sizePanel.add(new JLabel(Messages.Localizer.getString("PaperTray") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			sizePanel.add(getPaperTrayCombo(), "sg 1, wrap");

			JPanel orientationPanel = new JPanel(new MigLayout());
			orientationPanel.setBorder(BorderFactory.createTitledBorder(Messages.Localizer.getString("Orientation"))); //$NON-NLS-1$

			orientationPanel.add(getAutoRotateBox(), "wrap"); //$NON-NLS-1$
			orientationPanel.add(getPortraitButton(), "wrap"); //$NON-NLS-1$
			orientationPanel.add(getLandscapeButton(), "wrap"); //$NON-NLS-1$
			orientationPanel.add(getReverseLandscapeButton(), "wrap"); //$NON-NLS-1$

			// The orientation group gets its three buttons here and selects portrait through its
			// model. The auto-rotate box sits above them and is not part of the group.
			getOrientationGroup().add(getPortraitButton());
			getOrientationGroup().add(getLandscapeButton());
			getOrientationGroup().add(getReverseLandscapeButton());
			getOrientationGroup().setSelected(getPortraitButton().getModel(), true);

			paperTab.add(sizePanel, "wrap"); //$NON-NLS-1$
			paperTab.add(orientationPanel, "grow, wrap"); //$NON-NLS-1$
		}

		return paperTab;
	}

	/**
	 * Set up the advanced tab
	 */
	private JPanel getAdvancedTab() {
		if (advancedTab == null) {
			advancedTab = new JPanel(new MigLayout("fillx", "", ""));

			JPanel colorPanel = new JPanel(new MigLayout());
			colorPanel.setBorder(BorderFactory.createTitledBorder(Messages.Localizer.getString("Chromaticity"))); //$NON-NLS-1$

			colorPanel.add(getMonochromeButton());
			colorPanel.add(getColorButton());

			// Colour is the default chromaticity and normal is the default quality. Each group
			// keeps one button selected.
			getColorModeGroup().add(getMonochromeButton());
			getColorModeGroup().add(getColorButton());
			getColorModeGroup().setSelected(getColorButton().getModel(), true);

			JPanel qualityPanel = new JPanel(new MigLayout());
			qualityPanel.setBorder(BorderFactory.createTitledBorder(Messages.Localizer.getString("Quality"))); //$NON-NLS-1$
			
			qualityPanel.add(getDraftButton());
			qualityPanel.add(getNormalButton());
			qualityPanel.add(getHighButton());

			getQualityGroup().add(getDraftButton());
			getQualityGroup().add(getNormalButton());
			getQualityGroup().add(getHighButton());
			getQualityGroup().setSelected(getNormalButton().getModel(), true);
			
			JPanel performancePanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			performancePanel.setBorder(BorderFactory.createTitledBorder(Messages.Localizer.getString("Performance")));  //$NON-NLS-1$
			// "split" puts the print-as-image box, the DPI label and the DPI combo in one cell,
			// with 20pt after the check box. The DPI label text is not localized.
			performancePanel.add(getPrintAsImageBox(), "gapright 20pt, split"); //$NON-NLS-1$
			performancePanel.add(new JLabel("DPI:"));  //$NON-NLS-1$
			performancePanel.add(getDpiCombo(), "wrap"); //$NON-NLS-1$
			performancePanel.add(getScaleImagesBox(), "wrap"); //$NON-NLS-1$
			
			advancedTab.add(colorPanel, "grow, wrap"); //$NON-NLS-1$
			advancedTab.add(qualityPanel, "grow, wrap"); //$NON-NLS-1$
			advancedTab.add(performancePanel, "grow, wrap"); //$NON-NLS-1$
		}

		return advancedTab;
	}
	
	public JCheckBox getPrintAsImageBox() {
		if (printAsImageBox == null) {
			printAsImageBox = new JCheckBox(Messages.Localizer.getString("PrintAsImage"));  //$NON-NLS-1$
		}
		
		return printAsImageBox;
	}
	
	public JComboBox getDpiCombo() {
		if (dpiCombo == null) {
			dpiCombo = new JComboBox<>();
		}
		
		return dpiCombo;
	}

	/**
	 * Get the printer combo
	 */
	public JComboBox<PrintService> getPrinterCombo() {
		if (printerCombo == null) {
			printerCombo = new JComboBox<>();
		}

		return printerCombo;
	}

	private ButtonBar getButtonBar() {
		// A new ButtonBar is made on every call, but the buttons are cached. Swing lets a
		// component have only one parent, so a second call would move the buttons out of the first
		// bar.
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getPrintButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		
		return buttonBar;
	}
	
	/**
	 * Get the print button
	 */
	public JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton(Messages.Localizer.getString("Print")); //$NON-NLS-1$
		}

		return printButton;
	}

	/**
	 * Get the cancel button
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.Localizer.getString("Cancel")); //$NON-NLS-1$
		}

		return cancelButton;
	}

	/**
	 * Get the auto-rotate box
	 */
	public JCheckBox getAutoRotateBox() {
		if (autoRotateBox == null) {
			autoRotateBox = new JCheckBox(Messages.Localizer.getString("AutoRotate")); //$NON-NLS-1$
		}
		return autoRotateBox;
	}

	/**
	 * Get the shrink to page box
	 */
	public JCheckBox getShrinkBox() {
		if (shrinkBox == null) {
			shrinkBox = new JCheckBox(Messages.Localizer.getString("Shrink")); //$NON-NLS-1$
		}

		return shrinkBox;
	}

	/**
	 * Get the expand margins box
	 */
	public JCheckBox getExpandMarginsBox() {
		if (expandMarginsBox == null) {
			expandMarginsBox = new JCheckBox(Messages.Localizer.getString("ExpandMargins")); //$NON-NLS-1$
		}

		return expandMarginsBox;
	}

	/**
	 * Get the center in page box
	 */
	public JCheckBox getCenterInPageBox() {
		if (centerInPageBox == null) {
			centerInPageBox = new JCheckBox(Messages.Localizer.getString("CenterInPage")); //$NON-NLS-1$
		}

		return centerInPageBox;
	}
	
	public JCheckBox getScaleImagesBox() {
		if (scaleImagesBox == null) {
			scaleImagesBox = new JCheckBox(Messages.Localizer.getString("ScaleImagesToOutput")); //$NON-NLS-1$
		}

		return scaleImagesBox;
	}

	/**
	 * Get the reverse pages box
	 */
	public JCheckBox getReversePagesBox() {
		if (reversePagesBox == null) {
			reversePagesBox = new JCheckBox(Messages.Localizer.getString("ReversePages")); //$NON-NLS-1$
		}

		return reversePagesBox;
	}

	/**
	 * Get the copies spinner
	 */
	public JSpinner getCopiesSpinner() {
		if (copiesSpinner == null) {
			// Copies start at 1 and step by 1, between 1 and Integer.MAX_VALUE. The editor is cast
			// to DefaultEditor only to set a four-column text width.
			copiesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			((JSpinner.DefaultEditor)copiesSpinner.getEditor()).getTextField().setColumns(4);
		}
		return copiesSpinner;
	}

	/**
	 * Get the collate box
	 */
	public JCheckBox getCollateBox() {
		if (collateBox == null) {
			collateBox = new JCheckBox(Messages.Localizer.getString("Collate")); //$NON-NLS-1$
			// Collate starts disabled and unchecked. Nothing in this class enables it.
			collateBox.setEnabled(false);
			collateBox.setSelected(false);
		}
		return collateBox;
	}

	/**
	 * Get the orientation group
	 */
	public ButtonGroup getOrientationGroup() {
		if (orientationGroup == null) {
			orientationGroup = new ButtonGroup();
		}

		return orientationGroup;
	}

	/**
	 * Get the portrait button
	 */
	public JRadioButton getPortraitButton() {
		if (portraitButton == null) {
			portraitButton = new JRadioButton(Messages.Localizer.getString("Portrait")); //$NON-NLS-1$
			// setName gives each radio button a fixed identifier apart from its localized text, so
			// code can tell the buttons apart by name in any language.
			portraitButton.setName("Portrait"); //$NON-NLS-1$
		}

		return portraitButton;
	}

	/**
	 * Get the landscape button
	 */
	public JRadioButton getLandscapeButton() {
		if (landscapeButton == null) {
			landscapeButton = new JRadioButton(Messages.Localizer.getString("Landscape")); //$NON-NLS-1$
			landscapeButton.setName("Landscape"); //$NON-NLS-1$
		}

		return landscapeButton;
	}

	/**
	 * Get the reverse landscape button
	 */
	public JRadioButton getReverseLandscapeButton() {
		if (reverseLandscapeButton == null) {
			reverseLandscapeButton = new JRadioButton(Messages.Localizer.getString("ReverseLandscape")); //$NON-NLS-1$
			reverseLandscapeButton.setName("ReverseLandscape"); //$NON-NLS-1$
		}

		return reverseLandscapeButton;
	}

	/**
	 * Get the monochrome button
	 */
	public JRadioButton getMonochromeButton() {
		if (monochromeButton == null) {
			monochromeButton = new JRadioButton(Messages.Localizer.getString("Monochrome")); //$NON-NLS-1$
			monochromeButton.setName("Monochrome"); //$NON-NLS-1$
		}

		return monochromeButton;
	}

	/**
	 * Get the color button
	 */
	public JRadioButton getColorButton() {
		if (colorButton == null) {
			colorButton = new JRadioButton(Messages.Localizer.getString("Color")); //$NON-NLS-1$
			colorButton.setName("Color"); //$NON-NLS-1$
		}

		return colorButton;
	}

	/**
	 * Get the color mode button group
	 */
	public ButtonGroup getColorModeGroup() {
		if (colorModeGroup == null) {
			colorModeGroup = new ButtonGroup();
		}

		return colorModeGroup;
	}

	/**
	 * Get the draft button
	 */
	public JRadioButton getDraftButton() {
		if (draftButton == null) {
			// The label becomes the localized text's first character unchanged, followed by the
			// rest in lower case. For example, "DRAFT" becomes "Draft". charAt(0) needs the
			// localized string to be non-empty.
			String text = Messages.Localizer.getString("DRAFT"); //$NON-NLS-1$
			draftButton = new JRadioButton(text.charAt(0) + text.substring(1, text.length()).toLowerCase());
			draftButton.setName("Draft"); //$NON-NLS-1$
		}

		return draftButton;
	}

	/**
	 * Get the normal button
	 */
	public JRadioButton getNormalButton() {
		if (normalButton == null) {
			normalButton = new JRadioButton(Messages.Localizer.getString("Normal")); //$NON-NLS-1$
			normalButton.setName("Normal"); //$NON-NLS-1$
		}

		return normalButton;
	}

	/**
	 * Get the high quality button
	 */
	public JRadioButton getHighButton() {
		if (highButton == null) {
			highButton = new JRadioButton(Messages.Localizer.getString("High")); //$NON-NLS-1$
			highButton.setName("High"); //$NON-NLS-1$
		}

		return highButton;
	}

	/**
	 * Get the quality button group
	 */
	public ButtonGroup getQualityGroup() {
		if (qualityGroup == null) {
			qualityGroup = new ButtonGroup();
		}

		return qualityGroup;
	}

	/**
	 * Get the paper size combo
	 */
	public JComboBox getPaperSizeCombo() {
		if (paperSizeCombo == null) {
			paperSizeCombo = new JComboBox<>();
			// Only the minimum width is changed: 200 times the UI scale (300 at scale 1.5). The
			// combo's own minimum height is kept.
			paperSizeCombo.setMinimumSize(new Dimension((int)(200*PlatformUtils.getUiScale()), paperSizeCombo.getMinimumSize().height));
		}

		return paperSizeCombo;
	}

	/**
	 * Get the paper tray combo
	 */
	public JComboBox getPaperTrayCombo() {
		if (paperTrayCombo == null) {
			paperTrayCombo = new JComboBox<>();
		}

		return paperTrayCombo;
	}

	/**
	 * Get the paper label
	 */
	public JLabel getPaperLabel() {
		if (paperLabel == null) {
			paperLabel = new JLabel();
		}

		return paperLabel;
	}

	/**
	 * Get the document size label
	 */
	public JLabel getDocumentLabel() {
		if (documentLabel == null) {
			documentLabel = new JLabel();
		}
		return documentLabel;
	}

	/**
	 * Get the all pages button
	 */
	public JRadioButton getAllPagesButton() {
		if (allPagesButton == null) {
			allPagesButton = new JRadioButton(Messages.Localizer.getString("PageAll")); //$NON-NLS-1$
			allPagesButton.setName("AllPages"); //$NON-NLS-1$
		}
		return allPagesButton;
	}

	/**
	 * Get the current page button
	 */
	public JRadioButton getCurrentPageButton() {
		if (currentPageButton == null) {
			currentPageButton = new JRadioButton(Messages.Localizer.getString("PageCurrent")); //$NON-NLS-1$
			currentPageButton.setName("CurrentPage"); //$NON-NLS-1$
		}
		return currentPageButton;
	}

	/**
	 * Get the page range button
	 */
	public JRadioButton getPageRangeButton() {
		if (pageRangeButton == null) {
			pageRangeButton = new JRadioButton(Messages.Localizer.getString("Pages")+":");
			pageRangeButton.setName("PageRange");
		}
		
		return pageRangeButton;
	}
	
	public JRadioButton getCurrentViewButton() {
		if (currentViewButton == null) {
			currentViewButton = new JRadioButton(Messages.Localizer.getString("CurrentView"));
			currentViewButton.setName("CurrentView"); //$NON-NLS-1$
		}
		
		return currentViewButton;
	}
	
	public JRadioButton getSelectedPagesButton() {
		if (selectedPagesButton == null) {
			selectedPagesButton = new JRadioButton(Messages.Localizer.getString("SelectedPages")); //$NON-NLS-1$
			selectedPagesButton.setName("SelectedPages"); //$NON-NLS-1$
		}
		
		return selectedPagesButton;
	}
	
	public JComboBox getSubsetCombo() {
		if (subsetCombo == null) {
			// The array constructor selects the first item, the "all pages in range" label, by
			// default. The even and odd labels come from PrintDialogController constants.
			subsetCombo = new JComboBox<>(new String[] {PrintDialogController.ALL_PAGES_IN_RANGE_LABEL, PrintDialogController.EVEN_PAGES_LABEL, PrintDialogController.ODD_PAGES_LABEL});
		}

		return subsetCombo;
	}

	/**
	 * Get the page range text box
	 */
	public JFormattedTextField getPageRangeField() {
		if (pageRangeField == null) {
			// JFormattedTextField calls invalidEdit when its formatter rejects an edit. The
			// override then shows the page-range error as a warning owned by this dialog.
			pageRangeField = new JFormattedTextField() {

				@Override
				protected void invalidEdit() {
					MessageDialog2.showWarning(PrintDialog.this, Messages.Localizer.getString("PrintPageRangeError")); //$NON-NLS-1$
				}
			};
			// One column keeps the preferred width small. The "grow" constraint in the General tab
			// stretches the field to the available space.
			pageRangeField.setColumns(1);
			// COMMIT commits the text as the value on focus loss when the formatter accepts it.
			// When the formatter rejects it, the value stays as before and the typed text stays
			// visible.
			pageRangeField.setFocusLostBehavior(JFormattedTextField.COMMIT);
		}

		return pageRangeField;
	}

	private InfoLabel getPageRangeHelp() {
		if (pageRangeHelp == null) {
			pageRangeHelp = new InfoLabel(Messages.Localizer.getString("PrintPageRangeHelp"));
		}
		return pageRangeHelp;
	}

	/**
	 * Get the "print to file" checkbox
	 */
	public JCheckBox getPrintToFileBox() {
		if (printToFileBox == null) {
			printToFileBox = new JCheckBox(Messages.Localizer.getString("PrintToFile"));
		}
		return printToFileBox;
	}

	/**
	 * Get the panel that contains the nav label and buttons
	 */
	public JPanel getNavPanel() {
		if (navPanel == null) {
			// The previous button is pinned left and the next button right. The label between them
			// grows and centers its text, so the buttons keep to the edges whatever the label
			// width.
			navPanel = new JPanel(new MigLayout("insets 0, fillx"));
			navPanel.add(getPreviousNavButton(), "alignx left");
			navPanel.add(getNavLabel(), "alignx center, grow x");
			navPanel.add(getNextNavButton(), "alignx right");
		}

		return navPanel;
	}

	/**
	 * Get the next nav button
	 */
	public JButton getNextNavButton() {
		if (nextNavButton == null) {
			// Unlike the page buttons, these icons use a fixed 24, not a resolution-scaled size.
			// The maximum size is capped at 24 by 30 pixels.
			nextNavButton = new JButton(new ChevronIcon(24));
			nextNavButton.setMaximumSize(new Dimension(24, 30));
		}

		return nextNavButton;
	}

	/**
	 * Get the previous nav button
	 */
	public JButton getPreviousNavButton() {
		if (previousNavButton == null) {
			previousNavButton = new JButton(new CloseIcon(24));
			previousNavButton.setMaximumSize(new Dimension(24, 30));
		}

		return previousNavButton;
	}
	
	/**
	 * Get the nav label
	 */
	public JLabel getNavLabel() {
		if (navLabel == null) {
			navLabel = new JLabel();
		}

		return navLabel;
	}

	/**
	 * Get the pages per sheet combo
	 */
	public JComboBox getPagesPerSheetCombo() {
		if (pagesPerSheetCombo == null) {
			pagesPerSheetCombo = new JComboBox<>();
			// Items are autoboxed Integers, and setSelectedItem(4) matches the Integer 4 through
			// equals. Readers of the selection should expect an Integer.
			pagesPerSheetCombo.addItem(2);
			pagesPerSheetCombo.addItem(4);
			pagesPerSheetCombo.addItem(6);
			pagesPerSheetCombo.addItem(9);
			pagesPerSheetCombo.addItem(12);
			pagesPerSheetCombo.addItem(16);

			//Default to 4
			pagesPerSheetCombo.setSelectedItem(4);
		}

		return pagesPerSheetCombo;
	}

	/**
	 * Get the page order combo
	 */
	public JComboBox getPageOrderCombo() {
		if (pageOrderCombo == null) {
			pageOrderCombo = new JComboBox<>();
			// Holds PageOrderOption values directly, so getSelectedItem returns the option itself.
			// Horizontal is selected first.
			pageOrderCombo.addItem(PageOrderOption.HORIZONTAL);
			pageOrderCombo.addItem(PageOrderOption.VERTICAL);
		}

		return pageOrderCombo;
	}
	
	public BookletSubsetChooser getBookletSubsetOption() {
		if (bookletSubsetOption == null) {
			bookletSubsetOption = new BookletSubsetChooser();
		}

		return bookletSubsetOption;
	}
	
	public JComboBox getBindingCombo() {
		if (bindingCombo == null) {
			bindingCombo = new JComboBox<>();
			// Holds BindingOption values. Left edge is selected by default because it is added
			// first.
			bindingCombo.addItem(BindingOption.LEFT_EDGE);
			bindingCombo.addItem(BindingOption.RIGHT_EDGE);
		}
		
		return bindingCombo;
	}
	
	public JSpinner getScaleSpinner() {
		if (scaleSpinner == null) {
			scaleSpinner = new JSpinner();
			// Starts at 100 and steps by 1 within 0 to 9999. The editor cast sets a three-column
			// width, so four-digit values may be partly hidden.
			scaleSpinner.setModel(new SpinnerNumberModel(100, 0, 9999, 1));
			((JSpinner.DefaultEditor)scaleSpinner.getEditor()).getTextField().setColumns(3);
		}

		return scaleSpinner;
	}
	
	public ButtonGroup getPageGroup() {
		if (pageGroup == null) {
			// The group stays empty until getGeneralTab adds the five page-choice buttons.
			pageGroup = new ButtonGroup();
		}
		
		return pageGroup;
	}
	
	public JButton getSummarizeButton() {
		if (summarizeButton == null) {
			summarizeButton = new JButton(Messages.Localizer.getString("SummarizeComments"));
			// Hidden on creation. Because the comments panel uses default hide behaviour, the
			// button still takes space until it is shown.
			summarizeButton.setVisible(false);
		}
		
		return summarizeButton;
	}

	public JPanel getSummarizePanel() {
		if (summarizePanel == null) {
			summarizePanel = new JPanel(new MigLayout());
			summarizePanel.add(new JLabel(Messages.Localizer.getString("SummarizeCommentsWarning")), "wrap");
			summarizePanel.add(getPerPageButton(), "gapy unrel, wrap");
			summarizePanel.add(getEndOfDocumentButton(), "wrap");
			
			// The group is a local variable, so it is held only through the buttons' models.
			// Per-page is selected by default.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getPerPageButton());
			bg.add(getEndOfDocumentButton());
			getPerPageButton().setSelected(true);
			
		}
		
		return summarizePanel;
	}

	public JRadioButton getPerPageButton() {
		if (perPageButton == null) {
			perPageButton = new JRadioButton(Messages.Localizer.getString("PerPage"));
		}
		
		return perPageButton;
	}

	public JRadioButton getEndOfDocumentButton() {
		if (endOfDocumentButton == null) {
			endOfDocumentButton = new JRadioButton(Messages.Localizer.getString("EndOfDocument"));
		}
		
		return endOfDocumentButton;
	}
	
	/**
	 * Its constructor is private, so only PrintDialog can create one, but other code can use its
	 * sides combo through the public getter.
	 */
	public static class SheetPanel extends JPanel {
		
		// Sides combo
		private JComboBox sidesCombo;
		
		private SheetPanel(LayoutManager layout) {
			super(layout);
		}

		public JComboBox getSidesCombo() {
			if (sidesCombo == null) {
				// The sides combo starts empty, so its entries have to be supplied from outside.
				sidesCombo = new JComboBox<>();
			}

			return sidesCombo;
		}
	}
	
	/**
	 * Adds margins, border and auto-rotate controls to the inherited sides combo. The Multiple and
	 * Booklet layouts each use their own instance.
	 */
	public static class MultiplePagesPanel extends SheetPanel {
		
		// Print border checkbox
		private JCheckBox printBorderBox;
		
		// Auto-rotate checkbox
		private JCheckBox autoRotateInSheetBox;

		// Page margins spinner
		private JSpinner pageMarginsSpinner;
		
		private MultiplePagesPanel(LayoutManager layout) {
			super(layout);
		}

		/**
		 * Get the "print border" checkbox
		 */
		public JCheckBox getPrintBorderBox() {
			if (printBorderBox == null) {
				printBorderBox = new JCheckBox(Messages.Localizer.getString("PrintBorder"));
			}
			return printBorderBox;
		}
		
		/**
		 * Get the auto-rotate checkbox
		 */
		public JCheckBox getAutoRotateInSheetBox() {
			if (autoRotateInSheetBox == null) {
				autoRotateInSheetBox = new JCheckBox(Messages.Localizer.getString("AutoRotateInSheet"));
			}

			return autoRotateInSheetBox;
		}
		
		/**
		 * Get the page margins spinner
		 */
		public JSpinner getPageMarginsSpinner() {
			if (pageMarginsSpinner == null) {
				// Margins start at 0 and step by 1 up to Integer.MAX_VALUE. Negative values are
				// rejected by the model.
				pageMarginsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
				((JSpinner.DefaultEditor)pageMarginsSpinner.getEditor()).getTextField().setColumns(3);
			}
			
			return pageMarginsSpinner;
		}
	}
	
	
}
