/*
 * Builds a search panel whose header row holds a text field, an options button, previous and next
 * buttons, and the header's close button, with an empty bottom panel beneath. Every part is
 * created lazily by its getter, so each exists once and later calls return that instance. No
 * search behaviour is attached here; callers fetch the components through the getters and add
 * their own listeners. The options popup is built by getOptionsMenu alone and is not linked to the
 * options button in this class.
 */
package com.solvalio.rb.search;

import com.solvalio.pdf.io.DesktopUtil;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.PlaceholderTextField;
import com.solvalio.pdf.ui.ToolbarButton;
import com.solvalio.rb.g.attachments.PanelHeader;
import com.solvalio.rb.icons.ChevronIcon;
import com.solvalio.rb.icons.ChevronIcon3;
import com.solvalio.rb.icons.DropArrowIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class SearchBar extends JPanel {
	private PanelHeader toolbar = null;
	
	private PlaceholderTextField searchField = null;

	private JButton nextButton = null;
	private JButton previousButton = null;
	
	private JButton optionsButton = null;
	private JPopupMenu optionsMenu = null;
	private JCheckBoxMenuItem caseSensitiveItem = null;
	private JCheckBoxMenuItem wholeWordsItem = null;
	private JCheckBoxMenuItem includeCommentsItem = null;
	private JCheckBoxMenuItem searchFormFieldsItem = null;
	private JMenuItem advancedSearchItem = null;
	
	private JPanel bottomPanel = null;
	
	public SearchBar() {
		super();
		buildLayout();
	}

	private void buildLayout() {
		setLayout(new BorderLayout());
		
		// The blue matte border is 2 pixels on the left, right and bottom, with no top edge.
		setBorder(BorderFactory.createMatteBorder(0, 2, 2, 2, new Color(77, 130, 184)));
		
		add(getToolbar(), BorderLayout.NORTH);
		add(getBottomPanel(), BorderLayout.SOUTH);

		// Gives the panel its preferred size immediately, instead of the zero size a new component
		// keeps until a layout pass sets it.
		Dimension sz = getPreferredSize();
		setSize(sz.width, sz.height);
	}
	
	public PanelHeader getToolbar() {
		if (toolbar == null) {
			toolbar = new PanelHeader();
			
			// A 5-pixel gap separates the header's leading edge from the search field.
			toolbar.getCenterToolBar().add(Box.createRigidArea(new Dimension(5, 0)));
			toolbar.getCenterToolBar().add(getSearchFieldComponent());
			toolbar.getCenterToolBar().add(getOptionsButton());
			toolbar.getCenterToolBar().add(getPreviousButton());
			toolbar.getCenterToolBar().add(getNextButton());
			// The header's own close button is added last, so it ends the row after the navigation
			// buttons.
			toolbar.getCenterToolBar().add(toolbar.getCloseButton());
			
			toolbar.setBorder(BorderFactory.createEmptyBorder());
		}
		
		return toolbar;
	}
	
	public Component getSearchFieldComponent() {
		return getSearchField();
	}

	public JTextField getSearchField() {
		if (searchField == null) {
			searchField = new PlaceholderTextField();

			// Width is 150 scaled by the UI scale, so a scale of 1.5 gives 225 pixels, while the
			// height stays the field's preferred height. Setting the size, minimum, maximum and
			// preferred size to the same value keeps the toolbar from stretching or shrinking the
			// field.
			searchField.setSize(new Dimension((int) (150 * DesktopUtil.getUiScale()), searchField.getPreferredSize().height));
			searchField.setMinimumSize(new Dimension((int) (150 * DesktopUtil.getUiScale()), searchField.getPreferredSize().height));
			searchField.setMaximumSize(new Dimension((int) (150 * DesktopUtil.getUiScale()), searchField.getPreferredSize().height));
			searchField.setPreferredSize(new Dimension((int) (150 * DesktopUtil.getUiScale()), searchField.getPreferredSize().height));
			searchField.validate();
			searchField.setPlaceholder(Messages.bundle.getString("FindText"));
		}

		return searchField;
	}

	public JButton getNextButton() {
		if (nextButton == null) {
			nextButton = new ToolbarButton(PanelHeader.SMALL_BUTTON_SIZE);
			nextButton.setIcon(new ChevronIcon(IconSizes.getIcon(24)));
			// The tooltip gets the Enter shortcut appended, producing text such as "  (Enter)".
			nextButton.setToolTipText(Messages.bundle.getString("NextOccurrence")
					+ getShortcutLabel(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)));
		}

		return nextButton;
	}
	
	public JButton getPreviousButton() {
		if (previousButton == null) {
			previousButton = new ToolbarButton(PanelHeader.SMALL_BUTTON_SIZE);
			previousButton.setIcon(new ChevronIcon3(IconSizes.getIcon(24)));
			// With Shift in the modifiers, the appended label becomes a "Shift+Enter" style text
			// in parentheses.
			previousButton.setToolTipText(Messages.bundle.getString("PreviousOccurrence")
					+ getShortcutLabel(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK)));
		}

		return previousButton;
	}
	
	/**
	 * Builds two spaces and an opening parenthesis, then the modifier text followed by "+" only
	 * when any modifier is set, then the key text and a closing parenthesis.
	 */
	private String getShortcutLabel(KeyStroke ks) {
		String shortcut = "  ("; //$NON-NLS-1$
		int modifiers = ks.getModifiers();

		if (modifiers > 0) {
			shortcut += KeyEvent.getKeyModifiersText(modifiers);
			shortcut += "+"; //$NON-NLS-1$
		}

		shortcut += KeyEvent.getKeyText(ks.getKeyCode());
		shortcut += ")"; //$NON-NLS-1$

		return shortcut;
	}
	
	public JButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new ToolbarButton(PanelHeader.SMALL_BUTTON_SIZE);
			optionsButton.setToolTipText(Messages.bundle.getString("Options")); //$NON-NLS-1$
			optionsButton.setIcon(new DropArrowIcon(IconSizes.getIcon(16)));
			validate();
		}

		return optionsButton;
	}
	
	/**
	 * The menu holds the advanced-search item, a separator, then the four option checkboxes in a
	 * fixed order.
	 */
	public JPopupMenu getOptionsMenu() {
		if (optionsMenu == null) {
			optionsMenu = new JPopupMenu();
			optionsMenu.add(getAdvancedSearchItem());
			optionsMenu.addSeparator();
			optionsMenu.add(getCaseSensitiveItem());
			optionsMenu.add(getWholeWordsItem());
			optionsMenu.add(getIncludeCommentsItem());
			optionsMenu.add(getSearchFormFieldsItem());
		}
		
		return optionsMenu;
	}
	
	public JCheckBoxMenuItem getCaseSensitiveItem() {
		if (caseSensitiveItem == null) {
			// The checkboxes start unchecked and only hold state; reading them into a search is
			// left to callers.
			caseSensitiveItem = new JCheckBoxMenuItem(Messages.bundle.getString("CaseSensitive")); //$NON-NLS-1$
		}
		
		return caseSensitiveItem;
	}
	
	public JCheckBoxMenuItem getWholeWordsItem() {
		if (wholeWordsItem == null) {
			wholeWordsItem = new JCheckBoxMenuItem(Messages.bundle.getString("WholeWordsOnly")); //$NON-NLS-1$
		}
		
		return wholeWordsItem;
	}
	
	public JCheckBoxMenuItem getIncludeCommentsItem() {
		if (includeCommentsItem == null) {
			includeCommentsItem = new JCheckBoxMenuItem(Messages.bundle.getString("IncludeComments")); //$NON-NLS-1$
		}
		
		return includeCommentsItem;
	}
	
	public JCheckBoxMenuItem getSearchFormFieldsItem() {
		if (searchFormFieldsItem == null) {
			searchFormFieldsItem = new JCheckBoxMenuItem(Messages.bundle.getString("SearchFormFields")); //$NON-NLS-1$
		}
		
		return searchFormFieldsItem;
	}
	
	public JMenuItem getAdvancedSearchItem() {
		if (advancedSearchItem == null) {
			advancedSearchItem = new JMenuItem(Messages.bundle.getString("AdvancedSearch")); //$NON-NLS-1$
		}
		
		return advancedSearchItem;
	}
	
	/**
	 * The bottom panel is placed left-aligned with no gaps and left empty here, for callers to
	 * fill below the header row.
	 */
	public JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		}
		
		return bottomPanel;
	}
}
