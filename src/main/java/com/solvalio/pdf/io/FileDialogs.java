package com.solvalio.pdf.io;

import com.solvalio.pdf.dom.IPDFDocument;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.JTextComponent;

/**
 * Utility class to handle file dialogs with some advanced functionality (such as
 * remembering the last directory)
 */
public class FileDialogs {

	/**
	 * 	Indicates a save mode when trying to specify the mode of the file dialog
	 */
	public static int MODE_SAVE = 0;
	
	/**
	 * 	Indicates an open mode when trying to specify the mode of the file dialog
	 */
	public static int MODE_OPEN = 1;
	
	/**
	 * 	Indicates a choose mode, which can be used for either reading or writing files
	 */
	public static int MODE_CHOOSE = 2;
	
	// The last directory that the user used.
	private static File lastDirectory = null;;
	
	/**
	 * 	Provider for a native desktop file selection dialog.
	 */
	private static NativeDialogProvider nativeProvider = null;

	/**
	 * Optional user provided action that is performed before an AWT file dialog is opened.
	 */
	private static AbstractAction preDialogAction = null;
	
	private static FileFilter defaultFilter = null;
	
	/**
	 * 	Specifies a native file selection dialog provider, for example an SWT FileDialog.
	 * 	@param nativeProvider native dialog provider
	 */
	public static void setNativeProvider(NativeDialogProvider nativeProvider) {
		FileDialogs.nativeProvider = nativeProvider;
	}
	
	/**
	 * @param action the action to be performed before the dialog is opened
	 */
	public static void setPreDialogAction(AbstractAction action) {
		preDialogAction = action;
	}
	
	/**
	 * Method to create the JFileChooser, this is
	 * the default wrapper for creating the file choosers.
	 */
	private static JFileChooser createChooser() {
		JFileChooser fc = null;	
		
		fc = new JFileChooser();
		
		return fc;
	}
	
	/**
	 * Method to create the save file chooser that handles
	 * the given save extension.
	 */
	private static JFileChooser createSaveChooser(String saveExtension) {
		JFileChooser fc = null;	
		
		fc = new SaveFileChooser(saveExtension);
		
		return fc;
	}
	

	/**
	 * This function will bring up a file chooser that allows the user to choose a file.  The function 
	 * will handle the storing of the last visited directory and of the selected filter.
	 */
	private static File showSwingDialog(Component parent, String workingDir, boolean usingFile, int mode, FileFilter[] filters, FileFilter defaultFilter,
			String extension) {

		File selectedFile = null;

		// Create teh file chooser
		JFileChooser fc = null;	
		
		if (mode == MODE_SAVE) {
			fc = createSaveChooser(extension);
		} else {
		
			fc = createChooser();
		}

		// The chooser starts in the last remembered directory; a null lastDirectory leaves
		// JFileChooser at its own default location.
		fc.setCurrentDirectory(lastDirectory);
		
		// If we have a working dir we should also do something with it 
		if (workingDir != null) {
			File okFile = null;
			if (lastDirectory != null && !new File(workingDir).isAbsolute()) {
				// A relative workingDir is resolved against the last directory, so "report.pdf"
				// opens beside the previously used file; an absolute workingDir stays as it is.
				okFile = new File(lastDirectory, workingDir);
			} else {
				okFile = new File(workingDir);
			}

			fc.setCurrentDirectory(okFile);
			if (usingFile) {
				fc.setSelectedFile(okFile);
			}
		}	

		// If the filter has been retrieved, clear the filters
		FileFilter[] orgFilters = fc.getChoosableFileFilters();
		
		// Every stock filter, including the chooser's own accept-all filter, is removed so the
		// list holds only the filters added below, with the all-files entry first.
		if (orgFilters != null){
			for(int i=0; i<orgFilters.length; i++)
				fc.removeChoosableFileFilter(orgFilters[i]);
		}
		
		// Add the Any File filter (need to do this explicitly since filters were removed (above))
		AllFilesFileFilter allFilter = new AllFilesFileFilter();
		fc.addChoosableFileFilter(allFilter);

		// Add the filters
		if (filters != null) {
			for (int k = 0; k < filters.length; k++) {

				// Add filter to the file chooser
				fc.addChoosableFileFilter(filters[k]);
			}
		}

		// Set the default filter
		if (defaultFilter != null) {
			fc.setFileFilter(defaultFilter);
		}

		int returnVal = -1;
		if (mode == MODE_OPEN) {
			returnVal = fc.showOpenDialog(parent);
		} else if (mode == MODE_SAVE) {
				
			// For save, the parent component may carry a FileDialogState; when it exists and says
			// no prompt is required, the chooser is never shown and the preselected file is
			// approved directly.
			FileDialogState resources = ClientProperties.getComponentResource(parent);

			if (resources == null || resources.isPromptRequired()){
				returnVal = fc.showSaveDialog(parent);
			} else {
				File approveOkFile = fc.getSelectedFile();
				
				// The cast holds because MODE_SAVE always builds a SaveFileChooser above.
				// Declining the overwrite falls back to showing the real save dialog so another
				// file can be picked.
				if (approveOkFile != null && (approveOkFile.exists()) && ((SaveFileChooser)fc).confirmOverwrite(approveOkFile) != JOptionPane.YES_OPTION){
					// overwrite was not confirmed, let the user pick another file
					returnVal = fc.showSaveDialog(parent);
				} else {
					// we can allow the firing to proceed
					returnVal = JFileChooser.APPROVE_OPTION;
				}
			}
		} else if (mode == MODE_CHOOSE){
			returnVal = fc.showDialog(parent, Messages.instance.getString("Choose"));
		}

		// set the new default file filter
		setDefaultFilter(fc.getFileFilter());
		
		// If they chose okay, process the file
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			
			// Grab the file
			selectedFile = fc.getSelectedFile();			
			// Appends the default extension when the chosen name lacks it, e.g. "report" with
			// extension "pdf" becomes "report.pdf". Only applies in save mode with a non-empty
			// extension.
			if (mode == MODE_SAVE && !StringUtil.isEmpty(extension)){
				if (AppPaths.needsExtension(selectedFile, extension)) {
					selectedFile = new File(selectedFile.getAbsolutePath() + "." + extension);
				}
			}

		
			// Save this directory	
			lastDirectory = selectedFile.getParentFile();
		}

