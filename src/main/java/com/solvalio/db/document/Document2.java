/*
 * Declares what a loaded document offers callers: its page list, metadata, a structure dump to a
 * stream, a clean-state check, closing, and writing a page range to a stream or a named file, with
 * or without ViewSettings.
 */
package com.solvalio.db.document;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

public interface Document2 {

	List<PageInfo> getPages();

	void close();

	void printStructure(PrintStream err);

	DocumentMetadata getMetadata();

	@Deprecated
	DocumentInfo getDocumentInfo();

	boolean isClean();

	@Deprecated
	void saveChanges() throws PDFException;


	@Deprecated
	void exportPages(int startPage, int endPage) throws PDFException, IOException;

	void writePages(OutputStream stream, int startPage, int endPage) throws PDFException, IOException;
	
	/**
	 * The final modifiers on these interface parameters bind nothing, since implementing methods
	 * may declare their parameters either way.
	 */
	void writePagesWithSettings(OutputStream stream, final int startPage, final int endPage, ViewSettings s) throws PDFException, IOException;

	void writePagesToFile(String fileName, int startPage, int endPage) throws PDFException, IOException;

	void writePagesToFileWithSettings(String fileName, final int startPage, final int endPage, ViewSettings settings) throws PDFException, IOException;

}
