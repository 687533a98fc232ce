/*
 * Builds a modal dialog for choosing optimisation settings. An Image Processing tab holds colour,
 * grayscale and black-and-white CompressionOptionsPanel sections, and an Advanced tab holds the
 * object-removal, other and fast-web-view checkboxes. Create methods and public getters build
 * components on demand and mostly keep each instance in a field, so callers read choices from the
 * same objects shown on screen. The constructor calls initDialog, which assembles the tree from
 * createMainPanel down and packs it. OK and Cancel are exposed through getters, and no listeners
 * are attached to them here.
 */
package pdf.optimize;

import app.printing.UiScale;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class OptionsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Both buttons are built lazily by getOkButton and getCancelButton and exposed so the owner
	 * can attach its own listeners.
	 */
	private JButton okButton, cancelButton;
	//Main Panels
	private JPanel mainPanel;

	private JTabbedPane tabbedPane;
	//The two tabs:
	private JPanel advancedPanel, imagePanel;
	/**
	 * There is one section per image kind on the Image Processing tab, each created on the first
	 * call of its public getter.
	 */
	private CompressionOptionsPanel colorImagesOption, grayscaleImagesOption, blackAndWhiteOption;
	
	private JPanel otherPanel;
	/**
	 * These are the checkboxes of the titled "Other" group on the Advanced tab, each created once
	 * by its getter with labelFont.
	 */
	private JCheckBox flattenCommentsBox, flattenFieldsBox, flateStreamsBox, mergeImagesBox, mergeFontsBox, clearSignaturesBox, compressDocumentBox;
	

	private JPanel fastWebViewPanel;
	private JCheckBox fastWebViewBox;

	private JPanel objectRemovalPanel;
	/**
	 * These are the checkboxes of the "Object Removal" group, which createObjectRemovalPanel
	 * splits across two columns.
	 */
	private JCheckBox alternateImagesBox, embeddedThumbnailsBox,javaScriptBox, advancedMetadataBox,
		documentInfoBox, bookmarksBox, commentsBox, formFieldsBox, attachmentsBox, unusedResourcesBox, linksBox;

	/**
	 * One 10-pixel empty border is shared by the main panel, the button row and both tab panels.
	 */
	private static final Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);

	/**
	 * Computed once when the class loads, by passing the default JLabel font size through
	 * UiScale.scaleSize twice. All checkboxes and both buttons share this font.
	 */
	private static final Font labelFont = new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(new JLabel().getFont().getSize(), (int) UiScale.scaleSize(new JLabel().getFont().getSize(), 10)));

	/**
	 * The owner frame is passed to JDialog, and the whole content tree is built before the
	 * constructor returns.
	 */
	public OptionsDialog(Frame owner) {
		super(owner);

		initDialog();
	}

	public void initDialog() {
		// Because the dialog is modal, setVisible(true) blocks the calling thread until the dialog
		// is hidden.
		setModal(true);

		// A repeat call finds mainPanel already built and sets that same panel again, so the
		// current control states are kept.
		setContentPane(createMainPanel());
		setTitle("Optimization Options");
		
		pack();
	}

	private JPanel createMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
			mainPanel.setLayout(boxLayout);
			mainPanel.setBorder(emptyBorder);

			// The Y_AXIS box layout stacks the tabs above the button row, in the order they are
			// added.
			mainPanel.add(createTabs());

			JPanel controlPanel = new JPanel();
			// The button row has one row of four equal cells with 20-pixel gaps. The blank labels
			// fill the outer cells, so OK and Cancel sit in the two middle cells, each a quarter
			// of the row wide.
			controlPanel.setLayout(new GridLayout(1, 4, 20, 0));
			controlPanel.setBorder(emptyBorder);
			controlPanel.add(new JLabel(" "));
			controlPanel.add(getOkButton());
			controlPanel.add(getCancelButton());
			controlPanel.add(new JLabel(" "));

			mainPanel.add(controlPanel);
		}

		return mainPanel;
	}

	private JTabbedPane createTabs() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			// Tabs appear in insertion order, so Image Processing is the tab shown first.
			tabbedPane.addTab("Image Processing", createImagePanel());
			tabbedPane.addTab("Advanced", createAdvancedPanel());
		}
		return tabbedPane;
	}

	private JPanel createAdvancedPanel() {
		if (advancedPanel == null) {
			advancedPanel = new JPanel();
			advancedPanel.setBorder(emptyBorder);
			advancedPanel.setLayout(new GridBagLayout());

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			gbc.gridx = 0;
			gbc.gridy = 0;

			advancedPanel.add(createObjectRemovalPanel(),gbc);
			// Row 0 holds object removal in column 0 and the other group in column 1. Their equal
			// weightx splits spare width evenly between them.
			++gbc.gridx;
			advancedPanel.add(createOtherPanel(),gbc);
			gbc.gridx = 0;
			++gbc.gridy;
			// Row 1 spans both columns, so the fast web view group is as wide as the two groups
			// above it.
			gbc.gridwidth = 2;
			advancedPanel.add(createFastWebViewPanel(),gbc);
			++gbc.gridy;
			// The empty label is the only cell with weighty, so it takes all spare height and
			// keeps the rows above pinned to the top.
			gbc.weighty = 1;
			advancedPanel.add(new JLabel(),gbc);
		}

		return advancedPanel;
	}

	public JPanel createImagePanel() {
		if (imagePanel == null) {
			imagePanel = new JPanel();
			imagePanel.setBorder(emptyBorder);

			BoxLayout boxLayout = new BoxLayout(imagePanel, BoxLayout.Y_AXIS);
			imagePanel.setLayout(boxLayout);

			imagePanel.add(getColorImagesOption());
			imagePanel.add(getGrayscaleImagesOption());
			imagePanel.add(getBlackAndWhiteOption());
		}
		return imagePanel;
	}

	public CompressionOptionsPanel getColorImagesOption() {
		if(colorImagesOption == null)
			colorImagesOption = new CompressionOptionsPanel("Color Images", true);
		return colorImagesOption;
	}
	
	public CompressionOptionsPanel getGrayscaleImagesOption() {
		if(grayscaleImagesOption == null)
			grayscaleImagesOption = new CompressionOptionsPanel("Grayscale Images", true);
		return grayscaleImagesOption;
	}
	/**
	 * Unlike the colour and grayscale sections, this one passes false as the constructor's second
	 * argument.
	 */
	public CompressionOptionsPanel getBlackAndWhiteOption() {
		if(blackAndWhiteOption == null)
			blackAndWhiteOption = new CompressionOptionsPanel("Black and White Images", false);
		return blackAndWhiteOption;
	}

	private JPanel createObjectRemovalPanel() {
		if(objectRemovalPanel == null){
			objectRemovalPanel = new JPanel();
			objectRemovalPanel.setBorder(BorderFactory.createTitledBorder("Object Removal"));
			BoxLayout boxLayout = new BoxLayout(objectRemovalPanel, BoxLayout.X_AXIS);
			objectRemovalPanel.setLayout(boxLayout);
		
			JPanel column1 = new JPanel();
			column1.setLayout(new BoxLayout(column1, BoxLayout.Y_AXIS));

			JPanel column2 = new JPanel();
			column2.setLayout(new BoxLayout(column2, BoxLayout.Y_AXIS));

			// The boxes are added to the columns in turn, so they read row-wise in pairs. column1
			// ends up with six boxes and column2 with five.
			column1.add(getAlternateImagesBox());
			column2.add(getCommentsBox());
			column1.add(getBookmarksBox());
			column2.add(getDocumentInfoBox());
			column1.add(getAttachmentsBox());
			column2.add(getFormFieldsBox());
			column1.add(getJavaScriptBox());
			column2.add(getEmbeddedThumbnailsBox());
			column1.add(getAdvancedMetadataBox());
			column2.add(getUnusedResourcesBox());
			column1.add(getLinksBox());
			// Vertical glue at the bottom of each column pushes its boxes to the top when the
			// panel is taller than its content.
			column2.add(Box.createVerticalGlue());
			column1.add(Box.createVerticalGlue());
			objectRemovalPanel.add(column1);
			// The 20-pixel strut sets a minimum gap between the columns, and the glue after it
			// takes any extra width.
			objectRemovalPanel.add(Box.createHorizontalStrut(20));
			objectRemovalPanel.add(Box.createHorizontalGlue());
			objectRemovalPanel.add(column2);
		}
		return objectRemovalPanel;
	}
	/**
	 * Each checkbox getter follows the same pattern: it creates the box on the first call with
	 * labelFont, then returns that instance. Layout code and callers reading isSelected therefore
	 * share one object.
	 */
	public JCheckBox getAlternateImagesBox() {
		if (alternateImagesBox == null) {
			alternateImagesBox = new JCheckBox("Alternate Images");
			alternateImagesBox.setFont(labelFont);
		}
		return alternateImagesBox;
	}
	public JCheckBox getCommentsBox() {
		if (commentsBox == null) {
			commentsBox = new JCheckBox("Comments");
			commentsBox.setFont(labelFont);
		}
		return commentsBox;
	}
	public JCheckBox getBookmarksBox() {
		if (bookmarksBox == null) {
			bookmarksBox = new JCheckBox("Bookmarks");
			bookmarksBox.setFont(labelFont);
		}
		return bookmarksBox;
	}
	public JCheckBox getDocumentInfoBox() {
		if (documentInfoBox == null) {
			documentInfoBox = new JCheckBox("Document Info");
			documentInfoBox.setFont(labelFont);
		}
		return documentInfoBox;
	}
	public JCheckBox getAttachmentsBox() {
		if (attachmentsBox == null) {
			attachmentsBox = new JCheckBox("Attachments");
			attachmentsBox.setFont(labelFont);
		}
		return attachmentsBox;
	}
	public JCheckBox getFormFieldsBox() {
		if (formFieldsBox == null) {
			formFieldsBox = new JCheckBox("Form Fields");
			formFieldsBox.setFont(labelFont);
		}
		return formFieldsBox;
	}
	public JCheckBox getJavaScriptBox() {
		if (javaScriptBox == null) {
			javaScriptBox = new JCheckBox("JavaScript Actions");
			javaScriptBox.setFont(labelFont);
		}
		return javaScriptBox;
	}
	public JCheckBox getEmbeddedThumbnailsBox() {
		if (embeddedThumbnailsBox == null) {
			embeddedThumbnailsBox = new JCheckBox("Embedded Thumbnails");
			embeddedThumbnailsBox.setFont(labelFont);
		}
		return embeddedThumbnailsBox;
	}
	public JCheckBox getAdvancedMetadataBox() {
		if (advancedMetadataBox == null) {
			advancedMetadataBox = new JCheckBox("Advanced Metadata");
			advancedMetadataBox.setFont(labelFont);
		}
		return advancedMetadataBox;
	}
	public JCheckBox getUnusedResourcesBox() {
		if (unusedResourcesBox == null) {
			unusedResourcesBox = new JCheckBox("Unused Resources");
			unusedResourcesBox.setFont(labelFont);
		}
		return unusedResourcesBox;
	}
	public JCheckBox getLinksBox() {
		if (linksBox == null) {
			linksBox = new JCheckBox("Links");
			linksBox.setFont(labelFont);
		}
		return linksBox;
	}

	
	private JPanel createOtherPanel() {
		if(otherPanel == null){
			otherPanel = new JPanel();
			BoxLayout boxLayout = new BoxLayout(otherPanel, BoxLayout.Y_AXIS);
			otherPanel.setLayout(boxLayout);
		
			otherPanel.setBorder(BorderFactory.createTitledBorder("Other"));
		
			otherPanel.add(getFlattenCommentsBox());
			otherPanel.add(getMergeImagesBox());
			otherPanel.add(getFlattenFieldsBox());
			otherPanel.add(getMergeFontsBox());
			otherPanel.add(getFlateStreamsBox());
			otherPanel.add(getClearSignaturesBox());
			otherPanel.add(getCompressDocumentBox());
			// Glue after the last box keeps the seven boxes at the top when the grid row makes
			// this panel taller than its content.
			otherPanel.add(Box.createVerticalGlue());
		}
		return otherPanel;
	}
	private JPanel createFastWebViewPanel() {
		if(fastWebViewPanel == null){
			otherPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			otherPanel.setBorder(BorderFactory.createTitledBorder("Fast Web View"));
			otherPanel.add(getFastWebViewBox());
		}
		return otherPanel;
	}
	public JCheckBox getFlattenCommentsBox() {
		if(flattenCommentsBox == null){
			flattenCommentsBox = new JCheckBox("Flatten All Comments");
			flattenCommentsBox.setFont(labelFont);
		}
		return flattenCommentsBox;
	}
	public JCheckBox getFastWebViewBox() {
		if(fastWebViewBox == null){
			fastWebViewBox = new JCheckBox("Convert to fast web view");
			fastWebViewBox.setFont(labelFont);
		}
		return fastWebViewBox;
	}
	public JCheckBox getMergeImagesBox() {
		if(mergeImagesBox == null){
			mergeImagesBox = new JCheckBox("Merge Duplicate Images");
			mergeImagesBox.setFont(labelFont);
		}
		return mergeImagesBox;
	}
	public JCheckBox getFlattenFieldsBox() {
		if(flattenFieldsBox == null){
			flattenFieldsBox = new JCheckBox("Flatten All Fields");
			flattenFieldsBox.setFont(labelFont);
		}
		return flattenFieldsBox;
	}
	public JCheckBox getMergeFontsBox() {
		if(mergeFontsBox == null){
			mergeFontsBox = new JCheckBox("Merge Duplicate Fonts");
			mergeFontsBox.setFont(labelFont);
		}
		return mergeFontsBox;
	}
	public JCheckBox getFlateStreamsBox() {
		if(flateStreamsBox == null){
			flateStreamsBox = new JCheckBox("Flate Uncompressed Streams");
			flateStreamsBox.setFont(labelFont);
		}
		return flateStreamsBox;
	}
	public JCheckBox getCompressDocumentBox() {
		if(compressDocumentBox == null){
			compressDocumentBox = new JCheckBox("Compress document objects");
			compressDocumentBox.setFont(labelFont);
		}
		return compressDocumentBox;
	}
	public JCheckBox getClearSignaturesBox() {
		if(clearSignaturesBox == null){
			clearSignaturesBox = new JCheckBox("Clear Signatures");
			clearSignaturesBox.setFont(labelFont);
		}
		return clearSignaturesBox;
	}

	/**
	 * No action listener is attached in this class, so pressing the button does nothing until one
	 * is added through this getter.
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setFont(labelFont);
			okButton.setText("Ok");
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setFont(labelFont);
			cancelButton.setText("Cancel");
		}
		return cancelButton;
	}
}
