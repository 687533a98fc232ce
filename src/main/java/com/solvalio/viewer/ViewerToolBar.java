/*
 * Builds the viewer's main toolbar: buttons, toggle buttons, separators, a page-number field, a
 * total-pages label and an editable zoom combo. The constructor nulls every field, then
 * buildToolBar adds each component in display order through lazy getters. Each getter creates its
 * component on the first call and returns that instance afterwards, so the aliases at the end and
 * any other caller reach the component already on screen. When PlatformUtils.isPdfStudio is true,
 * the zoom combo and page field get extra behaviour: percent-suffixed values, centred text, icons
 * in the drop-down and select-all on focus or click. Names and tooltips come from Messages.bundle,
 * and no action listeners are attached here.
 */
package com.solvalio.viewer;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.DocumentDefaults;
import com.solvalio.pdf.ui.HandleSize;
import com.solvalio.pdf.ui.PageNumberField;
import com.solvalio.pdf.ui.ToolSeparator;
import com.solvalio.pdf.ui.ZoomComboBox;
import com.solvalio.viewer.icons.ActualSizeIcon;
import com.solvalio.rb.icons.CancelIcon;
import com.solvalio.rb.icons.ChevronIcon;
import com.solvalio.rb.icons.FileIcon;
import com.solvalio.viewer.icons.FitToPageIcon;
import com.solvalio.rb.icons.FolderDocIcon;
import com.solvalio.rb.icons.FolderIcon3;
import com.solvalio.viewer.icons.LoupeIcon;
import com.solvalio.rb.icons.PreflightIcon;
import com.solvalio.viewer.icons.PreviousPageIcon;
import com.solvalio.rb.icons.RingIcon;
import com.solvalio.rb.icons.SearchIcon;
import com.solvalio.rb.icons.SearchIcon3;
import com.solvalio.rb.icons.TagIcon;
import com.solvalio.rb.icons.ZoomIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Toolbar holding the viewer's main actions: open, print, page navigation, zoom, rotation and search.
 * 
 */
public class ViewerToolBar extends JToolBar
{
	/**
	 * Each field stays null until its getter first runs; once buildToolBar has run, every field is
	 * set.
	 */
	private JButton actualSizeButton;
	private JButton advancedSearchButton;
	private JButton fitToPageButton;
	private JButton fitToWidthButton;
	private JButton firstPageButton;
	private ToolSeparator firstSeparator;
	private ToolSeparator fourthSeparator;
	private JButton lastPageButton;
	private JFormattedTextField pageNumberField;
	private JButton nextPageButton;
	private JButton nextViewButton;
	private JButton openButton;
	private JButton previousPageButton;
	private JButton previousViewButton;
	private JButton printButton;
	private JButton rotateClockwiseButton;
	private JButton rotateCounterClockwiseButton;
	private ToolSeparator secondSeparator;
	private ToolSeparator thirdSeparator;
	private JLabel totalPagesLabel;
	private JButton zoomInButton;
	private JButton zoomOutButton;
	private JToggleButton loupeToolButton;
	private JToggleButton zoomToolButton;
	private JToggleButton panAndZoomToolButton;
	/**
	 * Holds either a plain ZoomComboBox or an anonymous subclass of it, chosen by platform in
	 * getZoomCombo.
	 */
	private JComboBox zoomCombo;

	/**
	 * Creates the toolbar and adds its components.
	 * 
	 */
	public ViewerToolBar()
	{
		super();
		zoomCombo = null;
		openButton = null;
		printButton = null;
		zoomInButton = null;
		zoomOutButton = null;
		pageNumberField = null;
		nextPageButton = null;
		previousPageButton = null;
		lastPageButton = null;
		firstPageButton = null;
		previousViewButton = null;
		nextViewButton = null;
		totalPagesLabel = null;
		rotateCounterClockwiseButton = null;
		rotateClockwiseButton = null;
		actualSizeButton = null;
		fitToPageButton = null;
		fitToWidthButton = null;
		advancedSearchButton = null;
		zoomToolButton = null;
		loupeToolButton = null;
		panAndZoomToolButton = null;
		firstSeparator = null;
		secondSeparator = null;
		thirdSeparator = null;
		fourthSeparator = null;
		// buildToolBar runs last and fills every field through the getters.
		buildToolBar();
	}

