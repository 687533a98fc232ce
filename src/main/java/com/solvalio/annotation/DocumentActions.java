/*
 * Static helpers that forward each call to a NotesViewer, so callers can open documents, read
 * print settings, swap handlers and pass commands or pasted data without holding viewer-specific
 * code. No helper keeps state of its own: every result or effect comes from the viewer method it
 * calls, and the opening helpers pass any PDFException straight on.
 */
package com.solvalio.annotation;

import com.solvalio.annotation.ui.AnnotPropertiesToolbarManager;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.DocumentSource;

import java.awt.datatransfer.Transferable;
import java.io.InputStream;

public class DocumentActions
{
	public static ProcessDocument getDocument(NotesViewer viewer) throws PDFException
	{
		// Returns whatever newDocument() yields; no document is loaded from a path, stream or
		// source here.
		return viewer.newDocument();
	}

	public static ProcessDocument openFile(NotesViewer viewer, String path, IPassword password) throws PDFException
	{
		return viewer.loadFromPath(path, password);
	}

	public static ProcessDocument openStream(NotesViewer viewer, InputStream stream, IPassword password) throws PDFException
	{
		return viewer.loadFromStream(stream, password);
	}

	public static ProcessDocument openSource(NotesViewer viewer, DocumentSource source, IPassword password) throws PDFException
	{
		return viewer.loadFromSource(source, password);
	}

	public static PrintSettings getPrintSettings(NotesViewer viewer) throws PDFException
	{
		// Chains through getDocument(), so the print settings belong to the document the viewer
		// currently holds.
		return viewer.getDocument().getPrintSettings();
	}

	public static AnnotPropertiesToolbarManager getClipboard(NotesViewer viewer)
	{
		// Despite its name, this returns the viewer's tool handler, the same object that
		// setClipboard installs.
		return viewer.getToolHandler();
	}

	public static void setClipboard(NotesViewer viewer, AnnotPropertiesToolbarManager handler)
	{
		viewer.setToolHandler(handler);
	}

	public static void setSettings(NotesViewer viewer, AlignToolBar handler)
	{
		viewer.setFormHandler(handler);
	}

	public static void refreshViewer(NotesViewer viewer)
	{
		// Dereferences getFormHandler() without a null check, so a handler is expected to be
		// installed first, for example through setSettings.
		viewer.getFormHandler().switchOwner(viewer);
	}

	public static void setDefaultZoom(int zoom)
	{
		// Takes no viewer: the value goes to a static method on NotesViewer, so it is not tied to
		// any one viewer instance.
		NotesViewer.applyLicenseState(zoom);
	}

	public static void resetViewer(NotesViewer viewer)
	{
		viewer.resetToolState();
	}

	public static String getTitle(NotesViewer viewer)
	{
		return viewer.getWindowTitle();
	}

	public static void setProperty(NotesViewer viewer, String propertyId, Object propertyValue)
	{
		// The id and value are handed to interceptActionCommand unchanged.
		viewer.interceptActionCommand(propertyId, propertyValue);
	}

	public static void pasteData(NotesViewer viewer, Transferable data)
	{
		viewer.pasteFileList(data);
	}
}
