/*
 * A Swing panel that lets the user pick one compliance profile, pick a single PDF or a directory
 * of PDFs, and then verify or convert them in a batch. Outputs are sorted into pass and fail
 * sub-folders of an output directory. Each component is built lazily by its getter on first call,
 * and initialize() assembles the components, loads the help HTML and registers this panel as
 * listener. actionPerformed() routes each event by its source. Verify and Convert check the paths
 * on the event thread, run the batch on a new thread, and hand the result tree and error strings
 * back through invokeLater.
 */
package app.preflight;

import app.printing.UiScale;

import com.solvalio.db.Preflight;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.db.compliance.ConvertToPdfa2b;
import com.solvalio.db.compliance.FixableProfile;
import com.solvalio.db.compliance.IccConversionProfile;
import com.solvalio.db.compliance.OutputIntent;
import com.solvalio.db.compliance.PdfA1aProfile;
import com.solvalio.db.compliance.PdfA1bConversion;
import com.solvalio.db.compliance.PdfA2bVerifier;
import com.solvalio.db.compliance.PdfA2uProfile;
import com.solvalio.db.compliance.PdfA3bConversion;
import com.solvalio.db.compliance.PdfA3bVerifier;
import com.solvalio.db.compliance.PdfUaProfile;
import com.solvalio.db.compliance.PdfX1aConversion;
import com.solvalio.db.compliance.PdfX1aProfile;
import com.solvalio.db.compliance.PdfX1aVerifier;
import com.solvalio.db.compliance.PdfX3_2002Profile;
import com.solvalio.db.compliance.PdfX3_2003Profile;
import com.solvalio.db.compliance.PdfX4Profile;
import com.solvalio.db.compliance.PdfX5gpProfile;
import com.solvalio.db.compliance.Pdfa1bVerifier;
import com.solvalio.db.compliance.Pdfx4pVerifier;
import com.solvalio.db.compliance.Pdfx5gVerifier;
import com.solvalio.db.compliance.Profile;
import com.solvalio.db.compliance.ProfileTag;
import com.solvalio.db.compliance.ValidationMarker;
import com.solvalio.db.compliance.ZugferdProfile;
import com.solvalio.db.document.Document2;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.ViewSettings;
import com.solvalio.tb.i.cmyk.IccColorProfile;
import com.solvalio.pdf.DocumentInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * Acts as its own ActionListener; the two constructors differ only in whether the info panel is
 * supplied from outside.
 */
public class PreflightPanel extends JPanel implements ActionListener {
	/**
	 * Each component field stays null until its getter builds it, so other code must go through
	 * the getter, never the field, or it may see null.
	 */
	private JPanel ivjPanel1 = null;
	private JScrollPane ivjJScrollPane1 = null;
	private JEditorPane ivjJEditorPane1 = null;
	private JPanel ivjJPanel3 = null;
	private JLabel ivjJLabel = null;
	private JLabel ivjJLabel1 = null;
	private JButton ivjJButton = null;
	private JLabel ivjJLabel2 = null;
	private JPanel ivjJPanel6 = null;
	private JPanel ivjJPanel1 = null;
	private JPanel ivjJPanel5 = null;
	private JComboBox ivjJComboBox2 = null;
	private JRadioButton ivjJRadioButton3 = null;
	private JRadioButton ivjJRadioButton31 = null;
	private JTextField ivjJTextField1 = null;
	private JButton ivjJButton1 = null;
	private JPanel ivjJPanel4 = null;

	/**
	 * Joined to lib/ in initialize() and resolved against the working directory to show an
	 * absolute path in a label.
	 */
	private static final String jarFileName = "jPDFPreflight.jar";
	/**
	 * Relative path opened by openViewApi(), so it resolves against the process working directory.
	 */
	private static final String javadocIndexPath = "javadoc/index.html";
	/**
	 * Resolved against the working directory for the sample code label.
	 */
	private static final String samplesDirName = "jPDFPreflightSamples";

	private JRadioButton ivjJRadioButton2 = null;
	private JRadioButton ivjJRadioButton21 = null;
	private JTextField ivjJTextField11 = null;
	private JButton ivjJButton11 = null;
	private JButton ivjJButton2 = null;
	private JButton ivjJButton3 = null;
	private JLabel ivjJLabel3 = null;
	private JLabel ivjJLabel4 = null;
	private JCheckBox ivjJCheckBox = null;

	/**
	 * Each label is both a combo entry and the key that createVerifyProfile, createConvertProfile
	 * and updateConvertEnabled match with ==. That works because the combo holds these exact
	 * String objects, so an equal string built elsewhere would not match and would reach the
	 * default branch.
	 */
	private static final String PDFUA = "PDF/UA"; //$NON-NLS-1$
	private static final String PDFA_1A = "PDF/A-1a"; //$NON-NLS-1$
	private static final String PDFA_1B = "PDF/A-1b"; //$NON-NLS-1$
	private static final String PDFA_2B = "PDF/A-2b"; //$NON-NLS-1$
	private static final String PDFA_2U = "PDF/A-2u"; //$NON-NLS-1$
	private static final String PDFA_3B = "PDF/A-3b"; //$NON-NLS-1$
	private static final String PDFA_3B_ZUGFERD = "PDF/A-3b ZUGFeRD"; //$NON-NLS-1$
	private static final String PDFX_1A_2001 = "PDF/X-1a:2001"; //$NON-NLS-1$
	private static final String PDFX_1A_2003 = "PDF/X-1a:2003"; //$NON-NLS-1$
	private static final String PDFX_3_2002 = "PDF/X-3:2002"; //$NON-NLS-1$
	private static final String PDFX_3_2003 = "PDF/X-3:2003"; //$NON-NLS-1$
	private static final String PDFX_4 = "PDF/X-4"; //$NON-NLS-1$
	private static final String PDFX_4P = "PDF/X-4p"; //$NON-NLS-1$
	private static final String PDFX_5G = "PDF/X-5g"; //$NON-NLS-1$
	private static final String PDFX_5GP = "PDF/X-5gp"; //$NON-NLS-1$

	/**
	 * Order here is the order shown in the combo box. A new label here also needs a branch in
	 * createVerifyProfile, or it verifies through the final else as Pdfa1bVerifier.
	 */
	private static final String[] PROFILE_NAMES = {PDFUA, PDFA_1A, PDFA_1B, PDFA_2B, PDFA_2U, PDFA_3B, PDFA_3B_ZUGFERD,
			PDFX_1A_2001, PDFX_1A_2003, PDFX_3_2002, PDFX_3_2003, PDFX_4, PDFX_4P, PDFX_5G, PDFX_5GP};

	// Font substitutions applied to conversion profiles
	private static final Map<String, String> fontSubstitutes = new HashMap<String, String>();
	static {
		// Keyed by the font name to replace. convertFiles hands each of these seven pairs to the
		// profile's ComplianceOptions when the profile has one, and verification never reads this
		// map.
		fontSubstitutes.put("Arial", "Arimo");
		fontSubstitutes.put("Cambria", "Caladea");
		fontSubstitutes.put("Calibri", "Carlito");
		fontSubstitutes.put("Courier New", "Cousine");
		fontSubstitutes.put("Times New Roman", "Tinos");
		fontSubstitutes.put("Georgia", "Gelasio");
		fontSubstitutes.put("Symbol", "Symbol Neu");
	}
	// Client property key under which each input mode button remembers its last path
	private Object selectionKey = new Object();