	private void buildToolBar()
	{
		// The toolbar cannot be dragged out into its own window.
		setFloatable(false);

		// On platforms other than Windows and Mac, a zero-gap left flow layout that wraps onto more
		// rows replaces the default toolbar layout so the items pack tightly.
		if (!(PlatformUtils.isWindows() || PlatformUtils.isMac()))
			setLayout(new WrapToolBarLayout(0, 0));

		setOpaque(false);
		setRollover(true);
		putClientProperty("JToolBar.isRollover", Boolean.TRUE); //$NON-NLS-1$

		// The add order is the on-screen order: open and print, page navigation and view history,
		// the three fit buttons, the zoom controls, then rotation and search, with a separator
		// between groups.
		add(getOpenButton());
		add(getPrintButton());
		add(getFirstSeparator());

		add(getFirstPageButton());
		add(getPreviousPageButton());
		// The 2-pixel struts put a small gap on each side of the page-number field and the zoom
		// combo.
		add(Box.createHorizontalStrut(2));
		add(getPageNumberField());
		add(Box.createHorizontalStrut(2));
		add(getTotalPagesLabel());
		add(getNextPageButton());
		add(getLastPageButton());
		add(getPreviousViewButton());
		add(getNextViewButton());

		add(getSecondSeparator());

		add(getActualSizeButton());
		add(getFitToWidthButton());
		add(getFitToPageButton());

		add(getThirdSeparator());

		add(getZoomOutButton());
		add(Box.createHorizontalStrut(2));
		add(getZoomCombo());
		add(Box.createHorizontalStrut(2));
		add(getZoomInButton());
		add(getZoomToolButton());
		add(getLoupeToolButton());
		add(getPanAndZoomToolButton());

		add(getFourthSeparator());
		add(getRotateClockwiseButton());
		add(getRotateCounterClockwiseButton());
		add(getAdvancedSearchButton());
	}