		return selectedFile;
	}
	
	/**
	 * Will display the file dialog either using the default Swing file dialog, or ask a native file dialog provider.
	 * 	@param parent Component to parent the file dialog.
	 * 	@param workingDir Working directory, or <code>null</code> for the default working dir.
	 * 	@param usingFile  <code>true</code> if the working file should be preselected in the dialog.
	 * 	@param mode One of <code>MODE_SAVE</code>, <code>MODE_OPEN</code> or <code>MODE_CHOOSE</code>.
	 * 	@param filters List of file type filters.
	 * 	@param defaultFilter Selected file type filter for the dialog.
	 * 	@param extension Default extension to use.
	 * 	@return The selected file, or <code>null</code> if user cancelled.
	 */
	public static File showFileDialog(Component parent, String workingDir, boolean usingFile, int mode, FileFilter[] filters, FileFilter defaultFilter,
			String extension) {
		// A native provider takes precedence. Any Throwable from it, including linkage errors,
		// drops the provider for good and falls through to the built-in dialogs.
		if (nativeProvider != null) {
			try {
				if (nativeProvider.isAvailable()) {
					return nativeProvider.showFileDialog(parent, workingDir, usingFile, mode, filters, defaultFilter, extension);
				}
			} catch (Throwable t) {
				handleNativeFailure(t);
			}
		}
		
		// On macOS an AWT FileDialog is used instead of Swing, and the optional pre-dialog action
		// runs first.
		if (PlatformUtils.isMac()) {
			if (preDialogAction != null) {
				preDialogAction.actionPerformed(null);
			}
			
			return showAwtDialog(parent, workingDir, usingFile, mode, filters, defaultFilter, extension);
		}
		
		return showSwingDialog(parent, workingDir, usingFile, mode, filters, defaultFilter, extension);
	}
	
	/**
	 * Will use an Awt FileDialog to handle the file prompting.
	 */
	private static File showAwtDialog(Component parent, String workingDir, boolean usingFile, int mode, FileFilter[] filters, FileFilter defaultFilter, String extension){
		File selectedFile = null;
		Frame ownerFrame = StringUtil.getFrame(parent);
		FileDialog awtFileDig = null;
		FileDialogState contextState = null;
		
		awtFileDig = new FileDialog(ownerFrame);

		// Directory priority: last remembered directory, then the directory stored in the
		// component's FileDialogState, which overrides it when non-empty.
		if (lastDirectory != null){
			awtFileDig.setDirectory(lastDirectory.getAbsolutePath());
		}
				
		contextState = ClientProperties.getComponentResource(parent);
		if (contextState != null && !StringUtil.isEmpty(contextState.getDirectory())) {
			awtFileDig.setDirectory(contextState.getDirectory());
		}

		if (workingDir != null){
			String awtFolder;
			// Only the name part of workingDir is used; its directory is ignored here, unlike the
			// Swing path.
			String awtPath = new File(workingDir).getName();
			
			if (usingFile) {
				awtFolder = awtPath;
							
				// In Mac App Store builds the suggested save name gets the extension up front,
				// since names lacking it are refused later instead of being completed.
				if (PlatformUtils.isMacAppStore() && mode == MODE_SAVE) {
					if (!StringUtil.isEmpty(extension)) {
						if (AppPaths.needsExtension(awtFolder, extension)) {
							awtFolder += "." + extension;
						}
					}
				}
				
				awtFileDig.setFile(awtFolder);
			}
		}
		
		// setup the filter to use
		if (filters != null && !PlatformUtils.isMacAppStore()) {
			awtFileDig.setFilenameFilter(new FileFilterNameFilter(filters));
		}
		
		// Use open or save mode?
		if (mode == MODE_OPEN) {
			awtFileDig.setMode(FileDialog.LOAD);
			awtFileDig.setTitle(Messages.instance.getString("Open"));
		} else if (mode == MODE_SAVE) {
			awtFileDig.setMode(FileDialog.SAVE);
			awtFileDig.setTitle(Messages.instance.getString("Save"));
		} else if (mode == MODE_CHOOSE){
			awtFileDig.setMode(FileDialog.LOAD);
			awtFileDig.setTitle(Messages.instance.getString("Choose"));
			
		}
		awtFileDig.setLocationByPlatform(true);
		
		String awtUserChoice = null;

		// Loops only when an overwrite is declined while the dialog was suppressed; each pass
		// re-reads the dialog's file and directory.
		while (true) {
			
			// show the dialog
			if (contextState == null || contextState.isPromptRequired()){
				awtFileDig.setVisible(true);
			}
			
			awtUserChoice = awtFileDig.getFile();
			
			if (awtFileDig.getFilenameFilter() instanceof FileFilterNameFilter) {
				setDefaultFilter(((FileFilterNameFilter)awtFileDig.getFilenameFilter()).lastMatchedFilter);
			}
			
			// A null or empty file name means the user cancelled.
			if (StringUtil.isEmpty(awtUserChoice)){
				return null;
			}
			
			if (mode == MODE_SAVE) {
				if (!StringUtil.isEmpty(extension)) {
					if (AppPaths.needsExtension(awtUserChoice, extension)) {
						// Mac App Store builds reject a name without the required extension and
						// return null rather than adding it.
						if (PlatformUtils.isMacAppStore()) {
							MessageDialog2.showWarning(ownerFrame, Messages.instance.getString("FileExtensionRequired"));
							
							return null;
						}
						awtUserChoice += "." + extension;
					}
				}
			}

			selectedFile = new File(awtFileDig.getDirectory(), awtUserChoice);
			if (mode == MODE_SAVE && selectedFile != null && (selectedFile.exists())){
				// Only the suppressed-dialog path asks here; when the AWT dialog was shown, the
				// confirmation is left to the platform dialog.
				if (contextState != null && !contextState.isPromptRequired()){
					// the dialog was not shown, so confirm replacing the existing file
					int resultVal = confirmOverwrite(ownerFrame, selectedFile);
					
					if (resultVal == JOptionPane.YES_OPTION){
						// user confirms, we can return this result
						break;
					} else {
						// user refused or cancel, we need to build a new dialog to get selection
						contextState.setRetry(true);
						continue;
					}
				}
			}
			break;
		}
		
		// selectedFile is non-null here because every path that reaches this point built it from a
		// non-empty name.
		lastDirectory = selectedFile.getParentFile();

		return selectedFile;
	}
	
	/**
	 * Will use an Awt FileDialog with multiple selection to handle the file prompting.
	 */
	public static File[] showMultipleAwtDialog(Component parent, String workingDir, boolean usingFile, int mode, FileFilter[] filters, FileFilter defaultFilter, String extension){
		if (preDialogAction != null) {
			preDialogAction.actionPerformed(null);
		}
		
		FileDialog awtFileDig = null;			
		Frame ownerFrame = StringUtil.getFrame(parent);
		
				
		awtFileDig = new FileDialog(ownerFrame);
		// Multiple selection needs setMultipleMode and getFiles, which are available on AWT
		// FileDialog from Java 7.
		awtFileDig.setMultipleMode(true);
				
		if (lastDirectory != null){
			awtFileDig.setDirectory(lastDirectory.getAbsolutePath());
		}
		
		if (workingDir != null){
			String awtFolder;
			String awtPath = new File(workingDir).getName();
			
			if (usingFile) {
				awtFolder = awtPath;
							
				if (PlatformUtils.isMacAppStore() && mode == MODE_SAVE) {
					if (!StringUtil.isEmpty(extension)) {
						if (AppPaths.needsExtension(awtFolder, extension)) {
							awtFolder += "." + extension;
						}
					}
				}
				
				awtFileDig.setFile(awtFolder);
			}
		}
		
		// setup the filter to use
		if (filters != null && !PlatformUtils.isMacAppStore()) {
			awtFileDig.setFilenameFilter(new FileFilterNameFilter(filters));
		}

		// Use open or save mode?
		if (mode == MODE_OPEN) {
			awtFileDig.setMode(FileDialog.LOAD);
			awtFileDig.setTitle(Messages.instance.getString("Open"));
		} else if (mode == MODE_SAVE) {
			awtFileDig.setMode(FileDialog.SAVE);
			awtFileDig.setTitle(Messages.instance.getString("Save"));
		} else if (mode == MODE_CHOOSE){
			awtFileDig.setMode(FileDialog.LOAD);
			awtFileDig.setTitle(Messages.instance.getString("Choose"));
			
		}
		awtFileDig.setLocationByPlatform(true);
		
		
		File[] selectedFiles = null;
		
		
		// show the dialog
		awtFileDig.setVisible(true);
		selectedFiles = awtFileDig.getFiles();
		
		if (awtFileDig.getFilenameFilter() instanceof FileFilterNameFilter) {
			setDefaultFilter(((FileFilterNameFilter)awtFileDig.getFilenameFilter()).lastMatchedFilter);
		}

		// The whole result is discarded when the last file does not exist or has no parent; its
		// parent becomes the remembered directory.
		if (selectedFiles == null || selectedFiles.length == 0 || !selectedFiles[selectedFiles.length-1].exists() || selectedFiles[selectedFiles.length - 1].getParentFile() == null){
			return null;
		}
				
		lastDirectory = selectedFiles[selectedFiles.length - 1].getParentFile();
        		
		return selectedFiles;
	}

	/**
	 * Use a special extension filter rather than supplying a FileFilter
	 * 	@param parent Parent component for the dialog, or <code>null</code> for no parent
	 * 	@param workingDir Default directory or file name to display when the dialog is first opened.
	 * 	@param usingFile <code>true</code> if the working file should be preselected in the dialog.
	 * 	@param mode One of <code>FileDialogs.MODE_OPEN</code>, <code>FileDialogs.MODE_SAVE</code> or <code>FileDialogs.MODE_CHOOSE</code>.
	 * 	@param allowExtensions List of extensions the user can use when selecting files.
	 * 	@param defaultExtension Extension to use as the default when saving files.
	 * 	@return The selected file, or <code>null</code> if user did not select anything.
	 */
	public static File showFileDialogByExtensions(Component parent, String workingDir,
			boolean usingFile, int mode, String[] allowExtensions, String defaultExtension)
	{
		if (nativeProvider != null) {
			try {
				if (nativeProvider.isAvailable()) {
					return nativeProvider.showFileDialogByExtensions(parent, workingDir, usingFile, mode, allowExtensions, defaultExtension);
				}
			} catch (Throwable t) {
				handleNativeFailure(t);
			}
		}
		
		// Default to all files if no extensions selected
		if (allowExtensions == null) {
			return showFileDialog(parent, workingDir, usingFile, mode, null, null, defaultExtension);
		}

		// Prepare the extension filters
		FileFilter[] filters = new FileFilter[1];
		filters[0] = new ExtensionFileFilter(allowExtensions);
		return showFileDialog(parent, workingDir, usingFile, mode, filters, filters[0], defaultExtension);
	}

	
	/**
	 * Asks the user to confirm overwriting an existing file.
	 * @param parentWindow Window to parent the confirmation dialog.
	 * @param selectedFile The file that would be overwritten.
	 * @return The option chosen by the user.
	 */
	public static int confirmOverwrite(Window parentWindow, File selectedFile){
		
		// bring up the confirmation dialog
		Object[] msgParams = new Object[1];
		msgParams[0] = selectedFile.getAbsolutePath();
		
		MessageFormat mFormat = new MessageFormat(Messages.instance.getString("ConfirmOverwrite"));
		
		String filePrompt = mFormat.format(msgParams);
			
		int selectOption = MessageDialog2.showConfirmDialog(parentWindow, filePrompt, JOptionPane.YES_NO_OPTION);
		
		return selectOption;
	}
	
	/**
	 * @param directory File whose parent directory is remembered as the last opened or saved directory.
	 */
	public static void rememberDirectory(File directory) {
		// Stores the parent of the given file, not the argument itself; a file with no parent sets
		// the remembered directory to null.
		lastDirectory = directory.getParentFile();
	}

	/***
	 * @param lastDir the last used directory
	 */
	public static void setLastDirectory(File lastDir) {
		lastDirectory = lastDir;	
	}

	/**
	 * 	@return The last directory used.  Could be <code>null</code>.
	 */
	public static File getLastDirectory() {
		return lastDirectory;
	}
	
	/**
	 * @param fileFilter the selected filter
	 */
	public static void setDefaultFilter(FileFilter fileFilter) {
		defaultFilter = fileFilter;
	}
	
	/**
	 * 	Retrieves the most recently selected filter.
	 * 	@return The most recently selected filter, could be <code>null</code>.
	 */
	public static FileFilter getDefaultFilter() {
		return defaultFilter;
	}
	
	/**
	 * 	Creates a copy of a file on disc to another disc file location.
	 * 	@param inFile File to be copied from.
	 * 	@param outFile File to be copied to.
	 * 	@throws Exception if an error occurred during copy, such as invalid file name, etc.
	 */
	public static void copyFile(File inFile, File outFile) throws Exception {
		// Streams are closed only after a complete copy; an exception during reading or writing
		// leaves both open.
		FileInputStream inStream = new FileInputStream(inFile);
		FileOutputStream outStream = new FileOutputStream(outFile);
		// Copies in 1 KB chunks, writing only the count returned by each read.
		byte buffer[] = new byte[1024];
		int read = 0;
		while ((read = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, read);
		}
		
		inStream.close();
		outStream.close();
	}
	
	/**
	 * 	Copies a file input stream to an output stream.
	 * 	@param inStream Input stream to read data from.
	 * 	@param outStream Output stream to write data to.
	 * 	@throws Exception if an error occurred during copy.
	 */
	public static void copyStream(FileInputStream inStream, OutputStream outStream) throws Exception {
		byte buffer[] = new byte[1024];
		int read = 0;
		while ((read = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, read);
		}
		
		// Closes both streams, including the caller's OutputStream.
		inStream.close();
		outStream.close();
	}

	/**
	 * Will return the name of the file minus the extension if there was an extension
	 * Ex. myText.txt will derived to myText
	 * Ex. myText will derived to myText
	 * Ex. .txt will derived to .txt
	 * @param file Base File for which to return name
	 * @param getFullPath Determines if the returned path should be relative or full.
	 * @return base name of the file, double extensions will still show up. Ex. ABC.PDF.bak will derived to ABC.PDF
	 */
	public static String getBaseName(File file, boolean getFullPath){

		if (file == null)
			return null;

		String retFile = null;
		
		if (getFullPath)
			retFile = file.getAbsolutePath();
		else
			retFile = file.getName();
		
		int dotIndex = retFile.lastIndexOf('.');
		
		String s2 = retFile;
		
		// A leading dot or a trailing dot leaves the name unchanged: ".txt" stays ".txt" and "a."
		// stays "a."; "ABC.PDF.bak" becomes "ABC.PDF".
		if (dotIndex > 0 && dotIndex < (retFile.length() - 1))
			s2 = retFile.substring(0, dotIndex);
		

		return s2;

	}

	/**
	 * Will return the path of the document source minus the extension if there was an extension
	 * Ex. myText.txt will derived to myText
	 * Ex. myText will derived to myText
	 * @param doc the document
	 * @return the path without extension, or <code>null</code> if there is no document
	 */
	public static String getDocumentBaseName(IPDFDocument doc) {
		if (doc == null)
			return null;

		String docPath = doc.getPDFSource().getPath();

		// Unlike getBaseName, this cuts at any last dot in the whole path, including one in a
		// directory name or at index 0.
		int i = docPath.lastIndexOf(".");
		return i < 0 ? docPath : docPath.substring(0, i);
	}

	
	/**
	 * 	Opens a file dialog to allow a user to select files, using extensions instead of file filters.
	 * 	@param parent Component to use for parenting the file selection dialog.
	 * 	@param workingDir Working directory or file name to display at startup.
	 * 	@param usingFile <code>true</code> if the working file should be preselected in the dialog.
	 * 	@param mode One of <code>FileDialogs.MODE_OPEN</code>, <code>FileDialogs.MODE_SAVE</code> or <code>FileDialogs.MODE_CHOOSE</code>.
	 * 	@param allowExtensions List of extensions to allow.  May be <code>null</code> to allow any.
	 * 	@param defaultExtension Default extension to use in case the user does not enter one.
	 * 	@return The absolute path selected, or <code>null</code> if user cancelled.
	 */
	public static String selectFilePath(Component parent, String workingDir,
				boolean usingFile, int mode, String[] allowExtensions, String defaultExtension){
		
		// Select the file list
		File selectedFile = FileDialogs.showFileDialogByExtensions(parent, workingDir, usingFile, mode, allowExtensions, defaultExtension);
		
		if (selectedFile != null)
			return selectedFile.getAbsolutePath();
		else
			return null;
	}

	/**
	 * 	Opens a file dialog to allow a user to select files, using file filters instead of extensions.
	 * 	@param parent Component to use for parenting the file selection dialog.
	 * 	@param workingDir Working directory or file name to display at startup.
	 * 	@param usingFile <code>true</code> if the working file should be preselected in the dialog.
	 * 	@param mode One of <code>FileDialogs.MODE_OPEN</code>, <code>FileDialogs.MODE_SAVE</code> or <code>FileDialogs.MODE_CHOOSE</code>.
	 * 	@param filters List of file filters to allow. May be <code>null</code> to allow any.
	 * 	@param defaultFilter Selected file type filter.
	 * 	@param defaultExtension Default extension to use in case the user does not enter one.
	 * 	@return The absolute path selected, or <code>null</code> if user cancelled.
	 */
	public static String selectFilePathWithFilters(Component parent, String workingDir, boolean usingFile, int mode, FileFilter[] filters, FileFilter defaultFilter, String defaultExtension){
		// Select the file list
		File selectedFile = FileDialogs.showFileDialog(parent, workingDir, usingFile, mode, filters, defaultFilter, defaultExtension);
		
		if (selectedFile != null)
			return selectedFile.getAbsolutePath();
		else
			return null;
	}

	/**
	 * Will open the file dialog providing it with the associated allExtensions list
	 * @param parent Component to use to center the file dialog in case no native provider is used.
	 * @param workingDir The string value of the working directory, can be <code>null</code>.
	 * @param usingFile <code>true</code> if the working file should be preselected in the dialog.
	 * @param mode One of <code>FileDialogs.MODE_OPEN</code>, <code>FileDialogs.MODE_SAVE</code> or <code>FileDialogs.MODE_CHOOSE</code>.
	 * @param allowedExtensions The list of extensions to display in the file dialog, can be <code>null</code>.
	 * @return The list of files array that the user chose.
	 */
	public static File[] showMultipleFilesByExtensions(Component parent, String workingDir, boolean usingFile, int mode, String[] allowedExtensions){
		if (nativeProvider != null) {
			try {
				if (nativeProvider.isAvailable()) {
					return nativeProvider.showMultipleFilesByExtensions(parent, workingDir, usingFile, mode, allowedExtensions);
				}
			} catch (Throwable t) {
				handleNativeFailure(t);
			}
		}
		
		if (allowedExtensions == null){
			return FileDialogs.showMultipleFiles(parent, workingDir, usingFile, mode, (FileFilter[])null, (FileFilter)null);
		} else {
			FileFilter[] filters = new FileFilter[1];
			filters[0] = new ExtensionFileFilter(allowedExtensions);
			return FileDialogs.showMultipleFiles(parent, workingDir, usingFile, mode, filters, filters[0]);
		}
	}
	
	/**
	 * Will bring up a file dialog that can use multiple selection. 
	 * @param workingDir String value of the working directory, can be <code>null</code>.
	 * @param usingFile <code>true</code> if the working file should be preselected in the dialog.
	 * @param mode The mode of the dialog {@link FileDialogs#MODE_SAVE} or {@link FileDialogs#MODE_OPEN} etc.
	 * @param allExtensions List of the FileFilters that can be accepted.
	 * @param defaultFilter The default file filter selected.
	 **/
	public static File[] showMultipleFiles(Component parent, String workingDir, boolean usingFile, int mode, FileFilter[] allExtensions, FileFilter defaultFilter){
		if (nativeProvider != null) {
			try {
				if (nativeProvider.isAvailable()) {
					return nativeProvider.showMultipleFiles(parent, workingDir, usingFile, mode, allExtensions, defaultFilter);
				}
			} catch (Throwable t) {
				handleNativeFailure(t);
			}
		}
		
		JFileChooser fc = createChooser();
		fc.setMultiSelectionEnabled(true);

		fc.setCurrentDirectory(lastDirectory);
		
		// If we have a working dir we should also do something with it 
		if (workingDir != null) {
			// Unlike the single-file Swing dialog, workingDir is not resolved against
			// lastDirectory here.
			File okFile = new File(workingDir);
			
			fc.setCurrentDirectory(okFile);
			if (usingFile) {
				fc.setSelectedFile(okFile);
			}
		}	

		// If the filter has been retrieved, clear the filters
		FileFilter[] orgFilters = fc.getChoosableFileFilters();
		
		if (orgFilters != null){
			for(int i=0; i<orgFilters.length; i++)
				fc.removeChoosableFileFilter(orgFilters[i]);
		}
		
		// Add the Any File filter (need to do this explicitly since filters were removed (above))
		AllFilesFileFilter allFilter = new AllFilesFileFilter();
		fc.addChoosableFileFilter(allFilter);

		// Add the filters
		if (allExtensions != null) {
			for (int k = 0; k < allExtensions.length; k++) {

				// Add filter to the file chooser
				fc.addChoosableFileFilter(allExtensions[k]);
			}
		}

		// Set the default filter
		if (defaultFilter != null) {
			fc.setFileFilter(defaultFilter);
		}

		int returnVal = -1;
		if (mode == MODE_OPEN) {
			returnVal = fc.showOpenDialog(parent);
		} else if (mode == MODE_SAVE) {
			returnVal = fc.showSaveDialog(parent);
		} else if (mode == MODE_CHOOSE){
			returnVal = fc.showDialog(parent, Messages.instance.getString("Choose"));
		}


		// If they chose okay, process the file
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			
			// Grab the file
			File[] selectedFiles = fc.getSelectedFiles();			
			
			// Selected files are returned even when the last one fails these checks; only the
			// remembered directory update is skipped.
			if (selectedFiles != null && selectedFiles.length > 0 && selectedFiles[selectedFiles.length-1].exists() && selectedFiles[selectedFiles.length - 1].getParentFile() != null){
				// Save this directory	
				lastDirectory = selectedFiles[selectedFiles.length - 1].getParentFile();
			}
            		
			return selectedFiles;
		}

		return null;		
	}
	
	/**
	 * 	Handles failures from the native dialog provider.
	 * 	@param t the failure
	 */
	private static void handleNativeFailure(Throwable t) {
		// Clearing the provider means a single failure disables native dialogs for all later calls
		// in this JVM.
		setNativeProvider(null);
		System.err.println("Unexpected error while applying the SWT file dialog");
		t.printStackTrace(System.err);
	}
	
	
	
	/**
	 * 	Provides a save file chooser with intelligent extension handling
	 */
	private static class SaveFileChooser extends JFileChooser  {

		private String saveExtension;
		
		private JTextComponent fileNameField;

		public SaveFileChooser(String extension) {
			init(extension);
		}

		public SaveFileChooser(FileSystemView fsv, String extension) {
			super(fsv);
			init(extension);
		}
		
		public void init(String extension) {
			saveExtension = extension;
			setDialogTitle(Messages.instance.getString("SaveAs"));
			
			// When file selection changes, update extension to match file type
			addPropertyChangeListener("fileFilterChanged", event -> {
				if (fileNameField != null && event.getNewValue() instanceof ExtensionFileFilter) {
					String fileName = fileNameField.getText();
					String oldExt = AppPaths.getExtension(fileName);
					String newExt = ((ExtensionFileFilter)event.getNewValue()).getExtension();
					if (!StringUtil.isEmpty(oldExt) && !StringUtil.areEqual(oldExt, newExt)) {
						fileNameField.setText(fileName.substring(0, fileName.lastIndexOf('.')) + "." + newExt);
					}
				}
			});

			// Use accessibility to find the file name field
			AccessibleContext context = getAccessibleContext();
			for(int i = 0; i < context.getAccessibleChildrenCount(); i++) {
				fileNameField = findTextFieldInAccessible(context.getAccessibleChild(i));
				if(fileNameField != null) {
					break;
				}
			}
		}
		
		private JTextComponent findTextFieldInAccessible(Accessible ac) {
			if(ac instanceof JComponent) {
				Component[] children = ((JComponent)ac).getComponents();
				return findTextFieldInComponents(children);
			}
			return null;
		}
		
		private JTextComponent findTextFieldInComponents(Component[] children) {
			JTextComponent tf = null;
			
			// Depth-first search; the first text component found in child order is returned.
			for(Component c : children) {
				if (c instanceof JTextComponent){
					tf = (JTextComponent) c;
					return tf;
				} else if (c instanceof JComponent) {
					Component[] scChildren = ((JComponent)c).getComponents();
					tf = findTextFieldInComponents(scChildren);
				}

				if(tf != null) {
					break;
				}
			}
			
			return tf;
		}

		@Override
		public void approveSelection() {
			File selectedFile = getSelectedFile();
			boolean usingGivenExtension = false;

			if (selectedFile != null && getFileFilter() instanceof ExtensionFileFilter) {
				String fileName = selectedFile.getName();
				String ext = AppPaths.getExtension(fileName);
				
				// Under an extension filter, an extension the user typed is kept even if it
				// differs from the filter's.
				if (StringUtil.isEmpty(ext)) {
					// User doesn't specify an extension, use the chosen one.
					String newExt = ((ExtensionFileFilter)getFileFilter()).getExtension();
					try {
						selectedFile = new File(selectedFile.getCanonicalPath() + "." + newExt);
						usingGivenExtension = true;
					} catch (IOException ex) {
						MessageDialog2.showErrorWithException(this, getDialogTitle(), ex.getMessage(), ex);
						// don't force the canonical extension
					}
				}
			} else if(!StringUtil.isEmpty(saveExtension) && selectedFile != null && 
					!selectedFile.getName().toLowerCase().endsWith(".".concat(saveExtension))) {
				try {
					// Use the provided extension
					selectedFile = new File(selectedFile.getCanonicalPath() + "." + saveExtension);
				} catch (IOException ex) {
					MessageDialog2.showErrorWithException(this, getDialogTitle(), ex.getMessage(), ex);
					// don't force the canonical extension
				}
			}
			
			if (selectedFile != null && (selectedFile.exists())) {
				int resultVal = confirmOverwrite(selectedFile);
				// Returning without calling super keeps the chooser open so the user can choose
				// again.
				if (resultVal != JOptionPane.YES_OPTION) {
					return;
				}
			}
			
			// On Linux the chooser's selection is replaced with the extended name before
			// approving, and only when the filter's extension was added.
			if (usingGivenExtension && PlatformUtils.isLinux()) {
				setSelectedFile(selectedFile);
			}
			
			super.approveSelection();
		}

		private int confirmOverwrite(File selectedFile) {
			Object[] msgParams = new Object[1];
			msgParams[0] = selectedFile.getAbsolutePath();
			MessageFormat mFormat = new MessageFormat(Messages.instance.getString("ConfirmOverwrite")); //$NON-NLS-1$
			String filePrompt = mFormat.format(msgParams);

			return MessageDialog2.showConfirmDialog(getParent(), filePrompt, JOptionPane.YES_NO_OPTION);
		}
		
	}
	
	/**
	 * 	FilenameFilter implementation that accepts file names matching any of
	 * 	the given file filters and remembers the last matching filter.
	 */
	public static class FileFilterNameFilter implements FilenameFilter {
		private FileFilter[] filters = null;
		private FileFilter lastMatchedFilter = null;
		
		public FileFilterNameFilter(FileFilter[] filters) {
			this.filters = filters;
		}
		
		@Override
		public boolean accept(File dir, String fileName) {
			if (filters != null){
				for (int i = 0; i < filters.length; i++) {
					// Only the name is tested, wrapped in a File with no directory, so filters
					// that check isDirectory or other file attributes see a relative path.
					if (filters[i].accept(new File(fileName))) {
						lastMatchedFilter = filters[i];
						return true;
					}
				}
				// A rejected name clears lastMatchedFilter, so after the dialog it reflects only
				// the last name the AWT dialog tested.
				lastMatchedFilter = null;
				return false;
			}
			return true;
		}
	}
	
}
