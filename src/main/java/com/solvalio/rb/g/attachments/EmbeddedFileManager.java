/*
 * Contract for keeping a collection of embedded files: adding, removing or testing single files,
 * adding a list, removing a selected target, and attaching a file from disk.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.IEmbeddedFile;

import java.io.File;
import java.util.List;

public interface EmbeddedFileManager {

	void addFile(IEmbeddedFile embeddedFile);

	void removeFile(IEmbeddedFile embeddedFile);

	boolean containsFile(IEmbeddedFile embeddedFile);

	boolean removeItem(TargetInfo selected);

	boolean addFiles(List<IEmbeddedFile> loadFiles);

	boolean hasFiles();

	boolean attachFile(File file);

}