	/**
	 * This method initializes zoomCombo
	 * 
	 * @return javax.swing.JComboBox
	 */
	public JComboBox getZoomCombo()
	{
		if (zoomCombo == null)
		{
			// The PdfStudio check is made only once, when the combo is first created. In that
			// branch the string passed to ZoomComboBox ends in %, matching the % that
			// configureEditor and the renderer add to values.
			if (PlatformUtils.isPdfStudio())
			{
				zoomCombo = new ZoomComboBox("6399.9%") //$NON-NLS-1$
				{
					// True only while doLayout runs, so getSize can tell layout calls from other
					// callers.
					private boolean layingOut = false;

					@Override
					public void configureEditor(ComboBoxEditor anEditor, Object anItem)
					{
						// Appends % to any non-null item that does not already end in it, so 150
						// is shown as 150% and 150% stays 150%. A null item passes through
						// unchanged.
						if (anItem != null && !anItem.toString().endsWith("%")) //$NON-NLS-1$
							anItem = anItem.toString() + "%"; //$NON-NLS-1$

						anEditor.setItem(anItem);
					}

					@Override
					public int getMaximumRowCount()
					{
						// Sizes the popup to show every item at once; for example, 12 items give
						// 12 visible rows.
						return getItemCount();
					}

					@Override
					public void doLayout()
					{
						try
						{
							// The flag is cleared in finally, so an exception thrown during layout
							// cannot leave getSize stuck in its layout branch.
							layingOut = true;
							super.doLayout();
						}
						finally
						{
							layingOut = false;
						}
					}

					@Override
					public synchronized Dimension getSize()
					{
						// Outside layout, getSize reports the UI's preferred size instead of the
						// actual bounds. It falls back to super.getPreferredSize when there is no
						// UI or the UI returns null. During doLayout it returns the real bounds,
						// so layout works on the actual size.
						if (!layingOut)
						{
							Dimension d = null;

							if (ui != null)
							{
								d = ui.getPreferredSize(this);
							}

							return d != null ? d : super.getPreferredSize();
						}
						else
						{
							return super.getSize();
						}
					}

				};

				// Align the contents of the editable combo
				int iCount = zoomCombo.getUI().getAccessibleChildrenCount(zoomCombo);

				// Scans the UI's accessible children for the editor's text field; the break stops
				// after the first JTextField, and children of other types are skipped.
				for (int i = 0; i < iCount; i++)
				{
					Accessible accessibleChild = zoomCombo.getUI().getAccessibleChild(zoomCombo, i);

					if (accessibleChild instanceof JTextField)
					{
						((JTextField)accessibleChild).setHorizontalAlignment(JTextField.CENTER);

						((JTextField)accessibleChild).addFocusListener(new FocusAdapter()
						{
							@Override
							public void focusGained(FocusEvent e)
							{
								// Selecting all the text on focus lets a newly typed zoom value
								// replace the old one without first clearing it.
								if (e.getComponent() instanceof JTextField)
								{
									((JTextField)e.getComponent()).selectAll();
								}
							}
						});

						break;
					}

				}
			}
			else
			{
				// Outside PdfStudio, the combo keeps ZoomComboBox's own editor and renderer, with
				// no % suffix added here.
				zoomCombo = new ZoomComboBox("6399.9"); //$NON-NLS-1$
			}
			zoomCombo.setName(Messages.bundle.getString("ZoomTo")); //$NON-NLS-1$
			zoomCombo.setToolTipText(Messages.bundle.getString("ZoomTo")); //$NON-NLS-1$

			// PdfStudio-only renderer: separator items draw as a new JSeparator, the three fit
			// entries get left-aligned text with a 16-pixel icon scaled by resolution, and every
			// other value is centred with % appended.
			if (PlatformUtils.isPdfStudio())
				zoomCombo.setRenderer(new DefaultListCellRenderer()
				{
					@Override
					public Component getListCellRendererComponent(JList list, Object value, int index,
							boolean isSelected, boolean cellHasFocus)
					{
						// A JSeparator in the model is drawn as a fresh separator instead of going
						// through the label renderer.
						if (value instanceof JSeparator)
							return new JSeparator();

						Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

						if (c instanceof JLabel)
						{
							((JLabel)c).setHorizontalAlignment(SwingConstants.LEFT);

							// Entries are matched against the localized ActualSize, FitToWidth and
							// FitToPage messages, so the model must hold exactly those strings for
							// the icons to appear. The fit-to-width entry uses FolderIcon3, the
							// same icon as the fit-to-width button.
							if (StringUtil.isEqual(value, Messages.bundle.getString("ActualSize"))) //$NON-NLS-1$
							{
								((JLabel)c).setIcon(new ActualSizeIcon(IconSizes.scaleByResolution(16)));
							}
							else if (StringUtil.isEqual(value, Messages.bundle.getString("FitToWidth"))) //$NON-NLS-1$
							{
								((JLabel)c).setIcon(new FolderIcon3(IconSizes.scaleByResolution(16)));
							}
							else if (StringUtil.isEqual(value, Messages.bundle.getString("FitToPage"))) //$NON-NLS-1$
							{
								((JLabel)c).setIcon(new FitToPageIcon(IconSizes.scaleByResolution(16)));
							}
							else
							{
								((JLabel)c).setHorizontalAlignment(SwingConstants.CENTER);
								((JLabel)c).setText(((JLabel)c).getText() + "%"); //$NON-NLS-1$
							}
						}

						return c;
					}
				});
		}

		return zoomCombo;
	}

