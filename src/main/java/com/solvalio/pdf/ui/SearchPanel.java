/*
 * Builds the controls of a search side panel and exposes each one through a getter, with no search
 * logic or listeners of its own. Each getter creates its component on first call and caches it in
 * a field, so buildLayout and outside callers share the same instances and can attach behaviour to
 * them. The layout is a single vertical BoxLayout: search field, navigation buttons, option check
 * boxes, a progress area, status and count labels, the regex option, the result list and a close
 * button. The progress panel and the annotation and field count labels start hidden.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.rb.icons.ChevronIcon;
import com.solvalio.rb.icons.CloseIcon;
import com.solvalio.rb.g.attachments.PanelHeader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SearchPanel extends JPanel {
	private JButton closeButton = null;
	private JButton stopButton = null;
	private JList resultList = null;
	private JScrollPane resultScrollPane = null;
	private JButton searchButton = null;
	/**
	 * Protected, unlike the other fields, so subclasses can reach the search field directly.
	 */
	protected ContextTextField searchField = null;
	private JLabel titleLabel = null;
	private JLabel statusLabel = null;
	private JLabel messageLabel = null;
	private JLabel progressLabel = null;
	private JCheckBox caseSensitiveBox = null;
	private JCheckBox wholeWordsBox = null;
	private JCheckBox includeCommentsBox = null;
	private JCheckBox searchFormFieldsBox = null;
	private JPanel progressPanel = null;
	private JProgressBar progressBar = null;
	private JButton nextButton = null;
	private JButton previousButton = null;
	private JCheckBox regexBox;
	private JLabel textCountLabel = null;
	private JLabel annotationCountLabel = null;
	private JLabel fieldCountLabel = null;
	private InfoLabel regexHelp;

	public SearchPanel () {
		super();
		
		buildLayout();
	}
	
	/**
	 * Components appear top to bottom in the order they are added, and the rigid areas are fixed
	 * pixel gaps. Each direct child is set to LEFT_ALIGNMENT because a Y_AXIS BoxLayout lines
	 * children up by their alignmentX, and mixed values would shift them against each other.
	 */
	protected void buildLayout() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(6, 16, 4, 16));
		add(getSearchField());
		add(Box.createRigidArea(new Dimension(0, 3)));
		// Search button first, then a 20-pixel gap, then the previous and next buttons.
		JPanel searchButtonPanel = new JPanel();
		searchButtonPanel.setLayout(new BoxLayout(searchButtonPanel, BoxLayout.X_AXIS));
		searchButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		searchButtonPanel.add(getSearchButton());
		searchButtonPanel.add(Box.createRigidArea(new Dimension(20,  0)));
		searchButtonPanel.add(getPreviousButton());
		searchButtonPanel.add(getNextButton());
		add(searchButtonPanel);
		add(Box.createRigidArea(new Dimension(0, 4)));
		
		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
		checkBoxPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Two columns of two check boxes each, aligned to the bottom so they line up in the
		// horizontal row.
		JPanel subPanel1 = new JPanel();
		subPanel1.setLayout(new BoxLayout(subPanel1, BoxLayout.Y_AXIS));
		subPanel1.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		subPanel1.add(getCaseSensitiveBox());
		subPanel1.add(getWholeWordsBox());

		checkBoxPanel.add(subPanel1);
		
		JPanel subPanel2 = new JPanel();
		subPanel2.setLayout(new BoxLayout(subPanel2, BoxLayout.Y_AXIS));
		subPanel2.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		subPanel2.add(getIncludeCommentsBox());
		subPanel2.add(getSearchFormFieldsBox());

		checkBoxPanel.add(subPanel2);
		checkBoxPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(checkBoxPanel);

		// Alignment is set before the panel is added; the getter returns the cached panel, so this
		// is the same object added below.
		getProgressPanel().setAlignmentX(Component.LEFT_ALIGNMENT);
		
		add(Box.createRigidArea(new Dimension(0, 7)));
		add(getProgressPanel());
		add(Box.createRigidArea(new Dimension(0, 7)));
		add(getStatusLabel());
		add(getTextCountLabel());
		add(getAnnotationCountLabel());
		add(getFieldCountLabel());
		add(getMessageLabel());

		JPanel regexPanel = new JPanel();
		regexPanel.setLayout(new BoxLayout(regexPanel, BoxLayout.X_AXIS));
		regexPanel.add(getRegexBox());
		regexPanel.add(getRegexHelp());
		regexPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(regexPanel);
		
		add(getResultScrollPane());
		add(Box.createRigidArea(new Dimension(0, 10)));
		
		// The horizontal glue takes the spare width, which pushes the close button to the right
		// edge.
		JPanel closePanel = new JPanel();
		closePanel.setLayout(new BoxLayout(closePanel, BoxLayout.X_AXIS));
		closePanel.add(Box.createHorizontalGlue());
		closePanel.add(getCloseButton());

		closePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		add(closePanel);
	}

	public JLabel getProgressLabel () {
		if (progressLabel == null) {
			progressLabel = new JLabel ("");
			
			// Bold on every platform except Mac; the title, status and message labels use the same
			// rule.
			if (!PlatformUtils.isMac()) {
				progressLabel.setFont (progressLabel.getFont().deriveFont(Font.BOLD));
			}
			
		}
		return progressLabel;
	}

	public JLabel getTitleLabel () {
		if (titleLabel == null) {
			titleLabel = new JLabel ("JLabel");
			titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			
			if (!PlatformUtils.isMac()) {
				titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));					
			}
		}
		return titleLabel;
	}

	public JLabel getStatusLabel () {
		if (statusLabel == null) {
			statusLabel = new JLabel (" ");
			statusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			
			if (!PlatformUtils.isMac()) {
				statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));					
			}
		}
		return statusLabel;
	}

	/**
	 * The number of text occurrences found.
	 */
	public JLabel getTextCountLabel () {
		if (textCountLabel == null)
			textCountLabel = createCountLabel(true);
		return textCountLabel;
	}

	/**
	 * The number of comments found; shown only when comments are searched.
	 */
	public JLabel getAnnotationCountLabel () {
		if (annotationCountLabel == null)
			annotationCountLabel = createCountLabel(false);
		return annotationCountLabel;
	}

	/**
	 * The number of form fields found; shown only when form fields are searched.
	 */
	public JLabel getFieldCountLabel () {
		if (fieldCountLabel == null)
			fieldCountLabel = createCountLabel(false);
		return fieldCountLabel;
	}

	/**
	 * Shared by the three count labels; only the text count label starts visible.
	 */
	private static JLabel createCountLabel(boolean visible) {
		// A single space keeps the label one line high, like the status label.
		JLabel label = new JLabel (" ");
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		label.setVisible(visible);
		return label;
	}

	public JLabel getMessageLabel () {
		if (messageLabel == null) {
			messageLabel = new JLabel (" ");
			messageLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			
			if (!PlatformUtils.isMac()) {
				messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));					
			}
		}
		return messageLabel;
	}

	/**
	 * Stacks the progress label and bar, both centred, above a row whose glue pushes the stop
	 * button to the right. The panel starts hidden. It is built once, so repeated calls do not add
	 * the children again.
	 */
	public JPanel getProgressPanel () {
		if (progressPanel == null) {
			progressPanel = new JPanel ();
			progressPanel.setLayout (new BoxLayout (progressPanel, BoxLayout.Y_AXIS));

			getProgressLabel().setAlignmentX(Component.CENTER_ALIGNMENT);
			getProgressBar ().setAlignmentX(Component.CENTER_ALIGNMENT);
			progressPanel.add (getProgressLabel());
			progressPanel.add (getProgressBar ());

			JPanel stopPanel = new JPanel ();
			stopPanel.setLayout (new BoxLayout (stopPanel, BoxLayout.X_AXIS));
			stopPanel.add(Box.createHorizontalGlue());
			stopPanel.add (getStopButton ());
			progressPanel.add (stopPanel);

			progressPanel.setVisible (false);
		}
		return progressPanel;
	}

	public JProgressBar getProgressBar () {
		if (progressBar == null) {
			// Range 0 to 100 with the string painted, so the bar shows its percentage as text.
			progressBar = new JProgressBar (0, 100);
			progressBar.setStringPainted (true);
			progressBar.setValue (0);
		}
		return progressBar;
	}

	public JButton getNextButton () {
		if (nextButton == null) {
			// The preferred, maximum and minimum sizes are all fixed to the same small size, so
			// BoxLayout cannot stretch or shrink the button. The icon size is scaled for screen
			// resolution from 24.
			nextButton = new JButton ("", new ChevronIcon (
					IconSizes.scaleByResolution(24)));
			nextButton.setPreferredSize(PanelHeader.SMALL_BUTTON_SIZE);
			nextButton.setMaximumSize(PanelHeader.SMALL_BUTTON_SIZE);
			nextButton.setMinimumSize(PanelHeader.SMALL_BUTTON_SIZE);
			nextButton.setToolTipText (Messages.Localizer.getString ("NextOccurrence"));
			nextButton.setFocusPainted(false);
		}
		return nextButton;
	}
	public JButton getPreviousButton () {
		if (previousButton == null) {
			// Sized the same way as the next button so the two sit as a matching pair.
			previousButton = new JButton ("", new CloseIcon (
					IconSizes.scaleByResolution(24)));
			previousButton.setPreferredSize(PanelHeader.SMALL_BUTTON_SIZE);
			previousButton.setMaximumSize(PanelHeader.SMALL_BUTTON_SIZE);
			previousButton.setMinimumSize(PanelHeader.SMALL_BUTTON_SIZE);
			previousButton.setToolTipText (Messages.Localizer.getString ("PreviousOccurrence"));
			previousButton.setFocusPainted(false);
		}
		return previousButton;
	}

	public JButton getCloseButton () {
		if (closeButton == null) {
			closeButton =	new JButton (Messages.Localizer.getString ("Close"));
		}
		return closeButton;
	}

	public JButton getStopButton () {
		if (stopButton == null) {
			stopButton = new JButton (Messages.Localizer.getString ("Stop"));
		}
		return stopButton;
	}

	public JList getResultList () {
		if (resultList == null) {
			resultList = new JList ();
			// Single selection, so at most one result is selected at a time.
			resultList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
			resultList.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		return resultList;
	}

	public JScrollPane getResultScrollPane () {
		if (resultScrollPane == null) {
			resultScrollPane = new JScrollPane ();
			resultScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
			// Goes through getResultList, so the scrolled list and the one callers fill are the
			// same instance.
			resultScrollPane.setViewportView (getResultList ());
		}
		return resultScrollPane;
	}

	public JButton getSearchButton () {
		if (searchButton == null) {
			searchButton = new JButton (Messages.Localizer.getString ("Search"));
		}
		return searchButton;
	}

	public ContextTextField getSearchField () {
		if (searchField == null) {
			searchField = new ContextTextField ();
			// Minimum width 0 and maximum width unbounded, both at the preferred height. In the
			// vertical BoxLayout the field then stretches across the panel but never grows taller.
			searchField.setMinimumSize(new Dimension(0, searchField.getPreferredSize().height));
			searchField.setMaximumSize(new Dimension(Integer.MAX_VALUE, searchField.getPreferredSize().height));
			searchField.setAlignmentX(Component.LEFT_ALIGNMENT);
			searchField.setMargin(new Insets(0, 2, 0, 2));
			
			// ask the look and feel for the small size variant
			searchField.putClientProperty("JComponent.sizeVariant", "small");
			// updateUI makes the look and feel apply the client property to the field, which
			// already exists at this point.
			searchField.updateUI();
		}
		return searchField;
	}

	public JCheckBox getCaseSensitiveBox () {
		if (caseSensitiveBox == null) {
			caseSensitiveBox = new JCheckBox (Messages.Localizer.getString ("CaseSensitive"));
		}
		return caseSensitiveBox;
	}
	public JCheckBox getWholeWordsBox () {
		if (wholeWordsBox == null) {
			wholeWordsBox = new JCheckBox (Messages.Localizer.getString ("WholeWordsOnly"));
		}
		return wholeWordsBox;
	}
	public JCheckBox getIncludeCommentsBox () {
		if (includeCommentsBox == null) {
			includeCommentsBox = new JCheckBox (Messages.Localizer.getString ("IncludeComments"));
		}
		return includeCommentsBox;
	}
	public JCheckBox getSearchFormFieldsBox () {
		if (searchFormFieldsBox == null) {
			searchFormFieldsBox = new JCheckBox (Messages.Localizer.getString ("SearchFormFields"));
		}
		return searchFormFieldsBox;
	}

	public JCheckBox getRegexBox() {
		if (regexBox == null) {
			regexBox = new JCheckBox(Messages.Localizer.getString("UseRegularExpression"));
		}
		return regexBox;
	}
	
	public InfoLabel getRegexHelp() {
		if (regexHelp == null) {
			// Joins three localized strings with line breaks and a reference suffix. The help text
			// is built once, when the label is first requested.
			String regexHelpText = Messages.Localizer.getString("Examples") + ":\n" +
					Messages.Localizer.getString("RegexHelp") + "\n\n" +
					Messages.Localizer.getString("ForMoreInfo") + ": " + "https://en.wikipedia.org/wiki/Regex";
			regexHelp = new InfoLabel(regexHelpText);
		}
		return regexHelp;
	}
}