	/**
	 * Builds the full panel, including the default info panel with the jar and sample locations.
	 */
	public PreflightPanel() {
		super();
		initialize();
	}

	/**
	 * A non-null panel passed here takes the place of the info panel, since getJPanel3() only
	 * builds one while the field is null. initialize() still sets text on the two location labels
	 * either way.
	 */
	public PreflightPanel(JPanel appPath) {
		super();
		ivjJPanel3 = appPath;
		initialize();
	}

	/**
	 * Dispatches on the event source; the getters return the same cached instances registered in
	 * initialize(), so the identity comparisons pick the right branch.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getJButton())
			openViewApi();
		else if (e.getSource() == getJComboBox2())
			updateConvertEnabled();
		else if (e.getSource() == getJButton1()) {
			// The chooser opens in directory mode when Directory is selected, starting from the
			// current input text. Choosing /docs/a.pdf sets the input to /docs/a.pdf and the
			// output to /docs, while choosing a directory sets both fields to it.
			File f = chooseFile(new File(getJTextField1().getText()), getJRadioButton31().isSelected());
			if (f != null) {
				getJTextField1().setText(f.getAbsolutePath());
				getJTextField11().setText(getJRadioButton31().isSelected() ? f.getAbsolutePath() : f.getParent());
			}
		} else if (e.getSource() == getJButton2()) {
			// The output chooser always selects a directory, whatever the input mode.
			File f = chooseFile(new File(getJTextField11().getText()), true);
			if (f != null)
				getJTextField11().setText(f.getAbsolutePath());
		} else if (e.getSource() == getJButton3()) {
			// selectInputFiles() has already shown its own error dialog when it returns null, so
			// only focus moves back to the input field.
			File in[] = selectInputFiles();
			if (in == null) {
				getJTextField1().requestFocus();
				return;
			}

			// A missing output directory is created along with any missing parents; an existing
			// path that is not a directory is rejected before any work starts.
			File out = new File(getJTextField11().getText());
			if (!out.exists()) {
				if (!out.mkdirs()) {
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
							"Unable to create output directory " //$NON-NLS-1$
									+ getJTextField11().getText(),
							null, JOptionPane.ERROR_MESSAGE);
					getJTextField11().requestFocus();
					return;
				}
			} else if (!out.isDirectory()) {
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
						"Ouput directory does not exist " //$NON-NLS-1$
								+ getJTextField11().getText(),
						null, JOptionPane.ERROR_MESSAGE);
				getJTextField11().requestFocus();
				return;
			}

			// The profile is built here from the current combo selection, and the fail-fast flag
			// is read once for the whole batch.
			processFiles(in, out, createVerifyProfile(), getJCheckBox().isSelected());
		} else if (e.getSource() == getJButton11()) {
			// Same path checks as the Verify branch; convertFiles builds its own profile from the
			// combo.
			File in[] = selectInputFiles();
			if (in == null) {
				getJTextField1().requestFocus();
				return;
			}

			File out = new File(getJTextField11().getText());
			if (!out.exists()) {
				if (!out.mkdirs()) {
					JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
							"Unable to create output directory " //$NON-NLS-1$
									+ getJTextField11().getText(),
							null, JOptionPane.ERROR_MESSAGE);
					getJTextField11().requestFocus();
					return;
				}
			} else if (!out.isDirectory()) {
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
						"Ouput directory does not exist " //$NON-NLS-1$
								+ getJTextField11().getText(),
						null, JOptionPane.ERROR_MESSAGE);
				getJTextField11().requestFocus();
				return;
			}

			convertFiles(in, out, getJCheckBox().isSelected());
		} else if (e.getSource() == getJRadioButton31()) {
			if (getJRadioButton31().isSelected()) {
				getJLabel3().setText("Directory Path:"); //$NON-NLS-1$
				// Switching to Directory stores the text typed for Single File on that button,
				// then puts back whatever was last stored on Directory, so each mode keeps its own
				// path.
				saveSelectionPath(getJRadioButton3());
				restoreSelectionPath(getJRadioButton31());
			}
		} else if (e.getSource() == getJRadioButton3()) {
			if (getJRadioButton3().isSelected()) {
				// Mirror of the Directory branch, with the label switched back and the stored
				// paths swapped the other way.
				getJLabel3().setText("File Path:"); //$NON-NLS-1$
				saveSelectionPath(getJRadioButton31());
				restoreSelectionPath(getJRadioButton3());
			}
		}
	}

	/**
	 * An empty field stores null rather than an empty string, so restoreSelectionPath later clears
	 * the field instead of restoring blank text.
	 */
	private void saveSelectionPath(JRadioButton comp) {
		if (getJTextField1().getText() != null && getJTextField1().getText().length() > 0)
			comp.putClientProperty(selectionKey, getJTextField1().getText());
		else
			comp.putClientProperty(selectionKey, null);
	}

	/**
	 * Sets the input field to the path stored on the button, or clears it when nothing is stored,
	 * then focuses the field for editing.
	 */
	private void restoreSelectionPath(JRadioButton comp) {
		if (comp.getClientProperty(selectionKey) != null)
			getJTextField1().setText(String.valueOf(comp.getClientProperty(selectionKey)));
		else
			getJTextField1().setText(null);

		getJTextField1().requestFocus();
	}

	/**
	 * Returns the files to process, or null after showing an error dialog. listFiles lists only
	 * direct children, so nested folders are not searched; any directories it returns are skipped
	 * later by the batch loops.
	 */
	private File[] selectInputFiles() {
		File in = new File(getJTextField1().getText());
		if (getJRadioButton31().isSelected()) {
			// isDirectory is checked first because listFiles returns null for a path that is not a
			// directory, and the length check below would then throw.
			if (!in.isDirectory()) {
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
						"Input directory does not exist " //$NON-NLS-1$
								+ getJTextField1().getText(),
						null, JOptionPane.ERROR_MESSAGE);
				return null;
			}

			File fileList[] = in.listFiles(new PdfFileFilter());
			// An empty match is reported as an error instead of starting a batch with nothing to
			// do.
			if (fileList.length < 1) {
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
						"Input directory does not contain PDF files " //$NON-NLS-1$
								+ getJTextField1().getText(),
						null, JOptionPane.ERROR_MESSAGE);
				return null;
			}