	/**
	 * This method initializes openButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getOpenButton()
	{
		if (openButton == null)
		{
			// Open, print and advanced search use DocumentDefaults' no-argument constructor; the
			// other JButtons pass BUTTON_STYLE.
			openButton = new DocumentDefaults();
			openButton.setIcon(new FolderDocIcon(24));
			openButton.setName(Messages.bundle.getString("Open")); //$NON-NLS-1$
			openButton.setToolTipText(Messages.bundle.getString("Open")); //$NON-NLS-1$
		}
		return openButton;
	}

	/**
	 * This method initializes printButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getPrintButton()
	{
		if (printButton == null)
		{
			printButton = new DocumentDefaults();
			printButton.setIcon(new PreflightIcon(24));
			printButton.setName(Messages.bundle.getString("Print")); //$NON-NLS-1$
			printButton.setToolTipText(Messages.bundle.getString("Print")); //$NON-NLS-1$
		}
		return printButton;
	}

	/**
	 * This method initializes firstSeparator
	 * 
	 * @return ToolSeparator
	 */
	public JSeparator getFirstSeparator()
	{
		if (firstSeparator == null)
		{
			firstSeparator = new ToolSeparator(ToolSeparator.DEFAULT_STYLE);
		}
		return firstSeparator;
	}

	/**
	 * This method initializes zoomInButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getZoomInButton()
	{
		if (zoomInButton == null)
		{
			zoomInButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			// Zoom in and zoom out both use ZoomIcon and differ only in its boolean argument: true
			// here, false for zoom out.
			zoomInButton.setIcon(new ZoomIcon(24, true));
			zoomInButton.setName(Messages.bundle.getString("ZoomIn")); //$NON-NLS-1$
			zoomInButton.setToolTipText(Messages.bundle.getString("ZoomIn")); //$NON-NLS-1$
		}
		return zoomInButton;
	}

	/**
	 * This method initializes zoomOutButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getZoomOutButton()
	{
		if (zoomOutButton == null)
		{
			zoomOutButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			zoomOutButton.setIcon(new ZoomIcon(24, false));
			zoomOutButton.setName(Messages.bundle.getString("ZoomOut")); //$NON-NLS-1$
			zoomOutButton.setToolTipText(Messages.bundle.getString("ZoomOut")); //$NON-NLS-1$
		}
		return zoomOutButton;
	}

	/**
	 * This method initializes pageNumberField
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	public JFormattedTextField getPageNumberField()
	{
		if (pageNumberField == null)
		{
			pageNumberField = new PageNumberField();

			// Sets six digits, measures the preferred size and fixes it as preferred, minimum and
			// maximum, then clears the text. The field therefore keeps a width sized for a
			// six-digit page number whatever it later holds or however the toolbar is resized.
			pageNumberField.setText("123456"); //$NON-NLS-1$
			Dimension preferredSize = pageNumberField.getPreferredSize();

			pageNumberField.setPreferredSize(preferredSize);
			pageNumberField.setMinimumSize(preferredSize);
			pageNumberField.setMaximumSize(preferredSize);
			pageNumberField.setText(""); //$NON-NLS-1$
			// The measured width is also stored, as an int, in the MinWidth client property.
			pageNumberField.putClientProperty("MinWidth", (int)preferredSize.getWidth()); //$NON-NLS-1$
			pageNumberField.setName(Messages.bundle.getString("PageNumber")); //$NON-NLS-1$
			pageNumberField.setToolTipText(Messages.bundle.getString("PageNumber")); //$NON-NLS-1$

			// Only under PdfStudio is the text centred, and any mouse press or release then
			// selects it all.
			if (PlatformUtils.isPdfStudio())
			{
				pageNumberField.setHorizontalAlignment(SwingConstants.CENTER);

				pageNumberField.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mousePressed(MouseEvent e)
					{
						if (e.getComponent() instanceof JTextField)
						{
							// selectAll is deferred with invokeLater so it runs after the current
							// mouse event has been processed; called directly, the caret placed by
							// the click could replace the selection.
							SwingUtilities.invokeLater(new Runnable()
							{
								@Override
								public void run()
								{
									((JTextField)e.getComponent()).selectAll();
								}
							});
						}
					}

					@Override
					public void mouseReleased(MouseEvent e)
					{
						if (e.getComponent() instanceof JTextField)
						{
							// Repeated on release because dragging between press and release
							// changes the selection again.
							SwingUtilities.invokeLater(new Runnable()
							{
								@Override
								public void run()
								{
									((JTextField)e.getComponent()).selectAll();
								}
							});
						}
					}
				});
			}
		}
		return pageNumberField;
	}

	/**
	 * This method initializes nextPageButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getNextPageButton()
	{
		if (nextPageButton == null)
		{
			nextPageButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			nextPageButton.setIcon(new ChevronIcon(24));
			nextPageButton.setName(Messages.bundle.getString("NextPage")); //$NON-NLS-1$
			nextPageButton.setToolTipText(Messages.bundle.getString("NextPage")); //$NON-NLS-1$
		}
		return nextPageButton;
	}

	/**
	 * This method initializes previousPageButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getPreviousPageButton()
	{
		if (previousPageButton == null)
		{
			previousPageButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			previousPageButton.setIcon(new PreviousPageIcon(24));
			previousPageButton.setName(Messages.bundle.getString("PreviousPage")); //$NON-NLS-1$
			previousPageButton.setToolTipText(Messages.bundle.getString("PreviousPage")); //$NON-NLS-1$
		}
		return previousPageButton;
	}

	/**
	 * This method initializes lastPageButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getLastPageButton()
	{
		if (lastPageButton == null)
		{
			lastPageButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			lastPageButton.setIcon(new com.solvalio.rb.icons.ClosePageIcon(24));
			lastPageButton.setName(Messages.bundle.getString("LastPage")); //$NON-NLS-1$
			lastPageButton.setToolTipText(Messages.bundle.getString("LastPage")); //$NON-NLS-1$
		}
		return lastPageButton;
	}

	/**
	 * This method initializes secondSeparator
	 * 
	 * @return javax.swing.JSeparator
	 */
	public JSeparator getSecondSeparator()
	{
		if (secondSeparator == null)
		{
			secondSeparator = new ToolSeparator(ToolSeparator.DEFAULT_STYLE);
		}
		return secondSeparator;
	}

