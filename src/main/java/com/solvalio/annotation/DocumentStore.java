/*
 * Declares the operations a viewer needs from a PDF document back end. These cover deleting,
 * inserting, moving and rotating pages, exporting one page to a file or stream, and placing
 * images. It also covers adding and removing annotations, saving or writing the document to files
 * or streams, loading from either, and returning the document's DocumentInfo2. Failures are
 * reported as PDFException, and some stream and file calls also declare IOException.
 */
package com.solvalio.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.DocumentInfo2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public interface DocumentStore {

	void deletePage(int pageIndex) throws PDFException;

	void insertPage(int pageIndex, int type) throws PDFException;

	void movePage(int from, int pageIndex) throws PDFException;

	int getPageRotation(int pageIndex) throws PDFException;
	
	void setPageRotation(int pageIndex, int rotation) throws PDFException;

	void savePageToFile(int pageIndex, int index, String filename) throws IOException, PDFException;

	void savePageToStream(int pageIndex, int index, OutputStream out) throws IOException, PDFException;

	void addImageFromFile(String filename, int pageIndex, int type, int index) throws PDFException;

	void insertImage(String filename, int index) throws PDFException;

	void flush() throws PDFException;

	void removeAnnotation(int index) throws PDFException;

	void addAnnotation(Annotation wrapper, int pageIndex) throws PDFException;

	void setOptions(boolean a, boolean b) throws PDFException;

	/**
	 * The save and write variants each receive a Set of Annotation objects along with the target
	 * file name or stream.
	 */
	void saveToStream(OutputStream out, String option, Set<Annotation> addedAnnotations) throws PDFException, IOException;

	void saveToFile(String filename, Set<Annotation> addedAnnotations) throws PDFException;

	void writeToFile(String fileName, Set<Annotation> addedAnnotations) throws PDFException;
	
	void writeToStream(OutputStream out, String a, Set<Annotation> addedAnnotations) throws PDFException, IOException;

	void loadFile(String filename) throws PDFException;

	void loadStream(InputStream in) throws PDFException;

	void saveFile(String document) throws PDFException;

	void saveStream(InputStream in) throws PDFException;

	DocumentInfo2 getDocument();

}