			return fileList;
		} else {
			if (!in.exists()) {
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
						"Input file does not exist " //$NON-NLS-1$
								+ getJTextField1().getText(),
						null, JOptionPane.ERROR_MESSAGE);
				return null;
			}

			// The comparison ignores case, so A.PDF passes; a null extension also fails, since
			// equalsIgnoreCase returns false for null.
			if (!"pdf".equalsIgnoreCase(PdfFileFilter.getExtension(in))) //$NON-NLS-1$
			{
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
						"Input file extension is not .pdf " //$NON-NLS-1$
								+ getJTextField1().getText(),
						null, JOptionPane.ERROR_MESSAGE);
				return null;
			}

			// Single-file mode still returns an array so both batch methods can share one loop.
			return new File[] {in};
		}
	}

	/**
	 * Convert is enabled only for the five labels that createConvertProfile handles; PDF/A-1b is
	 * handled there through its final else. buildResultNode also reads this enabled state when
	 * building each report.
	 */
	private void updateConvertEnabled() {
		boolean enable = (getJComboBox2().getSelectedItem() == PDFA_1B || getJComboBox2().getSelectedItem() == PDFA_2B || getJComboBox2().getSelectedItem() == PDFA_3B
					|| getJComboBox2().getSelectedItem() == PDFX_1A_2003 || getJComboBox2().getSelectedItem() == PDFX_3_2003);
		getJButton11().setEnabled(enable);
	}

	/**
	 * Returns null on cancel or close. In file mode the chooser is filtered to PDFs, and initFile
	 * preselects the current path so the dialog opens near it.
	 */
	private File chooseFile(File initFile, boolean directory) {
		JFileChooser fileChooser = new JFileChooser();
		if (directory)
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		else
			fileChooser.setFileFilter(new PdfFileFilter());
		fileChooser.setSelectedFile(initFile);

		if (fileChooser.showOpenDialog(SwingUtilities.windowForComponent(PreflightPanel.this)) != JFileChooser.APPROVE_OPTION)
			return null;

		return fileChooser.getSelectedFile();
	}

	/**
	 * Verification batch. The worker thread is started from windowOpened, so it begins only once
	 * the progress dialog is shown, and all result display happens later on the event thread.
	 */
	private void processFiles(final File in[], final File out, final Profile profile, final boolean failFast) {
		final ProgressDialog dlg = new ProgressDialog((Frame) SwingUtilities.windowForComponent(this));
		// The bar is indeterminate only when the profile is a Pdfa1bVerifier. createVerifyProfile
		// returns one for PDF/A-1b and for any unmatched label.
		dlg.setIndeterminate(profile instanceof Pdfa1bVerifier);
		dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
						// Vector keeps the list synchronized; it is filled on the worker and read
						// later in the invokeLater runnable.
						List<String> errors = new Vector<String>();
						int nFiles = 0;
						int nErrors = 0;

						// Result folders are made only on first use, so a batch in which every
						// file passes leaves no Not Compliant folder.
						File compliantDir = new File(out.getAbsolutePath() + File.separator + "Compliant"); //$NON-NLS-1$
						File notCompliantDir = new File(out.getAbsolutePath() + File.separator + "Not Compliant"); //$NON-NLS-1$

						try {
							// Cancellation is checked before each file; a file already in progress
							// can only stop through its listener.
							for (int i = 0; i < in.length && !dlg.isCancelled(); i++) {
								// Directory entries are skipped and not counted.
								if (in[i].isDirectory())
									continue;

								try {
									dlg.setDocumentName(in[i].getName());

									Preflight preflight = new Preflight(in[i].getAbsolutePath(), null);
									Document2 doc = null;
									PreflightListener listener;
									// A new listener is made for each file, so the fail-fast flag
									// resets at every file. Without fail-fast the progress dialog
									// itself serves as the listener.
									if (failFast) {
										// Stops at the first reported result
										listener = new PreflightListener() {
											private boolean cancelled = false;

											@Override
											public void reportProgress(int page, int numPages, String status) {
												dlg.reportProgress(page, numPages, status);
											}

											@Override
											public boolean isCancelled() {
												if (cancelled)
													return true;

												return dlg.isCancelled();
											}

											@Override
											public void onResult(PageInfo info) {
												cancelled = true;
											}
										};
									} else {
										listener = dlg;
									}

									// The profile is cast to ValidationMarker; if the cast fails,
									// it is caught below like any other per-file error.
									doc = preflight.verify((ValidationMarker) profile, listener);

									// The node is added before saving, so a file whose save throws
									// still appears in the tree while also being counted in
									// nErrors.
									treeNode.add(buildResultNode(doc, in[i].getName(), profile, preflight.getDocumentInfo()));

									if (doc.isClean()) {
										if (!compliantDir.exists())
											compliantDir.mkdir();
										// Passing files are saved under Compliant as
										// base_profile.pdf. For example, a.pdf checked as PDF/A-1b
										// becomes a_PDF_A-1b.pdf, and uniqueFile adds _1, _2 and
										// so on when that name is taken.
										preflight.saveAs(uniqueFile(new File(compliantDir.getAbsolutePath(), baseName(in[i]) + '_'
												+ toFileNamePart(getJComboBox2().getSelectedItem()) + ".pdf"))
												.getAbsolutePath());
									} else {
										if (!notCompliantDir.exists())
											notCompliantDir.mkdir();

										// Failing files get a Report.pdf suffix with no separator,
										// e.g. a_PDF_A-1bReport.pdf.
										File outputFile = uniqueFile(new File(notCompliantDir.getAbsolutePath(),
												baseName(in[i]) + '_' + toFileNamePart(getJComboBox2().getSelectedItem()) + "Report.pdf" //$NON-NLS-1$
										));

										// In the default annotated mode the results are marked in
										// the input document and report pages are appended before
										// saving. A permission failure in either step is logged
										// and the save still runs.
										if (getJRadioButton21().isSelected()) {
											try {
												preflight.finish(doc);
											} catch (Exception e) {
												errors.add(in[i].getName()
														+ ": Permissions do not allow annotating results"); //$NON-NLS-1$
											}

											try {
												preflight.processRange(doc, 612, 792);
											} catch (Exception e) {
												errors.add(in[i].getName()
														+ ": Permissions do not allow appending results"); //$NON-NLS-1$
											}
											preflight.saveAs(outputFile.getAbsolutePath());
										} else {
											// Report-only mode writes the report pages straight
											// from the result document with default view settings;
											// the input document itself is not saved.
											doc.writePagesToFileWithSettings(
													outputFile.getAbsolutePath(), 612, 792,
													new ViewSettings());
										}
									}

									// Counted as processed once verification and saving finish
									// without throwing; a file that is not compliant still counts.
									nFiles++;
								} catch (Throwable e) {
									e.printStackTrace();

									// Catching Throwable keeps one bad file from ending the batch;
									// an exception with no message is listed as error.
									nErrors++;
									errors.add(in[i].getName() + ": " + (e.getMessage() != null ? e.getMessage() : "error")); //$NON-NLS-1$ //$NON-NLS-2$
								}
							}
						} finally {
							// Copies are needed because the counters change inside the loop and so
							// cannot be captured by the anonymous runnable.
							final int finalNFiles = nFiles;
							final int finalNErrors = nErrors;
							// Inside finally, so the dialog is disposed and partial results are
							// shown on the event thread even when the loop throws.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									dlg.dispose();

									if (errors.size() > 0)
										showErrorReport(errors, finalNFiles, finalNErrors);

									// The tree is shown only when at least one file finished; any
									// error report comes first.
									if (finalNFiles > 0) {
										DefaultTreeModel treeModel = new DefaultTreeModel(treeNode);
										showResultTree(treeModel);
									}
								}
							});
						}
					}
				});
				t.start();
			}
		});
		dlg.setVisible(true);
	}

	/**
	 * Shows how many files finished, how many threw, and every collected message, which can also
	 * include permission notes and failed conversions.
	 */
	private void showErrorReport(List<String> errors, int numProcessed, int numErrors) {
		ErrorListDialog errDlg = new ErrorListDialog((Frame) SwingUtilities.windowForComponent(PreflightPanel.this));
		errDlg.setProcessedCount(numProcessed);
		errDlg.setErrorCount(numErrors);
		errDlg.showErrorList(errors);
		errDlg.showDialog();
	}

	/**
	 * The name must contain a dot, and only the last extension is cut: report.v2.pdf gives
	 * report.v2. With no dot, lastIndexOf gives -1 and substring throws.
	 */
	private String baseName(File f) {
		return f.getName().substring(0, f.getName().lastIndexOf(".")); //$NON-NLS-1$
	}

	/**
	 * Each probe is built from the first file's base name, so suffixes do not stack: if a.pdf and
	 * a_1.pdf exist, the result is a_2.pdf.
	 */
	private File uniqueFile(File file) {
		File out = file;
		int index = 1;
		while (out.exists()) {
			out = new File(file.getParent(), baseName(file) + '_' + index + ".pdf"); //$NON-NLS-1$
			index++;
		}
		return out;
	}

	/**
	 * Maps the selected label to a verification profile by identity. PDF/A-1b has no branch of its
	 * own and, like any unknown value, reaches the final else.
	 */
	private Profile createVerifyProfile() {
		Profile profile;
		Object profileName = getJComboBox2().getSelectedItem();
		if (profileName == PDFX_1A_2001)
			profile = new PdfX1aVerifier();
		else if (profileName == PDFX_1A_2003)
			profile = new PdfX1aProfile();
		else if (profileName == PDFX_3_2002)
			profile = new PdfX3_2002Profile();
		else if (profileName == PDFX_3_2003)
			profile = new PdfX3_2003Profile();
		else if (profileName == PDFX_4)
			profile = new PdfX4Profile();
		else if (profileName == PDFX_4P)
			profile = new Pdfx4pVerifier();
		else if (profileName == PDFX_5G)
			profile = new Pdfx5gVerifier();
		else if (profileName == PDFX_5GP)
			profile = new PdfX5gpProfile();
		else if (profileName == PDFA_1A)
			profile = new PdfA1aProfile();
		else if (profileName == PDFA_2B)
			profile = new PdfA2bVerifier();
		else if (profileName == PDFA_2U)
			profile = new PdfA2uProfile();
		else if (profileName == PDFA_3B)
			profile = new PdfA3bVerifier();
		else if (profileName == PDFA_3B_ZUGFERD)
			profile = new ZugferdProfile();
		else if (profileName == PDFUA)
			profile = new PdfUaProfile();
		else
			profile = new Pdfa1bVerifier();

		return profile;
	}

	/**
	 * Conversion counterpart, reached only for labels that updateConvertEnabled allows. Both PDF/X
	 * entries get the default ICC profile's data, and anything unmatched, including PDF/A-1b, uses
	 * PdfA1bConversion.
	 */
	private Profile createConvertProfile() {
		Profile profile;
		Object profileName = getJComboBox2().getSelectedItem();
		if (profileName == PDFA_2B)
			profile = new ConvertToPdfa2b();
		else if (profileName == PDFA_3B)
			profile = new PdfA3bConversion();
		else if (profileName == PDFX_1A_2003)
			profile = new PdfX1aConversion(IccColorProfile.getDefaultProfile().profile);
		else if (profileName == PDFX_3_2003)
			profile = new IccConversionProfile(IccColorProfile.getDefaultProfile().profile);
		else
			profile = new PdfA1bConversion();

		return profile;
	}

	/**
	 * Makes the label usable in a file name: PDF/X-1a:2001 becomes PDF_X-1a_2001.
	 */
	private String toFileNamePart(Object profileName) {
		return profileName.toString().replace('/', '_').replace(':', '_');
	}

	/**
	 * Conversion batch. It follows the same steps as processFiles, but uses verifySigned, writes
	 * to Converted and Not Converted, and always shows an indeterminate bar. The profile is
	 * created once, before the dialog, and shared by every file in the batch.
	 */
	private void convertFiles(final File[] in, final File out, final boolean failFast) {
		final Profile profile = createConvertProfile();

		final ProgressDialog dlg = new ProgressDialog((Frame) SwingUtilities.windowForComponent(this));
		dlg.setIndeterminate(true);
		dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
						List<String> errors = new Vector<String>();
						int nFiles = 0;
						int nErrors = 0;

						File convertedDir = new File(out.getAbsolutePath() + File.separator + "Converted"); //$NON-NLS-1$
						File notConvertedDir = new File(out.getAbsolutePath() + File.separator + "Not Converted"); //$NON-NLS-1$

						try {
							for (int i = 0; i < in.length && !dlg.isCancelled(); i++) {
								if (in[i].isDirectory())
									continue;

								try {
									dlg.setDocumentName(in[i].getName());

									Preflight preflight = new Preflight(in[i].getAbsolutePath(), null);
									Document2 doc = null;
									PreflightListener listener;
									if (failFast) {
										// Stops once a result fails either check
										listener = new PreflightListener() {
											private boolean cancelled = false;

											@Override
											public void reportProgress(int page, int numPages, String status) {
												dlg.reportProgress(page, numPages, status);
											}

											@Override
											public boolean isCancelled() {
												if (cancelled)
													return true;

												return dlg.isCancelled();
											}

											@Override
											public void onResult(PageInfo info) {
												if (!info.isEnabled() || !info.isMarked())
													cancelled = true;
											}
										};
									} else {
										listener = dlg;
									}

									// Substitutions are added only when getSignatureInfo() returns
									// a ComplianceOptions, and this runs once per file on the
									// shared profile.
									if (profile.getSignatureInfo() instanceof ComplianceOptions) {
										Iterator<String> iter = fontSubstitutes.keySet().iterator();
										while (iter.hasNext()) {
											String name = iter.next();
											String substitutedName = fontSubstitutes.get(name);
											((ComplianceOptions) profile.getSignatureInfo()).addFileSpec(name,
													substitutedName, false);
										}
									}

									// The profile is cast to ProfileTag; if the cast fails, the
									// per-file Throwable handler records it.
									doc = preflight.verifySigned((ProfileTag) profile, listener);

									treeNode.add(buildResultNode(doc, in[i].getName(), profile, preflight.getDocumentInfo()));

									// A clean result means the conversion succeeded; the converted
									// file goes into Converted with the same naming as
									// verification.
									if (doc.isClean()) {
										if (!convertedDir.exists())
											convertedDir.mkdir();
										preflight.saveAs(uniqueFile(new File(convertedDir.getAbsolutePath(), baseName(in[i]) + '_'
												+ toFileNamePart(getJComboBox2().getSelectedItem()) + ".pdf"))
												.getAbsolutePath());
									} else {
										if (!notConvertedDir.exists())
											notConvertedDir.mkdir();

										File outputFile = uniqueFile(new File(notConvertedDir.getAbsolutePath(), baseName(in[i]) + '_'
												+ toFileNamePart(getJComboBox2().getSelectedItem()) + "Report.pdf")); //$NON-NLS-1$

										if (getJRadioButton21().isSelected()) {
											try {
												preflight.finish(doc);
											} catch (Exception e) {
												errors.add(in[i].getName()
														+ ": Permissions do not allow annotating results"); //$NON-NLS-1$
											}

											try {
												preflight.processRange(doc, 612, 792);
											} catch (Exception e) {
												errors.add(in[i].getName()
														+ ": Permissions do not allow appending results"); //$NON-NLS-1$
											}

											preflight.saveAs(outputFile.getAbsolutePath());
										} else {
											doc.writePagesToFileWithSettings(outputFile.getAbsolutePath(), 612, 792,
													new ViewSettings());
										}
										// Each unconverted file adds a message even when its
										// report was saved, so the error list appears after such
										// batches even when nothing threw.
										errors.add(in[i].getName() + ": Unable to convert document"); //$NON-NLS-1$
									}

									nFiles++;
								} catch (Throwable e) {
									e.printStackTrace();
									errors.add(in[i].getName() + ": " + (e.getMessage() != null ? e.getMessage() : "error")); //$NON-NLS-1$ //$NON-NLS-2$
									nErrors++;
								}
							}
						} finally {
							final int finalNFiles = nFiles;
							final int finalNErrors = nErrors;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									dlg.dispose();

									if (errors.size() > 0)
										showErrorReport(errors, finalNFiles, finalNErrors);

									if (finalNFiles > 0) {
										// The success note appears only while finished files
										// outnumber messages. For example, 5 files with 2
										// unconverted gives 5 > 2, so it shows; permission
										// messages count toward the total too.
										if (finalNFiles > errors.size())
											JOptionPane.showMessageDialog(PreflightPanel.this,
													"Successfully converted files can be found in " + convertedDir.getAbsolutePath()); //$NON-NLS-1$

										DefaultTreeModel treeModel = new DefaultTreeModel(treeNode);
										showResultTree(treeModel);
									}
								}
							});
						}
					}
				});
				t.start();
			}
		});
		dlg.setVisible(true);
	}

	/**
	 * Build a tree node containing the result for a single file.
	 */
	private IconTreeNode buildResultNode(Document2 doc, String fileName, Profile profile, DocumentInfo info) {
		// The third argument is true for profiles that are FixableProfile or OutputIntent. The
		// fourth tells the report whether Convert is enabled for the current label.
		DefaultMutableTreeNode docNode = PreflightReportBuilder.buildReport(doc, profile, profile instanceof FixableProfile || profile instanceof OutputIntent, getJButton11().isEnabled(), info);
		IconTreeNode treeNode;
		// The file node shows the check icon when the result is clean, and the error icon
		// otherwise.
		if (doc.isClean())
			treeNode = new IconTreeNode(fileName, PreflightReportBuilder.checkIcon);
		else
			treeNode = new IconTreeNode(fileName, PreflightReportBuilder.errorIcon);

		// Children are always taken from index 0 because adding a node to treeNode removes it from
		// docNode, so the count drops on each pass.
		while (docNode.getChildCount() > 0) {
			treeNode.add((MutableTreeNode)docNode.getChildAt(0));
		}
		return treeNode;
	}

	/**
	 * Shows the combined tree for all files in one dialog, centered on this panel's window.
	 */
	private void showResultTree(DefaultTreeModel treeModel) {
		PreflightReportDialog reportPanel = new PreflightReportDialog((Frame) SwingUtilities.windowForComponent(this));
		reportPanel.showReport(treeModel);
		reportPanel.setLocationRelativeTo(SwingUtilities.windowForComponent(this));
		reportPanel.setVisible(true);
	}

	/**
	 * Return the ivjJButton property value.
	 * 
	 * @return JButton
	 */
	private JButton getJButton() {
		if (ivjJButton == null) {
			ivjJButton = new JButton();
			// Wired to openViewApi() through actionPerformed.
			ivjJButton.setText("View API"); //$NON-NLS-1$
		}
		return ivjJButton;
	}

	/**
	 * Return the ivjJButton1 property value.
	 * 
	 * @return JButton
	 */
	private JButton getJButton1() {
		if (ivjJButton1 == null) {
			ivjJButton1 = new JButton();
			// Input browse button; its chooser mode follows the Single File/Directory choice.
			ivjJButton1.setText("Open"); //$NON-NLS-1$
		}
		return ivjJButton1;
	}

	/**
	 * Return the ivjJButton11 property value.
	 * 
	 * @return JButton
	 */
	private JButton getJButton11() {
		if (ivjJButton11 == null) {
			ivjJButton11 = new JButton();
			// Its enabled state is set by updateConvertEnabled() on each combo change.
			ivjJButton11.setText("Convert"); //$NON-NLS-1$
		}
		return ivjJButton11;
	}

	/**
	 * Return the ivjJButton2 property value.
	 * 
	 * @return JButton
	 */
	private JButton getJButton2() {
		if (ivjJButton2 == null) {
			ivjJButton2 = new JButton();
			// Output directory browse button.
			ivjJButton2.setText("Browse..."); //$NON-NLS-1$
		}
		return ivjJButton2;
	}

	/**
	 * Return the ivjJButton3 property value.
	 * 
	 * @return JButton
	 */
	private JButton getJButton3() {
		if (ivjJButton3 == null) {
			ivjJButton3 = new JButton();
			// Starts processFiles with a profile from createVerifyProfile().
			ivjJButton3.setText("Verify"); //$NON-NLS-1$
		}
		return ivjJButton3;
	}

	/**
	 * Return the ivjJCheckBox property value.
	 * 
	 * @return JCheckBox
	 */
	private JCheckBox getJCheckBox() {
		if (ivjJCheckBox == null) {
			ivjJCheckBox = new JCheckBox();
			// Read once per batch; when checked, each file can stop early through a listener that
			// reports itself cancelled.
			ivjJCheckBox.setText("Fail Fast"); //$NON-NLS-1$
			// Style 0 is Font.PLAIN; the size comes from UiScale.scaleSize given the component's
			// default size and 12.
			ivjJCheckBox.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(ivjJCheckBox.getFont().getSize(), 12))); //$NON-NLS-1$
		}
		return ivjJCheckBox;
	}

	/**
	 * Return the ivjJComboBox2 property value.
	 * 
	 * @return JComboBox
	 */
	private JComboBox getJComboBox2() {
		if (ivjJComboBox2 == null) {
			// Holds the PROFILE_NAMES String objects themselves, which the identity checks
			// elsewhere depend on.
			ivjJComboBox2 = new JComboBox(PROFILE_NAMES);

			// Width is 200 times the UI scale; height keeps the combo's own preferred height.
			ivjJComboBox2.setPreferredSize(new java.awt.Dimension((int) (200*UiScale.getScale()), (int) ivjJComboBox2.getPreferredSize().getHeight()));
			// Set before initialize() adds the action listener, so this default selection fires no
			// handler.
			ivjJComboBox2.setSelectedItem(PDFA_1B);
		}
		return ivjJComboBox2;
	}

	/**
	 * Return the ivjJEditorPane1 property value.
	 * 
	 * @return JEditorPane
	 */
	private JEditorPane getJEditorPane1() {
		if (ivjJEditorPane1 == null) {
			ivjJEditorPane1 = new JEditorPane() {
				@Override
				public void paint(Graphics g) {
					Graphics2D g2 = (Graphics2D) g;

					// The hints are set before super.paint so the help text is drawn with
					// antialiasing and quality rendering.
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

					super.paint(g);
				}
			};
			// Read-only help view; its content is loaded in initialize().
			ivjJEditorPane1.setEditable(false);
			ivjJEditorPane1.setBackground(Color.white);
		}
		return ivjJEditorPane1;
	}

	/**
	 * Return the JLabel1 property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel1() {
		if (ivjJLabel1 == null) {
			ivjJLabel1 = new javax.swing.JLabel();
			// Text is filled in by initialize() with the jar location.
			ivjJLabel1.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(ivjJLabel1.getFont().getSize(), 12))); //$NON-NLS-1$
		}
		return ivjJLabel1;
	}

	/**
	 * Return the JLabel2 property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel2() {
		if (ivjJLabel2 == null) {
			ivjJLabel2 = new javax.swing.JLabel();
			ivjJLabel2.setText("to view the API."); //$NON-NLS-1$
			ivjJLabel2.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(ivjJLabel2.getFont().getSize(), 12))); //$NON-NLS-1$
		}
		return ivjJLabel2;
	}

	/**
	 * Return the ivjJLabel3 property value.
	 * 
	 * @return JLabel
	 */
	private JLabel getJLabel3() {
		if (ivjJLabel3 == null) {
			ivjJLabel3 = new JLabel();
			// Starts as File Path: to match Single File being preselected; actionPerformed changes
			// it when the mode changes.
			ivjJLabel3.setText("File Path:"); //$NON-NLS-1$
			ivjJLabel3.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(ivjJLabel3.getFont().getSize(), 12))); //$NON-NLS-1$
		}
		return ivjJLabel3;
	}

	/**
	 * Return the ivjJLabel4 property value.
	 * 
	 * @return JLabel
	 */
	private JLabel getJLabel4() {
		if (ivjJLabel4 == null) {
			ivjJLabel4 = new JLabel();
			ivjJLabel4.setText("Output Results To:"); //$NON-NLS-1$
			ivjJLabel4.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(ivjJLabel4.getFont().getSize(), 12))); //$NON-NLS-1$
		}
		return ivjJLabel4;
	}

	/**
	 * Return the JPanel1 property value.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (ivjJPanel1 == null) {
			// Results group: the output-mode radio pair on row 0, and the output directory field,
			// browse button and hint on row 1.
			ivjJPanel1 = new javax.swing.JPanel(new GridBagLayout());
			ivjJPanel1.setBorder(javax.swing.BorderFactory
					.createTitledBorder(
							BorderFactory.createEtchedBorder(
									EtchedBorder.LOWERED),
							"Results", TitledBorder.DEFAULT_JUSTIFICATION, //$NON-NLS-1$
							TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(new JLabel().getFont().getSize(), 12)), java.awt.Color.black)); //$NON-NLS-1$

			GridBagConstraints constraintsJPanel5 = new GridBagConstraints();
			constraintsJPanel5.anchor = GridBagConstraints.LINE_START;
			constraintsJPanel5.weightx = 1.0;

			ButtonGroup bg = new ButtonGroup();
			bg.add(getJRadioButton21());
			bg.add(getJRadioButton2());
			// Annotated output is the default, so both batches use the finish/processRange path
			// unless Report only is picked.
			getJRadioButton21().setSelected(true);

			JPanel jPanel5 = new JPanel();
			jPanel5.add(getJRadioButton21());
			jPanel5.add(getJRadioButton2());
			constraintsJPanel5.gridx = 0;
			constraintsJPanel5.gridy = 0;
			constraintsJPanel5.insets = new Insets(0, 0, 0, 0);

			ivjJPanel1.add(jPanel5, constraintsJPanel5);

			JPanel jPanel6 = new JPanel(new GridBagLayout());
			GridBagConstraints constraintsJppPanel = new GridBagConstraints();
			constraintsJppPanel.fill = GridBagConstraints.HORIZONTAL;
			constraintsJppPanel.insets = new Insets(0, 5, 5, 0);

			constraintsJppPanel.gridx = 0;
			constraintsJppPanel.gridy = 0;
			jPanel6.add(getJLabel4(), constraintsJppPanel);
			constraintsJppPanel.weightx = 1.0;
			constraintsJppPanel.gridx = 1;
			constraintsJppPanel.gridy = 0;
			jPanel6.add(getJTextField11(), constraintsJppPanel);
			// The 30-pixel right inset set here also applies to the hint label added after the
			// button.
			constraintsJppPanel.insets = new Insets(0, 5, 5, 30);
			constraintsJppPanel.weightx = 0.0;
			constraintsJppPanel.gridx = 2;
			constraintsJppPanel.gridy = 0;
			jPanel6.add(getJButton2(), constraintsJppPanel);
			// The hint spans the field and button columns beneath them.
			constraintsJppPanel.gridwidth = 2;
			constraintsJppPanel.gridx = 1;
			constraintsJppPanel.gridy = 1;
			jPanel6.add(new JLabel("*Verify results will go in Compliant/Not Compliant sub folders; Convert results in Converted/Not Converted sub folders"), constraintsJppPanel); //$NON-NLS-1$

			constraintsJPanel5.fill = GridBagConstraints.HORIZONTAL;
			constraintsJPanel5.gridx = 0;
			constraintsJPanel5.gridy = 1;
			ivjJPanel1.add(jPanel6, constraintsJPanel5);
		}
		return ivjJPanel1;
	}

	/**
	 * Return the ivjJPanel3 property value.
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanel3() {
		// Built only when no panel was passed to the constructor.
		if (ivjJPanel3 == null) {
			ivjJPanel3 = new JPanel();
			ivjJPanel3.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			ivjJPanel3.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.FIRST_LINE_START;
			constraints.weightx = 1.0;
			constraints.insets = new Insets(0, 10, 5, 0);

			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 2;
			ivjJPanel3.add(getJLabel1(), constraints);

			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridwidth = 2;
			ivjJPanel3.add(getJLabel(), constraints);

			constraints.weightx = 0.0;
			constraints.gridx = 0;
			constraints.gridy = 2;
			constraints.gridwidth = 1;
			ivjJPanel3.add(getJButton(), constraints);

			constraints.weightx = 1.0;
			constraints.gridx = 1;
			constraints.gridy = 2;
			constraints.gridwidth = 1;
			ivjJPanel3.add(getJLabel2(), constraints);
		}
		return ivjJPanel3;
	}

	/**
	 * Return the ivjJPanel4 property value.
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanel4() {
		// Stacks the profile/input panel, the results group and the action row; the last row is
		// anchored to the line end so its buttons sit on the right.
		if (ivjJPanel4 == null) {
			ivjJPanel4 = new JPanel();
			ivjJPanel4.setLayout(new GridBagLayout());
			ivjJPanel4.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					"Sample Processing", //$NON-NLS-1$
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION,
					new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(new JLabel().getFont().getSize(), 12)), java.awt.Color.black)); //$NON-NLS-1$

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.LINE_START;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;

			constraints.gridx = 0;
			constraints.gridy = 0;
			ivjJPanel4.add(getJPanel5(), constraints);

			constraints.gridx = 0;
			constraints.gridy = 1;
			ivjJPanel4.add(getJPanel1(), constraints);

			constraints.anchor = GridBagConstraints.LINE_END;
			constraints.gridx = 0;
			constraints.gridy = 2;
			ivjJPanel4.add(getJPanel6(), constraints);
		}
		return ivjJPanel4;
	}

	/**
	 * Return the JPanel5 property value.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel5() {
		if (ivjJPanel5 == null) {
			ivjJPanel5 = new javax.swing.JPanel(new GridBagLayout());

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.gridx = 0;
			gbc.gridy = 0;

			JLabel label1 = new JLabel("Select Preflight Profile:"); //$NON-NLS-1$
			label1.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(label1.getFont().getSize(), 12))); //$NON-NLS-1$

			ivjJPanel5.add(label1, gbc);

			JPanel jp = new JPanel();
			jp.add(getJComboBox2(), gbc);

			ButtonGroup bg = new ButtonGroup();
			bg.add(getJRadioButton3());
			bg.add(getJRadioButton31());
			// Single File is the default, matching the initial File Path: label.
			getJRadioButton3().setSelected(true);
			jp.add(getJRadioButton3(), gbc);
			jp.add(getJRadioButton31(), gbc);

			gbc.gridx = 1;
			gbc.gridy = 0;

			ivjJPanel5.add(jp, gbc);

			gbc.gridx = 0;
			gbc.gridy = 1;
			ivjJPanel5.add(getJLabel3(), gbc);

			gbc.weightx = 1.0;
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;

			ivjJPanel5.add(getJTextField1(), gbc);

			gbc.weightx = 0.0;
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.NONE;
			// The Open button gets extra width and a wide right margin so it does not touch the
			// panel edge.
			gbc.ipadx = 10;
			gbc.insets = new Insets(0, 10, 0, 50);

			ivjJPanel5.add(getJButton1(), gbc);
		}
		return ivjJPanel5;
	}

	/**
	 * Return the ivjJPanel6 property value.
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanel6() {
		if (ivjJPanel6 == null) {
			ivjJPanel6 = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.LINE_END;
			
			JLabel watermarkLabel = new JLabel("Watermark added in Demo Mode"); //$NON-NLS-1$
			watermarkLabel.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(watermarkLabel.getFont().getSize(), 12))); //$NON-NLS-1$
			watermarkLabel.setForeground(Color.red);
			
			constraints.weightx = 1.0;
			constraints.gridx = 0;
			// The label takes all spare width, so the three controls stay together on the right.
			ivjJPanel6.add(watermarkLabel, constraints);
			constraints.weightx = 0.0;
			constraints.gridx = 1;
			constraints.insets = new Insets(5,10,5,10);
			ivjJPanel6.add(getJButton3(), constraints);
			constraints.gridx = 2;
			ivjJPanel6.add(getJButton11(), constraints);
			constraints.gridx = 3;
			ivjJPanel6.add(getJCheckBox(), constraints);
		}
		return ivjJPanel6;
	}

	/**
	 * Return the ivjJRadioButton3 property value.
	 * 
	 * @return JRadioButton
	 */
	private JRadioButton getJRadioButton3() {
		if (ivjJRadioButton3 == null) {
			ivjJRadioButton3 = new JRadioButton();
			ivjJRadioButton3.setText("Single File"); //$NON-NLS-1$
			ivjJRadioButton3.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(ivjJRadioButton3.getFont().getSize(), 12))); //$NON-NLS-1$
		}
		return ivjJRadioButton3;
	}

	/**
	 * Return the ivjJRadioButton31 property value.
	 * 
	 * @return JRadioButton
	 */
	private JRadioButton getJRadioButton31() {
		if (ivjJRadioButton31 == null) {
			ivjJRadioButton31 = new JRadioButton();
			ivjJRadioButton31.setText("Directory"); //$NON-NLS-1$
			ivjJRadioButton31.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(ivjJRadioButton31.getFont().getSize(), 12))); //$NON-NLS-1$
		}
		return ivjJRadioButton31;
	}

	/**
	 * Return the ivjJRadioButton2 property value.
	 * 
	 * @return JRadioButton
	 */
	private JRadioButton getJRadioButton2() {
		if (ivjJRadioButton2 == null) {
			ivjJRadioButton2 = new JRadioButton();
			ivjJRadioButton2.setText("Report only"); //$NON-NLS-1$
			ivjJRadioButton2.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(ivjJRadioButton2.getFont().getSize(), 12))); //$NON-NLS-1$
		}
		return ivjJRadioButton2;
	}

	/**
	 * Return the ivjJRadioButton21 property value.
	 * 
	 * @return JRadioButton
	 */
	private JRadioButton getJRadioButton21() {
		if (ivjJRadioButton21 == null) {
			ivjJRadioButton21 = new JRadioButton();
			// The default output mode; see getJPanel1().
			ivjJRadioButton21.setText("Original PDF with report and annotations"); //$NON-NLS-1$
			ivjJRadioButton21.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(ivjJRadioButton21.getFont().getSize(), 12))); //$NON-NLS-1$
		}
		return ivjJRadioButton21;
	}

	/**
	 * Return the ivjJTextField1 property value.
	 * 
	 * @return JTextField
	 */
	private JTextField getJTextField1() {
		if (ivjJTextField1 == null) {
			// Input path; its text is swapped per mode through client properties keyed by
			// selectionKey.
			ivjJTextField1 = new JTextField();
		}
		return ivjJTextField1;
	}

	/**
	 * Return the ivjJTextField11 property value.
	 * 
	 * @return JTextField
	 */
	private JTextField getJTextField11() {
		if (ivjJTextField11 == null) {
			// Output directory path; it is also filled in whenever an input is browsed.
			ivjJTextField11 = new JTextField();
		}
		return ivjJTextField11;
	}

	/**
	 * Return the title panel.
	 * 
	 * @return JPanel
	 */
	private JPanel getPanel1() {
		if (ivjPanel1 == null) {
			ivjPanel1 = new JPanel();
			// The title text comes from Preflight.getProductName().
			JLabel titleLabel = new JLabel(Preflight.getProductName());
			titleLabel.setFont(new Font("dialog", Font.BOLD, (int) UiScale.scaleSize(titleLabel.getFont().getSize(), 14))); //$NON-NLS-1$
			ivjPanel1.add(titleLabel);
			ivjPanel1.setPreferredSize(new java.awt.Dimension((int) (700*UiScale.getScale()), (int) (30*UiScale.getScale())));
			// Caps the height at 30 times the UI scale so the vertical BoxLayout does not stretch
			// the title when the panel grows.
			ivjPanel1.setMaximumSize(new java.awt.Dimension(ivjPanel1.getMaximumSize().width, (int) (30*UiScale.getScale())));
			ivjPanel1.setBorder(new EtchedBorder());
		}
		return ivjPanel1;
	}

	/**
	 * Return the JLabel property value.
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel() {
		if (ivjJLabel == null) {
			ivjJLabel = new javax.swing.JLabel();
			ivjJLabel.setFont(new java.awt.Font("Dialog", 0, (int) UiScale.scaleSize(ivjJLabel.getFont().getSize(), 12))); //$NON-NLS-1$
		}
		return ivjJLabel;
	}

	/**
	 * Return the ivjJScrollPane1 property value.
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (ivjJScrollPane1 == null) {
			ivjJScrollPane1 = new JScrollPane();
			ivjJScrollPane1.setPreferredSize(new java.awt.Dimension((int) (681*UiScale.getScale()), (int) (220*UiScale.getScale())));
			// Calling the getter inside itself is harmless here because the field is already
			// assigned, so that call returns at once.
			getJScrollPane1().setViewportView(getJEditorPane1());
		}
		return ivjJScrollPane1;
	}

	/**
	 * Initialize the class.
	 */
	private void initialize() {
		// A vertical BoxLayout stacks the title, help text, info panel and processing panel with
		// 3-pixel rigid gaps between them.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(javax.swing.BorderFactory
				.createEmptyBorder(10, 10, 10, 10));

		add(getPanel1());
		add(javax.swing.Box.createRigidArea(new java.awt.Dimension(3, 3)));
		add(getJScrollPane1());

		add(javax.swing.Box.createRigidArea(new java.awt.Dimension(3, 3)));
		add(getJPanel3());

		add(javax.swing.Box.createRigidArea(new java.awt.Dimension(3, 3)));
		add(getJPanel4());

		// The help HTML is optional: a missing resource leaves the pane empty, and any read
		// failure is printed so the panel still opens.
		InputStream is = getClass().getResourceAsStream("/jPDFPreflight.html"); //$NON-NLS-1$
		
		if(is != null){					
			try {
				getJEditorPane1().setContentType("text/html"); //$NON-NLS-1$
				EditorKit kit = getJEditorPane1().getEditorKit();
				Document doc = kit.createDefaultDocument();
				// Reading into the HTML kit's default document yields an HTMLDocument, which the
				// style-sheet casts below rely on.
				kit.read(is, doc, 0);
				is.close();		
				
				getJEditorPane1().setDocument(doc);
				
				Font f = new Font("Dialog", Font.PLAIN, new JLabel().getFont().getSize()); //$NON-NLS-1$
				// Body text uses the default label font size so the help matches the UI; the h3
				// size comes from UiScale.scaleSize on that size and 20.
				String ruleText = "body { font-family: " + f.getFamily() + "; " + "font-size: " + f.getSize() + "pt;}"; //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-2$
				((HTMLDocument)getJEditorPane1().getDocument()).getStyleSheet().addRule(ruleText);
				ruleText = "h3 { font-family: " + f.getFamily() + "; " + "font-size: " + (int)UiScale.scaleSize(f.getSize(), 20) + "pt;}"; //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-2$
				((HTMLDocument)getJEditorPane1().getDocument()).getStyleSheet().addRule(ruleText);
				ruleText = "p { margin:0; padding:0;"; //$NON-NLS-1$
				((HTMLDocument)getJEditorPane1().getDocument()).getStyleSheet().addRule(ruleText);	
			}
			catch (Throwable t) { t.printStackTrace(); }
		}
		
		// Paths are only resolved against the working directory, so the labels show where the
		// files are expected, not that they exist.
		File jarFile = new File("lib/" + jarFileName); //$NON-NLS-1$
		getJLabel1().setText("jPDFPreflight.jar is located at " + jarFile.getAbsolutePath() + "."); //$NON-NLS-1$ //$NON-NLS-2$
		getJLabel1().setToolTipText(jarFile.getAbsolutePath());
		
		File samplesDir = new File(samplesDirName);
		getJLabel().setText("Sample code is located at " + samplesDir.getAbsolutePath() + "."); //$NON-NLS-1$ //$NON-NLS-2$
		getJLabel().setToolTipText(samplesDir.getAbsolutePath());
		
		// Listeners are added after every component and the default combo selection exist, so
		// building them triggers no handlers.
		getJButton().addActionListener(this);
		getJComboBox2().addActionListener(this);
		getJButton1().addActionListener(this);
		getJButton2().addActionListener(this);
		getJButton3().addActionListener(this);
		getJButton11().addActionListener(this);
		getJRadioButton31().addActionListener(this);
		getJRadioButton3().addActionListener(this);

		// Syncs the Convert button with the default PDF/A-1b selection, which enables it.
		updateConvertEnabled();
	}

	/**
	 * Opens the API index with a platform handler: rundll32 on Windows, open on macOS, and
	 * otherwise the first listed browser that which finds. Any failure, including finding no
	 * browser, is shown as a message dialog with the exception text.
	 */
	private void openViewApi() {
		try {
			File apiFile = new File(javadocIndexPath);
			if (isWindows())
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + apiFile.getAbsolutePath()); //$NON-NLS-1$
			else if (isMacOs())
				Runtime.getRuntime().exec(new String[] { "open", apiFile.getAbsolutePath() }); //$NON-NLS-1$
			else {
				String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape", "google-chrome" }; //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				String browser = null;
				// Browsers are tried in list order, and the loop stops at the first one whose
				// which call exits with 0.
				for (int count = 0; count < browsers.length && browser == null; count++)
					if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0) //$NON-NLS-1$
						browser = browsers[count];
				if (browser == null)
					throw new Exception("Could not find web browser"); //$NON-NLS-1$
				else
					Runtime.getRuntime().exec(new String[] { browser, apiFile.getAbsolutePath() });
			}
		} catch (Throwable e) {
			JOptionPane.showMessageDialog(PreflightPanel.this, e.getMessage());
		}
	}

	private boolean isMacOs() {
		// Case-insensitive substring match on os.name; openViewApi checks isWindows first.
		if (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) //$NON-NLS-2$ //$NON-NLS-1$
			return true;
		return false;
	}

	private boolean isWindows() {
		// Case-insensitive prefix match on os.name.
		return System.getProperty("os.name").toLowerCase().startsWith("windows"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
