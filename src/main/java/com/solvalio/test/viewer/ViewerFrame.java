/*
 * Builds a test window around a ContentEditor PDF panel. A bottom strip of absolutely positioned
 * buttons and check boxes loads files or URLs, prints, deletes the shown page, toggles parts of
 * the toolbar and switches the color preview. Each widget is created lazily by its getter and
 * cached in a field, so the first call to getContentPanel from initialize builds the whole tree,
 * and later getter calls from listeners return the same instances. The frame passes itself to the
 * editor as a viewer listener and, after each save, hooks itself onto form fields to log mouse and
 * key events. The All button hands a folder to a background thread that drives the editor through
 * runOnEdt, and files dropped on the window open in the same editor.
 */
package com.solvalio.test.viewer;

import com.solvalio.annotation.DocumentEventListener;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.editor.ContentEditor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;

import java.awt.BorderLayout;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Acts as its own document, mouse, key and drop listener, so events from the editor, form fields
 * and drag-and-drop all arrive at methods of this one instance.
 */
public class ViewerFrame extends JFrame implements DocumentEventListener, MouseListener, KeyListener, DropTargetListener {
	/**
	 * Each widget field stays null until its getter first runs, and only that getter assigns it,
	 * so a getter both creates and returns the widget.
	 */
	private JPanel ivjContentPanel = null;
	private ContentEditor ivjPdfPanel = null;
	private JButton ivjLoadButton = null;
	private JTextField ivjPathField = null;
	private JButton ivjUrlButton = null;
	private JCheckBox antialiasCheck = null;
	private JCheckBox ivjPrintCheck = null;
	private JCheckBox ivjToolbarCheck = null;
	private JButton ivjClearButton = null;
	private JCheckBox ivjAutoRotateCheck = null;
	private JCheckBox ivjExpandCheck = null;
	private JCheckBox ivjShrinkCheck = null;
	private JCheckBox ivjCenterCheck = null;
	private JButton ivjPrintButton = null;
	private JButton ivjInfoButton = null;
	private JButton ivjAllButton = null;
	private JPanel ivjToolPanel = null;
	private JPanel ivjTopPanel = null;
	private JPanel ivjEastPanel = null;
	private JPanel ivjWestPanel = null;
	private JButton ivjDeleteButton = null;