	/**
	 * This method initializes firstPageButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getFirstPageButton()
	{
		if (firstPageButton == null)
		{
			firstPageButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			firstPageButton.setIcon(new CancelIcon(24));
			firstPageButton.setName(Messages.bundle.getString("FirstPage")); //$NON-NLS-1$
			firstPageButton.setToolTipText(Messages.bundle.getString("FirstPage")); //$NON-NLS-1$
		}
		return firstPageButton;
	}

	/**
	 * This method initializes previousViewButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getPreviousViewButton()
	{
		if (previousViewButton == null)
		{
			previousViewButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			previousViewButton.setIcon(new com.solvalio.rb.icons.SearchIcon2(24));
			previousViewButton.setName(Messages.bundle.getString("PreviousView")); //$NON-NLS-1$
			previousViewButton.setToolTipText(Messages.bundle.getString("PreviousView")); //$NON-NLS-1$
			// Previous view and next view start disabled, and nothing in this class enables them.
			previousViewButton.setEnabled(false);
		}
		return previousViewButton;
	}

	/**
	 * This method initializes nextViewButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getNextViewButton()
	{
		if (nextViewButton == null)
		{
			nextViewButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			nextViewButton.setIcon(new TagIcon(24));
			nextViewButton.setName(Messages.bundle.getString("NextView")); //$NON-NLS-1$
			nextViewButton.setToolTipText(Messages.bundle.getString("NextView")); //$NON-NLS-1$
			nextViewButton.setEnabled(false);
		}
		return nextViewButton;
	}

	/**
	 * This method initializes totalPagesLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	public JLabel getTotalPagesLabel()
	{
		if (totalPagesLabel == null)
		{
			// Starts empty. A 2-pixel left border spaces it from the page field, and it takes the
			// page field's font, creating that field first if needed.
			totalPagesLabel = new JLabel(""); //$NON-NLS-1$
			totalPagesLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
			totalPagesLabel.setOpaque(false);
			totalPagesLabel.setFont(getPageNumberField().getFont());
			totalPagesLabel.setName(Messages.bundle.getString("TotalPages")); //$NON-NLS-1$
			totalPagesLabel.setToolTipText(Messages.bundle.getString("TotalPages")); //$NON-NLS-1$
		}
		return totalPagesLabel;
	}

	/**
	 * This method initializes rotateCounterClockwiseButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getRotateCounterClockwiseButton()
	{
		if (rotateCounterClockwiseButton == null)
		{
			rotateCounterClockwiseButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			rotateCounterClockwiseButton.setIcon(new RingIcon(24));
			rotateCounterClockwiseButton.setName(Messages.bundle.getString("RotateCounterClockwise")); //$NON-NLS-1$
			// Both rotate buttons show the RotateView tooltip but keep distinct names, so the
			// names are what tell them apart.
			rotateCounterClockwiseButton.setToolTipText(Messages.bundle.getString("RotateView")); //$NON-NLS-1$
		}
		return rotateCounterClockwiseButton;
	}

	/**
	 * This method initializes rotateClockwiseButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getRotateClockwiseButton()
	{
		if (rotateClockwiseButton == null)
		{
			rotateClockwiseButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			rotateClockwiseButton.setIcon(new SearchIcon3(24));
			rotateClockwiseButton.setName(Messages.bundle.getString("RotateClockwise")); //$NON-NLS-1$
			rotateClockwiseButton.setToolTipText(Messages.bundle.getString("RotateView")); //$NON-NLS-1$
		}
		return rotateClockwiseButton;
	}

	/**
	 * This method initializes advancedSearchButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getAdvancedSearchButton()
	{
		if (advancedSearchButton == null)
		{
			advancedSearchButton = new DocumentDefaults();
			advancedSearchButton.setIcon(new com.solvalio.rb.icons.DoubleRingIcon(24));
			advancedSearchButton.setName(Messages.bundle.getString("AdvancedSearch")); //$NON-NLS-1$
			advancedSearchButton.setToolTipText(Messages.bundle.getString("AdvancedSearch")); //$NON-NLS-1$
		}
		return advancedSearchButton;
	}

	/**
	 * This method initializes actualSizeButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getActualSizeButton()
	{
		if (actualSizeButton == null)
		{
			actualSizeButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			actualSizeButton.setIcon(new ActualSizeIcon(24));
			actualSizeButton.setName(Messages.bundle.getString("ActualSize")); //$NON-NLS-1$
			actualSizeButton.setToolTipText(Messages.bundle.getString("ActualSize")); //$NON-NLS-1$
		}
		return actualSizeButton;
	}

	/**
	 * This method initializes fitToPageButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getFitToPageButton()
	{
		if (fitToPageButton == null)
		{
			fitToPageButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			fitToPageButton.setIcon(new FitToPageIcon(24));
			fitToPageButton.setName(Messages.bundle.getString("FitToPage")); //$NON-NLS-1$
			fitToPageButton.setToolTipText(Messages.bundle.getString("FitToPage")); //$NON-NLS-1$
		}
		return fitToPageButton;
	}

	/**
	 * This method initializes thirdSeparator
	 * 
	 * @return javax.swing.JSeparator
	 */
	public JSeparator getThirdSeparator()
	{
		if (thirdSeparator == null)
		{
			thirdSeparator = new ToolSeparator(ToolSeparator.DEFAULT_STYLE);
		}
		return thirdSeparator;
	}

	/**
	 * This method initializes fitToWidthButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getFitToWidthButton()
	{
		if (fitToWidthButton == null)
		{
			fitToWidthButton = new DocumentDefaults(DocumentDefaults.BUTTON_STYLE);
			fitToWidthButton.setIcon(new FolderIcon3(24));
			fitToWidthButton.setName(Messages.bundle.getString("FitToWidth")); //$NON-NLS-1$
			fitToWidthButton.setToolTipText(Messages.bundle.getString("FitToWidth")); //$NON-NLS-1$
		}
		return fitToWidthButton;
	}

	/**
	 * This method initializes zoomToolButton
	 * 
	 * @return javax.swing.JToggleButton
	 */
	public JToggleButton getZoomToolButton()
	{
		if (zoomToolButton == null)
		{
			// The zoom tool passes BUTTON_STYLE to HandleSize, while the loupe and pan-and-zoom
			// toggles use its no-argument constructor.
			zoomToolButton = new HandleSize(DocumentDefaults.BUTTON_STYLE);
			zoomToolButton.setIcon(new SearchIcon(24));
			zoomToolButton.setName(Messages.bundle.getString("ZoomTool")); //$NON-NLS-1$
			zoomToolButton.setToolTipText(Messages.bundle.getString("ZoomTool")); //$NON-NLS-1$
		}
		return zoomToolButton;
	}