	public ViewerFrame() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// EXIT_ON_CLOSE ends the whole JVM, which also stops a folder run still sleeping on its
		// background thread.
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		this.setContentPane(getContentPanel());
		this.setSize(1024, 768);
		this.setLocationRelativeTo(null);
		// The title and drop target are set only once the window is open. Dropping files before
		// that has no effect on this frame.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(java.awt.event.WindowEvent e) {
				ViewerFrame.this.setTitle(ContentEditor.getAppTitle());
				// The DropTarget routes drag and drop events on the frame to the drop method
				// below, with this frame as the listener.
				ViewerFrame.this.setDropTarget(new DropTarget(ViewerFrame.this, ViewerFrame.this));
			}
		});

	}

	/**
	 * This method initializes ivjContentPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getContentPanel() {
		if (ivjContentPanel == null) {
			ivjContentPanel = new JPanel();
			ivjContentPanel.setLayout(new BorderLayout());
			// East and west are 15-pixel spacers, north is a 25-pixel spacer, the editor fills the
			// center and the control strip sits at the bottom.
			ivjContentPanel.add(getEastPanel(), BorderLayout.EAST);
			ivjContentPanel.add(getWestPanel(), BorderLayout.WEST);
			ivjContentPanel.add(getPdfPanel(), BorderLayout.CENTER);
			ivjContentPanel.add(getToolPanel(), BorderLayout.SOUTH);
			ivjContentPanel.add(getTopPanel(), BorderLayout.NORTH);
		}
		return ivjContentPanel;
	}

	/**
	 * This method initializes ivjPdfPanel
	 * 
	 * @return com.solvalio.editor.ContentEditor
	 */
	private ContentEditor getPdfPanel() {
		if (ivjPdfPanel == null) {
			// The key is applied inside the null check, so it runs once, before the first
			// ContentEditor is constructed.
			ContentEditor.applyLicenseKey("LICENSE_KEY_PLACEHOLDER");

			ivjPdfPanel = new ContentEditor();
			// Registering here makes the editor call onSaved, onClosed and the page callbacks
			// further down.
			ivjPdfPanel.addViewerListener(this);
			ivjPdfPanel.setActive(true);
		}
		return ivjPdfPanel;
	}

	/**
	 * This method initializes ivjLoadButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getLoadButton() {
		if (ivjLoadButton == null) {
			ivjLoadButton = new JButton();
			ivjLoadButton.setText("Load");
			ivjLoadButton.setBounds(26, 19, 60, 25);
			ivjLoadButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
			ivjLoadButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// The path field text goes to openFile unchanged. A PDFException becomes a
						// message dialog and the current document stays as it was.
						getPdfPanel().openFile(getPathField().getText());
					} catch (PDFException x) {
						JOptionPane.showMessageDialog(ViewerFrame.this, x.getMessage());
					}
				}
			});
		}
		return ivjLoadButton;
	}

	/**
	 * This method initializes ivjPathField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getPathField() {
		if (ivjPathField == null) {
			ivjPathField = new JTextField();
			ivjPathField.setText("c:\\example\\auto\\test01.pdf");
			ivjPathField.setBounds(new java.awt.Rectangle(96, 21, 193, 21));
			// Pressing Enter in the field opens the same path as the Load button.
			ivjPathField.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						getPdfPanel().openFile(getPathField().getText());
					} catch (PDFException x) {
						JOptionPane.showMessageDialog(ViewerFrame.this, x.getMessage());
					}
				}
			});
		}
		return ivjPathField;
	}

	/**
	 * This method initializes ivjUrlButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getUrlButton() {
		if (ivjUrlButton == null) {
			ivjUrlButton = new JButton();
			ivjUrlButton.setText("URL");
			ivjUrlButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			ivjUrlButton.setBounds(new java.awt.Rectangle(294, 22, 50, 20));
			ivjUrlButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
			ivjUrlButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// The text is parsed as a URL first. A malformed address throws here, and
						// the Throwable catch turns it into a message dialog as well.
						getPdfPanel().openUrl(new URL(getPathField().getText()));
					} catch (Throwable x) {
						JOptionPane.showMessageDialog(ViewerFrame.this, x.getMessage());
					}
				}
			});
		}
		return ivjUrlButton;
	}

	/**
	 * This method initializes antialiasCheck
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getAntialiasCheck() {
		if (antialiasCheck == null) {
			antialiasCheck = new JCheckBox();
			antialiasCheck.setText("Open");
			antialiasCheck.setSelected(false);
			antialiasCheck.setBounds(new java.awt.Rectangle(658, 8, 65, 21));
			antialiasCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			antialiasCheck.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Selected turns antialiasing off and previews with the CMYK ICC profile and
					// overprint on. Cleared turns antialiasing back on and drops the profile.
					// Either way, the Output Preview and Simulate Overprint boxes are not read.
					if (antialiasCheck.isSelected()) {
						PDFRenderHints.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
						getPdfPanel().applyColorProfile(CmykColorSpace.getInstance().getIccColorSpace(), true, null);
					} else {
						PDFRenderHints.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						getPdfPanel().applyColorProfile(null, true, null);
					}

				}
			});
		}
		return antialiasCheck;
	}

	/**
	 * Both boxes' listeners read these two fields directly rather than through the getters. They
	 * rely on getToolPanel having created both before any click.
	 */
	private JCheckBox outputPreviewCheck = null;
	private JCheckBox simulateOverprintCheck = null;

	/**
	 * This method initializes outputPreviewCheck
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getOutputPreviewCheck() {
		if (outputPreviewCheck == null) {
			outputPreviewCheck = new JCheckBox();
			outputPreviewCheck.setText("Output Preview");
			outputPreviewCheck.setSelected(false);
			outputPreviewCheck.setBounds(new java.awt.Rectangle(728, 8, 100, 21));
			outputPreviewCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			outputPreviewCheck.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Recomputes the preview from both boxes' current states. For example, preview
					// on and overprint off gives the CMYK profile with false, and preview off
					// gives a null profile with the overprint state passed through.
					if (outputPreviewCheck.isSelected()) {
						getPdfPanel().applyColorProfile(CmykColorSpace.getInstance().getIccColorSpace(), simulateOverprintCheck.isSelected(), null);
					} else {
						getPdfPanel().applyColorProfile(null, simulateOverprintCheck.isSelected(), null);
					}
				}
			});
		}
		return outputPreviewCheck;
	}

	/**
	 * This method initializes simulateOverprintCheck
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getSimulateOverprintCheck() {
		if (simulateOverprintCheck == null) {
			simulateOverprintCheck = new JCheckBox();
			simulateOverprintCheck.setText("Simulate Overprint");
			simulateOverprintCheck.setSelected(false);
			simulateOverprintCheck.setBounds(new java.awt.Rectangle(728, 32, 130, 21));
			simulateOverprintCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			simulateOverprintCheck.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Uses the same rule as the Output Preview listener, so toggling either box
					// reapplies the full combination of the two.
					if (outputPreviewCheck.isSelected()) {
						getPdfPanel().applyColorProfile(CmykColorSpace.getInstance().getIccColorSpace(), simulateOverprintCheck.isSelected(), null);
					} else {
						getPdfPanel().applyColorProfile(null, simulateOverprintCheck.isSelected(), null);
					}
				}
			});
		}
		return simulateOverprintCheck;
	}

	/**
	 * This method initializes ivjPrintCheck
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getPrintCheck() {
		if (ivjPrintCheck == null) {
			ivjPrintCheck = new JCheckBox();
			ivjPrintCheck.setText("Print");
			ivjPrintCheck.setSelected(true);
			ivjPrintCheck.setBounds(new java.awt.Rectangle(583, 8, 63, 21));
			ivjPrintCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			ivjPrintCheck.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Starts selected, matching the editor toolbar's print button. Clearing it
					// hides that button without removing it.
					getPdfPanel().getToolbar().getPrintButton().setVisible(getPrintCheck().isSelected());
				}
			});
		}
		return ivjPrintCheck;
	}

	/**
	 * This method initializes ivjToolbarCheck
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getToolbarCheck() {
		if (ivjToolbarCheck == null) {
			ivjToolbarCheck = new JCheckBox();
			ivjToolbarCheck.setText("Toolbar");
			ivjToolbarCheck.setSelected(true);
			ivjToolbarCheck.setBounds(new java.awt.Rectangle(508, 8, 72, 21));
			ivjToolbarCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			ivjToolbarCheck.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Hides or shows the editor's whole toolbar. The check box starts selected.
					getPdfPanel().getToolbar().setVisible(getToolbarCheck().isSelected());
				}
			});
		}
		return ivjToolbarCheck;
	}

	/**
	 * This method initializes ivjClearButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getClearButton() {
		if (ivjClearButton == null) {
			ivjClearButton = new JButton();
			ivjClearButton.setText("Clear");
			ivjClearButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
			ivjClearButton.setBounds(new java.awt.Rectangle(380, 7, 50, 20));
			ivjClearButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			ivjClearButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Clears the editor's document. The path field keeps its text, so Load reopens
					// the same file.
					getPdfPanel().clearDocument();
				}
			});
		}
		return ivjClearButton;
	}

	/**
	 * This method initializes ivjAutoRotateCheck
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getAutoRotateCheck() {
		// Auto-Rotate, Expand, Shrink and Center have no listeners. They are only read when the
		// Print button builds its PrintSettings.
		if (ivjAutoRotateCheck == null) {
			ivjAutoRotateCheck = new JCheckBox();
			ivjAutoRotateCheck.setText("Auto-Rotate");
			ivjAutoRotateCheck.setBounds(new java.awt.Rectangle(417, 32, 91, 21));
			ivjAutoRotateCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		}
		return ivjAutoRotateCheck;
	}

	/**
	 * This method initializes ivjExpandCheck
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getExpandCheck() {
		if (ivjExpandCheck == null) {
			ivjExpandCheck = new JCheckBox();
			ivjExpandCheck.setText("Expand");
			ivjExpandCheck.setBounds(new java.awt.Rectangle(508, 32, 72, 21));
			ivjExpandCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		}
		return ivjExpandCheck;
	}

	/**
	 * This method initializes ivjShrinkCheck
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getShrinkCheck() {
		if (ivjShrinkCheck == null) {
			ivjShrinkCheck = new JCheckBox();
			ivjShrinkCheck.setText("Shrink");
			ivjShrinkCheck.setBounds(new java.awt.Rectangle(583, 32, 72, 21));
			ivjShrinkCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		}
		return ivjShrinkCheck;
	}

	/**
	 * This method initializes ivjCenterCheck
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCenterCheck() {
		if (ivjCenterCheck == null) {
			ivjCenterCheck = new JCheckBox();
			ivjCenterCheck.setText("Center");
			ivjCenterCheck.setBounds(new java.awt.Rectangle(658, 32, 72, 21));
			ivjCenterCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		}
		return ivjCenterCheck;
	}

	/**
	 * This method initializes ivjPrintButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getPrintButton() {
		if (ivjPrintButton == null) {
			ivjPrintButton = new JButton();
			ivjPrintButton.setText("Print");
			ivjPrintButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			ivjPrintButton.setBounds(new java.awt.Rectangle(361, 32, 50, 20));
			ivjPrintButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
			ivjPrintButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The argument order is auto-rotate, shrink, expand, center, which differs
					// from the on-screen order of Expand before Shrink.
					PrintSettings pageFormat = new PrintSettings(getAutoRotateCheck().isSelected(), getShrinkCheck().isSelected(),
							getExpandCheck().isSelected(), getCenterCheck().isSelected());

					try {
						getPdfPanel().print(pageFormat);
					} catch (Exception x) {
						// Any print failure is written to the console with its stack trace and
						// then shown in a dialog.
						x.printStackTrace();
						JOptionPane.showMessageDialog(ViewerFrame.this, x.getMessage());
					}
				}
			});
		}
		return ivjPrintButton;
	}

	/**
	 * This method initializes ivjInfoButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getInfoButton() {
		if (ivjInfoButton == null) {
			ivjInfoButton = new JButton();
			ivjInfoButton.setText("info");
			ivjInfoButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
			ivjInfoButton.setBounds(new java.awt.Rectangle(109, 46, 50, 20));
			ivjInfoButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			ivjInfoButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
				}
			});
		}
		return ivjInfoButton;
	}

	/**
	 * This method initializes ivjAllButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getAllButton() {
		if (ivjAllButton == null) {
			ivjAllButton = new JButton();
			ivjAllButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
			ivjAllButton.setText("All");
			ivjAllButton.setBounds(new java.awt.Rectangle(169, 46, 50, 20));
			ivjAllButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			ivjAllButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The path is read here on the event thread and captured as final, so the
					// worker thread does not touch the text field to get it.
					final String dir = getPathField().getText();
					// A separate thread keeps the sleeps in loadFolder from freezing the window.
					// Each Swing call inside it goes through runOnEdt.
					new Thread(new Runnable() {
						public void run() {
							loadFolder(dir);
						}
					}).start();
				}
			});
		}
		return ivjAllButton;
	}

	/**
	 * This method initializes ivjToolPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getToolPanel() {
		if (ivjToolPanel == null) {
			ivjToolPanel = new JPanel();
			// With a null layout, the setBounds calls in each getter alone decide where widgets
			// sit. A widget without bounds would have zero size and stay invisible.
			ivjToolPanel.setLayout(null);
			// In the south region BorderLayout ignores the preferred width of 1 and uses only the
			// 75-pixel height.
			ivjToolPanel.setPreferredSize(new java.awt.Dimension(1, 75));
			ivjToolPanel.add(getLoadButton(), null);
			ivjToolPanel.add(getPathField(), null);
			ivjToolPanel.add(getInfoButton(), null);
			ivjToolPanel.add(getAllButton(), null);
			ivjToolPanel.add(getUrlButton(), null);
			ivjToolPanel.add(getClearButton(), null);
			ivjToolPanel.add(getPrintButton(), null);
			ivjToolPanel.add(getAutoRotateCheck(), null);
			ivjToolPanel.add(getToolbarCheck(), null);
			ivjToolPanel.add(getExpandCheck(), null);
			ivjToolPanel.add(getPrintCheck(), null);
			ivjToolPanel.add(getShrinkCheck(), null);
			ivjToolPanel.add(getAntialiasCheck(), null);
			ivjToolPanel.add(getOutputPreviewCheck());
			ivjToolPanel.add(getSimulateOverprintCheck());
			ivjToolPanel.add(getCenterCheck(), null);
			ivjToolPanel.add(getDeleteButton(), null);
		}
		return ivjToolPanel;
	}

	/**
	 * This method initializes ivjTopPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getTopPanel() {
		if (ivjTopPanel == null) {
			ivjTopPanel = new JPanel();
			// The top panel is empty and only reserves a 25-pixel band above the editor.
			ivjTopPanel.setPreferredSize(new java.awt.Dimension(10, 25));
			ivjTopPanel.setMinimumSize(new java.awt.Dimension(10, 25));
		}
		return ivjTopPanel;
	}

	/**
	 * This method initializes ivjEastPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getEastPanel() {
		if (ivjEastPanel == null) {
			ivjEastPanel = new JPanel();
			// Only the 15-pixel width matters in the east region. The height of 10 is stretched to
			// fill.
			ivjEastPanel.setPreferredSize(new java.awt.Dimension(15, 10));
		}
		return ivjEastPanel;
	}

	/**
	 * This method initializes ivjWestPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getWestPanel() {
		if (ivjWestPanel == null) {
			ivjWestPanel = new JPanel();
			ivjWestPanel.setPreferredSize(new java.awt.Dimension(15, 10));
		}
		return ivjWestPanel;
	}

	/**
	 * This method initializes ivjDeleteButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getDeleteButton() {
		if (ivjDeleteButton == null) {
			ivjDeleteButton = new JButton();
			ivjDeleteButton.setBounds(new java.awt.Rectangle(231, 46, 50, 20));
			ivjDeleteButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
			ivjDeleteButton.setText("Del");
			ivjDeleteButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
			ivjDeleteButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// With page 3 shown, both bounds become index 2, so a single page is removed,
					// and refreshDocument then redraws the editor.
					try {
						// removes the page currently shown (page numbers are 1-based)
						getPdfPanel().getDocument().deletePages(getPdfPanel().getPageNumber() - 1, getPdfPanel().getPageNumber() - 1);
						getPdfPanel().refreshDocument();
					} catch (PDFException x) {
						JOptionPane.showMessageDialog(ViewerFrame.this, x.getMessage());
					}
				}
			});
		}
		return ivjDeleteButton;
	}

	/**
	 * Building the frame calls initialize, which constructs every widget and the editor before the
	 * window is shown.
	 */
	public static void main(String[] args) {
		ViewerFrame tester = new ViewerFrame();
		tester.setVisible(true);

	}

	/**
	 * Opens every PDF file in the given folder in turn and steps through its pages.
	 */
	private void loadFolder(String dir) {
		File dirFile = new File(dir);

		// A missing path or a plain file ends the run silently, with no dialog.
		if ((dirFile.exists() == false) || (dirFile.isDirectory() == false))
			return;

		File[] files = dirFile.listFiles();

		for (int i = 0; i < files.length; i++) {
			// The extension check ignores case, so "Report.PDF" is opened while "notes.txt" is
			// skipped.
			if (files[i].getName().toLowerCase().endsWith(".pdf") == false)
				continue;

			try {
				final File file = files[i];
				// A one-element array lets the event-thread task hand the page count back to this
				// thread, since the anonymous class can only capture final locals.
				final int[] pageCount = new int[1];
				runOnEdt(new Runnable() {
					public void run() {
						getPathField().setText(file.getName());
						try {
							getPdfPanel().openFile(file.getAbsolutePath());
						} catch (PDFException x) {
							// Wrapping lets the checked PDFException leave run(). runOnEdt unwraps
							// the InvocationTargetException, so this RuntimeException reaches the
							// catch below.
							throw new RuntimeException(x.getMessage(), x);
						}
						pageCount[0] = getPdfPanel().getPageCount();
					}
				});

				// Waits one second so the first page stays visible before paging starts.
				Thread.sleep(1000);

				int npages = pageCount[0];

				// Page 1 is already shown after opening, so the loop visits pages 2 through
				// npages. With 3 pages it goes to 2, then 3. With 0 or 1 pages it does nothing.
				for (int p = 1; p < npages; p++) {
					Thread.sleep(400);
					final int page = p + 1;
					runOnEdt(new Runnable() {
						public void run() {
							getPdfPanel().goToPage(page);
						}
					});
				}

				// Holds the last page for two seconds before moving to the next file.
				Thread.sleep(2000);

			} catch (Throwable x) {
				// A failure on one file is logged and shown with a Continue prompt rather than
				// ending the loop outright.
				x.printStackTrace();
				final String msg = x.getMessage();
				final int[] answer = new int[1];
				try {
					runOnEdt(new Runnable() {
						public void run() {
							answer[0] = JOptionPane.showConfirmDialog(ViewerFrame.this, msg + "\nContinue?", "Error",
									JOptionPane.YES_NO_OPTION);
						}
					});
				} catch (Throwable e2) {
					// If even the prompt fails, the run stops, since the user cannot be asked.
					return;
				}
				// Only an explicit No stops the run. Yes, or closing the dialog (CLOSED_OPTION),
				// moves on to the next file.
				if (answer[0] == JOptionPane.NO_OPTION)
					return;
			}

		}
	}

	/**
	 * Runs the given task on the Swing event thread and waits for it to finish.
	 */
	private void runOnEdt(Runnable r) throws Throwable {
		try {
			// invokeAndWait blocks until the task has run on the event thread. It throws an Error
			// if called from the event thread itself, so this is for the loadFolder worker only.
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException x) {
			// Rethrows the task's own exception in place of the wrapper, so callers see the real
			// cause and its message.
			throw x.getCause();
		}
	}

	@Override
	public void onExported(NotesViewer source, String strExportedAs, File fileExportedTo) {}

	@Override
	public void onSaved(NotesViewer source, String strSavedAs, File fileSavedTo) {
		// A document without an AcroForm, or with a null field list, leaves the frame with no
		// listeners to add.
		if (source.getDocument().getAcroForm() == null)
			return;

		Vector<AcroFormField> vFields = source.getDocument().getAcroForm().getFieldList();

		if (vFields == null)
			return;

		for (int i = 0; i < vFields.size(); i++) {
			AcroFormField fld = vFields.get(i);

			// Every field gets this frame as a mouse listener, and each widget component that
			// exists gets it as a key listener. The handlers below then log those events.
			fld.addMouseListener((MouseListener) this);

			for (int w = 0; w < fld.getWidgets().size(); w++) {
				// Widgets are cast to FieldWidget to reach their Swing component, which can be
				// null when a widget has none.
				FieldWidget widget = (FieldWidget) fld.getWidgets().get(w);

				JComponent comp = widget.getComponent();

				if (comp != null)
					comp.addKeyListener(this);
			}
		}
	}

	@Override
	public void onClosed(NotesViewer source) {

	}

	@Override
	public void onPageAdded(NotesViewer source, Annotation annot, int nPageNumber) {

	}

	@Override
	public void onPageChanged(NotesViewer source, Annotation annot, IPDFPage pgChanged, int nPageNumber) {

	}

	@Override
	public void onPageRemoved(NotesViewer source, Annotation annot, int nPageNumber) {

	}

	public void mouseClicked(MouseEvent e) {
		// Each mouse and key handler only prints the event type and source to standard output.
		System.out.println("mouseClicked: " + e.getSource());
	}

	public void mouseEntered(MouseEvent e) {
		System.out.println("mouseEntered: " + e.getSource());
	}

	public void mouseExited(MouseEvent e) {
		System.out.println("mouseExited: " + e.getSource());
	}

	public void mousePressed(MouseEvent e) {
		System.out.println("mousePressed: " + e.getSource());
	}

	public void mouseReleased(MouseEvent e) {
		System.out.println("mouseReleased: " + e.getSource());
	}

	public void keyPressed(KeyEvent e) {
		System.out.println("keyPressed: " + e.getSource());
	}

	public void keyReleased(KeyEvent e) {
		System.out.println("keyReleased: " + e.getSource());
	}

	public void keyTyped(KeyEvent e) {
		System.out.println("keyTyped: " + e.getSource());
	}

	public void dragEnter(DropTargetDragEvent dtde) {

	}

	public void dragExit(DropTargetEvent dte) {

	}

	public void dragOver(DropTargetDragEvent arg0) {

	}

	public void dropActionChanged(DropTargetDragEvent dtde) {

	}

	public void drop(DropTargetDropEvent event) {
		// The drop is accepted with whatever action the user chose before the data is read. A
		// flavor other than a file list is then ignored.
		event.acceptDrop(event.getDropAction());
		Transferable tr = event.getTransferable();

		if (tr != null) {
			try {
				if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					java.util.List fileList = (java.util.List) tr.getTransferData(DataFlavor.javaFileListFlavor);
					// Only the first dropped file is opened. An empty list makes get(0) throw, and
					// the catch below shows that as a dialog.
					File file = (File) fileList.get(0);

					// openAny receives the absolute path, and the editor decides how to open the
					// file.
					getPdfPanel().openAny(file.getAbsolutePath());
				}

			} catch (Throwable x) {
				JOptionPane.showMessageDialog(ViewerFrame.this, x.getMessage());
			}
		}

	}
}