	/**
	 * This method initializes loupeToolButton
	 * 
	 * @return javax.swing.JToggleButton
	 */
	public JToggleButton getLoupeToolButton()
	{
		if (loupeToolButton == null)
		{
			loupeToolButton = new HandleSize();
			loupeToolButton.setIcon(new LoupeIcon(24));
			loupeToolButton.setName(Messages.bundle.getString("LoupeTool")); //$NON-NLS-1$
			loupeToolButton.setToolTipText(Messages.bundle.getString("LoupeTool")); //$NON-NLS-1$
		}
		return loupeToolButton;
	}

	/**
	 * This method initializes panAndZoomToolButton
	 * 
	 * @return javax.swing.JToggleButton
	 */
	public JToggleButton getPanAndZoomToolButton()
	{
		if (panAndZoomToolButton == null)
		{
			panAndZoomToolButton = new HandleSize();
			panAndZoomToolButton.setIcon(new FileIcon(24));
			panAndZoomToolButton.setName(Messages.bundle.getString("PanAndZoomTool")); //$NON-NLS-1$
			panAndZoomToolButton.setToolTipText(Messages.bundle.getString("PanAndZoomTool")); //$NON-NLS-1$
		}
		return panAndZoomToolButton;
	}

	/**
	 * This method initializes fourthSeparator
	 * 
	 * @return javax.swing.JSeparator
	 */
	public JSeparator getFourthSeparator()
	{
		if (fourthSeparator == null)
		{
			fourthSeparator = new ToolSeparator(ToolSeparator.DEFAULT_STYLE);
		}
		return fourthSeparator;
	}


	/**
	 * The toolbar also serves as the viewer's tools panel, status bar and zoom toolbar; these
	 * accessors give its components under the names those callers use.
	 */
	public ViewerToolBar getToolsPanel()
	{
		// Returns this same toolbar instance rather than a separate panel.
		return this;
	}

	public JFormattedTextField getPageField()
	{
		// Each alias goes through the lazy getter, so it returns the component already added to
		// the toolbar, or creates it if buildToolBar has not yet run.
		return getPageNumberField();
	}

	public JComboBox getZoomComboBox()
	{
		return getZoomCombo();
	}

	public JToggleButton getLoupeButton()
	{
		return getLoupeToolButton();
	}

	public JToggleButton getPanAndZoomButton()
	{
		return getPanAndZoomToolButton();
	}

}
